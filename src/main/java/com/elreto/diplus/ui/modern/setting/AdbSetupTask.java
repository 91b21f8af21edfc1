/*
 * Runs one of several setup actions for the ADB setup dialog, picked by the action code given at
 * construction. It can open developer options or ADB settings, launch one of two fixed external
 * activities by explicit class name, or, by default, hand a callback to
 * AdbSettingsLauncher.runWhenReady. If opening settings fails, a long toast is shown. If an
 * external activity cannot be started, the error is either logged or answered with a lookup on the
 * host activity.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elreto.diplus.R;

import app.audio.CallbackDispatcher;

import app.util.AppUtils;

public final class AdbSetupTask implements Runnable {
        public final int action;
        public final ModernAdbSetupDialogFragment fragment;

        public AdbSetupTask(ModernAdbSetupDialogFragment modernAdbSetupDialogFragment, int action) {
            this.action = action;
            this.fragment = modernAdbSetupDialogFragment;
        }

        @Override // java.lang.Runnable
        public final void run() {
            // Action 2 has no case of its own, so it and every code outside 0, 1, 3 and 4 take the
            // default branch.
            switch (this.action) {
                case 0:
                    AdbSettingsLauncher.openDeveloperOptions(this.fragment.requireContext(), true);
                    return;
                case 1:
                    try {
                        AdbSettingsLauncher.openAdbSettings(this.fragment.requireContext());
                    } catch (Throwable error) {
                        // The literal 1 is the value of Toast.LENGTH_LONG.
                        Toast.makeText(this.fragment.requireContext(), R.string.modern_adb_open_settings_failed, 1).show();
                    }
                    return;
                case 3:
                    try {
                        this.fragment.startActivity(new Intent().setAction("android.intent.action.MAIN")
                                .setClassName("com.byd.appstartmanagement",
                                "com.byd.appstartmanagement.frame.AppStartManagement"));
                    } catch (Throwable error) {
                        // The failure is logged only while AppUtils.wirelessAdbEnabled is set;
                        // otherwise it is dropped without any message to the user.
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", error);
                        }
                    }
                    return;
                case 4:
                    try {
                        this.fragment.startActivity(new Intent().setAction("android.intent.action.MAIN")
                                .setClassName("com.byd.rapidmode", "com.byd.rapidmode.RapidModeActivity"));
                    } catch (Throwable error) {
                        // When the activity cannot be started, a fixed search string is passed to
                        // the host activity's lookup instead.
                        this.fragment.activity.lookup("\u8bbe\u7f6e\u767d\u540d\u5355");
                    }
                    return;
                default:
                    AdbSettingsLauncher.runWhenReady(this.fragment.activity, new CallbackDispatcher(this.fragment, 17));
                    return;
            }
        }
    }
