/*
 * Opens a confirmation dialog before one process row is stopped. The row's pid, CPU time, name and
 * command are captured when the listener is built and packed into a ProcessKey on click; the
 * positive button receives that key together with the controller. The controller, found through
 * the adapter's listener, holds the open dialog in stopDialog until the dismiss listener clears
 * it, which blocks a second confirmation in the meantime.
 */
package app.cpumonitor;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.media3.ui.o_2;

import app.camera.encoder.MultiTaskRunner;

import com.elreto.diplus.R;

// Stop button of a process row: asks for confirmation before stopping the process.
public final class StopConfirmClickListener implements View.OnClickListener {
    public final ProcessListAdapter adapter;
    public final int pid;
    public final long cpuTime;
    public final String processName;
    public final String command;

    @Override
    public final void onClick(View v) {
        ProcessListAdapter.ProcessKey key = new ProcessListAdapter.ProcessKey(this.pid, this.cpuTime,
                                                                              this.processName, this.command);
        // The adapter's listener is the MultiTaskRunner created in showDialog, and its target is
        // the controller.
        CpuMonitorController controller = (CpuMonitorController) ((MultiTaskRunner) this.adapter.listener).target;
        if (!controller.stopPending && controller.stopDialog == null) {
            Context context = controller.service;
            String label = ProcessLabels.labelFor(context, processName);
            // An empty or whitespace-only command gets the shorter message.
            int length = command.length();
            boolean blankCommand = true;
            int i = 0;
            // Scans by code point, so a command made only of spaces counts as blank, while a space
            // followed by ls does not.
            while (i < length) {
                int codePoint = command.codePointAt(i);
                if (!Character.isWhitespace(codePoint)) {
                    blankCommand = false;
                    break;
                }
                i += Character.charCount(codePoint);
            }
            String message = blankCommand
                ? context.getString(R.string.cpu_monitor_stop_confirm_message_direct, label, key.name)
                : context.getString(R.string.cpu_monitor_stop_confirm_message, label, key.name, command);
            AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.cpu_monitor_stop_confirm_title)
                .setMessage(message).setNegativeButton(R.string.cpu_monitor_stop_cancel, null)
                .setPositiveButton(R.string.cpu_monitor_stop_confirm, new o_2(4, controller, key)).create();
            // Stored before show, so further clicks fail the check above until the dialog is
            // dismissed.
            controller.stopDialog = dialog;
            Window window = dialog.getWindow();
            if (window != null) {
                window.setType(Build.VERSION.SDK_INT >= 26 ? 2038 : 2002);
            }
            dialog.setOnShowListener(new DangerButtonOnShowListener(dialog));
            // Clears controller.stopDialog on dismiss, but only if it still refers to this dialog.
            dialog.setOnDismissListener(new DialogReferenceClearer(0, controller, dialog));
            dialog.show();
        }
    }

    public StopConfirmClickListener(ProcessListAdapter adapter, int pid, long cpuTime,
                                    String processName, String command) {
        this.adapter = adapter;
        this.pid = pid;
        this.cpuTime = cpuTime;
        this.processName = processName;
        this.command = command;
    }
}
