/*
 * Binds the video browser layout, modern_fragment_video, to typed fields whose root must be a
 * LinearLayout. inflate builds the view tree and hands it to bind. bind looks up each required
 * child by id in a fixed order and calls the private constructor only after all of them are found,
 * so every field of a returned binding refers to a real view. If a child is absent, the lookup
 * stops at the first one missing and its resource name goes into a NullPointerException, so no
 * partly filled binding is ever returned.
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
import androidx.viewpager2.widget.ViewPager2;
import com.elreto.diplus.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.tabs.TabLayout;

/** The modern video browser: category tabs, day and refresh buttons, the event filters, the grid size slider and the page pager. */
public final class ModernFragmentVideoBinding implements ViewBinding {
  /**
   * Root of the inflated tree. getRoot returns it typed as LinearLayout, so callers need no cast.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialButton dateButton;

  @NonNull
  public final MaterialButton btnRefreshVideos;

  /**
   * Container of the filter buttons. bind finds the six btnFilter views from rootView, not through
   * this layout, so moving a button elsewhere in the layout keeps the binding working as long as
   * its id stays.
   */
  @NonNull
  public final LinearLayout eventFilters;

  @NonNull
  public final MaterialButton btnFilterAll;

  @NonNull
  public final MaterialButton btnFilterEmergency;

  @NonNull
  public final MaterialButton btnFilterPerson;

  @NonNull
  public final MaterialButton btnFilterCar;

  @NonNull
  public final MaterialButton btnFilterShake;

  @NonNull
  public final MaterialButton btnFilterVibration;

  /**
   * Looked up together with gridColumnsSlider. The binding sets no text, value or range on either,
   * so the layout and the callers decide those.
   */
  @NonNull
  public final TextView gridColumnsLabel;

  @NonNull
  public final Slider gridColumnsSlider;

  @NonNull
  public final ViewPager2 pager;

  /**
   * Private, so bind is the only way to get an instance. It stores views that bind has already
   * checked for null.
   */
  private ModernFragmentVideoBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout, @NonNull MaterialButton dateButton, @NonNull MaterialButton btnRefreshVideos, @NonNull LinearLayout eventFilters, @NonNull MaterialButton btnFilterAll, @NonNull MaterialButton btnFilterEmergency, @NonNull MaterialButton btnFilterPerson, @NonNull MaterialButton btnFilterCar, @NonNull MaterialButton btnFilterShake, @NonNull MaterialButton btnFilterVibration, @NonNull TextView gridColumnsLabel, @NonNull Slider gridColumnsSlider, @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.dateButton = dateButton;
    this.btnRefreshVideos = btnRefreshVideos;
    this.eventFilters = eventFilters;
    this.btnFilterAll = btnFilterAll;
    this.btnFilterEmergency = btnFilterEmergency;
    this.btnFilterPerson = btnFilterPerson;
    this.btnFilterCar = btnFilterCar;
    this.btnFilterShake = btnFilterShake;
    this.btnFilterVibration = btnFilterVibration;
    this.gridColumnsLabel = gridColumnsLabel;
    this.gridColumnsSlider = gridColumnsSlider;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container. It behaves like
   * inflate(inflater, null, false).
   */
  @NonNull
  public static ModernFragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModernFragmentVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params that suit the
    // parent without adding the view. Adding happens below, and only when asked.
    View root = inflater.inflate(R.layout.modern_fragment_video, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ModernFragmentVideoBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it holds the id of the view that was not
    // found.
    int id;
    // A break leaves this labeled block, skips the constructor and falls through to the error.
    // Reaching the return means all thirteen children were found.
    missingId: {
      id = R.id.tabLayout;
      // findChildViewById searches below rootView and returns null when no view there has this id.
      // Assigning the result to a TabLayout makes a view of another type throw ClassCastException.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = R.id.dateButton;
      MaterialButton dateButton = ViewBindings.findChildViewById(rootView, id);
      if (dateButton == null) {
        break missingId;
      }
      id = R.id.btnRefreshVideos;
      MaterialButton btnRefreshVideos = ViewBindings.findChildViewById(rootView, id);
      if (btnRefreshVideos == null) {
        break missingId;
      }
      id = R.id.eventFilters;
      LinearLayout eventFilters = ViewBindings.findChildViewById(rootView, id);
      if (eventFilters == null) {
        break missingId;
      }
      id = R.id.btnFilterAll;
      MaterialButton btnFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterAll == null) {
        break missingId;
      }
      id = R.id.btnFilterEmergency;
      MaterialButton btnFilterEmergency = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterEmergency == null) {
        break missingId;
      }
      id = R.id.btnFilterPerson;
      MaterialButton btnFilterPerson = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterPerson == null) {
        break missingId;
      }
      id = R.id.btnFilterCar;
      MaterialButton btnFilterCar = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterCar == null) {
        break missingId;
      }
      id = R.id.btnFilterShake;
      MaterialButton btnFilterShake = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterShake == null) {
        break missingId;
      }
      id = R.id.btnFilterVibration;
      MaterialButton btnFilterVibration = ViewBindings.findChildViewById(rootView, id);
      if (btnFilterVibration == null) {
        break missingId;
      }
      id = R.id.gridColumnsLabel;
      TextView gridColumnsLabel = ViewBindings.findChildViewById(rootView, id);
      if (gridColumnsLabel == null) {
        break missingId;
      }
      id = R.id.gridColumnsSlider;
      Slider gridColumnsSlider = ViewBindings.findChildViewById(rootView, id);
      if (gridColumnsSlider == null) {
        break missingId;
      }
      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }
      // The cast assumes the layout root is a LinearLayout. Any other root type throws
      // ClassCastException here, after all lookups have passed.
      return new ModernFragmentVideoBinding((LinearLayout) rootView, tabLayout, dateButton, btnRefreshVideos, eventFilters, btnFilterAll, btnFilterEmergency, btnFilterPerson, btnFilterCar, btnFilterShake, btnFilterVibration, gridColumnsLabel, gridColumnsSlider, pager);
    }
    // getResourceName gives the full name in the form package:id/entry, so the message names the
    // layout entry rather than a bare number. Resources.NotFoundException is thrown instead if the
    // id itself is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
