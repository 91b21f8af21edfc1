/*
 * Binds one vehicle data card, modern_usage_group_card, with a MaterialCardView root, a title and
 * a grid of values. inflate builds the tree and passes it to bind. bind finds the title and then
 * the grid, and throws NullPointerException naming the first one absent.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

/** One card of vehicle data: its title over a grid of metric cells. */
public final class ModernUsageGroupCardBinding implements ViewBinding {
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView title;

  /**
   * This is the platform android.widget.GridLayout. A layout that uses the androidx GridLayout
   * under this id fails the assignment in bind with ClassCastException, because the two are
   * distinct classes.
   */
  @NonNull
  public final GridLayout valuesGrid;

  /**
   * Private, so cards only come from bind.
   */
  private ModernUsageGroupCardBinding(@NonNull MaterialCardView rootView, @NonNull TextView title, @NonNull GridLayout valuesGrid) {
    this.rootView = rootView;
    this.title = title;
    this.valuesGrid = valuesGrid;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernUsageGroupCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageGroupCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params only, because attach is false.
    View root = inflater.inflate(R.layout.modern_usage_group_card, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernUsageGroupCardBinding bind(@NonNull View rootView) {
    int id;
    // A missing title stops the search before valuesGrid is looked up.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      id = R.id.valuesGrid;
      GridLayout valuesGrid = ViewBindings.findChildViewById(rootView, id);
      if (valuesGrid == null) {
        break missingId;
      }
      // ClassCastException if the root is not a MaterialCardView.
      return new ModernUsageGroupCardBinding((MaterialCardView) rootView, title, valuesGrid);
    }
    // Resolves id to package:id/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
