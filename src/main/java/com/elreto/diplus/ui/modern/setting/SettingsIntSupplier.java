package com.elreto.diplus.ui.modern.setting;

import android.util.Log;

import androidx.fragment.app.DialogFragment;

import java.util.function.IntSupplier;

import app.util.AppUtils;

/**
 * Indexes 0 to 4 expect a ModernRecordingSettingsDialogFragment and the default expects a
 * ModernAutomationSettingsDialogFragment; passing the other type throws ClassCastException.
 */
public final class SettingsIntSupplier implements IntSupplier {
        public final int index;
        public final DialogFragment fragment;

        public SettingsIntSupplier(DialogFragment dialogFragment, int index) {
            this.index = index;
            this.fragment = dialogFragment;
        }

        @Override // java.util.function.IntSupplier
        public final int getAsInt() {
            Integer num = 0;
            boolean modeMatches = true;
            switch (this.index) {
                case 0:
                    // Width and height are read for argument 1 at indexes 0 and 1, and for
                    // argument 0 at indexes 2 and 3.
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getRecordWidth(1);
                case 1:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getRecordHeight(1);
                case 2:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getRecordWidth(0);
                case 3:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getRecordHeight(0);
                case 4:
                    // Yields 1 only when recordMode is exactly 99, otherwise 0.
                    if (((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.recordMode != 99) {
                        modeMatches = false;
                    }
                    return modeMatches ? 1 : 0;
                default:
                    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) this.fragment;
                    try {
                        // Takes the second parameter part as an integer; a missing part or a
                        // non-numeric value leaves the result at 0.
                        num = Integer.parseInt(modernAutomationSettingsDialogFragment.activity.state.getParameterParts()[1]);
                    } catch (Throwable error) {
                        if (AppUtils.debugLogging) {
                            Log.i("diplus", "Ret", error);
                        }
                    }
                    return num;
            }
        }
    }
