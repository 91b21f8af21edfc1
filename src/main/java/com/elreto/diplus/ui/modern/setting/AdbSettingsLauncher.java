package com.elreto.diplus.ui.modern.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.elreto.diplus.common.AdbHelper;

import java.util.function.Consumer;

import app.util.AppUtils;

/** Opens the system screens where ADB is switched on, and connects to ADB in the background. */
public final class AdbSettingsLauncher {

    /** The developer options; newTask starts them in their own task, over the head unit's launcher. */
    public static void openDeveloperOptions(Context context, boolean newTask) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The wireless debugging screen where it exists, else the developer options. Throws when neither opens. */
    public static void openAdbSettings(Context context) {
        Intent intent = new Intent("android.settings.WIRELESS_DEBUGGING_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            openDeveloperOptions(context, true);
        }
    }

    /**
     * Connects the shared ADB helper off the UI thread and hands whether a shell connection is
     * up to done, on the UI thread of activity.
     */
    public static void runWhenReady(Activity activity, Consumer<Boolean> done) {
        Thread thread = new Thread(() -> {
            boolean ready;
            try {
                ready = AppUtils.appCache.ensureConnected() && AdbHelper.hasShellAccess();
            } catch (Throwable t) {
                ready = false;
            }
            boolean result = ready;
            activity.runOnUiThread(() -> done.accept(result));
        }, "adb-setup-connect");
        thread.setDaemon(true);
        thread.start();
    }
}
