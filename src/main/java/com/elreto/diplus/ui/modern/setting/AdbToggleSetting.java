/*
 * Implements the dialog's BoolCallback by writing the requested on/off value through an
 * AdbWirelessToggle for one setting name and returning the boolean outcome.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.ContentResolver;

import com.elreto.diplus.safe.SafeRunner;

import app.util.AdbWirelessToggle;
import app.util.DeviceFeatures;

/** 切换 adb_enabled / adb_wifi_enabled 系统设置（mode=0 adb_enabled / 其他 adb_wifi_enabled）。 */
public final class AdbToggleSetting implements ModernAdbSetupDialogFragment.BoolCallback {
    public final int mode;
    public final ContentResolver resolver;

    public AdbToggleSetting(ContentResolver resolver, int mode) {
        this.mode = mode;
        this.resolver = resolver;
    }

    @Override
    public final boolean test(boolean value) {
        switch (mode) {
            case 0: {
                // Without secure-settings write access the method returns false before any
                // AdbWirelessToggle is built, so no write is attempted.
                if (!DeviceFeatures.canWriteSecureSettings()) return false;
                // Boolean.FALSE is the default handed to SafeRunner.callOrDefault; the returned
                // Object is cast to Boolean and unboxed, so the call must yield a non-null
                // Boolean.
                return ((Boolean) SafeRunner.callOrDefault(
                        new AdbWirelessToggle(resolver, "adb_enabled", value), Boolean.FALSE)).booleanValue();
            }
            default: {
                if (!DeviceFeatures.canWriteSecureSettings()) return false;
                return ((Boolean) SafeRunner.callOrDefault(
                        new AdbWirelessToggle(resolver, "adb_wifi_enabled", value), Boolean.FALSE)).booleanValue();
            }
        }
    }
}
