package app.aps;

import android.os.Handler;

/**
 * The APS side's keep-awake guard while the KPL process runs: a check posted on handler every
 * intervalMs keeps Wi-Fi on and turns the backlight off, but not before gate.nextAllowedTime
 * (elapsedRealtime); the check reposts itself through reschedule().
 */
public final class ScreenGuard {
    /** No guard mode: the screen is left as it is. */
    public static final int NONE = 0;

    public final Gate gate = new Gate();
    public final Handler handler;
    public final long intervalMs;
    /** The check that reschedule() posts again; set by whoever starts the guard. */
    public Runnable check;

    public ScreenGuard(Handler handler, long intervalMs) {
        this.handler = handler;
        this.intervalMs = intervalMs;
    }

    /** Posts the check again after intervalMs, replacing one that is still waiting. */
    public void reschedule() {
        Runnable task = check;
        if (task != null) {
            handler.removeCallbacks(task);
            handler.postDelayed(task, intervalMs);
        }
    }

    /** When the screen task may run next; the check reads and writers update it under this object's lock. */
    public static final class Gate {
        public long nextAllowedTime;
    }
}
