/*
 * Handles the OK button of confirmation dialogs on the automation screen: selector 0 closes the
 * activity, 1 reloads the config, and any other value restores the current camera's default open
 * command.
 */
package com.elreto.diplus.activity;

import android.content.DialogInterface;

import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class AutomationDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final FisheyeAutomationActivity activity;

    public AutomationDialogClickListener(FisheyeAutomationActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        switch (which) {
            case 0:
                activity.finish();
                break;
            case 1:
                activity.reloadConfig();
                break;
            default:
                // Restoring stops the preview and resets the command. It marks a default position
                // as pending only for camera index 2 or higher, sets lens source 0, then redraws
                // and applies the config.
                activity.stopPreview();
                activity.currentItem().openCommand = FisheyeAutomationConfig.defaultCommand(activity.cameraIndex);
                activity.currentItem().defaultPositionPending = activity.cameraIndex >= 2;
                activity.currentItem().lensSource = 0;
                activity.showSelected();
                activity.applyConfig();
        }
    }
}
