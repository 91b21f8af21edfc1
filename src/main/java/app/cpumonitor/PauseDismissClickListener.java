/*
 * Each instance handles one button of the detail dialog, chosen by action, and acts on the shared
 * controller.
 */
package app.cpumonitor;

import android.view.View;

import com.elreto.diplus.R;

// Buttons of the CPU monitor dialog: action 0 toggles pausing the refresh, any other action closes the dialog.
public final class PauseDismissClickListener implements View.OnClickListener {
    public final int action;
    public final CpuMonitorController controller;

    @Override
    public final void onClick(View v) {
        switch (this.action) {
        case 0:
            controller.paused = !controller.paused;
            if (controller.binding != null) {
                controller.binding.secondButton.setText(controller.paused ?
                    R.string.cpu_monitor_resume_refresh : R.string.cpu_monitor_pause_refresh);
                // renderSnapshot drops updates while paused, so resuming renders lastSnapshot at
                // once instead of waiting for the next sample.
                if (!controller.paused) {
                    controller.renderSnapshot(controller.lastSnapshot, controller.loadState.highLoad);
                }
            }
            break;
        default:
            // Dismissing fires the dialog's dismiss listener, which clears the controller's dialog
            // fields.
            controller.monitorDialog.dismiss();
            break;
        }
    }

    public PauseDismissClickListener(CpuMonitorController controller, int action) {
        this.action = action;
        this.controller = controller;
    }
}
