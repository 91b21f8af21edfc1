package androidx.media3.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import app.update.ApkUpdater;
import app.util.UpdateFetcher;

import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;

/**
 * App code (not part of media3): a dialog button or list choice, the kind picking the action and
 * the types of a and b. 1: the dewarp screen's import list (a: activity, b: the commands, null for
 * "from the clipboard"); 3: the update dialog's download button (a: context, b: the update); 4: the CPU monitor's stop
 * confirmation (a: controller, b: the process). The
 * other kinds belong to the dialogs that post them and are not actions of this class.
 */
public final class o_2 implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object a;
    public final Object b;

    public o_2(int kind, Object a, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                FisheyeDewarpCalibrationActivity activity = (FisheyeDewarpCalibrationActivity) a;
                String[] commands = (String[]) b;
                String command = which >= 0 && which < commands.length ? commands[which] : null;
                if (command == null) {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
                    CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(activity);
                    command = text == null ? "" : text.toString().trim();
                }
                activity.importCommand(command);
                return;
            }
            case 3: {
                UpdateFetcher.UpdateInfo update = (UpdateFetcher.UpdateInfo) b;
                new ApkUpdater((Context) a, null).downloadApk(update.url);
                return;
            }
            case 4: {
                // The CPU monitor's stop confirmation: the row shows "stopping" while the data
                // service stops the process in the background.
                app.cpumonitor.CpuMonitorController controller = (app.cpumonitor.CpuMonitorController) a;
                app.cpumonitor.ProcessListAdapter.ProcessKey key = (app.cpumonitor.ProcessListAdapter.ProcessKey) b;
                controller.stopPending = true;
                controller.adapter.stoppingPid = key.pid;
                controller.adapter.notifyDataSetChanged();
                controller.service.postBackground(new dispatch.ButtonClickListener(17, controller, key));
                return;
            }
            default:
                throw new IllegalStateException("dialog action " + kind + " is not one of this class");
        }
    }
}
