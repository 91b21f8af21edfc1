/*
 * Tasks run on the Handler's thread. execute posts at once and throws when the post is refused,
 * while schedule posts with a delay and returns a handle whose cancel removes the task from the
 * queue.
 */
package looper;

import android.os.Handler;

import java.util.concurrent.Executor;

import scheduler.TaskScheduler;

/** Executes and schedules tasks on one Handler's thread. */
public final class HandlerExecutor implements Executor, TaskScheduler {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable task) {
        // post returns false when the Handler's looper is quitting, so the task would never run.
        if (!handler.post(task)) {
            throw new java.util.concurrent.RejectedExecutionException(handler + " is shutting down");
        }
    }

    @Override
    public CancellableTask schedule(Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
        // removeCallbacks removes every pending post of this same Runnable instance, not only the
        // one scheduled by this call.
        return () -> handler.removeCallbacks(task);
    }

    public CancellableTask scheduleAfter(Runnable task, long delayMs) {
        return schedule(task, delayMs);
    }
}
