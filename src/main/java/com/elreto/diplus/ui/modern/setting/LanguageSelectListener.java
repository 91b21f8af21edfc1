/*
 * Stores the chosen language code under the "base_language" preference, then reapplies the
 * language to the fragment's activity through DeviceFeatures.applyLanguage.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.SharedPreferences;

import java.util.function.IntConsumer;

import app.util.DeviceFeatures;

public final class LanguageSelectListener implements IntConsumer {
    public final ModernSystemSettingsDialogFragment fragment;
    public final SharedPreferences prefs;
    public final String[] languages;

    @Override
    public final void accept(int which) {
        ModernSystemSettingsDialogFragment fragment = this.fragment;
        // which indexes languages with no check, so an out-of-range position throws
        // ArrayIndexOutOfBoundsException.
        prefs.edit().putString("base_language", this.languages[which]).apply();
        DeviceFeatures.applyLanguage(fragment.activity);
    }

    public LanguageSelectListener(ModernSystemSettingsDialogFragment fragment, SharedPreferences prefs, String[] languages) {
        this.fragment = fragment;
        this.prefs = prefs;
        this.languages = languages;
    }
}
