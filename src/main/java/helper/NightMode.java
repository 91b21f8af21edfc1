package helper;

import android.app.UiModeManager;

import java.lang.reflect.Method;

/** UiModeManager's hidden setNightModeActivated(boolean), or null where the platform lacks it. */
public final class NightMode {
    public static final Method setter = find();

    private NightMode() {
    }

    private static Method find() {
        try {
            return UiModeManager.class.getMethod("setNightModeActivated", boolean.class);
        } catch (Throwable e) {
            return null;
        }
    }
}
