/*
 * Keeps one entry of a shared array of dewarp parameter strings in step with its text field. Each
 * valid edit clears the scene's cached command, parses the value and clamps the slider to the
 * allowed range. The scene is then applied. Invalid text shows an error on the parameter and the
 * command.
 */
package com.elreto.diplus.activity;

import android.text.Editable;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FisheyeDewarpParameterBinding;

public final class ParameterTextWatcher extends FisheyeDewarpCalibrationActivity.SimpleTextWatcher {
   public final FisheyeDewarpCalibrationActivity activity;
   public final FisheyeDewarpParameterBinding binding;
   public final int index;
   public final boolean isRightSide;
   public final boolean useRange;
   public final String[] values;

   public ParameterTextWatcher(FisheyeDewarpCalibrationActivity activity, String[] values, int index, FisheyeDewarpParameterBinding binding, boolean useRange, boolean isRightSide) {
      this.activity = activity;
      this.values = values;
      this.index = index;
      this.binding = binding;
      this.useRange = useRange;
      this.isRightSide = isRightSide;
   }

   public final void afterTextChanged(Editable editable) {
      // The trimmed text is stored before the suppression check, so text the activity fills in
      // itself also updates the array.
      this.values[this.index] = editable.toString().trim();
      FisheyeDewarpCalibrationActivity activity = this.activity;
      if (activity.suppressListeners) {
         ;
      } else {
         // The sequence is bumped and the cached command dropped before parsing, so even invalid
         // input discards the old command text.
         ++activity.conversionSeq;
         activity.scenes[activity.cameraIndex].commandText = null;
         this.activity.updateConversionInfo();

         FisheyeDewarpParameterBinding binding;
         try {
            double value = FisheyeDewarpCalibrationActivity.parseFiniteNumber(this.values[this.index]);
            binding = this.binding;
            activity.cachedSliderBinding = null;
            // Records this parameter as the last one edited and clears the slider record. This
            // mirrors the order in DewarpValueWatcher.
            activity.cachedParameterBinding = binding;
            activity.setParamError(binding, null);
            if (useRange) {
               double[] range = this.activity.sliderRange(this.isRightSide, this.index, this.values);
               FisheyeDewarpParameterBinding rangeBinding = this.binding;
               // The slider is clamped, but the text is not. For example, with a range of [0, 2] a
               // value of 3.5 puts the slider at 2.0 while the field still shows 3.5.
               float sliderValue = (float)Math.max(range[0], Math.min(range[1], value));
               rangeBinding.slider.setValue(sliderValue);
            }

            this.activity.applyScene();
            // Only edits to the first two entries refresh the parameter sliders for this side.
            if (this.index < 2) {
               FisheyeDewarpCalibrationActivity.refreshParameterSliders(this.activity, this.isRightSide, this.values);
            }
         } catch (Throwable e) {
            FisheyeDewarpCalibrationActivity errorActivity = this.activity;
            String message = errorActivity.getString(R.string.fisheye_dewarp_value_invalid);
            errorActivity.setParamError(this.binding, message);
            this.activity.showCommand();
         }

      }
   }
}
