/*
 * Binds the recording settings dialog, modern_recording_settings_dialog, whose root must be a
 * LinearLayout. inflate builds the tree and passes it to bind. bind finds thirteen children in
 * order and throws NullPointerException with the name of the first one missing, or else constructs
 * the binding. The constructor is public as well, so a binding can be assembled from views the
 * caller already holds. The root is stored twice, as rootView and rootLayout.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * Views of the recording settings dialog: the scope tabs, the sub-navigation and the scrolling card list.
 */
public final class ModernRecordingSettingsDialogBinding implements ViewBinding {
  /**
   * The root returned by getRoot. The constructor sets rootLayout from the same argument.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  /**
   * content and contentScroll are found by separate ids. bind does not check how they are nested
   * in the layout.
   */
  @NonNull
  public final LinearLayout content;

  @NonNull
  public final NestedScrollView contentScroll;

  /**
   * Bound as a SwitchMaterial, unlike the buttons around it. Replacing the widget in the layout
   * requires changing this type, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchMaterial cpuMonitor;

  @NonNull
  public final MaterialButton modeToggle;

  /**
   * navCdr, navCommon, navStall, navStorage and navTools are all MaterialButtons looked up by
   * their own ids. The binding attaches no listeners to them.
   */
  @NonNull
  public final MaterialButton navCdr;

  @NonNull
  public final MaterialButton navCommon;

  @NonNull
  public final MaterialButton navStall;

  @NonNull
  public final MaterialButton navStorage;

  @NonNull
  public final MaterialButton navTools;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final LinearLayout subNav;

  /** The same view as rootView, under the name some callers use. */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Public, so callers may build a binding directly. That path skips the lookups and null checks
   * that bind performs.
   */
  public ModernRecordingSettingsDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull LinearLayout content, @NonNull NestedScrollView contentScroll, @NonNull SwitchMaterial cpuMonitor, @NonNull MaterialButton modeToggle, @NonNull MaterialButton navCdr, @NonNull MaterialButton navCommon, @NonNull MaterialButton navStall, @NonNull MaterialButton navStorage, @NonNull MaterialButton navTools, @NonNull TextView scopeDescription, @NonNull TextView scopeTitle, @NonNull LinearLayout subNav) {
    this.rootView = rootView;
    this.close = close;
    this.content = content;
    this.contentScroll = contentScroll;
    this.cpuMonitor = cpuMonitor;
    this.modeToggle = modeToggle;
    this.navCdr = navCdr;
    this.navCommon = navCommon;
    this.navStall = navStall;
    this.navStorage = navStorage;
    this.navTools = navTools;
    this.scopeDescription = scopeDescription;
    this.scopeTitle = scopeTitle;
    this.subNav = subNav;
    this.rootLayout = rootView;
  }

  /**
   * Returns the root typed only as View. Callers that need the LinearLayout use rootView or
   * rootLayout.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Only the three-argument form exists. Callers without a parent pass null and false.
   */
  @NonNull
  public static ModernRecordingSettingsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the inflater only derives layout params from parent. Adding the
    // view is handled just below.
    View root = inflater.inflate(R.layout.modern_recording_settings_dialog, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernRecordingSettingsDialogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // A break leaves this block and goes to the error path. The return at the end of the block is
    // reached only after all thirteen lookups succeed.
    missingId: {
      id = R.id.close;
      // findChildViewById searches below rootView and returns null for an absent id. Assigning the
      // result to MaterialButton throws ClassCastException if the view has another type.
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.contentScroll;
      NestedScrollView contentScroll = ViewBindings.findChildViewById(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.cpuMonitor;
      SwitchMaterial cpuMonitor = ViewBindings.findChildViewById(rootView, id);
      if (cpuMonitor == null) {
        break missingId;
      }

      id = R.id.modeToggle;
      MaterialButton modeToggle = ViewBindings.findChildViewById(rootView, id);
      if (modeToggle == null) {
        break missingId;
      }

      id = R.id.navCdr;
      MaterialButton navCdr = ViewBindings.findChildViewById(rootView, id);
      if (navCdr == null) {
        break missingId;
      }

      id = R.id.navCommon;
      MaterialButton navCommon = ViewBindings.findChildViewById(rootView, id);
      if (navCommon == null) {
        break missingId;
      }

      id = R.id.navStall;
      MaterialButton navStall = ViewBindings.findChildViewById(rootView, id);
      if (navStall == null) {
        break missingId;
      }

      id = R.id.navStorage;
      MaterialButton navStorage = ViewBindings.findChildViewById(rootView, id);
      if (navStorage == null) {
        break missingId;
      }

      id = R.id.navTools;
      MaterialButton navTools = ViewBindings.findChildViewById(rootView, id);
      if (navTools == null) {
        break missingId;
      }

      id = R.id.scopeDescription;
      TextView scopeDescription = ViewBindings.findChildViewById(rootView, id);
      if (scopeDescription == null) {
        break missingId;
      }

      id = R.id.scopeTitle;
      TextView scopeTitle = ViewBindings.findChildViewById(rootView, id);
      if (scopeTitle == null) {
        break missingId;
      }

      id = R.id.subNav;
      LinearLayout subNav = ViewBindings.findChildViewById(rootView, id);
      if (subNav == null) {
        break missingId;
      }

      // Casts the root to LinearLayout. A layout with another root type throws ClassCastException
      // here.
      return new ModernRecordingSettingsDialogBinding((LinearLayout) rootView, close, content, contentScroll, cpuMonitor, modeToggle, navCdr, navCommon, navStall, navStorage, navTools, scopeDescription, scopeTitle, subNav);
    }
    // getResourceName turns id into its package:id/entry name so the exception says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
