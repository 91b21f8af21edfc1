/*
 * Listens on two DiYcsFragment preferences: a switch whose Boolean value sets automatic USB
 * requests in the activity state, and a click that opens the item screen for a newly created
 * device.
 */
package com.elreto.diplus.ui.setting;

import android.util.ArrayMap;

import androidx.preference.Preference;

import com.elreto.diplus.castremote.common.Device;

import java.util.UUID;

public final class DiYcsListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    public final DiYcsFragment fragment;

    public DiYcsListener(DiYcsFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ArrayMap<String, Device> arrayMap3 = DiYcsFragment.devices;
        DiYcsFragment fragment2 = this.fragment;
        fragment2.getClass();
        // newValue must be a Boolean. The setting is stored, applyPendingSettings then applies it,
        // and returning true lets the switch keep the value.
        boolean booleanValue = ((Boolean) newValue).booleanValue();
        fragment2.activity.state.setAutoReqUsb(booleanValue);
        fragment2.activity.applyPendingSettings();
        return true;
    }

    public final boolean onPreferenceClick(Preference preference) {
        ArrayMap<String, Device> arrayMap3 = DiYcsFragment.devices;
        DiYcsFragment fragment2 = this.fragment;
        fragment2.getClass();
        // Each click creates a device with a random UUID and 1 as its second constructor argument.
        fragment2.openItemFragment(new Device(UUID.randomUUID().toString(), 1));
        return false;
    }
}
