package com.elreto.diplus.ui.setting;

import androidx.preference.Preference;

import java.util.function.Consumer;

/**
 * Sets each preference passed in to a single enabled state, for use with forEach over a group of
 * preferences.
 */
public final class PreferenceEnabler implements Consumer {
    public final boolean enabled;

    public PreferenceEnabler(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void accept(Object getValue) {
        Preference it = (Preference) getValue;
        it.setEnabled(this.enabled);
    }
}
