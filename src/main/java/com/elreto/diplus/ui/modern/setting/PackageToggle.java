package com.elreto.diplus.ui.modern.setting;

import java.util.function.Consumer;

import app.util.AppUtils;

/**
 * Enables or disables an installed app over the ADB shell (the switch rows of the car apps in the
 * system settings dialog); DeferredCondition reads the state back.
 */
public final class PackageToggle implements Consumer<Boolean> {
    public final int kind;
    public final ModernSystemSettingsDialogFragment fragment;
    public final String packageName;

    public PackageToggle(int kind, ModernSystemSettingsDialogFragment fragment, String packageName) {
        this.kind = kind;
        this.fragment = fragment;
        this.packageName = packageName;
    }

    @Override
    public final void accept(Boolean enabled) {
        String command = enabled ? "pm enable " + packageName : "pm disable-user " + packageName;
        // The shell talks to adbd over a socket, which must not run on the main thread.
        new Thread(() -> AppUtils.appCache.runShell(command), "PackageToggle").start();
    }
}
