package com.elreto.diplus.ui.modern.setting;

import android.content.Context;

import app.util.AppUtils;

/** Reads back the auto-start flag that NaviActivity.saveAutoEnabled stores. */
public final class AutoStartPrefs {

    public static boolean isAutoEnabled() {
        Context context = AppUtils.getAppContext(null);
        if (context == null) {
            return false;
        }
        // Mode 4 (multi-process), as the writer uses, so a write from another process is seen.
        return context.getSharedPreferences("adb_bootstrap", 4).getBoolean("auto_enabled_v2", false);
    }
}
