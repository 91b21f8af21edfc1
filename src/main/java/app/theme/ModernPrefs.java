package app.theme;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import app.dvr.config.DeviceSettings;

import com.elreto.diplus.activity.NaviActivity;

import java.util.function.Consumer;

/** The modern UI's choices in the default preferences: start mode and page, theme, display mode, text scale. */
public final class ModernPrefs {
    public static final String KEY_START_UI_MODE = "start_ui_mode";
    public static final String KEY_START_PAGE = "modern_start_page";
    public static final String KEY_THEME = "modern_ui_theme";
    public static final String KEY_DISPLAY_MODE = "modern_display_mode";
    public static final String KEY_TEXT_SCALE = "modern_text_scale";

    private ModernPrefs() {
    }

    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /** blue, orange, purple or green; anything else is blue. */
    public static String normalizeTheme(String theme) {
        if ("orange".equals(theme) || "purple".equals(theme) || "green".equals(theme)) return theme;
        return "blue";
    }

    /** light, dark or system; anything else is light. */
    public static String normalizeDisplayMode(String mode) {
        return "dark".equals(mode) || "system".equals(mode) ? mode : "light";
    }

    public static String getUiTheme(Context context) {
        return normalizeTheme(prefs(context).getString(KEY_THEME, "blue"));
    }

    public static String getDisplayMode(Context context) {
        return normalizeDisplayMode(prefs(context).getString(KEY_DISPLAY_MODE, "light"));
    }

    /** The AppCompat night mode for the display mode: 1 light, 2 dark, -1 follow the system. */
    public static int nightModeFor(Context context) {
        switch (getDisplayMode(context)) {
            case "dark":
                return AppCompatDelegate.MODE_NIGHT_YES;
            case "system":
                return AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            default:
                return AppCompatDelegate.MODE_NIGHT_NO;
        }
    }

    /** Any start mode but "classic" is the modern shell. */
    public static boolean isModernStart(Context context) {
        return !"classic".equals(prefs(context).getString(KEY_START_UI_MODE, "modern"));
    }

    /** Any start page but "video" is the usage page. */
    public static boolean isUsageStartPage(Context context) {
        return !"video".equals(prefs(context).getString(KEY_START_PAGE, "usage"));
    }

    public static String getTextScale(Context context) {
        return prefs(context).getString(KEY_TEXT_SCALE, "normal");
    }

    /** small 0.9, large 1.15, xlarge 1.3, anything else 1. */
    public static float textScaleFactor(String scale) {
        if (scale == null) return 1f;
        switch (scale) {
            case "small":
                return 0.9f;
            case "large":
                return 1.15f;
            case "xlarge":
                return 1.3f;
            default:
                return 1f;
        }
    }

    public static void save(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** Writes the modern choices of the settings to the preferences. */
    public static void saveSettings(Context context, DeviceSettings settings) {
        prefs(context).edit()
                .putString(KEY_START_UI_MODE, "classic".equals(settings.startUiMode) ? "classic" : "modern")
                .putString(KEY_START_PAGE, "video".equals(settings.modernStartPage) ? "video" : "usage")
                .putString(KEY_THEME, normalizeTheme(settings.modernUiTheme))
                .putString(KEY_DISPLAY_MODE, normalizeDisplayMode(settings.modernDisplayMode))
                .apply();
    }

    /** Puts a change into the settings of the activity the context is (else the running one), when there is one, and sends it to the host. */
    public static void apply(Context context, Consumer<DeviceSettings> change) {
        NaviActivity activity = context instanceof NaviActivity ? (NaviActivity) context : NaviActivity.instance;
        if (activity != null && activity.state != null) {
            change.accept(activity.state);
            activity.applyPendingSettings();
        }
    }
}
