package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.elreto.diplus.R;

/**
 * Binding for a command card with category, description and title texts.
 */
public final class ModernCommandItemBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView categoryText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView titleText;

  public ModernCommandItemBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView categoryText, @NonNull TextView descriptionText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.categoryText = categoryText;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Inflates unattached to parent; lookups run category, description, title, and the first missing
   * one ends the search.
   */
  @NonNull
  public static ModernCommandItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.modern_command_item, parent, false);
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.category;
      TextView categoryText = ViewBindings.findChildViewById(root, id);
      if (categoryText == null) {
        break missingId;
      }

      id = R.id.description;
      TextView descriptionText = ViewBindings.findChildViewById(root, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(root, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a MaterialCardView in the layout or this cast throws ClassCastException.
      return new ModernCommandItemBinding((MaterialCardView) root, categoryText,
          descriptionText, titleText);
    }
    // Only reached after a failed lookup; id holds the first missing view, so later views are
    // never checked.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
