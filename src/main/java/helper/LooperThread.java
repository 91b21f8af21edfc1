package helper;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A named looper thread of the main service (Ui, MainBackground, Slow): start prepares the looper
 * and its handler at once, so handler and the post methods work as soon as start returns.
 */
public final class LooperThread extends HandlerThread {
    public volatile Handler handler;

    public LooperThread(String name) {
        super(name);
    }

    @Override
    public final synchronized void start() {
        if (handler != null) return;
        super.start();
        // getLooper blocks until the started thread has prepared its looper.
        handler = new Handler(getLooper());
    }

    public final boolean post(Runnable task) {
        Handler h = handler;
        return h != null && h.post(task);
    }

    public final boolean postDelayed(Runnable task, long delayMillis) {
        Handler h = handler;
        return h != null && h.postDelayed(task, delayMillis);
    }

    public final void remove(Runnable task) {
        Handler h = handler;
        if (h != null) h.removeCallbacks(task);
    }

    @Override
    public final boolean quitSafely() {
        handler = null;
        return super.quitSafely();
    }
}
