/*
 * Binds the fragment_tab_viewpager layout, a LinearLayout that holds a ViewPager2 and a TabLayout.
 * Unlike most bindings here, it has a single inflate that never attaches to parent and no separate
 * bind. The id lookups therefore run inline on the freshly inflated root.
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

import com.google.android.material.tabs.TabLayout;
import com.elreto.diplus.R;

public final class FragmentTabViewpagerBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabLayout;

  public FragmentTabViewpagerBinding(@NonNull LinearLayout rootLayout, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabLayout) {
    this.rootLayout = rootLayout;
    this.pager = pager;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentTabViewpagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // parent may be null. When it is given, it only shapes the layout params; the root is never
    // added to it here.
    View root = inflater.inflate(R.layout.fragment_tab_viewpager, parent, false);
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(root, id);
      if (pager == null) {
        break missingId;
      }

      // The tab strip's id is tab_layout, not the field name tabLayout, so a missing one is
      // reported under tab_layout.
      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(root, id);
      if (tabLayout == null) {
        break missingId;
      }

      return new FragmentTabViewpagerBinding((LinearLayout) root, pager, tabLayout);
    }
    String missingId = root.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
