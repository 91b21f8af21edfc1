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
 * whose job is not written here (24) throw, so a caller using one is seen at once.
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
            case 11:
                // The voltage watcher's wake task: the voltage stayed back at its peak for 15
                // minutes, so the wake-up request is withdrawn.
                ((SentryManager.VoltageWatcher) target).endWake();
                return;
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
            case 23: {
                // The secure-settings check off the UI thread: the grant commands go through the
                // app's ADB shell, then the grant is read back and handed to the consumer.
                for (String command : app.util.SystemUtil.getGrantCommands()) {
                    app.util.AppUtils.appCache.runCommand(command);
                }
                android.content.Context context = app.util.AppUtils.getAppContext(null);
                ((java.util.function.Consumer<Boolean>) target).accept(context.checkSelfPermission(
                        "android.permission.WRITE_SECURE_SETTINGS") == android.content.pm.PackageManager.PERMISSION_GRANTED);
                return;
            }
            case 28: {
                // A session's first frame reached the cluster: while it is still the manager's,
                // its retries start afresh.
                com.elreto.diplus.display.instrument.InstrumentProjectionManager.SessionHolder holder =
                        (com.elreto.diplus.display.instrument.InstrumentProjectionManager.SessionHolder) target;
                synchronized (holder.manager) {
                    if (holder.manager.session == holder.session) {
                        holder.manager.retries = 0;
                    }
                }
                return;
            }
            case 29:
                // A closed floating web window's WebView is released on its thread.
                ((android.webkit.WebView) target).destroy();
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }
}
