/*
 * Binds the modern_appearance_popup layout: a LinearLayout root with three sections. Each section
 * is a heading TextView and a MaterialButtonToggleGroup, with four buttons for theme, three for
 * display and two for start page. The constructor is private, so inflate and bind are the entry
 * points. inflate builds the tree, and bind resolves all fifteen children: heading, group, then
 * buttons, for each section in turn. Any missing child stops the lookups and throws a
 * NullPointerException naming it.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/** The appearance popup of the modern shell: colour theme, display mode and start page. */
public final class ModernAppearancePopupBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView themeSection;

  @NonNull
  public final MaterialButtonToggleGroup themeGroup;

  @NonNull
  public final MaterialButton themeBlue;

  @NonNull
  public final MaterialButton themeOrange;

  @NonNull
  public final MaterialButton themePurple;

  @NonNull
  public final MaterialButton themeGreen;

  @NonNull
  public final TextView displaySection;

  @NonNull
  public final MaterialButtonToggleGroup displayGroup;

  @NonNull
  public final MaterialButton displayLight;

  @NonNull
  public final MaterialButton displayDark;

  @NonNull
  public final MaterialButton displaySystem;

  @NonNull
  public final TextView startSection;

  @NonNull
  public final MaterialButtonToggleGroup startGroup;

  @NonNull
  public final MaterialButton startUsage;

  @NonNull
  public final MaterialButton startVideo;

  /**
   * Takes sixteen arguments in field order. Nine of them are MaterialButtons, so passing two
   * buttons in each other's slots compiles without complaint.
   */
  private ModernAppearancePopupBinding(@NonNull LinearLayout rootView, @NonNull TextView themeSection, @NonNull MaterialButtonToggleGroup themeGroup, @NonNull MaterialButton themeBlue, @NonNull MaterialButton themeOrange, @NonNull MaterialButton themePurple, @NonNull MaterialButton themeGreen, @NonNull TextView displaySection, @NonNull MaterialButtonToggleGroup displayGroup, @NonNull MaterialButton displayLight, @NonNull MaterialButton displayDark, @NonNull MaterialButton displaySystem, @NonNull TextView startSection, @NonNull MaterialButtonToggleGroup startGroup, @NonNull MaterialButton startUsage, @NonNull MaterialButton startVideo) {
    this.rootView = rootView;
    this.themeSection = themeSection;
    this.themeGroup = themeGroup;
    this.themeBlue = themeBlue;
    this.themeOrange = themeOrange;
    this.themePurple = themePurple;
    this.themeGreen = themeGreen;
    this.displaySection = displaySection;
    this.displayGroup = displayGroup;
    this.displayLight = displayLight;
    this.displayDark = displayDark;
    this.displaySystem = displaySystem;
    this.startSection = startSection;
    this.startGroup = startGroup;
    this.startUsage = startUsage;
    this.startVideo = startVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout type itself, narrowing the ViewBinding return type so callers need
    // no cast.
    return rootView;
  }

  @NonNull
  public static ModernAppearancePopupBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater has no container from which to build the root's layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernAppearancePopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent serves only for layout params here. addView below runs only on request, and then
    // parent must be non-null.
    View root = inflater.inflate(R.layout.modern_appearance_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernAppearancePopupBinding bind(@NonNull View rootView) {
    int id;
    // Lookup order follows the field list: the theme section first, then display, then start. For
    // example, with displayDark missing, all theme children plus displaySection, displayGroup and
    // displayLight are found, and id ends at R.id.displayDark.
    missingId: {
      id = R.id.themeSection;
      TextView themeSection = ViewBindings.findChildViewById(rootView, id);
      if (themeSection == null) {
        break missingId;
      }
      // Toggle groups are resolved like any other child. A view with this id but of a different
      // type ends in ClassCastException, not the missing-view message.
      id = R.id.themeGroup;
      MaterialButtonToggleGroup themeGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeGroup == null) {
        break missingId;
      }
      // Theme buttons are looked up blue, orange, purple, green. The first absent one is the one
      // named in the message, even if later ones are missing too.
      id = R.id.themeBlue;
      MaterialButton themeBlue = ViewBindings.findChildViewById(rootView, id);
      if (themeBlue == null) {
        break missingId;
      }
      id = R.id.themeOrange;
      MaterialButton themeOrange = ViewBindings.findChildViewById(rootView, id);
      if (themeOrange == null) {
        break missingId;
      }
      id = R.id.themePurple;
      MaterialButton themePurple = ViewBindings.findChildViewById(rootView, id);
      if (themePurple == null) {
        break missingId;
      }
      id = R.id.themeGreen;
      MaterialButton themeGreen = ViewBindings.findChildViewById(rootView, id);
      if (themeGreen == null) {
        break missingId;
      }
      id = R.id.displaySection;
      TextView displaySection = ViewBindings.findChildViewById(rootView, id);
      if (displaySection == null) {
        break missingId;
      }
      // The display children follow the same heading, group, buttons order as the theme section.
      id = R.id.displayGroup;
      MaterialButtonToggleGroup displayGroup = ViewBindings.findChildViewById(rootView, id);
      if (displayGroup == null) {
        break missingId;
      }
      id = R.id.displayLight;
      MaterialButton displayLight = ViewBindings.findChildViewById(rootView, id);
      if (displayLight == null) {
        break missingId;
      }
      id = R.id.displayDark;
      MaterialButton displayDark = ViewBindings.findChildViewById(rootView, id);
      if (displayDark == null) {
        break missingId;
      }
      id = R.id.displaySystem;
      MaterialButton displaySystem = ViewBindings.findChildViewById(rootView, id);
      if (displaySystem == null) {
        break missingId;
      }
      id = R.id.startSection;
      TextView startSection = ViewBindings.findChildViewById(rootView, id);
      if (startSection == null) {
        break missingId;
      }
      id = R.id.startGroup;
      MaterialButtonToggleGroup startGroup = ViewBindings.findChildViewById(rootView, id);
      if (startGroup == null) {
        break missingId;
      }
      id = R.id.startUsage;
      MaterialButton startUsage = ViewBindings.findChildViewById(rootView, id);
      if (startUsage == null) {
        break missingId;
      }
      id = R.id.startVideo;
      MaterialButton startVideo = ViewBindings.findChildViewById(rootView, id);
      if (startVideo == null) {
        break missingId;
      }
      // Reached only when all fifteen children were found. The root must also be a LinearLayout,
      // or the cast throws.
      return new ModernAppearancePopupBinding((LinearLayout) rootView, themeSection, themeGroup, themeBlue, themeOrange, themePurple, themeGreen, displaySection, displayGroup, displayLight, displayDark, displaySystem, startSection, startGroup, startUsage, startVideo);
    }
    // getResourceName maps id back to a package:id/entry string for the message, for example
    // ending in id/startVideo when only the last lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
