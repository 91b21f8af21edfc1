/*
 * Binds the modern_command_item layout, a MaterialCardView root holding three TextViews for title,
 * description and category. Both inflate overloads end in bind, which looks up the texts in that
 * order. bind builds the binding only when all three exist, and otherwise throws, naming the first
 * one missing. Unlike the layouts rooted at a LinearLayout, the root here is the card itself.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of one command or search result row: title, description and category chip.
 */
public final class ModernCommandItemBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootCard;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView categoryText;

  /**
   * Public, so a binding can be made from a card and three TextViews found by other means. Nothing
   * checks that they share a view tree.
   */
  public ModernCommandItemBinding(@NonNull MaterialCardView rootCard, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull TextView categoryText) {
    this.rootCard = rootCard;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.categoryText = categoryText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootCard;
  }

  /** Inflates without attaching; parent only supplies the layout params. */
  @NonNull
  public static ModernCommandItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent) {
    return inflate(inflater, parent, false);
  }

  @NonNull
  public static ModernCommandItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.modern_command_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernCommandItemBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // For example, with descriptionText absent, id becomes R.id.descriptionText and categoryText
    // is never looked up.
    missingId: {
      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.categoryText;
      TextView categoryText = ViewBindings.findChildViewById(rootView, id);
      if (categoryText == null) {
        break missingId;
      }

      // Requires the layout's root to be a MaterialCardView; any other type fails the cast.
      return new ModernCommandItemBinding((MaterialCardView) rootView, titleText, descriptionText, categoryText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
