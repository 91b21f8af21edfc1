/*
 * Reacts to checkbox and switch changes on the fisheye automation screen by writing into the
 * selected config item and saving at once. Selector 0 rebuilds the trigger bitmask from all
 * checkboxes, 1 sets the item's enabled flag, and any other value sets its hide-during-panorama
 * flag. Every case does nothing while the host is refreshing its UI or has no config loaded, so
 * changes the code makes itself are not saved.
 */
package com.elreto.diplus.activity;

import android.widget.CompoundButton;

import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class AutomationCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int which;
    public final FisheyeAutomationActivity activity;

    public AutomationCheckListener(FisheyeAutomationActivity activity, int which) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FisheyeAutomationActivity host = activity;
        switch (which) {
            case 0:
                if (!host.updatingUi && host.config != null) {
                    FisheyeAutomationConfig.Item item = host.currentItem();
                    int mask = 0;
                    // Bit i is set when checkbox i is checked, so boxes 0 and 2 checked give 0b101
                    // = 5, and this replaces the item's whole trigger set.
                    for (int i = 0; i < host.checkBoxes.length; i++) {
                        if (host.checkBoxes[i].isChecked()) {
                            mask |= 1 << i;
                        }
                    }
                    item.triggers = mask;
                    host.saveConfig();
                    break;
                }
                break;
            case 1:
                if (!host.updatingUi && host.config != null) {
                    host.currentItem().enabled = isChecked;
                    host.saveConfig();
                    break;
                }
                break;
            default:
                if (!host.updatingUi && host.config != null) {
                    host.currentItem().hideDuringPanorama = isChecked;
                    host.saveConfig();
                    break;
                }
        }
    }
}
