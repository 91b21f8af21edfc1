package com.elreto.diplus.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

/**
 * Holds the usage screen: a button, tabs and a pager under a linear root.
 */
public final class FragmentModernUsageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The pager comes before the tab layout in the parameter list, unlike the fields.
   */
  public FragmentModernUsageBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull ViewPager2 viewPager,
      @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.viewPager = viewPager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }
}
