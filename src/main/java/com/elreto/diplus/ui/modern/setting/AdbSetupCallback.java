/*
 * Serves the ADB setup dialog in two roles. As a task, it opens an activity in another package by
 * explicit class name. As a setting source, it stores a requested auto-enable flag, applies it,
 * and confirms that the stored flag matches the request.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Intent;

import com.elreto.diplus.safe.SafeRunner;



public final class AdbSetupCallback implements ModernAdbSetupDialogFragment.AdbSettingSource, SafeRunner.VoidTask {
        public final ModernAdbSetupDialogFragment fragment;

        public AdbSetupCallback(ModernAdbSetupDialogFragment modernAdbSetupDialogFragment) {
            this.fragment = modernAdbSetupDialogFragment;
        }

        @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
        public final void run() {
            this.fragment.startActivity(new Intent().setAction("android.intent.action.MAIN")
                    .setClassName("com.byd.appstartmanagement", "com.byd.appstartmanagement.frame.AppStartManagement"));
        }

        @Override // com.elreto.diplus.ui.modern.setting.ModernAdbSetupDialogFragment.AdbSettingSource
        public final boolean test(boolean enabled) {
            ModernAdbSetupDialogFragment modernAdbSetupDialogFragment = this.fragment;
            modernAdbSetupDialogFragment.activity.saveAutoEnabled(enabled);
            modernAdbSetupDialogFragment.activity.applyPendingSettings();
            // Reports whether the stored value now matches the requested one.
            return AutoStartPrefs.isAutoEnabled() == enabled;
        }
    }
