package androidx.camera.core.impl;

import android.hardware.bydauto.light.BYDAutoLightDevice;

import app.byd.DiagnosticSession;
import app.calverel.SentryManager;
import app.dispatch.CameraKeyHolder;
import app.dispatch.EglCore;
import app.util.CallbackThread;

import com.elreto.diplus.safe.CellBalancer;

/**
 * One Runnable for several small posted jobs; kind says what target is and what runs. Kinds
 * whose job is not written here (11, 23, 24, 28) throw, so a caller using one is seen at once.
 */
public final class d_2 implements Runnable {
    public final Object target;
    public final int kind;

    public d_2(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
                // The sentry tick runs again now on the scheduler it was posted to.
                ((SentryManager.SentryTick) target).run();
                return;
            case 14:
                // The balance probe's follow-up request after a completed reply.
                ((CellBalancer) target).requestBalance(false);
                return;
            case 15: {
                // The diagnostic session's next step, on the route the last request used.
                DiagnosticSession session = (DiagnosticSession) target;
                session.requestData(session.useFallback);
                return;
            }
            case 16:
                // The day-time running lights switched on two seconds earlier go off again.
                ((BYDAutoLightDevice) target).setDayTimeLightState(0);
                return;
            case 17:
                ((CameraKeyHolder) target).release();
                return;
            case 18:
                ((EglCore) target).release();
                return;
            case 25:
                // First message of a started CallbackThread: its own uncaught errors go to it.
                Thread.currentThread().setUncaughtExceptionHandler((CallbackThread) target);
                return;
            case 26: {
                // A repeating scheduled task: runs while scheduled, then again after its period.
                CallbackThread.ScheduledTask task = (CallbackThread.ScheduledTask) target;
                if (!task.scheduled) {
                    return;
                }
                task.task.run();
                if (task.scheduled) {
                    task.owner.postDelayed(this, task.timestamp);
                }
                return;
            }
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }
}
