package com.elreto.diplus.host.persistent;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * The host's executor on the main thread: each task is posted with this executor as its token, so
 * that stopLogic can drop every task still queued (cancelAll) without touching other posts.
 */
public final class BackgroundKeys implements Executor {
    public final Handler handler;

    public BackgroundKeys(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable task) {
        if (!handler.postAtTime(task, this, android.os.SystemClock.uptimeMillis())) {
            throw new java.util.concurrent.RejectedExecutionException("main looper is quitting");
        }
    }

    /** Removes the tasks posted through this executor that have not run yet. */
    public final void cancelAll() {
        handler.removeCallbacksAndMessages(this);
    }
}
