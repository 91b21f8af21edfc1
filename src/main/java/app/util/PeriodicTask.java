/*
 * Self-rescheduling runnable. Each run does one round of work through MultiTaskRunner and then,
 * while started is still true, posts itself again on the owning RssiMonitor's handler 2000 ms
 * later. The lock guards started and running, so run and cancel agree on whether another post
 * happens.
 */
package app.util;

import app.bluetooth.RssiMonitor;

import app.camera.encoder.MultiTaskRunner;

import com.elreto.diplus.safe.SafeRunner;

public abstract class PeriodicTask implements Runnable {
    public final Object lock = new Object();
    public boolean started = false, running = false;

    @Override
    public final void run() {
        synchronized (lock) {
            // A run that arrives after cancel does nothing and is not posted again.
            if (!started) return;
            running = true;
        }
        SafeRunner.runQuietly(new MultiTaskRunner(this, 10));
        synchronized (lock) {
            if (started) ((RssiMonitor.ReadTask) this).owner.handler.postDelayed(this, 2000);
            running = false;
        }
    }

    /**
     * 停止监控定时任务
     */
    public final void cancel() {
        synchronized (lock) {
            if (!started) return;
            ((RssiMonitor.ReadTask) this).owner.handler.removeCallbacks(this);
            started = false;
        }
    }
}
