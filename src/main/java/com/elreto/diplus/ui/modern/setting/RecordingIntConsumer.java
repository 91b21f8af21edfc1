package com.elreto.diplus.ui.modern.setting;

import android.content.Intent;

import com.elreto.diplus.activity.ROIActivity;

import java.util.function.IntConsumer;

/**
 * Writes one recording setting from an int choice picked by index; indexes 2 and 3 use stream 1,
 * and 6 and 7 use stream 0.
 */
public final class RecordingIntConsumer implements IntConsumer {
    public final int index;
    public final ModernRecordingSettingsDialogFragment fragment;

    @Override
    public final void accept(int i) {
        switch (index) {
            case 0 -> {
                fragment.controller.config.setRecordMode(i);
                // Record mode 2 also turns auto-record off.
                if (i == 2) {
                    fragment.controller.config.setAutoRecord(false);
                }
            }
            // Durations are raised to at least 60 seconds, so 30 becomes 60.
            case 1 -> fragment.controller.config.setDurationSeconds(Math.max(60, i));
            case 2 -> fragment.controller.config.setStreamResolution(i, 1);
            case 3 -> fragment.controller.config.setStreamFrameRate(i, 1);
            case 4 -> fragment.controller.config.setReservedSpace(Math.max(0, i));
            // The usage limit is held within 0 to 100, so 120 becomes 100.
            case 5 -> fragment.controller.config.setUsageLimitPercent(Math.max(0, Math.min(100, i)));
            case 6 -> fragment.controller.config.setStreamResolution(i, 0);
            case 7 -> fragment.controller.config.setStreamFrameRate(i, 0);
            case 8 -> fragment.controller.config.setMaxFileCount(Math.max(1, i));
            // A choice of 1 stores codec 99 and any other value stores 98.
            case 9 -> fragment.controller.config.setCodec(i == 1 ? 99 : 98);
            default -> {
                fragment.controller.config.setAspectMode(i);
                int roiId = fragment.controller.config.getRoiId(0);
                // The ROI screen opens only when the stored id is positive, right after the aspect
                // mode is set.
                if (roiId > 0) {
                    Intent intent = new Intent(fragment.requireContext(), ROIActivity.class);
                    intent.putExtra("id", roiId);
                    fragment.startActivity(intent);
                }
            }
        }
    }

    public RecordingIntConsumer(ModernRecordingSettingsDialogFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
}
