/*
 * Binds one metric cell, modern_usage_data_card, whose root must be a LinearLayout holding a label
 * and a value text view. inflate builds the tree and passes it to bind. bind looks up label first
 * and then value, and throws NullPointerException naming whichever is missing first.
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
import com.elreto.diplus.R;

/** One metric cell: its label over its value. */
public final class ModernUsageDataCardBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView value;

  /**
   * Private, so cells are made only through bind.
   */
  private ModernUsageDataCardBinding(@NonNull LinearLayout rootView, @NonNull TextView label, @NonNull TextView value) {
    this.rootView = rootView;
    this.label = label;
    this.value = value;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernUsageDataCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageDataCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attach is false so only layout params come from parent. Attaching happens below.
    View root = inflater.inflate(R.layout.modern_usage_data_card, parent, false);
    if (attachToParent) {
      // NullPointerException if asked to attach to a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernUsageDataCardBinding bind(@NonNull View rootView) {
    int id;
    // If label is missing, value is never looked up, and the error names label.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }
      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }
      // ClassCastException here if the layout root is not a LinearLayout.
      return new ModernUsageDataCardBinding((LinearLayout) rootView, label, value);
    }
    // Gives the missing view's package:id/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
