package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * vehicleMetricFilter defaults to "*"; the fragment reads it from the preferences and
 * commitPreferences writes it back.
 */
public final class UsageSettings {
    public final SharedPreferences preferences;
    public String vehicleMetricFilter = "*";

    public UsageSettings(Context context) { this.preferences = PreferenceManager.getDefaultSharedPreferences(context); }

    /** Writes the visible-field filter under the key the vehicle data page reads. */
    public final void commitPreferences() {
        preferences.edit().putString("modern_usage_visible_fields", vehicleMetricFilter).commit();
    }
}
