/*
 * Exposes the views of layout modern_key_controls_dialog as typed fields. inflate builds the view
 * tree and forwards it to bind, which finds each required child, stops at the first one absent
 * with an exception naming it, and otherwise passes all twelve children plus the root to the
 * constructor. The binding keeps only these final references, with root and rootView pointing at
 * the same LinearLayout.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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
 * Views of the key controls dialog: the scope tabs, the scope header, the sub-navigation and the card list.
 */
public final class ModernKeyControlsDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final MaterialButton navService;

  @NonNull
  public final MaterialButton navOverview;

  @NonNull
  public final MaterialButton navSetup;

  @NonNull
  public final MaterialButton navPanorama;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final TextView scopeStatus;

  @NonNull
  public final LinearLayout subNav;

  @NonNull
  public final HorizontalScrollView subNavScroll;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final LinearLayout content;

  /** The same view as rootView, under the name some callers use. */
  @NonNull
  public final LinearLayout root;

  /**
   * Public, so a caller can also build the binding from views it found itself, skipping the null
   * checks bind performs.
   */
  public ModernKeyControlsDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull MaterialButton navService, @NonNull MaterialButton navOverview, @NonNull MaterialButton navSetup, @NonNull MaterialButton navPanorama, @NonNull TextView scopeTitle, @NonNull TextView scopeDescription, @NonNull TextView scopeStatus, @NonNull LinearLayout subNav, @NonNull HorizontalScrollView subNavScroll, @NonNull NestedScrollView contentScroll, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.close = close;
    this.navService = navService;
    this.navOverview = navOverview;
    this.navSetup = navSetup;
    this.navPanorama = navPanorama;
    this.scopeTitle = scopeTitle;
    this.scopeDescription = scopeDescription;
    this.scopeStatus = scopeStatus;
    this.subNav = subNav;
    this.subNavScroll = subNavScroll;
    this.contentScroll = contentScroll;
    this.content = content;
    this.root = rootView;
  }

  /**
   * Declared to return View rather than LinearLayout, so callers needing LinearLayout methods
   * should use rootView or root directly.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernKeyControlsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only borrows parent for layout params; the attaching is left to
    // addView below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.modern_key_controls_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches the views below rootView, so the root's own id never satisfies a
   * lookup; when two descendants share an id, the first one found is bound.
   */
  @NonNull
  public static ModernKeyControlsDialogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // Every failed lookup breaks out of this block, skipping the return, so the code after it runs
    // only on a missing view.
    missingId: {
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.navService;
      MaterialButton navService = ViewBindings.findChildViewById(rootView, id);
      if (navService == null) {
        break missingId;
      }

      id = R.id.navOverview;
      MaterialButton navOverview = ViewBindings.findChildViewById(rootView, id);
      if (navOverview == null) {
        break missingId;
      }

      id = R.id.navSetup;
      MaterialButton navSetup = ViewBindings.findChildViewById(rootView, id);
      if (navSetup == null) {
        break missingId;
      }

      id = R.id.navPanorama;
      MaterialButton navPanorama = ViewBindings.findChildViewById(rootView, id);
      if (navPanorama == null) {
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

      id = R.id.scopeStatus;
      TextView scopeStatus = ViewBindings.findChildViewById(rootView, id);
      if (scopeStatus == null) {
        break missingId;
      }

      id = R.id.subNav;
      LinearLayout subNav = ViewBindings.findChildViewById(rootView, id);
      if (subNav == null) {
        break missingId;
      }

      id = R.id.subNavScroll;
      HorizontalScrollView subNavScroll = ViewBindings.findChildViewById(rootView, id);
      if (subNavScroll == null) {
        break missingId;
      }

      // contentScroll and content are checked as separate ids; nothing here checks that content
      // sits inside contentScroll.
      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; a layout with another root type throws ClassCastException
      // here even when every child was found.
      return new ModernKeyControlsDialogBinding((LinearLayout) rootView, close, navService, navOverview, navSetup, navPanorama, scopeTitle, scopeDescription, scopeStatus, subNav, subNavScroll, contentScroll, content);
    }
    // getResourceName turns the leftover id into its full name; e.g. a layout without subNavScroll
    // reports that id's package-qualified name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
