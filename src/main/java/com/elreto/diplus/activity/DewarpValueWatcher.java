/*
 * Validates the text typed for one dewarp slider value. Valid input is written into the current
 * camera's scene through the setter, the slider is moved to match, and the scene change is
 * signalled. Invalid input shows an error on the slider and posts a status saying the previous
 * value was kept.
 */
package com.elreto.diplus.activity;

import android.text.Editable;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FisheyeDewarpSliderBinding;

public final class DewarpValueWatcher extends FisheyeDewarpCalibrationActivity.SimpleTextWatcher {
   public final FisheyeDewarpCalibrationActivity activity;
   public final boolean integerOnly;
   public final float maxValue;
   public final float minValue;
   public final FisheyeDewarpCalibrationActivity.SceneValueSetter state;
   public final FisheyeDewarpSliderBinding binding;

   public DewarpValueWatcher(FisheyeDewarpCalibrationActivity activity, float minValue, float maxValue, boolean integerOnly, FisheyeDewarpSliderBinding binding, FisheyeDewarpCalibrationActivity.SceneValueSetter state) {
      this.activity = activity;
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.integerOnly = integerOnly;
      this.binding = binding;
      this.state = state;
   }

   public final void afterTextChanged(Editable editable) {
      // Listeners are suppressed while the activity fills fields itself, so those edits are not
      // treated as user input.
      if (this.activity.suppressListeners) {
         ;
      } else {
         double value;
         try {
            value = FisheyeDewarpCalibrationActivity.parseRanged(minValue, maxValue, editable.toString());
            // The integer check allows a tolerance of 1e-6. For example, 3.0000001 passes, while
            // 3.5 fails with the "integer" message.
            if (integerOnly && Math.abs(value - Math.rint(value)) > 1.0E-6D) {
               throw new IllegalArgumentException("integer");
            }

            // Records this slider as the last one edited and clears the parameter record, so at
            // most one of the two is set.
            activity.cachedSliderBinding = binding;
            activity.cachedParameterBinding = null;
            state.set(activity.scenes[activity.cameraIndex], value);
            activity.setSliderError(binding, null);
            FisheyeDewarpSliderBinding sliderBinding = this.binding;
            float sliderValue = (float)value;
            sliderBinding.slider.setValue(sliderValue);
            this.activity.onSceneChanged();
         } catch (Throwable e) {
            FisheyeDewarpCalibrationActivity activity = this.activity;
            int messageId = FisheyeDewarpCalibrationActivity.errorResId(e, this.integerOnly);
            activity.setSliderError(this.binding, activity.getString(messageId));
            this.activity.postStatus(R.color.modern_danger, this.activity.getString(R.string.fisheye_dewarp_status_invalid_kept, new Object[]{this.activity.getString(messageId)}));
         }
      }
   }
}
