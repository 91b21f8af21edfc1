/*
 * Forwards two boolean preferences to activity setting group 7: kind 0 goes to index 0 and any
 * other kind to index 1.
 */
package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

public final class KeyDownPreferenceListener implements Preference.OnPreferenceChangeListener {
	public final int kind;
	public final KeyDownSettingFragment fragment;

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		switch (kind) {
			case 0:
				// Turning kind 0 on first asks for secure-settings access. Both branches return
				// true, so the preference stores the new value.
				if ((boolean) newValue) {
					fragment.activity.requestSecureSettings(true);
				}
				fragment.activity.changeSettingBool(7, 0, (boolean) newValue);
				return true;
			default:
				fragment.activity.changeSettingBool(7, 1, (boolean) newValue);
				return true;
		}
	}

	public KeyDownPreferenceListener(KeyDownSettingFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}
}
