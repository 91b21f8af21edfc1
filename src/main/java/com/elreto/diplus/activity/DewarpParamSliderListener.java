/*
 * Slider listener for one text-valued dewarp parameter. A user drag writes the value, rounded to
 * six decimals, into a slot of the shared string array, mirrors it into the row's text field and
 * applies the scene again. Changes the code makes itself are ignored, and so are user changes
 * while the host suppresses listeners.
 */
package com.elreto.diplus.activity;

import com.google.android.material.slider.Slider;
import com.elreto.diplus.databinding.FisheyeDewarpParameterBinding;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class DewarpParamSliderListener implements Slider.OnChangeListener {
    public final FisheyeDewarpCalibrationActivity activity;
    public final FisheyeDewarpParameterBinding binding;
    public final String[] values;
    public final int index;

    public DewarpParamSliderListener(FisheyeDewarpCalibrationActivity activity, FisheyeDewarpParameterBinding binding, String[] values, int index) {
        this.activity = activity;
        this.binding = binding;
        this.values = values;
        this.index = index;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        FisheyeDewarpCalibrationActivity host = activity;
        FisheyeDewarpParameterBinding parameterBinding = binding;
        String[] targetValues = values;
        int valueIndex = index;
        if (fromUser) {
            if (host.suppressListeners) {
                return;
            }
            // Rounds HALF_UP to six places and strips trailing zeros. Plain notation keeps 10.0 as
            // 10 rather than 1E+1, and 2.5 stays 2.5.
            String text = BigDecimal.valueOf(value).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
            // Bumping the conversion sequence and clearing the camera's stored command text record
            // that the parameters changed. This row becomes the remembered parameter binding and
            // the slider binding is cleared.
            host.conversionSeq++;
            host.scenes[host.cameraIndex].commandText = null;
            host.cachedSliderBinding = null;
            host.cachedParameterBinding = parameterBinding;
            targetValues[valueIndex] = text;
            // The suppression flag is saved and raised while the text field changes, so listeners
            // that check it ignore the change. Afterwards it is restored to its earlier value
            // instead of being switched off.
            boolean suppress = host.suppressListeners;
            host.suppressListeners = true;
            parameterBinding.valueInput.setText(text);
            parameterBinding.valueInput.setSelection(parameterBinding.valueInput.length());
            host.setParamError(parameterBinding, null);
            host.suppressListeners = suppress;
            host.applyScene();
        }
    }
}
