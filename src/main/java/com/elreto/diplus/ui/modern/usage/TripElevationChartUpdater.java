/*
 * Runnable that applies the result of one elevation request to the dialog, carried in its
 * constructor arguments. It drops results whose request id no longer matches the fragment's
 * current serial. Otherwise it hides the progress view and loads the GPS points into the chart as
 * two panels, altitude and speed, that share one timestamp axis. It then picks the status text and
 * decides whether to offer the GPS-recording shortcut, based on the curve, raw-data and partial
 * flags.
 */
package com.elreto.diplus.ui.modern.usage;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.databinding.DialogTripElevationBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TripElevationChartUpdater implements Runnable {

    public final TripElevationDialogFragment fragment;
    public final int requestId;
    public final ArrayList<LogicServiceClient.GpsPoint> points;
    public final int resolutionMs;
    public final boolean rawAvailable;
    public final boolean curveOk;
    public final boolean partialData;

    @Override
    public final void run() {
        // A null binding means there is no view left to update.
        DialogTripElevationBinding binding = fragment.binding;
        // Results of an outdated request are ignored.
        if (binding == null || requestId != fragment.requestSerial) {
            return;
        }
        binding.progress.setVisibility(View.GONE);
        TripElevationChartView chart = binding.chart;
        List<LogicServiceClient.GpsPoint> samples = points;
        // A null point list is treated as empty, so the chart is cleared rather than left showing
        // the previous data.
        if (samples == null) {
            samples = Collections.emptyList();
        }
        chart.points = samples;
        // One timestamp array is stored on the chart and passed to both series and to setPanels,
        // so altitude and speed line up sample for sample.
        chart.timestamps = new long[samples.size()];
        int[] altitudes = new int[chart.points.size()];
        int[] speeds = new int[chart.points.size()];
        for (int index = 0; index < chart.points.size(); index++) {
            LogicServiceClient.GpsPoint point = chart.points.get(index);
            chart.timestamps[index] = point.wallMs;
            altitudes[index] = point.altitudeMeters;
            // Speed stays in tenths of km/h, matching the TENTH_KMH axis unit of the second panel.
            speeds[index] = point.speedTenthKmh;
        }
        TelemetryTimeSeriesChartView.Panel[] panels = new TelemetryTimeSeriesChartView.Panel[2];
        panels[0] = new TelemetryTimeSeriesChartView.Panel(R.string.trip_elevation_chart_altitude,
                TelemetryTimeSeriesChartView.AxisUnit.METERS,
                new TelemetryTimeSeriesChartView.Series[]{
                        chart.createSeries(chart.timestamps, altitudes, R.color.modern_accent_blue, false)});
        panels[1] = new TelemetryTimeSeriesChartView.Panel(R.string.trip_elevation_chart_speed,
                TelemetryTimeSeriesChartView.AxisUnit.TENTH_KMH,
                new TelemetryTimeSeriesChartView.Series[]{
                        chart.createSeries(chart.timestamps, speeds, R.color.modern_success, false)});
        // resolutionMs is passed through unchanged as the chart's time resolution for these
        // samples.
        chart.setPanels(panels, chart.timestamps, resolutionMs);
        binding.chart.setEnabled(true);
        // The raw-data group is shown whenever raw data is available, whichever status branch
        // follows.
        binding.rawDataGroup.setVisibility(rawAvailable ? View.VISIBLE : View.GONE);
        // The status has a fixed precedence. A failed curve shows the error, then missing raw data
        // is reported, and only then the partial-data note. The shortcut is hidden in every branch
        // except one.
        if (!curveOk) {
            binding.gpsRecordingShortcut.setVisibility(View.GONE);
            binding.status.setText(R.string.trip_elevation_curve_error);
        } else if (!rawAvailable) {
            binding.status.setText(R.string.trip_elevation_raw_unavailable);
            FragmentActivity activity = fragment.getActivity();
            NaviActivity naviActivity;
            // The shortcut to enable GPS recording is offered only when the host is a connected
            // NaviActivity whose state has track recording turned off. It is reset to enabled and
            // unchecked each time it is shown.
            if (activity instanceof NaviActivity && (naviActivity = (NaviActivity) activity).connected
                    && !naviActivity.state.recordGpsTrack) {
                binding.gpsRecordingShortcut.setText(R.string.trip_elevation_enable_gps_recording);
                binding.gpsRecordingShortcut.setEnabled(true);
                binding.gpsRecordingShortcut.setChecked(false);
                binding.gpsRecordingShortcut.setVisibility(View.VISIBLE);
            } else {
                binding.gpsRecordingShortcut.setVisibility(View.GONE);
            }
        } else {
            binding.gpsRecordingShortcut.setVisibility(View.GONE);
            if (partialData) {
                binding.status.setText(R.string.trip_elevation_partial);
            } else {
                // A complete result clears any earlier status message.
                binding.status.setText("");
            }
        }
    }

    public TripElevationChartUpdater(TripElevationDialogFragment fragment, int requestId,
            ArrayList<LogicServiceClient.GpsPoint> points, int resolutionMs, boolean rawAvailable,
            boolean curveOk, boolean partialData) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.points = points;
        this.resolutionMs = resolutionMs;
        this.rawAvailable = rawAvailable;
        this.curveOk = curveOk;
        this.partialData = partialData;
    }
}
