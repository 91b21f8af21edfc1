/*
 * Wraps the views of layout fragment_modern_shell so callers reach them as typed fields instead of
 * repeated lookups. A caller either inflates the layout through one of the two inflate methods or
 * hands an already inflated tree to bind; both paths end in bind, which resolves every required
 * child and then calls the private constructor. The result holds no state beyond these final view
 * references, and a missing child stops construction with an exception naming that child's
 * resource id.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;

/** The modern shell: a status strip (expiry text, ADB gate), the page rail and the page container. */
public final class FragmentModernShellBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Holds the same object as rootView; the constructor assigns both from one argument, so there is
   * no separate view behind this name.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout statusBar;

  @NonNull
  public final TextView expiryText;

  @NonNull
  public final MaterialButton adbGate;

  @NonNull
  public final LinearLayout body;

  @NonNull
  public final LinearLayout navRail;

  @NonNull
  public final MaterialButton navUsage;

  @NonNull
  public final MaterialButton navVideo;

  @NonNull
  public final MaterialButton navSettings;

  @NonNull
  public final MaterialButton navAppearance;

  @NonNull
  public final FrameLayout content;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every argument
   * for null.
   */
  private FragmentModernShellBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout statusBar, @NonNull TextView expiryText, @NonNull MaterialButton adbGate, @NonNull LinearLayout body, @NonNull LinearLayout navRail, @NonNull MaterialButton navUsage, @NonNull MaterialButton navVideo, @NonNull MaterialButton navSettings, @NonNull MaterialButton navAppearance, @NonNull FrameLayout content) {
    this.rootView = rootView;
    this.root = rootView;
    this.statusBar = statusBar;
    this.expiryText = expiryText;
    this.adbGate = adbGate;
    this.body = body;
    this.navRail = navRail;
    this.navUsage = navUsage;
    this.navVideo = navVideo;
    this.navSettings = navSettings;
    this.navAppearance = navAppearance;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout's root gets no parent-derived layout params and is
   * left unattached.
   */
  @NonNull
  public static FragmentModernShellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModernShellBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passes false even when attaching, so the inflater uses parent only to build layout params;
    // the explicit addView below then does the attaching. With attachToParent true, parent must be
    // non-null or addView fails.
    View root = inflater.inflate(R.layout.fragment_modern_shell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the ten required children in a fixed order and stops at the first one missing, so an
   * error always names the earliest absent id in that order; ViewBindings.findChildViewById
   * searches below rootView, not rootView itself.
   */
  @NonNull
  public static FragmentModernShellBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.statusBar;
      LinearLayout statusBar = ViewBindings.findChildViewById(rootView, id);
      if (statusBar == null) {
        break missingId;
      }
      id = R.id.expiryText;
      TextView expiryText = ViewBindings.findChildViewById(rootView, id);
      if (expiryText == null) {
        break missingId;
      }
      id = R.id.adbGate;
      MaterialButton adbGate = ViewBindings.findChildViewById(rootView, id);
      if (adbGate == null) {
        break missingId;
      }
      id = R.id.body;
      LinearLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }
      id = R.id.navRail;
      LinearLayout navRail = ViewBindings.findChildViewById(rootView, id);
      if (navRail == null) {
        break missingId;
      }
      id = R.id.navUsage;
      MaterialButton navUsage = ViewBindings.findChildViewById(rootView, id);
      if (navUsage == null) {
        break missingId;
      }
      id = R.id.navVideo;
      MaterialButton navVideo = ViewBindings.findChildViewById(rootView, id);
      if (navVideo == null) {
        break missingId;
      }
      id = R.id.navSettings;
      MaterialButton navSettings = ViewBindings.findChildViewById(rootView, id);
      if (navSettings == null) {
        break missingId;
      }
      id = R.id.navAppearance;
      MaterialButton navAppearance = ViewBindings.findChildViewById(rootView, id);
      if (navAppearance == null) {
        break missingId;
      }
      id = R.id.content;
      FrameLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentModernShellBinding((LinearLayout) rootView, statusBar, expiryText, adbGate, body, navRail, navUsage, navVideo, navSettings, navAppearance, content);
    }
    // Reached only through a break, with id still holding the id that was not found; e.g. a layout
    // lacking navVideo reports the full resource name of that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
