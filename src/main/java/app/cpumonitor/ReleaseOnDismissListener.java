/*
 * Releases whatever target is tied to a dismissed dialog; the kind, passed second to the
 * constructor, chooses both the cast and the release step.
 */
package app.cpumonitor;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.elreto.diplus.ui.setting.BuiltinMapSwitchDialog;
import com.elreto.diplus.ui.theme.KzbPreviewView;

import app.theme.editor.ColorPickerView;
import app.theme.editor.ThemeFileBrowser;

// Shared dismiss listener; the kind selects which target is released.
public final class ReleaseOnDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
        case 0:
            CpuMonitorController controller = (CpuMonitorController) target;
            // Resets the monitor dialog state, so renderSnapshot returns early and the next
            // showDialog builds a new dialog.
            controller.paused = false;
            controller.binding = null;
            controller.adapter = null;
            controller.monitorDialog = null;
            break;
        case 1:
            ((WebView) target).destroy();
            break;
        case 2:
            BuiltinMapSwitchDialog dialogState = (BuiltinMapSwitchDialog) target;
            // Starts the check only while the dialog's binding still exists and no start is
            // already pending.
            if (dialogState.binding != null && !dialogState.pendingStart) {
                dialogState.setControlsEnabled(false);
                dialogState.startCheck();
            }
            break;
        case 3:
            ((ColorPickerView) target).dialog = null;
            break;
        case 4:
            ThemeFileBrowser browser = (ThemeFileBrowser) target;
            // Marks the browser as loading, increments requestId, shuts its executor down with
            // shutdownNow and drops every pending message on its main handler.
            browser.loading = true;
            browser.requestId++;
            browser.executor.shutdownNow();
            browser.mainHandler.removeCallbacksAndMessages(null);
            break;
        default:
            ((KzbPreviewView) target).dialog = null;
            break;
        }
    }

    public ReleaseOnDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
