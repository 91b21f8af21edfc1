/*
 * Reads one boolean preference, chosen by the index fixed at construction.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.SharedPreferences;

import java.util.function.BooleanSupplier;

public final class PreferenceBooleanSupplier implements BooleanSupplier {
    public final int index;
    public final SharedPreferences preferences;

    @Override
    public final boolean getAsBoolean() {
        // Any index above 1, or a negative one, reads "force_app_landscape". Every key gives false
        // when it was never stored.
        return switch (index) {
            case 0 -> preferences.getBoolean("test_visible_Floating", false);
            case 1 -> preferences.getBoolean("visible_cpu_monitor", false);
            default -> preferences.getBoolean("force_app_landscape", false);
        };
    }

    public PreferenceBooleanSupplier(SharedPreferences preferences, int index) {
        this.index = index;
        this.preferences = preferences;
    }
}
