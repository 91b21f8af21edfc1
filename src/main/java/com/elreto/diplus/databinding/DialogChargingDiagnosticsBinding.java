/*
 * Binds the charging diagnostics dialog layout: inflate creates the view tree and optionally
 * attaches it, then bind resolves every required child by id. bind walks the ids in a fixed order
 * inside a labeled block, and the first lookup that returns null breaks out with id still set to
 * that view. Code after the block turns that id into a NullPointerException carrying the resource
 * name. A successful pass returns from inside the block, so the throw runs only for a missing
 * view.
 */
package com.elreto.diplus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.usage.ChargingDiagnosticChartView;
import com.google.android.material.button.MaterialButton;

/** The charging diagnostics dialog: resolution buttons, the voltage and temperature chart, the selected point and the session summary. */
public final class DialogChargingDiagnosticsBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final MaterialButton close;

  @NonNull
  public final MaterialButton resolution10;

  @NonNull
  public final MaterialButton resolution60;

  @NonNull
  public final MaterialButton resolution300;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ChargingDiagnosticChartView chart;

  @NonNull
  public final TextView selectedPoint;

  @NonNull
  public final TextView summaryUnavailable;

  @NonNull
  public final GridLayout summaryGrid;

  @NonNull
  public final TextView summaryEndVoltageHigh;

  @NonNull
  public final TextView summaryEndVoltageLow;

  @NonNull
  public final TextView summaryEndVoltageDelta;

  @NonNull
  public final TextView summaryMaxVoltageDelta;

  @NonNull
  public final TextView summaryMaxVoltagePoint;

  @NonNull
  public final TextView summaryFullChargeTime;

  @NonNull
  public final TextView summaryFullChargeTemperature;

  @NonNull
  public final TextView summarySessionTemperature;

  /**
   * Private, so instances come only from bind, which has already checked that each view exists.
   */
  private DialogChargingDiagnosticsBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton close, @NonNull MaterialButton resolution10, @NonNull MaterialButton resolution60, @NonNull MaterialButton resolution300, @NonNull ProgressBar progress, @NonNull ChargingDiagnosticChartView chart, @NonNull TextView selectedPoint, @NonNull TextView summaryUnavailable, @NonNull GridLayout summaryGrid, @NonNull TextView summaryEndVoltageHigh, @NonNull TextView summaryEndVoltageLow, @NonNull TextView summaryEndVoltageDelta, @NonNull TextView summaryMaxVoltageDelta, @NonNull TextView summaryMaxVoltagePoint, @NonNull TextView summaryFullChargeTime, @NonNull TextView summaryFullChargeTemperature, @NonNull TextView summarySessionTemperature) {
    this.rootView = rootView;
    this.close = close;
    this.resolution10 = resolution10;
    this.resolution60 = resolution60;
    this.resolution300 = resolution300;
    this.progress = progress;
    this.chart = chart;
    this.selectedPoint = selectedPoint;
    this.summaryUnavailable = summaryUnavailable;
    this.summaryGrid = summaryGrid;
    this.summaryEndVoltageHigh = summaryEndVoltageHigh;
    this.summaryEndVoltageLow = summaryEndVoltageLow;
    this.summaryEndVoltageDelta = summaryEndVoltageDelta;
    this.summaryMaxVoltageDelta = summaryMaxVoltageDelta;
    this.summaryMaxVoltagePoint = summaryMaxVoltagePoint;
    this.summaryFullChargeTime = summaryFullChargeTime;
    this.summaryFullChargeTemperature = summaryFullChargeTemperature;
    this.summarySessionTemperature = summarySessionTemperature;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChargingDiagnosticsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root: no parent and not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChargingDiagnosticsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach; the root is added by hand below, and a non-null
    // parent only supplies layout params during inflation.
    View root = inflater.inflate(R.layout.dialog_charging_diagnostics, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException;
    // the @Nullable holds only when attachToParent is false.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChargingDiagnosticsBinding bind(@NonNull View rootView) {
    // id always holds the id of the latest lookup, so after a break it names the view that was
    // absent.
    int id;
    // Each null lookup breaks out of this labeled block; the block ends in a return, so control
    // reaches the code after it only through a break.
    missingId: {
      id = R.id.close;
      MaterialButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }
      id = R.id.resolution10;
      MaterialButton resolution10 = ViewBindings.findChildViewById(rootView, id);
      if (resolution10 == null) {
        break missingId;
      }
      id = R.id.resolution60;
      MaterialButton resolution60 = ViewBindings.findChildViewById(rootView, id);
      if (resolution60 == null) {
        break missingId;
      }
      id = R.id.resolution300;
      MaterialButton resolution300 = ViewBindings.findChildViewById(rootView, id);
      if (resolution300 == null) {
        break missingId;
      }
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }
      // The chart is a custom view class; the assignment casts the lookup result, so a different
      // view class under this id throws ClassCastException instead of breaking out.
      id = R.id.chart;
      ChargingDiagnosticChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }
      id = R.id.selectedPoint;
      TextView selectedPoint = ViewBindings.findChildViewById(rootView, id);
      if (selectedPoint == null) {
        break missingId;
      }
      id = R.id.summaryUnavailable;
      TextView summaryUnavailable = ViewBindings.findChildViewById(rootView, id);
      if (summaryUnavailable == null) {
        break missingId;
      }
      id = R.id.summaryGrid;
      // summaryGrid is required just like summaryUnavailable beside it; both must exist in the
      // layout for bind to succeed.
      GridLayout summaryGrid = ViewBindings.findChildViewById(rootView, id);
      if (summaryGrid == null) {
        break missingId;
      }
      id = R.id.summaryEndVoltageHigh;
      TextView summaryEndVoltageHigh = ViewBindings.findChildViewById(rootView, id);
      if (summaryEndVoltageHigh == null) {
        break missingId;
      }
      id = R.id.summaryEndVoltageLow;
      TextView summaryEndVoltageLow = ViewBindings.findChildViewById(rootView, id);
      if (summaryEndVoltageLow == null) {
        break missingId;
      }
      id = R.id.summaryEndVoltageDelta;
      TextView summaryEndVoltageDelta = ViewBindings.findChildViewById(rootView, id);
      if (summaryEndVoltageDelta == null) {
        break missingId;
      }
      id = R.id.summaryMaxVoltageDelta;
      TextView summaryMaxVoltageDelta = ViewBindings.findChildViewById(rootView, id);
      if (summaryMaxVoltageDelta == null) {
        break missingId;
      }
      id = R.id.summaryMaxVoltagePoint;
      TextView summaryMaxVoltagePoint = ViewBindings.findChildViewById(rootView, id);
      if (summaryMaxVoltagePoint == null) {
        break missingId;
      }
      id = R.id.summaryFullChargeTime;
      TextView summaryFullChargeTime = ViewBindings.findChildViewById(rootView, id);
      if (summaryFullChargeTime == null) {
        break missingId;
      }
      id = R.id.summaryFullChargeTemperature;
      TextView summaryFullChargeTemperature = ViewBindings.findChildViewById(rootView, id);
      if (summaryFullChargeTemperature == null) {
        break missingId;
      }
      id = R.id.summarySessionTemperature;
      TextView summarySessionTemperature = ViewBindings.findChildViewById(rootView, id);
      if (summarySessionTemperature == null) {
        break missingId;
      }
      // The root is cast to LinearLayout only after every child lookup passed, so a root of
      // another class fails with ClassCastException rather than the missing-view message.
      return new DialogChargingDiagnosticsBinding((LinearLayout) rootView, close, resolution10, resolution60, resolution300, progress, chart, selectedPoint, summaryUnavailable, summaryGrid, summaryEndVoltageHigh, summaryEndVoltageLow, summaryEndVoltageDelta, summaryMaxVoltageDelta, summaryMaxVoltagePoint, summaryFullChargeTime, summaryFullChargeTemperature, summarySessionTemperature);
    }
    // getResourceName yields the full package:type/entry form, which makes the message identify
    // the layout's missing view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so bind and both inflate overloads need no throws clause.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
