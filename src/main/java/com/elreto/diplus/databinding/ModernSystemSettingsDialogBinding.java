/*
 * Exposes the views of layout modern_system_settings_dialog as typed fields for the dialog code.
 * inflate creates the tree and hands it to bind, which resolves sixteen required children in a
 * fixed order and passes them with the root to the constructor; the first child not found stops
 * the process with an exception carrying its resource name. The instance holds nothing but these
 * final view references.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of the system settings dialog: the navigation panel, the scope header and the content host.
 */
public final class ModernSystemSettingsDialogBinding implements ViewBinding {
  /**
   * The only field holding the root; getRoot returns this same view typed as View.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final FrameLayout contentHost;

  @NonNull
  public final LinearLayout contentPanel;

  @NonNull
  public final MaterialButton navAdb;

  @NonNull
  public final MaterialButton navAudio;

  @NonNull
  public final MaterialButton navDiagnostics;

  @NonNull
  public final MaterialButton navDisplay;

  @NonNull
  public final MaterialButton navPerformance;

  @NonNull
  public final MaterialButton navStartup;

  @NonNull
  public final MaterialButton navStatus;

  @NonNull
  public final MaterialCardView navigationPanel;

  @NonNull
  public final TextView scopeDescription;

  @NonNull
  public final TextView scopeStatus;

  @NonNull
  public final TextView scopeTitle;

  @NonNull
  public final LinearLayout subNav;

  @NonNull
  public final HorizontalScrollView subNavScroll;

  /**
   * Public, so code can build the binding from views it found itself; unlike bind, it checks none
   * of the seventeen arguments for null.
   */
  public ModernSystemSettingsDialogBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull FrameLayout contentHost, @NonNull LinearLayout contentPanel, @NonNull MaterialButton navAdb, @NonNull MaterialButton navAudio, @NonNull MaterialButton navDiagnostics, @NonNull MaterialButton navDisplay, @NonNull MaterialButton navPerformance, @NonNull MaterialButton navStartup, @NonNull MaterialButton navStatus, @NonNull MaterialCardView navigationPanel, @NonNull TextView scopeDescription, @NonNull TextView scopeStatus, @NonNull TextView scopeTitle, @NonNull LinearLayout subNav, @NonNull HorizontalScrollView subNavScroll) {
    this.rootView = rootView;
    this.close = close;
    this.contentHost = contentHost;
    this.contentPanel = contentPanel;
    this.navAdb = navAdb;
    this.navAudio = navAudio;
    this.navDiagnostics = navDiagnostics;
    this.navDisplay = navDisplay;
    this.navPerformance = navPerformance;
    this.navStartup = navStartup;
    this.navStatus = navStatus;
    this.navigationPanel = navigationPanel;
    this.scopeDescription = scopeDescription;
    this.scopeStatus = scopeStatus;
    this.scopeTitle = scopeTitle;
    this.subNav = subNav;
    this.subNavScroll = subNavScroll;
  }

  /**
   * Returns the LinearLayout root typed as View; use rootView when LinearLayout methods are
   * needed.
   */
  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static ModernSystemSettingsDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached so parent only informs layout params, then attaches through addView when
    // asked; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.modern_system_settings_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups are ordered as in the constructor's parameter list, so an error names the earliest
   * missing view in that order; e.g. a layout missing both navAudio and scopeTitle reports
   * navAudio.
   */
  @NonNull
  public static ModernSystemSettingsDialogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    // Any null lookup breaks here, skipping the final return; the statements after the block run
    // only in that case, with id still set to the id that failed.
    missingId: {
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      // contentHost and contentPanel are separate required ids; bind checks that each is present
      // but not how they nest.
      id = R.id.contentHost;
      FrameLayout contentHost = ViewBindings.findChildViewById(rootView, id);
      if (contentHost == null) {
        break missingId;
      }

      id = R.id.contentPanel;
      LinearLayout contentPanel = ViewBindings.findChildViewById(rootView, id);
      if (contentPanel == null) {
        break missingId;
      }

      id = R.id.navAdb;
      MaterialButton navAdb = ViewBindings.findChildViewById(rootView, id);
      if (navAdb == null) {
        break missingId;
      }

      id = R.id.navAudio;
      MaterialButton navAudio = ViewBindings.findChildViewById(rootView, id);
      if (navAudio == null) {
        break missingId;
      }

      id = R.id.navDiagnostics;
      MaterialButton navDiagnostics = ViewBindings.findChildViewById(rootView, id);
      if (navDiagnostics == null) {
        break missingId;
      }

      id = R.id.navDisplay;
      MaterialButton navDisplay = ViewBindings.findChildViewById(rootView, id);
      if (navDisplay == null) {
        break missingId;
      }

      id = R.id.navPerformance;
      MaterialButton navPerformance = ViewBindings.findChildViewById(rootView, id);
      if (navPerformance == null) {
        break missingId;
      }

      id = R.id.navStartup;
      MaterialButton navStartup = ViewBindings.findChildViewById(rootView, id);
      if (navStartup == null) {
        break missingId;
      }

      id = R.id.navStatus;
      MaterialButton navStatus = ViewBindings.findChildViewById(rootView, id);
      if (navStatus == null) {
        break missingId;
      }

      id = R.id.navigationPanel;
      // Declared as MaterialCardView, so the layout must use that class or a subclass for
      // navigationPanel, else this assignment throws ClassCastException.
      MaterialCardView navigationPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationPanel == null) {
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

      // subNavScroll and subNav are looked up independently; their nesting is not checked here.
      id = R.id.subNavScroll;
      HorizontalScrollView subNavScroll = ViewBindings.findChildViewById(rootView, id);
      if (subNavScroll == null) {
        break missingId;
      }

      // The root cast requires a LinearLayout at the top of the layout; any other root type throws
      // ClassCastException after all lookups have passed.
      return new ModernSystemSettingsDialogBinding((LinearLayout) rootView, close, contentHost, contentPanel, navAdb, navAudio, navDiagnostics, navDisplay, navPerformance, navStartup, navStatus, navigationPanel, scopeDescription, scopeStatus, scopeTitle, subNav, subNavScroll);
    }
    // getResourceName maps the failed id to its full resource name, which the NullPointerException
    // message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
