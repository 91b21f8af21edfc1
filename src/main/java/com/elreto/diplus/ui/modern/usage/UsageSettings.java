/*
 * Holds the app's default SharedPreferences alongside a vehicle filter string. The filter is a
 * plain field set to "*" rather than a value read from the preferences.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class UsageSettings {
    public final SharedPreferences preferences;
    public String vehicleFilter = "*";

    public UsageSettings(Context context) { this.preferences = PreferenceManager.getDefaultSharedPreferences(context); }
}
