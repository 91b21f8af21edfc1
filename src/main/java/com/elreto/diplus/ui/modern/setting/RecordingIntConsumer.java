package com.elreto.diplus.ui.modern.setting;

import app.dvr.config.DvrSettings;


import java.util.function.IntConsumer;

/**
 * Writes one recording setting from an int choice picked by index; indexes 2 and 3 use channel 1
 * (the car recorder), and 6 and 7 channel 0 (the sentry).
 */
public final class RecordingIntConsumer implements IntConsumer {
    public final int index;
    public final ModernRecordingSettingsDialogFragment fragment;

    @Override
    public final void accept(int i) {
        DvrSettings state = fragment.activity.state;
        switch (index) {
            case 0 -> {
                state.setPanoramaCdrMode(i);
                // Mode 2 records the rear camera within the panorama, so the separate rear
                // recording is turned off.
                if (i == 2) {
                    state.setRearCdr(false);
                }
            }
            // Segments are raised to at least 60 seconds, so 30 becomes 60.
            case 1 -> state.setCdrSplitSec(Math.max(60, i));
            case 2 -> state.applyPreset(i, 1);
            case 3 -> state.setFrameRate(i, 1);
            case 4 -> state.setLowVoltage(Math.max(0, i));
            // The battery limit is held within 0 to 100, so 120 becomes 100.
            case 5 -> state.setSentryLowBattery(Math.max(0, Math.min(100, i)));
            case 6 -> state.applyPreset(i, 0);
            case 7 -> state.setFrameRate(i, 0);
            case 8 -> state.setSentryFps(Math.max(1, i));
            // A choice of 1 stores codec 99 (H.265) and any other value 98 (H.264).
            case 9 -> state.setCAvCodeType(i == 1 ? 99 : 98);
            default -> state.setSentryAccuracyLevel(i);
        }
    }

    public RecordingIntConsumer(ModernRecordingSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
