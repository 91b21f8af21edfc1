/*
 * Gives typed access to the seventeen required child views of the dialog_trip_elevation layout,
 * under a LinearLayout root. Callers either inflate, which builds the tree and forwards it to
 * bind, or call bind on a tree they already have. bind searches the ids one at a time in field
 * order and throws on the first one that is absent, so the private constructor runs only with
 * every view present. The binding keeps nothing but these final references and registers no
 * listeners, so any behavior for the three resolution buttons and the recording switch must be
 * added by the code holding the binding.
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
import com.elreto.diplus.ui.modern.usage.TripElevationChartView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

/** The trip elevation dialog: resolution buttons, the altitude and speed chart, the selected point, the raw-data figures, the status and the GPS recording switch. */
public final class DialogTripElevationBinding implements ViewBinding {
  /**
   * Same object that getRoot returns; bind's cast requires the layout's top element to be a
   * LinearLayout.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final MaterialButton close;

  /**
   * resolution10, resolution60 and resolution300 are three independent buttons with their own ids;
   * bind needs all three, so removing one from the layout makes bind throw.
   */
  @NonNull
  public final MaterialButton resolution10;

  @NonNull
  public final MaterialButton resolution60;

  @NonNull
  public final MaterialButton resolution300;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TripElevationChartView chart;

  @NonNull
  public final TextView selectedPoint;

  /**
   * Typed as GridLayout: a container of another class under this id makes the generic lookup in
   * bind fail with ClassCastException when its result is assigned.
   */
  @NonNull
  public final GridLayout rawDataGroup;

  @NonNull
  public final TextView startAltitude;

  @NonNull
  public final TextView endAltitude;

  @NonNull
  public final TextView altitudeRange;

  @NonNull
  public final TextView ascent;

  @NonNull
  public final TextView descent;

  @NonNull
  public final TextView coverage;

  @NonNull
  public final TextView status;

  @NonNull
  public final SwitchMaterial gpsRecordingShortcut;

  /**
   * Reached only from bind after every lookup succeeded; it stores the arguments and does no
   * checks of its own.
   */
  private DialogTripElevationBinding(@NonNull LinearLayout rootView, @NonNull TextView subtitle, @NonNull MaterialButton close, @NonNull MaterialButton resolution10, @NonNull MaterialButton resolution60, @NonNull MaterialButton resolution300, @NonNull ProgressBar progress, @NonNull TripElevationChartView chart, @NonNull TextView selectedPoint, @NonNull GridLayout rawDataGroup, @NonNull TextView startAltitude, @NonNull TextView endAltitude, @NonNull TextView altitudeRange, @NonNull TextView ascent, @NonNull TextView descent, @NonNull TextView coverage, @NonNull TextView status, @NonNull SwitchMaterial gpsRecordingShortcut) {
    this.rootView = rootView;
    this.subtitle = subtitle;
    this.close = close;
    this.resolution10 = resolution10;
    this.resolution60 = resolution60;
    this.resolution300 = resolution300;
    this.progress = progress;
    this.chart = chart;
    this.selectedPoint = selectedPoint;
    this.rawDataGroup = rawDataGroup;
    this.startAltitude = startAltitude;
    this.endAltitude = endAltitude;
    this.altitudeRange = altitudeRange;
    this.ascent = ascent;
    this.descent = descent;
    this.coverage = coverage;
    this.status = status;
    this.gpsRecordingShortcut = gpsRecordingShortcut;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static DialogTripElevationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTripElevationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes the inflater return the layout's top view instead of
    // the parent, which bind needs; attaching is then done by addView when requested.
    View root = inflater.inflate(R.layout.dialog_trip_elevation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTripElevationBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first sets id, so on a break id names the first absent view: if close is
    // present but resolution60 is absent, the block exits holding R.id.resolution60 and
    // resolution300 is never searched.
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
      id = R.id.chart;
      // findChildViewById searches only below the root, so a chart id placed on the root view
      // itself would not be found.
      TripElevationChartView chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }
      id = R.id.selectedPoint;
      TextView selectedPoint = ViewBindings.findChildViewById(rootView, id);
      if (selectedPoint == null) {
        break missingId;
      }
      id = R.id.rawDataGroup;
      GridLayout rawDataGroup = ViewBindings.findChildViewById(rootView, id);
      if (rawDataGroup == null) {
        break missingId;
      }
      id = R.id.startAltitude;
      TextView startAltitude = ViewBindings.findChildViewById(rootView, id);
      if (startAltitude == null) {
        break missingId;
      }
      id = R.id.endAltitude;
      TextView endAltitude = ViewBindings.findChildViewById(rootView, id);
      if (endAltitude == null) {
        break missingId;
      }
      id = R.id.altitudeRange;
      TextView altitudeRange = ViewBindings.findChildViewById(rootView, id);
      if (altitudeRange == null) {
        break missingId;
      }
      id = R.id.ascent;
      TextView ascent = ViewBindings.findChildViewById(rootView, id);
      if (ascent == null) {
        break missingId;
      }
      id = R.id.descent;
      TextView descent = ViewBindings.findChildViewById(rootView, id);
      if (descent == null) {
        break missingId;
      }
      id = R.id.coverage;
      TextView coverage = ViewBindings.findChildViewById(rootView, id);
      if (coverage == null) {
        break missingId;
      }
      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }
      id = R.id.gpsRecordingShortcut;
      SwitchMaterial gpsRecordingShortcut = ViewBindings.findChildViewById(rootView, id);
      if (gpsRecordingShortcut == null) {
        break missingId;
      }
      // Reached only when all seventeen lookups returned a view; the root's cast to LinearLayout
      // happens here, after the child checks.
      return new DialogTripElevationBinding((LinearLayout) rootView, subtitle, close, resolution10, resolution60, resolution300, progress, chart, selectedPoint, rawDataGroup, startAltitude, endAltitude, altitudeRange, ascent, descent, coverage, status, gpsRecordingShortcut);
    }
    // The resource name of the first absent id, as package:id/entry, makes the exception point at
    // the view the layout needs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
