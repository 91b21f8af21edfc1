package scheduling;

/** Runs a task once after a delay; the returned handle cancels it if it has not run yet. */
public interface Scheduler {
    CancellableTask schedule(Runnable task, long delayMs);

    interface Handle {
        void cancel();
    }

    interface CancellableTask extends Handle {
    }
}
