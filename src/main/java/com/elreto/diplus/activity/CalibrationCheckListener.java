/*
 * Routes checkbox changes by kind. Kinds 0 to 2 act on a TordeDexCalibrationActivity and every
 * other kind acts on a ROIActivity. The activity passed in must match the kind, or the cast fails
 * when the box is toggled.
 */
package com.elreto.diplus.activity;

import android.widget.CompoundButton;

/**
 * Checkbox handlers of the bird-view calibration and ROI screens, selected by {@code kind}.
 */
public final class CalibrationCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final BindActivity activity;

    public CalibrationCheckListener(BindActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        int i = this.kind;
        BindActivity f = this.activity;
        switch (i) {
            case 0:
                TordeDexCalibrationActivity c = (TordeDexCalibrationActivity) f;
                c.refreshUi();
                break;
            case 1:
                TordeDexCalibrationActivity c2 = (TordeDexCalibrationActivity) f;
                // Any queued preview is removed first. Unchecking therefore stops a pending
                // preview, and checking queues it again through schedulePreview.
                c2.handler.removeCallbacks(c2.previewRunnable);
                if (isChecked) {
                    c2.schedulePreview();
                }
                break;
            case 2:
                TordeDexCalibrationActivity b0 = (TordeDexCalibrationActivity) f;
                float value;
                value = isChecked ? 1 : 0;
                // Slot 6 of the parameter array holds the box state as 1 or 0, and a preview is
                // scheduled either way.
                b0.params[6] = value;
                b0.schedulePreview();
                break;

            default:
                ROIActivity roi = (ROIActivity) f;
                roi.binding.smudgeView.setErasing(isChecked);
                break;
        }
    }
}
