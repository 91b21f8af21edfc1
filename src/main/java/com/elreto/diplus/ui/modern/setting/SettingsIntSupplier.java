/*
 * Supplies the current integer for a settings control, choosing by index which state value to read
 * and which dialog type to cast the fragment to. Indexes 0 to 4 expect a
 * ModernRecordingSettingsDialogFragment and any other index a
 * ModernAutomationSettingsDialogFragment. Passing the wrong fragment type throws
 * ClassCastException.
 */
package com.elreto.diplus.ui.modern.setting;

import android.util.Log;

import androidx.fragment.app.DialogFragment;

import java.util.function.IntSupplier;

import app.util.AppUtils;

public final class SettingsIntSupplier implements IntSupplier {
        public final int index;
        public final DialogFragment fragment;

        public SettingsIntSupplier(DialogFragment dialogFragment, int index) {
            this.index = index;
            this.fragment = dialogFragment;
        }

        @Override // java.util.function.IntSupplier
        public final int getAsInt() {
            // Starts at 0 so that the default branch returns 0 whenever parsing fails.
            Integer num = 0;
            switch (this.index) {
                case 0:
                    // Quality and frame rate are read for channel 1 at indexes 0 and 1, and for
                    // channel 0 at indexes 2 and 3, as RecordingIntConsumer writes them.
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getQualityLevel(1);
                case 1:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getFrameRateIndex(1);
                case 2:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getQualityLevel(0);
                case 3:
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.getFrameRateIndex(0);
                case 4:
                    // Yields 1 only when the codec type is exactly 99, otherwise 0.
                    return ((ModernRecordingSettingsDialogFragment) this.fragment).activity.state.cAvCodeType == 99 ? 1 : 0;
                default:
                    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) this.fragment;
                    try {
                        // Reads the second element of getBluetoothParts. If the array has fewer
                        // than two elements, or that element is not a decimal integer, the
                        // exception is caught and 0 is returned. For example, a second part of
                        // "12" gives 12, while "abc" gives 0.
                        num = Integer.parseInt(modernAutomationSettingsDialogFragment.activity.state.getBluetoothParts()[1]);
                    } catch (Throwable error) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "Ret", error);
                        }
                    }
                    return num;
            }
        }
    }
