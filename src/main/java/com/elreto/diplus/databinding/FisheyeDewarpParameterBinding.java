/*
 * Binds the views of layout fisheye_dewarp_parameter. inflate inflates the layout, attaches it
 * only when asked and a parent exists, then looks up the label, slider, value input and value
 * layout by id. A missing view ends in a NullPointerException naming the first absent id.
 * Otherwise the constructor stores the four children and the LinearLayout root.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

public final class FisheyeDewarpParameterBinding implements ViewBinding {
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

  public FisheyeDewarpParameterBinding(@NonNull LinearLayout rootView,
      @NonNull TextView labelText, @NonNull Slider slider, @NonNull TextInputEditText valueInput,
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

  @NonNull
  public static FisheyeDewarpParameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, so parent only shapes the LayoutParams.
    // With attachToParent true but a null parent, the root is returned detached instead of
    // failing.
    View rootView = inflater.inflate(R.layout.fisheye_dewarp_parameter, parent, false);
    if (attachToParent && parent != null) {
      parent.addView(rootView);
    }
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // These four ids match the ones FisheyeDewarpSliderBinding.bind checks, so both classes can
      // wrap views of the same shape. Here the lookups run inline rather than through a bind
      // method.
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

      // valueInput and valueLayout are each found from the root; findChildViewById searches all
      // descendants, so nesting one view inside the other does not affect the lookup.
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

      // The cast requires the inflated root to be a LinearLayout.
      return new FisheyeDewarpParameterBinding((LinearLayout) rootView, labelText, slider,
          valueInput, valueLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
