/*
 * Copies a slider's value, formatted by TordeDexCalibrationActivity.formatValue, into the text
 * input of the same slider row.
 */
package com.elreto.diplus.activity;

import com.google.android.material.slider.Slider;
import com.elreto.diplus.databinding.FisheyeDewarpSliderBinding;

/// Mirrors user changes of a slider into its numeric input.
public final class FisheyeSliderValueListener implements Slider.OnChangeListener {
    public final FisheyeDewarpSliderBinding binding;

    public FisheyeSliderValueListener(final FisheyeDewarpSliderBinding binding) {
        this.binding = binding;
    }

    @Override
    public void onValueChange(final Slider slider, final float value, final boolean fromUser) {
        // Only changes made by the user are copied, so setting the slider from code leaves the
        // input text alone.
        if (fromUser) binding.valueInput.setText(TordeDexCalibrationActivity.formatValue(value));
    }
}
