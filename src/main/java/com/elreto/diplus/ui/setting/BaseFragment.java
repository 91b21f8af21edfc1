package com.elreto.diplus.ui.setting;

import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

/**
 * Base of the classic preference screens. Once a subclass has set its preferences it calls
 * super.onCreatePreferences, which walks the tree: each group goes to bindPreferenceGroup, which
 * by default hands each child on, groups again to bindPreferenceGroup and the rest to
 * bindPreference.
 */
public abstract class BaseFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            bindPreferenceGroup(screen);
        }
    }

    /**
     * Binds the children of a group. Subclasses that add preferences to a group call super first,
     * so the preferences they add are not bound a second time.
     */
    public void bindPreferenceGroup(PreferenceGroup preferenceGroup) {
        int count = preferenceGroup.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = preferenceGroup.getPreference(i);
            if (preference instanceof PreferenceGroup) {
                bindPreferenceGroup((PreferenceGroup) preference);
            } else {
                bindPreference(preference);
            }
        }
    }

    /**
     * Wires one leaf preference: its value from the settings and its change listener. A screen
     * whose preferences are all built in code, with their listeners, leaves it as it is.
     */
    public void bindPreference(Preference preference) {
    }
}
