/*
 * Looks up UiModeManager's declared setNightModeActivated(boolean) once at class load and makes it
 * accessible; setNightMode stays null where the method is absent.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.UiModeManager;

import java.lang.reflect.Method;

@SuppressLint("BlockedPrivateApi")
public final class NightModeReflection {
    public static Method setNightMode;

    static {
        try {
            setNightMode =
                    UiModeManager.class.getDeclaredMethod("setNightModeActivated", boolean.class);
            setNightMode.setAccessible(true);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }
}
