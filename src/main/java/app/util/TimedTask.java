package app.util;

/**
 * A repeating job on a CallbackThread: each run of callback executes the job when it is ready
 * and posts itself again after the interval, until the owner cancels callback.
 */
public abstract class TimedTask {
    public final CallbackThread owner;
    public final long intervalMs;
    public final Runnable callback = new Runnable() {
        @Override
        public void run() {
            if (isReady()) {
                execute();
            }
            owner.postDelayed(this, intervalMs);
        }
    };

    public TimedTask(CallbackThread owner, long intervalMs) {
        this.owner = owner;
        this.intervalMs = intervalMs;
    }

    /** Whether execute should run on this tick. */
    public abstract boolean isReady();

    public abstract void execute();
}
