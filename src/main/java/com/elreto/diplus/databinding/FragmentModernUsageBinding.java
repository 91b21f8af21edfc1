/*
 * Binds the fragment_modern_usage layout, a LinearLayout root with a TabLayout, a MaterialButton
 * and a ViewPager2. The constructor is private, so inflate and bind are the only ways in. inflate
 * creates the view tree and passes its root to bind, which resolves the three children by id. If
 * any child is absent, bind stops at once with a NullPointerException naming the first one
 * missing.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

/** The usage page: the five tabs, their pager and the field editor button. */
public final class FragmentModernUsageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialButton customizeFields;

  @NonNull
  public final ViewPager2 pager;

  private FragmentModernUsageBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout, @NonNull MaterialButton customizeFields, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.customizeFields = customizeFields;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentModernUsageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentModernUsageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is passed only for layout params. If attachToParent is true and parent is null,
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_modern_usage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentModernUsageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run tabLayout, customizeFields, then pager. If only pager is missing, the first two
    // succeed and id is R.id.pager when the block breaks.
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = R.id.customizeFields;
      MaterialButton customizeFields = ViewBindings.findChildViewById(rootView, id);
      if (customizeFields == null) {
        break missingId;
      }
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }
      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentModernUsageBinding((LinearLayout) rootView, tabLayout, customizeFields, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
