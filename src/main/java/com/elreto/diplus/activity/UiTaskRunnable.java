/*
 * Finishes several background jobs in their UI step, choosing the work by mode and casting the
 * three untyped slots target, extra and payload to that mode's types. Mode 0 loads rectangles into
 * a player map. Mode 1 applies a loaded automation config and decides whether to start syncing.
 * Mode 2 stores or reports dewarp preset lists. Mode 3 reports a render failure. Any other mode
 * handles an app update offer. Callers must pack the slots to match the mode, because a mismatch
 * throws ClassCastException when the task runs. Modes 1 to 3 first check that their activity is
 * still alive, so results that arrive late are dropped.
 */
package com.elreto.diplus.activity;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.update.ApkUpdater;
import app.util.UpdateFetcher;

import com.elreto.diplus.R;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import java.io.Serializable;

public final class UiTaskRunnable implements Runnable {
    public final int mode;
    public final Object target;
    public final Object extra;
    public final Serializable payload;

    public UiTaskRunnable(Object target, Object extra, Serializable payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // This ends up as the action button's enabled state: true unless the activity has no
        // config after this update.
        boolean z = true;
        switch (mode) {
            case 0:
                PlayerActivity.FileAiExtHashMap.loadRects((PlayerActivity.FileAiExtHashMap) this.target, (Context) this.extra, (String) this.payload);
                return;
            case 1: {
                FisheyeAutomationActivity fisheyeAutomationActivity = (FisheyeAutomationActivity) this.target;
                FisheyeAutomationConfig fisheyeAutomationConfig = (FisheyeAutomationConfig) this.extra;
                String configText = (String) this.payload;
                // The task may run after the screen was closed, so nothing is touched on a
                // destroyed or finishing activity.
                if (!fisheyeAutomationActivity.isDestroyed() && !fisheyeAutomationActivity.isFinishing()) {
                    fisheyeAutomationActivity.setLoading(false);
                    // A null config marks the status unavailable but keeps any config the activity
                    // already held.
                    if (fisheyeAutomationConfig == null) {
                        fisheyeAutomationActivity.binding.statusText.setText(R.string.fisheye_auto_unavailable);
                    } else {
                        fisheyeAutomationActivity.config = fisheyeAutomationConfig;
                        fisheyeAutomationActivity.configText = configText;
                        fisheyeAutomationActivity.showConfig();
                        fisheyeAutomationActivity.binding.statusText.setText(R.string.fisheye_auto_ready);
                    }
                    // Visibility and the button follow the activity's stored config, not the new
                    // result. A failed reload after an earlier success therefore keeps the panel
                    // shown (0 is VISIBLE, 8 is GONE).
                    fisheyeAutomationActivity.binding.configPanel.setVisibility(fisheyeAutomationActivity.config == null ? 8 : 0);
                    if (fisheyeAutomationActivity.config == null) {
                        z = false;
                    }
                    fisheyeAutomationActivity.binding.actionButton.setEnabled(z);
                    FisheyeAutomationConfig currentConfig = fisheyeAutomationActivity.config;
                    // Sync starts only when there is a config, a service is present, and
                    // AutomationPanoHelper reports pending items. Otherwise the sync display is
                    // just refreshed.
                    if (currentConfig == null || fisheyeAutomationActivity.service == null || !AutomationPanoHelper.hasPendingItems(currentConfig)) {
                        fisheyeAutomationActivity.refreshSyncState();
                        return;
                    } else {
                        fisheyeAutomationActivity.startSync();
                        return;
                    }
                } else {
                    return;
                }
            }
            case 2: {
                FisheyeDewarpCalibrationActivity fisheyeDewarpCalibrationActivity = (FisheyeDewarpCalibrationActivity) this.target;
                String[] presetNames = (String[]) this.extra;
                String[] presetValues = (String[]) this.payload;
                if (!fisheyeDewarpCalibrationActivity.destroyed && !fisheyeDewarpCalibrationActivity.isFinishing()) {
                    // The import button is re-enabled whether or not the presets loaded.
                    fisheyeDewarpCalibrationActivity.binding.importCommand.setEnabled(true);
                    if (presetNames == null) {
                        Toast.makeText(fisheyeDewarpCalibrationActivity, R.string.fisheye_dewarp_presets_failed, 1).show();
                        if (!fisheyeDewarpCalibrationActivity.silentLoad) {
                            // On failure the only choice offered is clipboard import, paired with
                            // a one-slot values array holding null.
                            fisheyeDewarpCalibrationActivity.showImportChoices(new String[]{fisheyeDewarpCalibrationActivity.getString(R.string.fisheye_dewarp_import_clipboard)}, new String[1]);
                            return;
                        }
                        return;
                    }
                    // The two arrays are stored as a pair, so a choice's index matches its value.
                    fisheyeDewarpCalibrationActivity.piSnapshot = presetNames;
                    fisheyeDewarpCalibrationActivity.cvSnapshot = presetValues;
                    // With silentLoad set, the presets are cached without opening the choice list.
                    if (!fisheyeDewarpCalibrationActivity.silentLoad) {
                        fisheyeDewarpCalibrationActivity.showImportChoices(fisheyeDewarpCalibrationActivity.piSnapshot, fisheyeDewarpCalibrationActivity.cvSnapshot);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            case 3: {
                FisheyeViewSelectorActivity fisheyeViewSelectorActivity = (FisheyeViewSelectorActivity) this.target;
                FisheyeViewSelectorActivity.RenderRequest renderRequest = (FisheyeViewSelectorActivity.RenderRequest) this.extra;
                Throwable th = (Throwable) this.payload;
                // A failure is shown only if it belongs to the latest request for the camera still
                // selected. Errors from superseded renders are ignored.
                if (!fisheyeViewSelectorActivity.destroyed && renderRequest.requestId == fisheyeViewSelectorActivity.requestId && renderRequest.cameraIndex == fisheyeViewSelectorActivity.cameraIndex) {
                    String buildErrorMessage = FisheyeErrorMessages.buildErrorMessage(fisheyeViewSelectorActivity, th);
                    // The message is built here and posted to the UI thread, together with the
                    // modern_danger colour, for display.
                    fisheyeViewSelectorActivity.runOnUiThread(new androidx.media3.common.util.b(fisheyeViewSelectorActivity, buildErrorMessage, R.color.modern_danger, 5));
                    return;
                }
                return;
            }
            default: {
                Context context = (NaviActivity) this.target;
                UpdateFetcher.UpdateInfo updateInfo = (UpdateFetcher.UpdateInfo) this.extra;
                String message = (String) this.payload;
                // A forced update downloads right away through ApkUpdater, with no dialog.
                if (updateInfo.forceUpdate) {
                    new ApkUpdater(context, null).downloadApk(updateInfo.url);
                    return;
                }
                // The dialog cannot be dismissed by back or outside taps. A null message falls
                // back to the generic update text.
                AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.update_version_title).setMessage(message == null ? context.getString(R.string.update_version) : message).setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).setPositiveButton(R.string.update_version_title, new androidx.media3.ui.o_2(3, context, updateInfo));
                if (!updateInfo.forceUpdate) {
                    builder.setNegativeButton(R.string.cancel, new NaviDialogClickListener(2));
                }
                builder.create().show();
                return;
            }
        }
    }
}
