package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;

/**
 * Views of the instrument projection dialog: the page tabs, the page header, the card list and the buttons.
 */
public final class DialogInstrumentProjectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton navNative;

  @NonNull
  public final MaterialButton navUsb;

  @NonNull
  public final MaterialButton navTheme;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final LinearLayout content;

  /** The scrolling frame around content. */
  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialButton cancel;

  @NonNull
  public final MaterialButton save;

  public DialogInstrumentProjectionBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton navNative, @NonNull MaterialButton navUsb, @NonNull MaterialButton navTheme, @NonNull TextView scopeTitle, @NonNull TextView scopeDescription, @NonNull LinearLayout content, @NonNull NestedScrollView scrollView, @NonNull MaterialButton cancel, @NonNull MaterialButton save) {
    this.rootView = rootView;
    this.navNative = navNative;
    this.navUsb = navUsb;
    this.navTheme = navTheme;
    this.scopeTitle = scopeTitle;
    this.scopeDescription = scopeDescription;
    this.content = content;
    this.scrollView = scrollView;
    this.cancel = cancel;
    this.save = save;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogInstrumentProjectionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_instrument_projection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogInstrumentProjectionBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.navNative;
      MaterialButton navNative = ViewBindings.findChildViewById(rootView, id);
      if (navNative == null) {
        break missingId;
      }

      id = R.id.navUsb;
      MaterialButton navUsb = ViewBindings.findChildViewById(rootView, id);
      if (navUsb == null) {
        break missingId;
      }

      id = R.id.navTheme;
      MaterialButton navTheme = ViewBindings.findChildViewById(rootView, id);
      if (navTheme == null) {
        break missingId;
      }

      id = R.id.scopeTitle;
      TextView scopeTitle = ViewBindings.findChildViewById(rootView, id);
      if (scopeTitle == null) {
        break missingId;
      }

      id = R.id.scopeDescription;
      TextView scopeDescription = ViewBindings.findChildViewById(rootView, id);
      if (scopeDescription == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.cancel;
      MaterialButton cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      return new DialogInstrumentProjectionBinding((LinearLayout) rootView, navNative, navUsb, navTheme, scopeTitle, scopeDescription, content, scrollView, cancel, save);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
