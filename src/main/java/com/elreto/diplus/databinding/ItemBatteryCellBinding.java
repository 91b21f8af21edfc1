/*
 * Binds the item_battery_cell layout, keeping its root LinearLayout and its label and value
 * TextViews as final fields. The three-argument inflate calls the two-argument one, which inflates
 * the layout, looks up each child by id and throws a NullPointerException naming the first id it
 * cannot find.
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

public final class ItemBatteryCellBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView value;

  public ItemBatteryCellBinding(@NonNull LinearLayout rootLayout, @NonNull TextView label,
      @NonNull TextView value) {
    this.rootLayout = rootLayout;
    this.label = label;
    this.value = value;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static ItemBatteryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    ItemBatteryCellBinding binding = inflate(inflater, parent);
    // The view is added only after both children were found, so a failed lookup never leaves a
    // partial item in the parent.
    if (attachToParent) parent.addView(binding.getRoot());
    return binding;
  }

  @NonNull
  public static ItemBatteryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // Inflating without attaching returns the layout's own root rather than the parent, so the
    // child lookups search only this item.
    View root = inflater.inflate(R.layout.item_battery_cell, parent, false);
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(root, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(root, id);
      if (value == null) {
        break missingId;
      }

      return new ItemBatteryCellBinding((LinearLayout) root, label, value);
    }
    // If label is found but value is not, id still holds the value id, so that is the name
    // reported.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
