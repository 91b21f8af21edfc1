/*
 * Posts a number to one of two targets by kind. Kind 0 writes it into a ROIActivity's value text,
 * and any other kind hands it to a recording settings dialog's value listener. The target must
 * match the kind or the cast fails.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;

/**
 * Delivers a numeric value either to the ROI screen's text field or to the recording settings listener.
 */
public final class ValueUpdateRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final double value;

    public ValueUpdateRunnable(Object target, double value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        double d = this.value;
        Object f = this.target;
        switch (i) {
            case 0:
                com.elreto.diplus.activity.ROIActivity c = (com.elreto.diplus.activity.ROIActivity) f;
                // String.valueOf gives the double form, so 2 appears as 2.0.
                c.binding.valueText.setText(String.valueOf(d));
                break;
            default:
                ModernRecordingSettingsDialogFragment c2 = (ModernRecordingSettingsDialogFragment) f;
                c2.valueListener.accept(d);
                break;
        }
    }
}
