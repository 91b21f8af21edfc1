/*
 * A HandlerThread that starts itself on demand and reports uncaught exceptions through
 * reportError. ensureStarted, which start also reaches, launches the thread once and creates the
 * Handler used by post2, postDelayed and cancelCallback. quit and quitSafely drop that Handler
 * again.
 */
package app.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.annotation.NonNull;

import app.calverel.DeferredAction;

public final class CallbackThread extends HandlerThread implements Thread.UncaughtExceptionHandler {
    public Handler handler;
    public androidx.media3.common.e errorListener;

    public CallbackThread(String tag) {
        super(tag);
    }

    @Override
    public final void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
        reportError(e);
    }

    /**
     * With no errorListener set, the throwable is logged with Log.e; otherwise only its stack
     * trace is printed.
     */
    public final void reportError(Throwable throwable) {
        androidx.media3.common.e listener = errorListener;
        if (listener == null) {
            Log.e("diplus", "uncaughtException", throwable);
            return;
        }
        throwable.printStackTrace();
    }

    public static final class ScheduledTask {
        public final CallbackThread owner;
        public final Runnable task;
        public final androidx.camera.core.impl.d_2 postAction;
        public long timestamp;
        public volatile boolean scheduled;

        public ScheduledTask(CallbackThread owner, DeferredAction task) {
            this.postAction = new androidx.camera.core.impl.d_2(this, 26);
            if (owner == null) {
                throw new IllegalArgumentException("HandlerThread and task must not be null");
            }
            this.owner = owner;
            this.task = task;
        }
    }

    /**
     * Like postDelayed and cancelCallback, this requires handler to be set: ensureStarted must
     * have run with no quit since, or this throws NullPointerException.
     */
    public final boolean post2(Runnable task) {
        return handler.post(task);
    }

    public final boolean postDelayed(Runnable task, long delaysMillis) {
        return handler.postDelayed(task, delaysMillis);
    }

    public final void cancelCallback(Runnable task) {
        handler.removeCallbacks(task);
    }

    public final synchronized void ensureStarted() {
        // A non-null handler means the thread is already started, so repeat calls do nothing.
        if (handler != null) return;
        super.start();
        setUncaughtExceptionHandler(this);
        // getLooper waits until the started thread has prepared its Looper, so the Handler is
        // bound to this thread.
        handler =
                new Handler(
                        getLooper());
        handler.post(
                new androidx.camera.core.impl.d_2(this, 25));
    }

    @Override
    public final boolean quit() {
        handler = null;
        return super.quit();
    }

    @Override
    public final boolean quitSafely() {
        handler = null;
        return super.quitSafely();
    }

    @Override
    public final synchronized void start() {
        ensureStarted();
    }
}
