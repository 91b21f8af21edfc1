/*
 * Binds one alarm row, modern_usage_alarm_row, whose root must be a FrameLayout. inflate builds
 * the tree and hands it to bind. bind looks up the six children in order and throws
 * NullPointerException naming the first absent one, otherwise it calls the private constructor
 * with all of them.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.card.MaterialCardView;

/** One alarm in the alarms tab. */
public final class ModernUsageAlarmRowBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MaterialCardView innerCard;

  /**
   * Typed as plain View, so any widget the layout places under this id binds without a cast
   * failure.
   */
  @NonNull
  public final View statusBar;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView alarmType;

  @NonNull
  public final TextView readState;

  @NonNull
  public final TextView message;

  /**
   * Private, so rows only come from bind with all views checked for null.
   */
  private ModernUsageAlarmRowBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView innerCard, @NonNull View statusBar, @NonNull TextView time, @NonNull TextView alarmType, @NonNull TextView readState, @NonNull TextView message) {
    this.rootView = rootView;
    this.innerCard = innerCard;
    this.statusBar = statusBar;
    this.time = time;
    this.alarmType = alarmType;
    this.readState = readState;
    this.message = message;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernUsageAlarmRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernUsageAlarmRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent only supplies layout params, because attach is false. Adding the view is done
    // below on request.
    View root = inflater.inflate(R.layout.modern_usage_alarm_row, parent, false);
    if (attachToParent) {
      // Throws NullPointerException for attachToParent true with a null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernUsageAlarmRowBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the constructor to the error. id then holds the failing lookup.
    missingId: {
      id = R.id.innerCard;
      // The inner card is a child separate from the FrameLayout root. Both are bound, and getRoot
      // returns the outer frame.
      MaterialCardView innerCard = ViewBindings.findChildViewById(rootView, id);
      if (innerCard == null) {
        break missingId;
      }
      id = R.id.statusBar;
      View statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }
      id = R.id.alarmType;
      TextView alarmType = ViewBindings.findChildViewById(rootView, id);
      if (alarmType == null) {
        break missingId;
      }
      id = R.id.readState;
      TextView readState = ViewBindings.findChildViewById(rootView, id);
      if (readState == null) {
        break missingId;
      }
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }
      // The cast requires a FrameLayout root, otherwise it throws ClassCastException.
      return new ModernUsageAlarmRowBinding((FrameLayout) rootView, innerCard, statusBar, time, alarmType, readState, message);
    }
    // Gives the package:id/entry name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
