/*
 * Slider listener for one numeric scene setting. On a user drag it converts the value, stores it
 * in the current camera's scene through the given setter, updates the row text and tells the host
 * the scene changed. Changes the code makes itself are ignored, and so are changes made while
 * listeners are suppressed.
 */
package com.elreto.diplus.activity;

import com.google.android.material.slider.Slider;
import com.elreto.diplus.databinding.FisheyeDewarpSliderBinding;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class DewarpSliderChangeListener implements Slider.OnChangeListener {

    public final FisheyeDewarpCalibrationActivity activity;
    public final boolean integerValue;
    public final FisheyeDewarpSliderBinding binding;
    public final FisheyeDewarpCalibrationActivity.SceneValueSetter listener;

    public DewarpSliderChangeListener(
            FisheyeDewarpCalibrationActivity activity,
            boolean integerValue,
            FisheyeDewarpSliderBinding binding,
            FisheyeDewarpCalibrationActivity.SceneValueSetter listener) {
        this.activity = activity;
        this.integerValue = integerValue;
        this.binding = binding;
        this.listener = listener;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        FisheyeDewarpCalibrationActivity host = activity;
        boolean integer = integerValue;
        FisheyeDewarpSliderBinding sliderBinding = binding;
        FisheyeDewarpCalibrationActivity.SceneValueSetter spec = this.listener;
        if (fromUser) {
            if (host.suppressListeners) {
                return;
            }
            double number;
            // Integer rows round to the nearest whole number, so 2.5 gives 3. Other rows round to
            // six decimals HALF_UP and are parsed back, so 0.3333333 becomes 0.333333.
            if (integer) {
                number = Math.round(value);
            } else {
                number = FisheyeDewarpCalibrationActivity.parseFiniteNumber(BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
            }
            // This slider row becomes the remembered binding and any remembered parameter row is
            // cleared, the opposite of what the parameter listener does.
            host.cachedSliderBinding = sliderBinding;
            host.cachedParameterBinding = null;
            spec.set(host.scenes[host.cameraIndex], number);
            host.setRowText(sliderBinding, number);
            host.onSceneChanged();
        }
    }
}
