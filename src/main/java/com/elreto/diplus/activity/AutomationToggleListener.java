/*
 * Handles a switch toggle for one indexed entry on one of two screens, chosen by kind. Kind 0
 * edits a lens flag in the calibration activity and redraws it. Any other kind turns a fisheye
 * automation item on or off in the settings dialog and saves it through a background task.
 */
package com.elreto.diplus.activity;

import android.widget.CompoundButton;

import app.tordedex.LensModel;
import app.dispatch2.HostActionTask;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;
import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class AutomationToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final Object target;
    private final int index;
    private final int kind;

    public AutomationToggleListener(int index, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onCheckedChanged(CompoundButton btn, boolean enabled) {
        switch (kind) {
            case 0: {
                TordeDexCalibrationActivity self = (TordeDexCalibrationActivity) target;
                double[] values = self.editedLens.copyValues();
                // Each entry takes 13 doubles and its flag sits at offset 1, so index 2 writes
                // slot 27. The edited copy then replaces the model, and the views refresh before
                // the preview redraws.
                values[index * 13 + 1] = enabled ? 1.0 : 0.0;
                self.editedLens = new LensModel(values);
                self.refreshLensViews();
                self.redrawPreview();
                break;
            }
            default: {
                ModernAutomationSettingsDialogFragment self = (ModernAutomationSettingsDialogFragment) target;
                // Toggles are ignored while a save is running or before the config has loaded.
                if (!self.fisheyeLoading && self.fisheyeConfig != null) {
                    if (enabled
                            && self.fisheyeConfig.items[index].triggers == 0) {
                        self.refreshFisheyeQuick();
                        self.showToast(R.string.fisheye_auto_trigger_required);
                        self.openFisheyeActivity(index, false);
                    } else {
                        // A JSON round trip makes a separate copy, so the shown config stays as it
                        // is until the task takes over. The loading flag set below blocks further
                        // toggles in the meantime.
                        FisheyeAutomationConfig next =
                                FisheyeAutomationConfig.parse(self.fisheyeConfig.toJson());
                        next.items[index].enabled = enabled;
                        NaviActivity appContext = self.activity;
                        ModernAutomationSettingsDialogBinding dialogBinding = self.binding;
                        self.fisheyeLoading = true;
                        self.fisheyeStatusMessage = R.string.fisheye_quick_saving;
                        self.refreshFisheyeQuick();
                        self.executor.execute(new HostActionTask(self, enabled, appContext, next, dialogBinding));
                    }
                }
                break;
            }
        }
    }
}
