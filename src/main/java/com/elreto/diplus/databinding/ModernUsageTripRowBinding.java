/*
 * Binds a card-rooted row layout to its nine text views, which hold the figures of one row, so
 * callers set them through fields. Rows are made by inflating the layout, optionally added to a
 * parent, or by wrapping an inflated view. Both routes go through bind, which looks up the nine
 * ids one after another and stops at the first missing one. The root has to be a MaterialCardView
 * because bind casts it.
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

/** One trip in the trips tab. */
public final class ModernUsageTripRowBinding implements ViewBinding {
  /**
   * The row's card; getRoot hands it to whatever container shows the row.
   */
  @NonNull
  public final MaterialCardView rootView;

  @NonNull
  public final TextView timeStart;

  @NonNull
  public final TextView energyChange;

  @NonNull
  public final TextView elevation;

  @NonNull
  public final TextView duration;

  @NonNull
  public final TextView driveReverse;

  @NonNull
  public final TextView mileage;

  @NonNull
  public final TextView averageSpeed;

  @NonNull
  public final TextView consumption;

  @NonNull
  public final TextView consumption100;

  /**
   * Only bind calls this, after every lookup succeeded, so no field is ever null.
   */
  private ModernUsageTripRowBinding(@NonNull MaterialCardView rootView, @NonNull TextView timeStart, @NonNull TextView energyChange, @NonNull TextView elevation, @NonNull TextView duration, @NonNull TextView driveReverse, @NonNull TextView mileage, @NonNull TextView averageSpeed, @NonNull TextView consumption, @NonNull TextView consumption100) {
    this.rootView = rootView;
    this.timeStart = timeStart;
    this.energyChange = energyChange;
    this.elevation = elevation;
    this.duration = duration;
    this.driveReverse = driveReverse;
    this.mileage = mileage;
    this.averageSpeed = averageSpeed;
    this.consumption = consumption;
    this.consumption100 = consumption100;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernUsageTripRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params from the layout are not applied
    // against a container and the row stays detached until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageTripRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attach is forced to false here, so inflate returns the card itself rather than the parent.
    // When attaching was requested, the row is added in the next step instead, and bind still
    // receives the card.
    View root = inflater.inflate(R.layout.modern_usage_trip_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernUsageTripRowBinding bind(@NonNull View rootView) {
    int id;
    // Every failed lookup breaks to the single throw below, and id holds the id that failed. For
    // example, if timeStart through duration resolve but driveReverse does not, the error names
    // driveReverse. Later ids are never looked up.
    missingId: {
      id = R.id.timeStart;
      TextView timeStart = ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }
      id = R.id.energyChange;
      TextView energyChange = ViewBindings.findChildViewById(rootView, id);
      if (energyChange == null) {
        break missingId;
      }
      id = R.id.elevation;
      TextView elevation = ViewBindings.findChildViewById(rootView, id);
      if (elevation == null) {
        break missingId;
      }
      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }
      id = R.id.driveReverse;
      TextView driveReverse = ViewBindings.findChildViewById(rootView, id);
      if (driveReverse == null) {
        break missingId;
      }
      id = R.id.mileage;
      TextView mileage = ViewBindings.findChildViewById(rootView, id);
      if (mileage == null) {
        break missingId;
      }
      id = R.id.averageSpeed;
      TextView averageSpeed = ViewBindings.findChildViewById(rootView, id);
      if (averageSpeed == null) {
        break missingId;
      }
      id = R.id.consumption;
      TextView consumption = ViewBindings.findChildViewById(rootView, id);
      if (consumption == null) {
        break missingId;
      }
      id = R.id.consumption100;
      TextView consumption100 = ViewBindings.findChildViewById(rootView, id);
      if (consumption100 == null) {
        break missingId;
      }
      // Runs only once all nine views were found. The cast fails with ClassCastException if the
      // layout's root is some other view type.
      return new ModernUsageTripRowBinding((MaterialCardView) rootView, timeStart, energyChange, elevation, duration, driveReverse, mileage, averageSpeed, consumption, consumption100);
    }
    // Converts the failing id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
