/*
 * Binds the views of layout dialog_own_instrument. inflate inflates the layout, attaches it if
 * asked and passes the root to bind. bind finds each required child by id, then either builds the
 * binding or throws, naming the first view that is missing. The constructor only stores
 * references, and getRoot returns the LinearLayout root.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of the own instrument projection dialog: the switch, the geometry and quality fields and the buttons.
 */
public final class DialogOwnInstrumentBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView authorizationStatus;

  @NonNull
  public final EditText bitrate;

  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final EditText dpi;

  @NonNull
  public final SwitchMaterial enabled;

  @NonNull
  public final EditText fps;

  @NonNull
  public final EditText height;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final EditText width;

  @NonNull
  public final EditText x;

  @NonNull
  public final EditText y;

  /**
   * The parameters follow the ids' alphabetical order rather than screen order, and most of them
   * are EditText, so passing width and height in swapped places compiles without error.
   */
  public DialogOwnInstrumentBinding(@NonNull LinearLayout rootView, @NonNull TextView authorizationStatus, @NonNull EditText bitrate, @NonNull MaterialButton cancel, @NonNull EditText dpi, @NonNull SwitchMaterial enabled, @NonNull EditText fps, @NonNull EditText height, @NonNull MaterialButton save, @NonNull EditText width, @NonNull EditText x, @NonNull EditText y) {
    this.rootView = rootView;
    this.authorizationStatus = authorizationStatus;
    this.bitrate = bitrate;
    this.cancel = cancel;
    this.dpi = dpi;
    this.enabled = enabled;
    this.fps = fps;
    this.height = height;
    this.save = save;
    this.width = width;
    this.x = x;
    this.y = y;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * This is the only inflate overload here; pass null and false to get a detached view.
   */
  @NonNull
  public static DialogOwnInstrumentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so parent only supplies LayoutParams for the root. addView runs
    // before bind, so if bind throws, the view is already in parent.
    View root = inflater.inflate(R.layout.dialog_own_instrument, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOwnInstrumentBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      // The order is authorizationStatus, bitrate, cancel, dpi, enabled, fps, height, save, width,
      // x, y. With both dpi and y missing, the block stops at dpi and only dpi is reported.
      id = R.id.authorizationStatus;
      TextView authorizationStatus = ViewBindings.findChildViewById(rootView, id);
      if (authorizationStatus == null) {
        break missingId;
      }

      id = R.id.bitrate;
      EditText bitrate = ViewBindings.findChildViewById(rootView, id);
      if (bitrate == null) {
        break missingId;
      }

      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.dpi;
      EditText dpi = ViewBindings.findChildViewById(rootView, id);
      if (dpi == null) {
        break missingId;
      }

      id = R.id.enabled;
      // enabled is a SwitchMaterial, the only checkable view in this binding.
      SwitchMaterial enabled = ViewBindings.findChildViewById(rootView, id);
      if (enabled == null) {
        break missingId;
      }

      id = R.id.fps;
      EditText fps = ViewBindings.findChildViewById(rootView, id);
      if (fps == null) {
        break missingId;
      }

      id = R.id.height;
      EditText height = ViewBindings.findChildViewById(rootView, id);
      if (height == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.width;
      EditText width = ViewBindings.findChildViewById(rootView, id);
      if (width == null) {
        break missingId;
      }

      id = R.id.x;
      EditText x = ViewBindings.findChildViewById(rootView, id);
      if (x == null) {
        break missingId;
      }

      id = R.id.y;
      EditText y = ViewBindings.findChildViewById(rootView, id);
      if (y == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException here, after every lookup has passed.
      return new DialogOwnInstrumentBinding((LinearLayout) rootView, authorizationStatus, bitrate, cancel, dpi, enabled, fps, height, save, width, x, y);
    }
    // Resolves the failing id to its package:type/entry name, one ending in id/dpi in the case
    // above, because the raw int alone tells little in a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
