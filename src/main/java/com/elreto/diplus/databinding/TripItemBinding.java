/*
 * Binds one trip row, trip_item, whose root must be a LinearLayout with five text views for start
 * time, duration, mileage, average speed and consumption. inflate builds the tree and passes it to
 * bind. bind finds the five views in that order and throws NullPointerException naming the first
 * missing one. Otherwise it builds the binding through the private constructor.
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

/** One trip in the classic trip list. */
public final class TripItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView timeStart;

  /**
   * time and timeStart are separate ids. bind looks them up independently, so both must exist in
   * the layout.
   */
  @NonNull
  public final TextView time;

  @NonNull
  public final TextView mileage;

  @NonNull
  public final TextView avgSpeed;

  @NonNull
  public final TextView consumption;

  /**
   * Private, so rows come only from bind with each view checked for null.
   */
  private TripItemBinding(@NonNull LinearLayout rootView, @NonNull TextView timeStart, @NonNull TextView time, @NonNull TextView mileage, @NonNull TextView avgSpeed, @NonNull TextView consumption) {
    this.rootView = rootView;
    this.timeStart = timeStart;
    this.time = time;
    this.mileage = mileage;
    this.avgSpeed = avgSpeed;
    this.consumption = consumption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TripItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TripItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attach false, the inflater only takes layout params from parent. The view is added
    // below if requested.
    View root = inflater.inflate(R.layout.trip_item, parent, false);
    if (attachToParent) {
      // NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TripItemBinding bind(@NonNull View rootView) {
    int id;
    // Any failed lookup breaks out with id naming it. The return below runs only once all five are
    // found.
    missingId: {
      id = R.id.timeStart;
      TextView timeStart = ViewBindings.findChildViewById(rootView, id);
      if (timeStart == null) {
        break missingId;
      }
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }
      id = R.id.mileage;
      TextView mileage = ViewBindings.findChildViewById(rootView, id);
      if (mileage == null) {
        break missingId;
      }
      id = R.id.avgSpeed;
      TextView avgSpeed = ViewBindings.findChildViewById(rootView, id);
      if (avgSpeed == null) {
        break missingId;
      }
      id = R.id.consumption;
      TextView consumption = ViewBindings.findChildViewById(rootView, id);
      if (consumption == null) {
        break missingId;
      }
      // Requires a LinearLayout root, otherwise the cast throws ClassCastException.
      return new TripItemBinding((LinearLayout) rootView, timeStart, time, mileage, avgSpeed, consumption);
    }
    // Turns id into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
