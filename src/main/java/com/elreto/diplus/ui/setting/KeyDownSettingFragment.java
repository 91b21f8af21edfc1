/*
 * Shows the key-down preference screen and wires listeners in bindPreference: two switches get
 * KeyDownPreferenceListener with modes 0 and 1, and every key KeyMap can parse gets a
 * DispatchTask2 and is indexed by its spec. A ControllerVisibilityHandler is queued to run once
 * the activity is connected.
 */
package com.elreto.diplus.ui.setting;

import android.os.Bundle;
import android.util.ArrayMap;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.service.DispatchTask2;
import com.elreto.diplus.ui.modern.setting.ControllerVisibilityHandler;

import app.util.KeyMap;

public class KeyDownSettingFragment extends BaseFragment {
	/**
	 * Keyed by the parsed spec's toString(), not by the preference key; it is recreated on each
	 * onCreatePreferences.
	 */
	public ArrayMap<String, EditTextPreference> preferencesByKey;
	public NaviActivity activity;

	@Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The map must exist before bindPreference runs, since that method adds to it.
        preferencesByKey = new ArrayMap<>();
        setPreferencesFromResource(R.xml.keydown_preferences, rootKey);
        activity = (NaviActivity) getActivity();
        super.onCreatePreferences(savedInstanceState, rootKey);
		activity.runWhenConnected(new ControllerVisibilityHandler(this, 4));
    }

	@Override
	public final void bindPreference(Preference preference) {
		if ("keydown_enable".equals(preference.getKey())) {
			((SwitchPreferenceCompat) preference).setOnPreferenceChangeListener(new KeyDownPreferenceListener(this, 0));
			return;
		}
		if ("keydown_panorama".equals(preference.getKey())) {
			((SwitchPreferenceCompat) preference).setOnPreferenceChangeListener(new KeyDownPreferenceListener(this, 1));
			return;
		}
		// Keys that KeyMap cannot parse yield null and get no listener.
		KeyMap.KeyDownSpec spec = KeyMap.parseKeyDown(preference.getKey());
		if (spec != null) {
			EditTextPreference page = (EditTextPreference) preference;
			page.setOnPreferenceChangeListener(new DispatchTask2(27, this, spec));
			preferencesByKey.put(spec.toString(), page);
		}
	}
}
