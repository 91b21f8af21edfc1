/*
 * Copies a slider's user-made value into the value text field, rounded to six decimal places and
 * clamped to the bounds given at construction.
 */
package com.elreto.diplus.activity;

import android.widget.TextView;

import com.google.android.material.slider.Slider;
import com.elreto.diplus.databinding.FisheyeDewarpParameterBinding;

public final class DewarpSliderListener implements Slider.OnChangeListener {
    public final FisheyeDewarpParameterBinding binding;
    public final double minValue;
    public final double maxValue;

    public DewarpSliderListener(FisheyeDewarpParameterBinding fisheyeDewarpParameterBinding, double minValue, double maxValue) {
        this.binding = fisheyeDewarpParameterBinding;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public final void onValueChange(Slider slider, float value, boolean fromUser) {
        int level = TordeDexCalibrationActivity.LEVEL;
        // Changes made from code are skipped, so setting the slider programmatically never
        // rewrites the text.
        if (fromUser) {
            TextView valueText = this.binding.valueInput;
            // Rounding comes before clamping: with maxValue 1.0, a value of 1.2 stays 1.2 after
            // rounding and is then clamped to 1.0.
            valueText.setText(TordeDexCalibrationActivity.formatValue(Math.max(this.minValue, Math.min(this.maxValue, Math.rint(value * 1000000.0d) / 1000000.0d))));
        }
    }
}
