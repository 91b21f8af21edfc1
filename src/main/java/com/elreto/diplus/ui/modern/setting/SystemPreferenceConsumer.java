/*
 * Saves one of two on/off display options and reports it to the fragment's activity under group
 * 10. Index 0 writes "test_visible_Floating" and reports slot 0; any other index writes
 * "visible_cpu_monitor" and reports slot 1.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.SharedPreferences;

import java.util.function.Consumer;

public final class SystemPreferenceConsumer implements Consumer {
    public final int index;
    public final ModernSystemSettingsDialogFragment fragment;
    public final SharedPreferences preferences;

    @Override
    public final void accept(Object object) {
        switch (index) {
            case 0 -> {
                // The value must be a non-null Boolean: another type fails this cast, and null
                // fails when unboxed for putBoolean.
                Boolean enabled = (Boolean) object;
                preferences.edit().putBoolean("test_visible_Floating", enabled).apply();
                fragment.activity.changeSettingBool(10, 0, enabled);
            }
            default -> {
                Boolean enabled = (Boolean) object;
                preferences.edit().putBoolean("visible_cpu_monitor", enabled).apply();
                fragment.activity.changeSettingBool(10, 1, enabled);
            }
        }
    }

    public SystemPreferenceConsumer(ModernSystemSettingsDialogFragment fragment, SharedPreferences preferences, int index) {
        this.index = index;
        this.fragment = fragment;
        this.preferences = preferences;
    }
}
