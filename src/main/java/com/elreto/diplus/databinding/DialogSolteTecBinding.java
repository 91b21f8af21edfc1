package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.usage.SolteTecChartView;
import com.elreto.diplus.ui.modern.usage.SolteTecTimelineView;
import com.google.android.material.button.MaterialButton;

/** The off-power session dialog: the voltage chart, the camera/sentry/recharge timeline, the selected sample and the summary. */
public final class DialogSolteTecBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final SolteTecChartView chart;

  @NonNull
  public final TextView selectedPoint;

  @NonNull
  public final TextView summary;

  @NonNull
  public final MaterialButton loadMore;

  @NonNull
  public final SolteTecTimelineView overviewChart;

  @NonNull
  public final TextView statusText;

  private DialogSolteTecBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitle, @NonNull MaterialButton close, @NonNull ProgressBar progress, @NonNull SolteTecChartView chart, @NonNull TextView selectedPoint, @NonNull TextView summary, @NonNull MaterialButton loadMore, @NonNull SolteTecTimelineView overviewChart, @NonNull TextView statusText) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.close = close;
    this.progress = progress;
    this.chart = chart;
    this.selectedPoint = selectedPoint;
    this.summary = summary;
    this.loadMore = loadMore;
    this.overviewChart = overviewChart;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSolteTecBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSolteTecBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_solte_tec, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSolteTecBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      id = R.id.chart;
      SolteTecChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }
      id = R.id.selectedPoint;
      TextView selectedPoint = ViewBindings.findChildViewById(rootView, id);
      if (selectedPoint == null) {
        break missingId;
      }
      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }
      id = R.id.loadMore;
      MaterialButton loadMore = ViewBindings.findChildViewById(rootView, id);
      if (loadMore == null) {
        break missingId;
      }
      id = R.id.overviewChart;
      SolteTecTimelineView overviewChart = ViewBindings.findChildViewById(rootView, id);
      if (overviewChart == null) {
        break missingId;
      }
      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }
      return new DialogSolteTecBinding((LinearLayout) rootView, subtitle, close, progress, chart, selectedPoint, summary, loadMore, overviewChart, statusText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
