/*
 * Dispatches taps in the automation settings dialog, one Runnable per control, chosen by the index
 * given at construction. Depending on the index it opens a number-input dialog seeded from current
 * state, switches the dialog's visible section or scope, or starts one of three calibration
 * activities. Other indexes run or copy the current command text, or recount the preset list.
 * Indexes 10 to 14 set both scope and section before rebuilding, so rebuildScopeContent sees both
 * new values.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Intent;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.TordeDexCalibrationActivity;
import com.elreto.diplus.activity.FisheyeCalibrationActivity;
import com.elreto.diplus.activity.FisheyeDewarpCalibrationActivity;
import com.elreto.diplus.activity.NaviActivity;

public final class AutomationActionTask implements Runnable {
        public final int index;
        public final ModernAutomationSettingsDialogFragment fragment;

        public AutomationActionTask(ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment, int index) {
            this.index = index;
            this.fragment = modernAutomationSettingsDialogFragment;
        }

        @Override // java.lang.Runnable
        public final void run() {
            switch (this.index) {
                case 0:
                    // The dialog key and the child fragment tag are the same string, and the input
                    // starts from the stored xiaodiCommandDelayMillis value.
                    ModernNumberInputDialogFragment.newInstance("modern_automation_delay", R.string.modern_automation_xiaodi_delay, this.fragment.activity.state.xiaodiCommandDelayMillis, false).show(this.fragment.getChildFragmentManager(), "modern_automation_delay");
                    return;
                case 1:
                    this.fragment.showSection(2, false);
                    return;
                case 2:
                    this.fragment.loadFisheyeState();
                    return;
                case 3:
                    // Rebuilding needs the view binding, so nothing happens while binding is null;
                    // both paths simply return.
                    if (this.fragment.binding != null) {
                        this.fragment.rebuildScopeContent();
                        return;
                    }
                    return;
                case 4:
                    Intent dewarpIntent = new Intent(this.fragment.requireContext(), FisheyeDewarpCalibrationActivity.class);
                    // Both fisheye calibration screens are started with the extra camera set to 1.
                    dewarpIntent.putExtra("camera", 1);
                    this.fragment.startActivity(dewarpIntent);
                    return;
                case 5:
                    Intent fisheyeIntent = new Intent(this.fragment.requireContext(), FisheyeCalibrationActivity.class);
                    fisheyeIntent.putExtra("camera", 1);
                    this.fragment.startActivity(fisheyeIntent);
                    return;
                case 6:
                    // Unlike the two fisheye screens, this calibration activity is started with no
                    // camera extra.
                    this.fragment.startActivity(new Intent(this.fragment.requireContext(), TordeDexCalibrationActivity.class));
                    return;
                case 7:
                    ModernNumberInputDialogFragment.newInstance("modern_automation_parameter", R.string.modern_automation_command_parameter, this.fragment.commandParameterValue, false).show(this.fragment.getChildFragmentManager(), "modern_automation_parameter");
                    return;
                case 8:
                    // The command text and the activity are read here, on the calling thread, then
                    // handed to the fragment's executor inside a DialogUpdateRunnable with the
                    // fixed code 4.
                    String commandText = this.fragment.getCommandText();
                    NaviActivity activity = this.fragment.activity;
                    this.fragment.executor.execute(new DialogUpdateRunnable(this.fragment, activity, commandText, 4));
                    return;
                case 9:
                    this.fragment.copyToClipboard(this.fragment.getCommandText());
                    return;
                case 10:
                    // Cases 10 to 14 differ only in the section number they store: 5, 1, 2, 3 and
                    // 4 respectively. Both fields are written before rebuildScopeContent runs.
                    this.fragment.scope = ModernAutomationSettingsDialogFragment.Scope.PRESET;
                    this.fragment.section = 5;
                    this.fragment.rebuildScopeContent();
                    return;
                case 11:
                    this.fragment.scope = ModernAutomationSettingsDialogFragment.Scope.PRESET;
                    this.fragment.section = 1;
                    this.fragment.rebuildScopeContent();
                    return;
                case 12:
                    this.fragment.scope = ModernAutomationSettingsDialogFragment.Scope.PRESET;
                    this.fragment.section = 2;
                    this.fragment.rebuildScopeContent();
                    return;
                case 13:
                    this.fragment.scope = ModernAutomationSettingsDialogFragment.Scope.PRESET;
                    this.fragment.section = 3;
                    this.fragment.rebuildScopeContent();
                    return;
                case 14:
                    this.fragment.scope = ModernAutomationSettingsDialogFragment.Scope.PRESET;
                    this.fragment.section = 4;
                    this.fragment.rebuildScopeContent();
                    return;
                default:
                    // Any index outside 0 to 14 recounts presets: the preset text is split by
                    // TextListParser.parseList and the number of entries goes to
                    // updatePresetCount, so text that parses into three entries shows a count of
                    // 3.
                    this.fragment.updatePresetCount(TextListParser.parseList(this.fragment.getPresetText()).size());
                    return;
            }
        }
    }
