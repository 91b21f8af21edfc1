/*
 * One checked-change listener serving three screens, and kind decides how target and payload are
 * cast and used. Kind 0 enables or dims a group of views on the fisheye calibration screen. Kind 1
 * tests the new state with a Predicate, reverts the switch if the test fails, then refreshes the
 * automation dialog's scope header. Other kinds pass the state to a Consumer, apply the activity's
 * pending settings and refresh the interconnect dialog's scope views. A payload of the wrong type
 * throws ClassCastException.
 */
package com.elreto.diplus.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.elreto.diplus.ui.modern.setting.ModernAutomationSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.ModernInterconnectSettingsDialogFragment;

import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ToggleCheckedListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                FisheyeCalibrationActivity fisheyeCalibrationActivity = (FisheyeCalibrationActivity) target;
                // Every view in the array follows the switch: checked means enabled and fully
                // opaque, unchecked means disabled at 35% opacity.
                View[] viewArr = (View[]) payload;
                int length = viewArr.length;
                int i = 0;
                while (i < length) {
                    View view = viewArr[i];
                    view.setEnabled(isChecked);
                    view.setAlpha(isChecked ? 1.0f : 0.35f);
                    i++;
                }
                break;
            case 1:
                ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) target;
                Predicate predicate = (Predicate) payload;
                // A rejected change puts the switch back
                if (!predicate.test(isChecked)) {
                    // CompoundButton.setChecked notifies this listener again when the state
                    // changes, so the predicate is also tested with the reverted value.
                    compoundButton.setChecked(!isChecked);
                }
                // The header is refreshed whether the change was accepted or rejected.
                modernAutomationSettingsDialogFragment.updateScopeHeader();
                break;
            default:
                ModernInterconnectSettingsDialogFragment modernInterconnectSettingsDialogFragment = (ModernInterconnectSettingsDialogFragment) target;
                Consumer consumer = (Consumer) payload;
                consumer.accept(Boolean.valueOf(isChecked));
                // Pending settings are applied only after the consumer has recorded the new value,
                // and the scope views are refreshed last.
                modernInterconnectSettingsDialogFragment.activity.applyPendingSettings();
                modernInterconnectSettingsDialogFragment.refreshScopeViews();
                break;
        }
    }
}
