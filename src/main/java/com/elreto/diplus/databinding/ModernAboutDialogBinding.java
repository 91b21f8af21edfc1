/*
 * Binds the modern_about_dialog layout. Its LinearLayout root carries a close button, three
 * navigation MaterialButtons, a title and a description, a NestedScrollView, and a LinearLayout of
 * content. inflate makes the tree and hands it to bind, which checks all eight children in field
 * order before building anything, so a partly matching layout never yields an object. The public
 * constructor lets a caller assemble a binding from views it already holds.
 */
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
 * Views of the about dialog: the close button, the version, help and support tabs, the scope header and the scrolling content.
 */
public final class ModernAboutDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final MaterialButton navVersion;

  @NonNull
  public final MaterialButton navHelp;

  @NonNull
  public final MaterialButton navSupport;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout content;

  /**
   * Takes the root plus eight children in the same order bind finds them. Nothing here checks that
   * they belong to one view tree.
   */
  public ModernAboutDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull MaterialButton navVersion, @NonNull MaterialButton navHelp, @NonNull MaterialButton navSupport, @NonNull TextView scopeTitle, @NonNull TextView scopeDescription, @NonNull NestedScrollView scrollView, @NonNull LinearLayout content) {
    this.rootView = rootView;
    this.close = close;
    this.navVersion = navVersion;
    this.navHelp = navHelp;
    this.navSupport = navSupport;
    this.scopeTitle = scopeTitle;
    this.scopeDescription = scopeDescription;
    this.scrollView = scrollView;
    this.content = content;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernAboutDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent false at inflate keeps parent's layout params but defers adding the view. The
    // explicit addView then needs a non-null parent.
    View root = inflater.inflate(R.layout.modern_about_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernAboutDialogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // Lookups go close, navVersion, navHelp, navSupport, scopeTitle, scopeDescription, scrollView,
    // content. For example, with navHelp absent, id is R.id.navHelp and the later views are never
    // looked up.
    missingId: {
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.navVersion;
      MaterialButton navVersion = ViewBindings.findChildViewById(rootView, id);
      if (navVersion == null) {
        break missingId;
      }

      id = R.id.navHelp;
      MaterialButton navHelp = ViewBindings.findChildViewById(rootView, id);
      if (navHelp == null) {
        break missingId;
      }

      id = R.id.navSupport;
      MaterialButton navSupport = ViewBindings.findChildViewById(rootView, id);
      if (navSupport == null) {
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

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // content is matched only by id. A view with this id that is not a LinearLayout causes a
      // ClassCastException at this assignment, not the missing-view message.
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      return new ModernAboutDialogBinding((LinearLayout) rootView, close, navVersion, navHelp, navSupport, scopeTitle, scopeDescription, scrollView, content);
    }
    // getResourceName turns id back into its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
