package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import com.elreto.diplus.castremote.common.Device;

/** A cast device row in the device list: a click opens that device's edit screen. */
public final class YcsItemClickListener implements Preference.OnPreferenceClickListener {
    public final DiYcsFragment fragment;
    public final Device device;

    public YcsItemClickListener(DiYcsFragment fragment, Device device) {
        this.fragment = fragment;
        this.device = device;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        fragment.openItemFragment(device);
        return true;
    }
}
