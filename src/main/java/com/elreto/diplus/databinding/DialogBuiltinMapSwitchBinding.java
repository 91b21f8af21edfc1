/*
 * Wraps the built-in map switch dialog layout, whose root is a NestedScrollView. Both inflate
 * overloads funnel into bind, which checks each required child by id and throws a
 * NullPointerException naming the first one missing. The one-argument inflate passes a null parent
 * and does not attach.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of the built-in map switch dialog: the status text and the refresh, apply and close buttons.
 */
public final class DialogBuiltinMapSwitchBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView status;

  @NonNull
  public final MaterialButton refresh;

  @NonNull
  public final MaterialButton apply;

  @NonNull
  public final MaterialButton close;

  /** The same view as status, under the name some callers use. */
  @NonNull
  public final TextView text;

  public DialogBuiltinMapSwitchBinding(@NonNull NestedScrollView rootView, @NonNull TextView status, @NonNull MaterialButton refresh, @NonNull MaterialButton apply, @NonNull MaterialButton close) {
    this.rootView = rootView;
    this.status = status;
    this.refresh = refresh;
    this.apply = apply;
    this.close = close;
    // text gets the same object as status, so changing the text or visibility through either field
    // changes the other.
    this.text = status;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBuiltinMapSwitchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBuiltinMapSwitchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only shapes the root's LayoutParams.
    // Because addView runs before bind, a bind failure leaves the unbound view already inside
    // parent.
    View root = inflater.inflate(R.layout.dialog_builtin_map_switch, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBuiltinMapSwitchBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      // Checks run status, refresh, apply, close, and the first null decides the error message.
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.refresh;
      MaterialButton refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.apply;
      MaterialButton apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView.
      return new DialogBuiltinMapSwitchBinding((NestedScrollView) rootView, status, refresh, apply, close);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
