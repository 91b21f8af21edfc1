package com.elreto.diplus.ui.setting;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * Maps the chosen entry of a ListPreference to its position and stores that position, not the
 * string, in the activity state.
 */
public final class ListPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
    public final ListPreference preference;
    public final TestSettingFragment fragment;
    public final int index;

    public ListPreferenceChangeListener(TestSettingFragment naviActivity, ListPreference preference, int index) {
        this.index = index;
        this.fragment =  naviActivity;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceChange(Preference p1, Object obj) {
        var idx = 0;
        String val;
        val = (String)obj;
        // findIndexOfValue returns -1 when the string is not among the entry values, and that -1
        // is passed on unchecked.
        idx = preference.findIndexOfValue(val);
        switch (this.index) {
            case 0:
                this.fragment.naviActivity.state.setStallSleep(idx);
                break;
            // Any index other than 0 goes to debug mode, so a third list wired to this class would
            // silently change debug mode.
            default:
                this.fragment.naviActivity.state.setDebugMode(idx);
                break;
        }

        // Every change is followed by applyPendingSettings, so the state setter only queues the
        // value until this call.
        this.fragment.naviActivity.applyPendingSettings();
        return true;
    }
}
