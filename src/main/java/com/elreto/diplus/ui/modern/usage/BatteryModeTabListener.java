/*
 * Switches the battery cell dialog between display modes when a tab is picked, using the tab
 * position as the Mode ordinal, so tab order must match the enum order.
 */
package com.elreto.diplus.ui.modern.usage;

import com.google.android.material.tabs.TabLayout;

public final class BatteryModeTabListener implements TabLayout.OnTabSelectedListener {

    public final BatteryCellDialogFragment fragment;

    public BatteryModeTabListener(BatteryCellDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        BatteryCellDialogFragment.Mode mode = BatteryCellDialogFragment.Mode.values()[tab.getPosition()];
        // A new mode restarts at the first cell group and reads again only while the dialog is
        // visible.
        if (fragment.mode != mode && fragment.binding != null) {
            fragment.mode = mode;
            fragment.selectedTab = 0;
            if (fragment.visible) {
                fragment.startRead(false);
            } else {
                fragment.refreshContent();
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
