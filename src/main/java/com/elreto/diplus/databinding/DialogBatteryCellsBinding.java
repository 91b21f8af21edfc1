/*
 * Holds typed references to the views of layout dialog_battery_cells and builds them from a fresh
 * inflation. inflate looks up each required child by id inside a labeled block. If every lookup
 * succeeds, it passes all the views to the constructor. On the first lookup that returns null, it
 * leaves the block and throws a NullPointerException naming that id. The constructor only stores
 * its arguments, and getRoot hands back the LinearLayout root.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.elreto.diplus.R;

/**
 * Field names differ from the layout ids: cellsView comes from R.id.cells, metricScrollView from
 * R.id.metricScroll and progressBar from R.id.progress, so search by id when tracing a field to
 * the layout.
 */
public final class DialogBatteryCellsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final RecyclerView cellsView;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final LinearLayout extremesLayout;

  @NonNull
  public final TextView maximumText;

  @NonNull
  public final ScrollView metricScrollView;

  @NonNull
  public final GridLayout metricsGrid;

  @NonNull
  public final TextView minimumText;

  @NonNull
  public final TabLayout modesTabs;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TabLayout rangesTabs;

  @NonNull
  public final MaterialButton refreshButton;

  @NonNull
  public final TextView spreadText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView titleText;

  /**
   * Stores each argument unchanged in the field of the same name, with no run-time checks. The
   * parameter order matches the arguments inflate passes, so adding a view means changing the
   * field, the parameter and the call together.
   */
  public DialogBatteryCellsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView cellsView,
      @NonNull MaterialButton closeButton, @NonNull LinearLayout extremesLayout,
      @NonNull TextView maximumText, @NonNull ScrollView metricScrollView,
      @NonNull GridLayout metricsGrid, @NonNull TextView minimumText, @NonNull TabLayout modesTabs,
      @NonNull ProgressBar progressBar, @NonNull TextView progressText,
      @NonNull TabLayout rangesTabs, @NonNull MaterialButton refreshButton,
      @NonNull TextView spreadText, @NonNull TextView statusText, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.cellsView = cellsView;
    this.closeButton = closeButton;
    this.extremesLayout = extremesLayout;
    this.maximumText = maximumText;
    this.metricScrollView = metricScrollView;
    this.metricsGrid = metricsGrid;
    this.minimumText = minimumText;
    this.modesTabs = modesTabs;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.rangesTabs = rangesTabs;
    this.refreshButton = refreshButton;
    this.spreadText = spreadText;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and attachToParent false, so the root gets no LayoutParams from a
   * container and is not added anywhere. No bind method exists, so an already inflated view cannot
   * be wrapped by this class.
   */
  @NonNull
  public static DialogBatteryCellsBinding inflate(@NonNull LayoutInflater inflater) {
    // The cast to LinearLayout at the end assumes this is the layout's root type; any other root
    // fails with ClassCastException, and only after all lookups have succeeded.
    View rootView = inflater.inflate(R.layout.dialog_battery_cells, null, false);
    // Leaving the block early keeps the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in alphabetical id order from cells to title, and findChildViewById searches
      // the root's descendants, not the root itself. If both R.id.modes and R.id.title are
      // missing, the error names modes because it is checked first.
      id = R.id.cells;
      RecyclerView cellsView = ViewBindings.findChildViewById(rootView, id);
      if (cellsView == null) {
        break missingId;
      }

      id = R.id.close;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.extremes;
      LinearLayout extremesLayout = ViewBindings.findChildViewById(rootView, id);
      if (extremesLayout == null) {
        break missingId;
      }

      id = R.id.maximum;
      TextView maximumText = ViewBindings.findChildViewById(rootView, id);
      if (maximumText == null) {
        break missingId;
      }

      id = R.id.metricScroll;
      ScrollView metricScrollView = ViewBindings.findChildViewById(rootView, id);
      if (metricScrollView == null) {
        break missingId;
      }

      id = R.id.metrics;
      GridLayout metricsGrid = ViewBindings.findChildViewById(rootView, id);
      if (metricsGrid == null) {
        break missingId;
      }

      id = R.id.minimum;
      TextView minimumText = ViewBindings.findChildViewById(rootView, id);
      if (minimumText == null) {
        break missingId;
      }

      id = R.id.modes;
      TabLayout modesTabs = ViewBindings.findChildViewById(rootView, id);
      if (modesTabs == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.ranges;
      TabLayout rangesTabs = ViewBindings.findChildViewById(rootView, id);
      if (rangesTabs == null) {
        break missingId;
      }

      id = R.id.refresh;
      MaterialButton refreshButton = ViewBindings.findChildViewById(rootView, id);
      if (refreshButton == null) {
        break missingId;
      }

      id = R.id.spread;
      TextView spreadText = ViewBindings.findChildViewById(rootView, id);
      if (spreadText == null) {
        break missingId;
      }

      id = R.id.status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all fifteen lookups returned non-null views.
      return new DialogBatteryCellsBinding((LinearLayout) rootView, cellsView, closeButton,
          extremesLayout, maximumText, metricScrollView, metricsGrid, minimumText, modesTabs,
          progressBar, progressText, rangesTabs, refreshButton, spreadText, statusText, titleText);
    }
    // getResourceName turns the int id into its package:type/entry name, such as one ending in
    // id/spread, so the message is readable. It throws Resources.NotFoundException if the id has
    // no entry.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as a NullPointerException, so a caller that catches it must expect
    // that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
