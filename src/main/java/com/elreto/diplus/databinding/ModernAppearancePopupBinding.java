package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;

/**
 * Holds the appearance popup's buttons and cards; only these are reachable afterwards.
 */
public final class ModernAppearancePopupBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final MaterialButton iconPack1;

  @NonNull
  public final MaterialButton iconPack2;

  @NonNull
  public final MaterialButton iconPack3;

  @NonNull
  public final MaterialButton iconPack4;

  @NonNull
  public final MaterialButton iconPack5;

  @NonNull
  public final MaterialCardView iconPackCard1;

  @NonNull
  public final MaterialCardView iconPackCard2;

  @NonNull
  public final MaterialCardView iconPackCard3;

  @NonNull
  public final MaterialCardView iconPackCard4;

  @NonNull
  public final MaterialButton languagePopup1;

  @NonNull
  public final MaterialButton languagePopup2;

  @NonNull
  public final MaterialButton languagePopup3;

  @NonNull
  public final MaterialButton normalPopup;

  @NonNull
  public final MaterialButton waylandPopup;

  @NonNull
  public final MaterialButton xcxmPopup;

  // The toggle groups are passed in but not kept.
  public ModernAppearancePopupBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialButton iconPack1, @NonNull MaterialButton iconPack2,
      @NonNull MaterialButton iconPack3, @NonNull MaterialButtonToggleGroup languageGroup,
      @NonNull MaterialButton languagePopup1, @NonNull MaterialButton languagePopup2,
      @NonNull MaterialButton languagePopup3, @NonNull MaterialButtonToggleGroup modeGroup,
      @NonNull MaterialButtonToggleGroup iconPackGroup, @NonNull MaterialButton iconPack4,
      @NonNull MaterialButton iconPack5, @NonNull MaterialButton normalPopup,
      @NonNull MaterialButtonToggleGroup waylandPopupGroup, @NonNull MaterialButton waylandPopup,
      @NonNull MaterialButton xcxmPopup, @NonNull MaterialCardView iconPackCard1,
      @NonNull MaterialCardView iconPackCard2, @NonNull MaterialCardView iconPackCard3,
      @NonNull MaterialCardView iconPackCard4) {
    // Because the four toggle groups are dropped, code that needs checked-state changes must find
    // those groups through the root view instead.
    this.rootView = rootView;
    this.iconPack1 = iconPack1;
    this.iconPack2 = iconPack2;
    this.iconPack3 = iconPack3;
    this.languagePopup1 = languagePopup1;
    this.languagePopup2 = languagePopup2;
    this.languagePopup3 = languagePopup3;
    this.iconPack4 = iconPack4;
    this.iconPack5 = iconPack5;
    this.normalPopup = normalPopup;
    this.waylandPopup = waylandPopup;
    this.xcxmPopup = xcxmPopup;
    this.iconPackCard1 = iconPackCard1;
    this.iconPackCard2 = iconPackCard2;
    this.iconPackCard3 = iconPackCard3;
    this.iconPackCard4 = iconPackCard4;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
