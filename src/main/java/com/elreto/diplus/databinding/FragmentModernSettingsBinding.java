/*
 * Holds the settings page views: a NestedScrollView root, first and second cards that each have a
 * title, a subtitle and a button, a GridLayout, and a third card. There is no inflate or bind, so
 * a caller builds it through the public constructor from views it found itself. getRoot returns
 * the scroll view.
 */
package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentModernSettingsBinding implements ViewBinding {
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialCardView firstCard;

  @NonNull
  public final TextView firstSubtitle;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final GridLayout gridLayout;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final MaterialCardView secondCard;

  @NonNull
  public final TextView secondSubtitle;

  @NonNull
  public final TextView secondTitle;

  @NonNull
  public final MaterialCardView thirdCard;

  /**
   * The parameter order differs from the field list: secondCard comes before secondButton, and
   * gridLayout sits near the end. Swapping a card and a button fails to compile because their
   * types differ, but swapping the two TextViews of a card compiles without complaint.
   */
  public FragmentModernSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull MaterialButton firstButton, @NonNull MaterialCardView firstCard,
      @NonNull TextView firstSubtitle, @NonNull TextView firstTitle,
      @NonNull MaterialCardView secondCard, @NonNull MaterialButton secondButton,
      @NonNull TextView secondSubtitle, @NonNull TextView secondTitle,
      @NonNull GridLayout gridLayout, @NonNull MaterialCardView thirdCard) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.firstCard = firstCard;
    this.firstSubtitle = firstSubtitle;
    this.firstTitle = firstTitle;
    this.secondCard = secondCard;
    this.secondButton = secondButton;
    this.secondSubtitle = secondSubtitle;
    this.secondTitle = secondTitle;
    this.gridLayout = gridLayout;
    this.thirdCard = thirdCard;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
