/*
 * Binds a card-rooted row layout to its five text views so callers fill them by field instead of
 * looking views up each time. A row comes either from inflating the layout, optionally added to a
 * parent, or from an already inflated view. Both paths end in bind, which resolves each child id
 * in a fixed order and fails on the first one that is absent. The layout's root must be a
 * MaterialCardView, since bind casts it.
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

/** One off-power session in the off-power tab. */
public final class ModernUsageSolteTecRowBinding implements ViewBinding {
  /**
   * The card itself; getRoot returns it so a container can add or recycle the whole row as one
   * view.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView energy;

  @NonNull
  public final TextView energyLabel;

  @NonNull
  public final TextView summary;

  /**
   * Private so that every instance comes from bind, which has already checked that each of the
   * five views exists.
   */
  private ModernUsageSolteTecRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView time, @NonNull TextView status, @NonNull TextView energy, @NonNull TextView energyLabel, @NonNull TextView summary) {
    this.rootView = rootView;
    this.time = time;
    this.status = status;
    this.energy = energy;
    this.energyLabel = energyLabel;
    this.summary = summary;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernUsageSolteTecRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout params declared on the layout's root are not resolved against any
    // container, and the row is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageSolteTecRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false even when the caller asks to attach, so the parent only
    // supplies layout params. The row is then added explicitly, which keeps root pointing at the
    // card rather than the parent, as bind needs.
    View root = inflater.inflate(R.layout.modern_usage_solte_tec_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernUsageSolteTecRowBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup jumps to one shared error path, and id keeps the last id tried. If time is found
    // but status is not, id is R.id.status and the message names status.
    missingId: {
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }
      id = R.id.energy;
      TextView energy = ViewBindings.findChildViewById(rootView, id);
      if (energy == null) {
        break missingId;
      }
      id = R.id.energyLabel;
      TextView energyLabel = ViewBindings.findChildViewById(rootView, id);
      if (energyLabel == null) {
        break missingId;
      }
      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      // Reached only when all five views were found; the cast throws ClassCastException if the
      // layout's root is not a MaterialCardView.
      return new ModernUsageSolteTecRowBinding((MaterialCardView) rootView, time, status, energy, energyLabel, summary);
    }
    // Turns the numeric id into its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
