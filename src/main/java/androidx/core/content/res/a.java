package androidx.core.content.res;

import agent.SignalSubscriber;
import agent.TtsController;
import app.byd.DiagnosticSession;
import app.cpumonitor.CpuMonitorController;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.NaviHostTask;
import com.elreto.diplus.safe.CellBalancer;

import java.util.Arrays;

/**
 * App code (a kind-switch Runnable that an optimizer placed in this library package): each kind is
 * one deferred step run on its owner with the value captured when it was posted.
 */
public final class a implements Runnable {
    public final Object value;
    public final int kind;
    public final Object owner;

    public a(Object value, int kind, Object owner) {
        this.value = value;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4: {
                // NaviActivity.startBackgroundTask(action): the update check, action 0 at start-up and
                // 2 when the version text is tapped. Left: no class of this version queries the update
                // server (the reply that gives UiTaskRunnable's update dialog its UpdateInfo, or
                // NaviHostTask 6 "latest"), so a check the user asked for reports failure.
                NaviActivity activity = (NaviActivity) owner;
                if ((Integer) value != 0 && !activity.isFinishing()) activity.runOnUiThread(new NaviHostTask(activity, 5));
                return;
            }
            case 5:
                // The balance request timed out: the same path as a failed send.
                ((CellBalancer) owner).onRequestTimeout((Integer) value);
                return;
            case 6:
                // The diagnostic request timed out: retried, unless a newer request replaced it.
                ((DiagnosticSession) owner).retry((Integer) value);
                return;
            case 7: {
                // A process stop request ended (value: the host's code, -4 without a data service):
                // the monitor takes stops again and the row leaves its stopping state.
                CpuMonitorController monitor = (CpuMonitorController) owner;
                monitor.stopPending = false;
                if (monitor.adapter != null) {
                    monitor.adapter.stoppingPid = -1;
                    monitor.adapter.notifyDataSetChanged();
                }
                return;
            }
            case 8: {
                // The engine did not report within 5 s: unless a newer engine replaced it, it is shut
                // down and retried on the backoff schedule.
                TtsController controller = (TtsController) owner;
                synchronized (controller) {
                    if (controller.generation == (Integer) value && controller.starting) {
                        controller.shutdownTts();
                        controller.scheduleRetry();
                    }
                }
                return;
            }
            case 9: {
                // Signal `value` changed (MainService.postEvent): pushed at once when subscribed.
                SignalSubscriber hub = (SignalSubscriber) owner;
                int id = (Integer) value;
                if (!hub.closed && Arrays.binarySearch(hub.activeIds, id) >= 0) {
                    try {
                        hub.sendBatch(hub.buildBatch(new int[]{id}, false));
                    } catch (IllegalStateException ignored) {
                    }
                }
                return;
            }
            case 12: {
                // A voltage read announced its cell count: the series is sized to it.
                com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment fragment =
                        ((com.elreto.diplus.ui.modern.usage.VoltageCellCallback) owner).fragment;
                if (fragment.reading && fragment.binding != null) fragment.setVoltageCount((Integer) value);
                return;
            }
            case 13: {
                // The same for a balance-time read.
                com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment fragment =
                        ((com.elreto.diplus.ui.modern.usage.BalanceCellCallback) owner).fragment;
                if (fragment.balancing && fragment.binding != null) fragment.setBalanceCount((Integer) value);
                return;
            }
            default:
                throw new UnsupportedOperationException("step " + kind + " of " + owner.getClass().getName());
        }
    }
}
