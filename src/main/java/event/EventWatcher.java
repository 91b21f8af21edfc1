package event;

/**
 * The in-process stand-in for an eventfd: signal adds to a counter, await takes the whole count
 * (waiting until it is above zero or the timeout passes).
 */
public final class EventWatcher {
    private long count;

    public synchronized void signal() {
        count++;
        notifyAll();
    }

    /** The count taken, 0 when the timeout passed first. */
    public synchronized long await(long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (count == 0) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) return 0;
            wait(left);
        }
        long taken = count;
        count = 0;
        return taken;
    }
}
