package com.elreto.diplus.ui.setting;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

/**
 * Maps a list selection to its index in the RTVS settings. Mode 0 sets the primary option and any
 * other mode sets the secondary one.
 */
public final class RtvsListChangeListener implements Preference.OnPreferenceChangeListener {

    public final RtvsSettingFragment fragment;
    public final ListPreference preference;

    public RtvsListChangeListener(final RtvsSettingFragment fragment, final ListPreference preference, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference pref, Object newValue) {
        switch (mode) {
            case 0: {
                // When newValue is not among the entry values, findIndexOfValue returns -1, and
                // that -1 is passed on unchanged.
                int index = preference.findIndexOfValue((String) newValue);
                fragment.activity.state.applyPreset(index, 0);
                fragment.activity.applyPendingSettings();
                break;
            }
            default: {
                fragment.activity.state.setCodecAb(preference.findIndexOfValue((String) newValue));
                fragment.activity.applyPendingSettings();
                break;
            }
        }
        // Always accepted, so the list keeps the new value even when the index is -1.
        return true;
    }

    public final int mode;
}
