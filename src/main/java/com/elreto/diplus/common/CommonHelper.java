package com.elreto.diplus.common;

import android.content.ContentResolver;

/** Answers about the device's ADB state that the main service checks before switching it. */
public final class CommonHelper {
    private CommonHelper() {
    }

    public static boolean isGlobalSettingOn(ContentResolver resolver, String key) {
        return AdbHelper.getSettingFlag(resolver, key);
    }

    public static boolean isAdbWifiOn(ContentResolver resolver) {
        return AdbHelper.isWifiAdbEnabled(resolver);
    }

    /** adbd listens on TCP 5555. */
    public static boolean isAdbdRunning() {
        return AdbHelper.isTcp5555Enabled();
    }

    /** The ADB service is switched on (adb_enabled). */
    public static boolean isServiceEnabled(ContentResolver resolver) {
        return AdbHelper.getSettingFlag(resolver, "adb_enabled");
    }
}
