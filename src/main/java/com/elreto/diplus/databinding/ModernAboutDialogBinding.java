package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

/**
 * Holds the about dialog's views: texts, link buttons and a scroll view wrapping the content.
 */
public final class ModernAboutDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton codeButton;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialButton featuresButton;

  @NonNull
  public final MaterialButton githubButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialButton telegramButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView versionText;

  /**
   * Parameters are ordered differently from the fields, with the scroll view third and the texts
   * last, so pass them by this order.
   */
  public ModernAboutDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton codeButton, @NonNull LinearLayout contentLayout,
      @NonNull NestedScrollView scrollView, @NonNull MaterialButton featuresButton,
      @NonNull MaterialButton githubButton, @NonNull MaterialButton telegramButton,
      @NonNull TextView descriptionText, @NonNull TextView titleText,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.codeButton = codeButton;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.featuresButton = featuresButton;
    this.githubButton = githubButton;
    this.telegramButton = telegramButton;
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
