/*
 * Applies one recording setting change from the value it receives, with the kind fixed in the
 * constructor choosing which one. Kind 0 ignores the value and runs a follow-up action on the UI
 * thread. Kind 1 sets rear recording, kind 2 sets stall USB, and any other kind sets the sentry
 * file size. Each case casts the value to the type it expects, so a value of the wrong type throws
 * ClassCastException and a null throws NullPointerException on unboxing.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.R;

import java.util.function.Consumer;

public final class SettingsConsumer implements Consumer {
    public final ModernRecordingSettingsDialogFragment fragment;
    public final int kind;

    public SettingsConsumer(ModernRecordingSettingsDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void accept(Object o) {
        int kind = this.kind;
        ModernRecordingSettingsDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                fragment.activity.runOnUiThread(
                        new RecordingActionRunnable(
                                fragment, 13));
                return;
            case 1:
                // Turning rear recording on is refused with a toast while panoramaCdrMode is 2;
                // turning it off always goes through.
                if ((boolean) o && fragment.activity.state.panoramaCdrMode
                        == 2) {
                    fragment.showToast(
                            fragment.getString(
                                    R.string.modern_recording_mutex_desc));
                } else {
                    fragment.activity.state.setRearCdr((boolean) o);
                }
                return;
            case 2:
                fragment.activity.state.setStallUsb(((Boolean
                ) o).booleanValue() ? 1 : 0);
                return;
            default:
                // Sizes below 1 are raised to 1, so 0.5 stores 1.0 while 8.0 is kept.
                double value
                        = ((Double) o).doubleValue();
                fragment.activity.state.setSentryFileMb(
                        Math.max((double) 1, value));
                return;
        }

    }

}
