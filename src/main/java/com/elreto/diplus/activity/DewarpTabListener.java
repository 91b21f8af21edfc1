/*
 * Keeps the dewarp calibration tabs in step with their sections. Selecting a tab shows its section
 * and stores its position under section_tab, and selecting the same tab again scrolls the section
 * to the top.
 */
package com.elreto.diplus.activity;

import com.google.android.material.tabs.TabLayout;

public final class DewarpTabListener implements TabLayout.OnTabSelectedListener {
    public final FisheyeDewarpCalibrationActivity activity;

    public DewarpTabListener(FisheyeDewarpCalibrationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        activity.binding.sectionScroll.smoothScrollTo(0, 0);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.showSectionTab(tab.getPosition());
        // apply writes the preference in the background, so the tab change is not blocked.
        activity.prefs.edit().putInt("section_tab", tab.getPosition()).apply();
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
