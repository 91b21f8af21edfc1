/*
 * Runs one deferred step of several unrelated jobs, chosen in run() by the integer kind: an
 * automation result toast, a host script rerun, a host session check followed by a posted action,
 * a renderer input toggle, the end of a model install, the one-time teardown of a render output
 * target, and, for any other kind, an interconnect result. Each case casts target and argument to
 * the types it expects, so the kind must agree with the objects passed in or the cast throws. The
 * boolean carries a result or a flag, depending on the case.
 */
package app.dispatch;

import android.app.Dialog;
import android.opengl.EGL14;
import android.util.ArrayMap;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.aps.ApsCmdClient;
import com.elreto.diplus.host.HostProbe;
import com.elreto.diplus.host.LogicHostController;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.ui.common.SentryAiParamsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment;
import app.dispatch2.HostActionTask;
import app.handlers.AiModelDownloadTask;
import app.util.DeviceFeatures;
import gl.readback.HostOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public final class DialogShowListener implements Runnable {

    public final int kind;
    public final Object target;
    public final Object argument;
    public final boolean success;

    /**
     * This constructor and the next differ only in parameter order and set the same four fields.
     */
    public DialogShowListener(Object target, Object argument, boolean success, int kind) {

        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.success = success;
    }

    public DialogShowListener(Object target, boolean success, Object argument, int kind) {

        this.kind = kind;
        this.target = target;
        this.success = success;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                ModernAutomationSettingsDialogFragment fragment = (ModernAutomationSettingsDialogFragment) target;
                String automationName = (String) argument;
                // Returns with no toast while binding is null, so getString and requireContext run
                // only when it is set.
                if (fragment.binding == null) {
                    return;
                }
                // The flag picks the success or failure string, and automationName is formatted
                // into either one.
                String message = fragment.getString(
                        success
                                ? R.string.modern_automation_execute_success
                                : R.string.modern_automation_execute_failed,
                        automationName);
                Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_SHORT).show();
                return;

            case 3:
                PersistentLogicHost persistentLogicHost = (PersistentLogicHost) target;
                String hostPath = (String) argument;
                boolean appSessionRestart = success;
                // A task queued before the host's running flag was cleared does nothing.
                if (!persistentLogicHost.running) {
                    return;
                }
                persistentLogicHost.commandHost.runScript(hostPath, appSessionRestart, 0);
                return;

            case 2:
                LogicHostController logicHostController = (LogicHostController) target;
                boolean forced = success;
                HostOwner launchConfig = (HostOwner) argument;
                HostProbe.HostSession activeSession = HostProbe.currentSession();
                // The probe runs only when forced; otherwise null is passed on to the posted task.
                ApsCmdClient.ProbeResult probeResult = forced ? new ApsCmdClient().probe() : null;
                // Every condition must hold. For example, if the controller's launchConfig was
                // replaced after this task was queued, the reference check fails and the session
                // is not activated, though the action below is still posted.
                if (forced
                        && !logicHostController.stopped
                        && logicHostController.launchConfig == launchConfig
                        && activeSession != null
                        && !DeviceFeatures.isRestricted()
                        && logicHostController.coordinator.getPending() == null
                        && LogicHostStatus.isSuccessCode(activeSession.statusCode)
                ) {
                    HostProbe.activate(activeSession);
                }
                // Posted in every case, with the same session, flag and probe result that the
                // check above used.
                logicHostController.handler.post(new HostActionTask(logicHostController, launchConfig, activeSession, forced, probeResult));
                return;

            case 0:
                ((FanoutRenderer) target).getInput((String) argument).enabled = success;
                return;

            case 4:
                AiModelDownloadTask aiModelDownloadTask = (AiModelDownloadTask) target;
                NaviActivity naviActivity = (NaviActivity) argument;
                ExecutorService executor = SentryAiParamsDialogFragment.executor;
                // Refreshes the dialog and shows the toast, and dismisses the progress dialog only
                // if one exists.
                aiModelDownloadTask.dialog.refresh();
                Toast.makeText(naviActivity, success ? R.string.ai_model_install_ok : R.string.ai_model_install_failed, Toast.LENGTH_SHORT).show();
                Dialog dialog = aiModelDownloadTask.progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
                return;
            case 1:
                FanoutRenderer.OutputTarget outputTarget = (FanoutRenderer.OutputTarget) target;
                boolean releaseOutputSurface = success;
                CountDownLatch latch = (CountDownLatch) argument;
                // The finally block counts the latch down even if teardown throws, so a thread
                // waiting on it is not blocked for good.
                try {
                    // The ready flag makes teardown happen only once, and a second run only counts
                    // down the latch.
                    if (!outputTarget.ready) {
                        outputTarget.ready = true;
                        FrameQueue frameQueue = outputTarget.frameQueue;
                        List<FanoutRenderer.FrameBatch> pendingItems;
                        // Copies and clears the queue under its lock, then releases the batches
                        // outside it, so the lock is not held during release calls.
                        synchronized (frameQueue) {
                            pendingItems = new ArrayList<>(frameQueue.items);
                            frameQueue.items.clear();
                        }
                        for (FanoutRenderer.FrameBatch pendingItem : pendingItems) {
                            pendingItem.releaseFor(outputTarget, false);
                        }
                        CameraKeyHolder outputHolder = outputTarget.outputSurface;
                        outputHolder.getKey();
                        FanoutRenderer.runSafely(new RenderTask(outputTarget, 3));
                        // The output surface step runs only when the constructor flag was true.
                        if (releaseOutputSurface) {
                            outputHolder = outputTarget.outputSurface;
                            outputHolder.getKey();
                            CameraKeyHolder holder = outputTarget.outputSurface;
                            Objects.requireNonNull(holder);
                            FanoutRenderer.runSafely(new androidx.camera.core.impl.d_2(holder, 17));
                        }
                        // Clearing eglCore and resetting eglSurface to EGL_NO_SURFACE afterwards
                        // means this block runs only for a core still set.
                        if (outputTarget.eglCore != null) {
                            FanoutRenderer.runSafely(new RenderTask(outputTarget, 4));
                            EglCore eglCore = outputTarget.eglCore;
                            Objects.requireNonNull(eglCore);
                            FanoutRenderer.runSafely(new androidx.camera.core.impl.d_2(eglCore, 18));
                            outputTarget.eglCore = null;
                            outputTarget.eglSurface = EGL14.EGL_NO_SURFACE;
                        }
                    }
                } finally {
                    latch.countDown();
                }
                return;

            // Takes every kind other than 0 to 5 and passes the flag and map to the fragment's
            // static result handler.
            default:
                ModernInterconnectSettingsDialogFragment fragment2 = (ModernInterconnectSettingsDialogFragment) target;
                ArrayMap pendingMap = (ArrayMap) argument;
                ModernInterconnectSettingsDialogFragment.handleResult(fragment2, success, pendingMap);
        }
    }
}
