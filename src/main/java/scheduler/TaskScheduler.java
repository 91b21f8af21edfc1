package scheduler;

/** Runs tasks after a delay; each scheduled task can be called off until it has run. */
public interface TaskScheduler {
    CancellableTask schedule(Runnable task, long delayMs);

    interface CancellableTask {
        /** Stops the task from running if it has not run yet. */
        void cancel();
    }
}
