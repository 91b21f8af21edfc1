package androidx.camera.core.impl;

import android.os.IBinder;
import android.util.Log;

import app.instrument.InstrumentController;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SystemSettingsConsumer;
import com.elreto.diplus.ui.modern.usage.BatteryCellDialogFragment;

/**
 * App code (a kind-switch Runnable that an optimizer placed in this library package): each kind is
 * one step for its owner with a number (a time, an id, a generation) and a value captured when it
 * was posted. Kinds whose step is not written here (5) throw, so a caller using one is seen at
 * once.
 */
public final class e implements Runnable {
    public final Object owner;
    public final long number;
    public final Object value;
    public final Object extra;
    public final int kind;

    public e(Object owner, long number, Object value, int kind) {
        this.owner = owner;
        this.number = number;
        this.value = value;
        this.extra = null;
        this.kind = kind;
    }

    public e(Object owner, Object value, long number, int kind) {
        this.owner = owner;
        this.number = number;
        this.value = value;
        this.extra = null;
        this.kind = kind;
    }

    public e(Object owner, Object value, Object extra, int kind) {
        this.owner = owner;
        this.number = 0L;
        this.value = value;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        switch (kind) {
            case 6: {
                // The mode list of the queued capture (value) reached the service thread; it is
                // used only while the controller is still on the generation it was read for.
                InstrumentController controller = (InstrumentController) owner;
                synchronized (controller) {
                    controller.captureQueued = false;
                    if (number != controller.generation || value == null) {
                        return;
                    }
                }
                try {
                    controller.setExternalWindows((int[]) value);
                } catch (IllegalArgumentException rejected) {
                    Log.w("diplus", "external windows: " + rejected.getMessage());
                }
                return;
            }
            case 7: {
                // The queued cleanup runs on the worker: GPS history older than the cutoff.
                PersistentTelemetryHost host = (PersistentTelemetryHost) owner;
                PersistentTelemetryHost.CleanupTask task = (PersistentTelemetryHost.CleanupTask) value;
                task.startedAtMs = System.currentTimeMillis();
                try {
                    task.state = "RUNNING";
                    task.result = host.gpsSource.cleanup(number);
                    task.state = "SUCCESS";
                } catch (Throwable throwable) {
                    task.state = "FAILED";
                    task.message = String.valueOf(throwable.getMessage());
                } finally {
                    task.finishedAtMs = System.currentTimeMillis();
                }
                return;
            }
            case 8: {
                // The new binder is in place: the waiting step runs if this binder is still current.
                LogicServiceClient client = (LogicServiceClient) owner;
                Runnable pending;
                synchronized (client) {
                    if (client.generation != number || client.binder != (IBinder) value) {
                        return;
                    }
                    pending = client.pendingRunnable;
                    client.pendingRunnable = null;
                }
                if (pending != null) {
                    pending.run();
                }
                return;
            }
            case 9: {
                // An agent action from the logic host reached the service thread; its category
                // picks the handler (the sub-action is its type).
                MainService service = ((MainService.MainServiceBinder) owner).getService();
                AgentAction action = (AgentAction) value;
                switch (action.category) {
                    case 1: service.handleVoiceAction(action); return;
                    case 3: service.launchApp(action.text); return;
                    case 5: MainService.performAccessibilityAction(action); return;
                    case 6: service.handleDisplayAction(action); return;
                    case 9: service.handleSystemAction(action); return;
                    default: Log.w("diplus", "agent action without a handler: " + action.category + "/" + action.type);
                }
                return;
            }
            case 12:
                // A command's state is polled on the poller's thread until it finishes.
                ((ModernSystemSettingsDialogFragment.CommandStatusPoller) owner)
                        .queryUntilDone(number, 0, (SystemSettingsConsumer) value);
                return;
            case 13: {
                // The action runs only while the read session it was posted under is current.
                BatteryCellDialogFragment fragment = (BatteryCellDialogFragment) owner;
                if (fragment.sessionId == number) {
                    ((Runnable) value).run();
                }
                return;
            }
            default:
                throw new IllegalStateException("no step for kind " + kind);
        }
    }
}
