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
 * Views of the automation settings dialog: the scope list, the title row with the manual command
 * and close buttons, the section tabs and the scrolling content.
 */
public final class ModernAutomationSettingsDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /** The same view as rootView, under the name the callers use. */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final NestedScrollView contentScroll;

  @NonNull
  public final MaterialButton manualCommand;

  @NonNull
  public final LinearLayout scopeNav;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final LinearLayout subNav;

  public ModernAutomationSettingsDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull LinearLayout content, @NonNull NestedScrollView contentScroll, @NonNull MaterialButton manualCommand, @NonNull LinearLayout scopeNav, @NonNull TextView scopeDescription, @NonNull TextView scopeTitle, @NonNull LinearLayout subNav) {
    this.rootView = rootView;
    this.root = rootView;
    this.close = close;
    this.content = content;
    this.contentScroll = contentScroll;
    this.manualCommand = manualCommand;
    this.scopeNav = scopeNav;
    this.scopeDescription = scopeDescription;
    this.scopeTitle = scopeTitle;
    this.subNav = subNav;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernAutomationSettingsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.modern_automation_settings_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernAutomationSettingsDialogBinding bind(@NonNull View rootView) {
    int id = R.id.close;
    MaterialButton close = ViewBindings.findChildViewById(rootView, id);
    if (close != null) {
      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content != null) {
        id = R.id.contentScroll;
        NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
        if (contentScroll != null) {
          id = R.id.manualCommand;
          MaterialButton manualCommand = ViewBindings.findChildViewById(rootView, id);
          if (manualCommand != null) {
            id = R.id.scopeNav;
            LinearLayout scopeNav = ViewBindings.findChildViewById(rootView, id);
            if (scopeNav != null) {
              id = R.id.scopeDescription;
              TextView scopeDescription = ViewBindings.findChildViewById(rootView, id);
              if (scopeDescription != null) {
                id = R.id.scopeTitle;
                TextView scopeTitle = ViewBindings.findChildViewById(rootView, id);
                if (scopeTitle != null) {
                  id = R.id.subNav;
                  LinearLayout subNav = ViewBindings.findChildViewById(rootView, id);
                  if (subNav != null) {
                    return new ModernAutomationSettingsDialogBinding((LinearLayout) rootView, close, content, contentScroll, manualCommand, scopeNav, scopeDescription, scopeTitle, subNav);
                  }
                }
              }
            }
          }
        }
      }
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
