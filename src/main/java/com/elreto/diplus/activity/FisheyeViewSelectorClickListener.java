/*
 * Handles the view selector's buttons by mode. Mode 0 closes the screen, 1 resets the current
 * camera's view angles and re-renders, 2 copies an open command for the current view to the
 * clipboard, and any other mode returns that command as the activity result. Modes 1 and up read
 * or write views at cameraIndex, so that index must be in range for the views array. The command
 * paths do nothing until viewReady is set.
 */
package com.elreto.diplus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.tordedex.FisheyeCommand;
import app.tordedex.ViewAngles;

import com.elreto.diplus.R;

public final class FisheyeViewSelectorClickListener implements View.OnClickListener {
    public final int mode;
    public final FisheyeViewSelectorActivity activity;

    public FisheyeViewSelectorClickListener(FisheyeViewSelectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                this.activity.finish();
                return;
            case 1: {
                FisheyeViewSelectorActivity selectorActivity = this.activity;
                // The reset angles (0, 0, 110, 0) are saved right away; the values text and the
                // render are then refreshed in that order.
                selectorActivity.views[selectorActivity.cameraIndex] = new ViewAngles(0.0d, 0.0d, 110.0d, 0.0d);
                selectorActivity.saveView(selectorActivity.cameraIndex);
                selectorActivity.updateValuesText();
                selectorActivity.dispatchRender();
                return;
            }
            case 2: {
                FisheyeViewSelectorActivity selectorActivity = this.activity;
                if (selectorActivity.viewReady) {
                    String viewSpec = selectorActivity.formatView(selectorActivity.views[selectorActivity.cameraIndex]);
                    // The copied command and the returned command differ only in their fifth
                    // argument: 0 here and -1 for the result.
                    String command = FisheyeCommand.buildOpenCommand(selectorActivity.cameraIndex, 21, false, null, 0, false, null, null, null, viewSpec, 0.0d);
                    ClipboardManager clipboardManager = (ClipboardManager) selectorActivity.getSystemService("clipboard");
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("fisheye-view", command));
                    }
                    Toast.makeText(selectorActivity, R.string.fisheye_selector_copied, 0).show();
                    return;
                }
                return;
            }
            default: {
                FisheyeViewSelectorActivity selectorActivity = this.activity;
                if (selectorActivity.linkedMode && selectorActivity.viewReady) {
                    // Returning a result also requires linkedMode; without it the button does
                    // nothing. The command is stored under the "result_command" extra before the
                    // screen finishes.
                    selectorActivity.setResult(-1, new Intent().putExtra("result_command", FisheyeCommand.buildOpenCommand(selectorActivity.cameraIndex, 21, false, null, -1, false, null, null, null, selectorActivity.formatView(selectorActivity.views[selectorActivity.cameraIndex]), 0.0d)));
                    selectorActivity.finish();
                    return;
                }
                return;
            }
        }
    }
}
