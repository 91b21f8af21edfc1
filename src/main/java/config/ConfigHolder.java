package config;

import android.os.Handler;

import concurrency.AppScheduler;

/** The host's scheduler: runs delayed tasks on one handler's thread. */
public final class ConfigHolder implements AppScheduler {
    public final Handler handler;

    public ConfigHolder(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final CancellableTask schedule(Runnable task, long delayMs) {
        Posted posted = new Posted(handler, task);
        if (!handler.postDelayed(posted, Math.max(0L, delayMs))) {
            posted.cancelled = true;
        }
        return posted;
    }

    /** A posted task that runs only while not cancelled; cancel also removes it from the queue. */
    public static final class Posted implements CancellableTask, Runnable {
        public final Handler handler;
        public final Runnable task;
        public volatile boolean cancelled;

        public Posted(Handler handler, Runnable task) {
            this.handler = handler;
            this.task = task;
        }

        @Override
        public final void run() {
            if (!cancelled) {
                task.run();
            }
        }

        @Override
        public final void cancel() {
            cancelled = true;
            handler.removeCallbacks(this);
        }
    }
}
