package app.dispatch;

import android.util.Log;

import app.cpumonitor.CpuMonitorController;
import app.externalaudio.ExternalAudioPlayer;
import app.util.AppUtils;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.performance.ProcessCpuSnapshot;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;

import java.util.Arrays;

/**
 * One Runnable for several posted jobs; kind says what the four values are. 0: an output leaves
 * the camera graph; 1: a CPU sample reaches the monitor's overlay and dialog; 2: an external-audio
 * player reports its end to the host and its owner; 3: a storage format's result reaches the
 * recording settings. Other kinds have no job here and throw, so a caller using one is seen at once.
 */
public final class CpuUpdateTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final Object first;
    public final Object second;
    public final int kind;

    public CpuUpdateTask(Object target, Object argument, Object first, Object second, int kind) {
        this.target = target;
        this.argument = argument;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                unbindOutput((CameraGraphController) target, (String) argument, (Boolean) first, (Boolean) second);
                return;
            case 1: {
                // On the UI thread with a fresh sample (argument), whether the warning shows (first)
                // and whether it just started (second): the overlay and an open dialog redraw.
                // Left: this version has no member that signals the warning's start once.
                CpuMonitorController controller = (CpuMonitorController) target;
                if (controller.floatingWindow != null) {
                    controller.floatingWindow.updateRows((ProcessCpuSnapshot) argument, (Boolean) first);
                }
                controller.renderSnapshot((ProcessCpuSnapshot) argument, (Boolean) first);
                return;
            }
            case 2: {
                // On the player's handler: tells the host why playback ended (second), whether it ran
                // to its end (argument) and whether the player was released (first); then the owner,
                // if any, lets go of the player.
                ExternalAudioPlayer player = (ExternalAudioPlayer) target;
                try {
                    player.session.updateAudio((String) second, (Boolean) argument, (Boolean) first);
                } catch (Throwable t) {
                    if (AppUtils.wirelessAdbEnabled) Log.i("diplus", "NoRet", t);
                }
                if (player.onFinished != null) {
                    player.onFinished.accept(player);
                }
                return;
            }
            case 3:
                // On the UI thread: argument says the same disk is still mounted, first whether it
                // was formatted.
                ModernRecordingSettingsDialogFragment.onFormatFinished((ModernRecordingSettingsDialogFragment) target,
                        (Boolean) argument, (Boolean) first, (NaviActivity) second);
                return;
            default:
                throw new IllegalStateException("no job for kind " + kind);
        }
    }

    /**
     * On the graph's thread: the output leaves the renderer and gives up its references on its
     * cameras. With releaseCameras, cameras left unused are queued for a delayed stop (immediate)
     * or only lose the reference.
     */
    public static void unbindOutput(CameraGraphController ctrl, String outputKey, boolean releaseCameras, boolean immediate) {
        CameraKey[] keys = ctrl.outputKeys.remove(outputKey);
        if (ctrl.released) {
            return;
        }
        ctrl.renderer.removeOutput(outputKey);
        if (keys == null || !releaseCameras) {
            return;
        }
        if (immediate && ctrl.outputKeys.isEmpty()) {
            // The last output left: its cameras stop and the idle graph then shuts down.
            ctrl.pendingStop.addAll(Arrays.asList(keys));
            ctrl.thread.post2(new GraphTask(ctrl, 2));
        } else {
            // Other outputs still draw: only the cameras none of them uses are stopped.
            ctrl.scheduleStop(keys, immediate);
        }
    }
}
