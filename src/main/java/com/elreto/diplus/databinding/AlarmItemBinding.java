/*
 * Binds one row of layout alarm_item: a LinearLayout root with the TextViews time, alarmType and
 * message. The constructor is private, so bind is the only way to create an instance, and both
 * inflate overloads end there.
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

/** One alarm in the classic alarm list. */
public final class AlarmItemBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView alarmType;

  @NonNull
  public final TextView message;

  private AlarmItemBinding(@NonNull LinearLayout rootView, @NonNull TextView time, @NonNull TextView alarmType, @NonNull TextView message) {
    this.rootView = rootView;
    this.time = time;
    this.alarmType = alarmType;
    this.message = message;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AlarmItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  /**
   * Passes the parent to the inflater for layout parameters only, always with attach false, then
   * adds the root itself when attachToParent is true. With attachToParent true, a null parent
   * throws NullPointerException at addView.
   */
  @NonNull
  public static AlarmItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.alarm_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlarmItemBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: a null lookup breaks out with id still holding the failing id and skips the
    // return. The String below named missingId is a separate variable, since labels and locals
    // live in different namespaces.
    missingId: {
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
      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }
      return new AlarmItemBinding((LinearLayout) rootView, time, alarmType, message);
    }
    // Reached only through a break, so id is the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
