package com.elreto.diplus.ui.modern.setting;

import android.content.Context;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.common.AdbHelper;

import app.util.DeviceFeatures;

/**
 * How far the ADB setup has come. The extended features need the permissions that only an ADB
 * shell can grant; until then ADB must be on with a TCP port and this app's connection
 * authorized.
 */
public final class ModernAdbState {

    public enum Level {
        /** No ADB daemon on this head unit. */
        UNSUPPORTED,
        /** ADB (with a TCP port or wireless debugging) is off. */
        ADB_OFF,
        /** ADB is on, but this app's shell connection is not authorized yet. */
        UNAUTHORIZED,
        /** The permissions are granted: the extended features are open. */
        READY
    }

    /** The permissions the extended features need have been granted. */
    public static boolean hasRequiredPermissions(Context context) {
        return DeviceFeatures.canWriteSecureSettings();
    }

    public static Level getLevel(Context context, NaviActivity activity) {
        if (hasRequiredPermissions(context)) {
            return Level.READY;
        }
        if (!DeviceFeatures.isAdbSupported()) {
            return Level.UNSUPPORTED;
        }
        if (!AdbHelper.isAdbEnabled(context.getContentResolver())) {
            return Level.ADB_OFF;
        }
        return Level.UNAUTHORIZED;
    }
}
