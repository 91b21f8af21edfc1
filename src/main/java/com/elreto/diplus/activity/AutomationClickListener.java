/*
 * Routes clicks on the fisheye automation screen to its activity, with each listener bound to one
 * button by a tag fixed at construction. Most actions run only while a config is loaded and the
 * activity is not busy, and editing actions also need canEdit. Saving walks the rule items,
 * validates the config, turns it into JSON and hands it to the activity's executor. Restore and
 * reload ask for confirmation through a dialog listener.
 */
package com.elreto.diplus.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class AutomationClickListener implements View.OnClickListener {
    public final int which;
    public final FisheyeAutomationActivity activity;

    public AutomationClickListener(FisheyeAutomationActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        FisheyeAutomationActivity host = activity;
        switch (which) {
            case 0:
                host.startAction(2);
                break;
            case 1:
                // Opens calibration for the selected rule. The preview is stopped first, the
                // camera is passed one-based, and the result comes back under request code 71.
                if (host.config != null && !host.busy && host.canEdit()) {
                    host.stopPreview();
                    Intent intent = new Intent(host, FisheyeDewarpCalibrationActivity.class)
                            .putExtra("camera", host.cameraIndex + 1)
                            .putExtra("edit_fisheye_command", host.currentItem().openCommand);
                    host.startActivityForResult(intent, 71);
                    break;
                }
                break;
            case 2:
                // The same button toggles: a running preview is stopped, and otherwise one starts
                // if a config is loaded and nothing is busy.
                if (host.previewing) {
                    host.stopPreview();
                    break;
                }
                if (host.config != null && !host.busy) {
                    host.previewing = true;
                    host.binding.previewButton.setText(R.string.fisheye_auto_stop_preview);
                    host.startPreview();
                    break;
                }
                break;
            case 3:
                new AlertDialog.Builder(host)
                        .setMessage(R.string.fisheye_auto_restore_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new AutomationDialogClickListener(host, 2))
                        .show();
                break;
            case 4:
                // Saving shows a long toast and stays on the screen when a check fails; only the
                // successful path returns before the toast.
                if (!host.busy && host.config != null && host.canEdit()) {
                    int message = R.string.fisheye_auto_command_invalid;
                    int index = 0;
                    while (true) {
                        // Past the last item every enabled rule has a trigger, so the whole config
                        // is validated. A RuntimeException leaves the default invalid-command
                        // message.
                        if (index >= host.config.items.length) {
                            try {
                                host.config.validate();
                            } catch (RuntimeException unused) {
                                break;
                            }
                            String json = host.config.toJson();
                            // Both the flag and the on-screen saving state are set before the JSON
                            // goes to the executor.
                            host.saving = true;
                            host.setSaving(true);
                            host.executor.execute(new androidx.constraintlayout.motion.widget.a(18, host, json));
                            return;
                        }
                        FisheyeAutomationConfig.Item item = host.config.items[index];
                        // The first enabled rule with no trigger bits is selected and shown so the
                        // user sees which one needs a trigger. For example, with items 0 and 2
                        // enabled and item 2 at triggers 0, the camera index becomes 2.
                        if (item.enabled && item.triggers == 0) {
                            // As the camera buttons do: the preview of the rule left is closed first.
                            if (index != host.cameraIndex) host.stopPreview();
                            host.cameraIndex = index;
                            host.showSelected();
                            message = R.string.fisheye_auto_trigger_required;
                            break;
                        }
                        index++;
                    }
                    Toast.makeText(host, message, Toast.LENGTH_LONG).show();
                    break;
                }
                break;
            case 5:
                host.onBackPressed();
                break;
            case 6:
                // Reloading discards edits, so confirmation is asked for only when there are
                // unsaved changes.
                if (host.hasUnsavedChanges()) {
                    new AlertDialog.Builder(host)
                            .setMessage(R.string.fisheye_auto_reload_confirm)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new AutomationDialogClickListener(host, 1))
                            .show();
                    break;
                } else {
                    host.reloadConfig();
                    break;
                }
            // Tags 7 to 10 map to presets 0 to 3.
            case 7:
                host.setPreset(0);
                break;
            case 8:
                host.setPreset(1);
                break;
            case 9:
                host.setPreset(2);
                break;
            case 10:
                host.setPreset(3);
                break;
            // Tag 11 starts action 0, tag 0 starts action 2, and any unlisted tag starts action 1.
            case 11:
                host.startAction(0);
                break;
            default:
                host.startAction(1);
        }
    }
}
