/*
 * Wraps an already inflated view in typed references. bind looks up label, slider, value and
 * valueLayout under rootView and builds the binding, or throws a NullPointerException naming the
 * first id it cannot find. No inflate method exists, so the caller must supply a view that was
 * inflated elsewhere.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

public final class FisheyeDewarpSliderBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final Slider slider;

  @NonNull
  public final TextInputEditText valueInput;

  @NonNull
  public final TextInputLayout valueLayout;

  public FisheyeDewarpSliderBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText,
      @NonNull Slider slider, @NonNull TextInputEditText valueInput,
      @NonNull TextInputLayout valueLayout) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.slider = slider;
    this.valueInput = valueInput;
    this.valueLayout = valueLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * rootView must be a LinearLayout with all four ids among its descendants. The root's own id is
   * never matched, and a root that is not a ViewGroup finds nothing, so it fails on label first.
   */
  @NonNull
  public static FisheyeDewarpSliderBinding bind(@NonNull View rootView) {
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      id = R.id.label;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.slider;
      Slider slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.value;
      TextInputEditText valueInput = ViewBindings.findChildViewById(rootView, id);
      if (valueInput == null) {
        break missingId;
      }

      id = R.id.valueLayout;
      TextInputLayout valueLayout = ViewBindings.findChildViewById(rootView, id);
      if (valueLayout == null) {
        break missingId;
      }

      // Reached only after all four lookups succeed; the cast then requires rootView to be a
      // LinearLayout.
      return new FisheyeDewarpSliderBinding((LinearLayout) rootView, labelText, slider, valueInput,
          valueLayout);
    }
    // The error names the resource, for example one ending in id/slider when the slider is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
