/*
 * Binds the modern_flow_dialog layout. Its LinearLayout root holds title, description, status and
 * footer texts, a close button, primary and secondary action buttons, a progress bar, a switch,
 * and content and action bar containers. There is one inflate and no bind: it inflates without
 * attaching, then resolves the eleven children inline, in alphabetical order of their ids, before
 * building the binding. The first missing child ends the lookups with a NullPointerException that
 * names it.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.elreto.diplus.R;

public final class ModernFlowDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionBar;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final SwitchMaterial cpuMonitor;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView footerHint;

  @NonNull
  public final MaterialButton primaryAction;

  @NonNull
  public final LinearProgressIndicator progress;

  @NonNull
  public final MaterialButton secondaryAction;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  /**
   * Arguments follow the same alphabetical order. The three MaterialButtons share a type, as do
   * the four TextViews, so swapped arguments within either group compile and bind the wrong view.
   */
  public ModernFlowDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionBar,
      @NonNull MaterialButton close, @NonNull LinearLayout content,
      @NonNull SwitchMaterial cpuMonitor, @NonNull TextView description,
      @NonNull TextView footerHint, @NonNull MaterialButton primaryAction,
      @NonNull LinearProgressIndicator progress, @NonNull MaterialButton secondaryAction,
      @NonNull TextView status, @NonNull TextView title) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.close = close;
    this.content = content;
    this.cpuMonitor = cpuMonitor;
    this.description = description;
    this.footerHint = footerHint;
    this.primaryAction = primaryAction;
    this.progress = progress;
    this.secondaryAction = secondaryAction;
    this.status = status;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernFlowDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // parent can be null. It only supplies layout params, and the root is never added to it here;
    // adding the root to a container is left to the caller.
    View root = inflater.inflate(R.layout.modern_flow_dialog, parent, false);
    // Leaves the block with the id of the first missing child view.
    int id;
    // For example, if progress is absent, the seven lookups before it succeed, id is
    // R.id.progress, and the remaining three are skipped.
    missingId: {
      id = R.id.actionBar;
      LinearLayout actionBar = ViewBindings.findChildViewById(root, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(root, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(root, id);
      if (content == null) {
        break missingId;
      }

      // A view with id cpuMonitor that is not a SwitchMaterial fails with ClassCastException at
      // this assignment, not with the missing-view message.
      id = R.id.cpuMonitor;
      SwitchMaterial cpuMonitor = ViewBindings.findChildViewById(root, id);
      if (cpuMonitor == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(root, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.footerHint;
      TextView footerHint = ViewBindings.findChildViewById(root, id);
      if (footerHint == null) {
        break missingId;
      }

      id = R.id.primaryAction;
      MaterialButton primaryAction = ViewBindings.findChildViewById(root, id);
      if (primaryAction == null) {
        break missingId;
      }

      id = R.id.progress;
      LinearProgressIndicator progress = ViewBindings.findChildViewById(root, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.secondaryAction;
      MaterialButton secondaryAction = ViewBindings.findChildViewById(root, id);
      if (secondaryAction == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(root, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(root, id);
      if (title == null) {
        break missingId;
      }

      // The root cast needs the inflated root to be a LinearLayout. actionBar and content are
      // separate LinearLayouts found above.
      return new ModernFlowDialogBinding((LinearLayout) root, actionBar, close, content,
          cpuMonitor, description, footerHint, primaryAction, progress, secondaryAction, status,
          title);
    }
    // getResourceName maps id to its package:id/entry form, read from the root's own resources.
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
