package ycs;

import android.content.SharedPreferences;

/** The cast settings ("setting" preferences). */
public final class YcsSettings {
    public final SharedPreferences preferences;

    public YcsSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }
}
