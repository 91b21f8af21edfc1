/*
 * Shows a trip's elevation summary and a selectable elevation chart in a Material dialog built
 * from the fragment arguments "tripId", "startWallMs", "endWallMs" and "summary". The three
 * resolution buttons call setResolution with a stride of 10, 60 or 300. That marks the chosen
 * button, disables the chart, shows progress and submits a DispatchTask to a single-thread
 * executor. Each request takes a fresh value of requestSerial, and onDestroy advances it once more
 * before shutting the executor down and dropping the binding, so no serial taken by an earlier
 * request matches the field any longer. Picking a chart point passes it to showSelectedPoint,
 * which formats its time, altitude, speed and accuracy into one line.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogTripElevationBinding;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.encoder.DispatchTask;
import app.theme.ModernStyles;

public final class TripElevationDialogFragment extends DialogFragment {
    public static final int INDEX = 0;
    public DialogTripElevationBinding binding;
    public ExecutorService executor;
    public long tripId;
    /**
     * Incremented for each load request and once more on destroy; each task gets the value current
     * at its submission.
     */
    public int requestSerial;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = DialogTripElevationBinding.inflate(getLayoutInflater());
        executor = Executors.newSingleThreadExecutor();
        // requireArguments throws when the fragment has no arguments, and Bundle.getLong gives 0
        // for an absent key.
        tripId = requireArguments().getLong("tripId");
        long startWallMs = requireArguments().getLong("startWallMs");
        long endWallMs = requireArguments().getLong("endWallMs");
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // The end time is clamped to no earlier than the start, so an endWallMs of 0 shows the
        // start time twice.
        binding.subtitle.setText(getString(R.string.trip_elevation_subtitle_format, dt.format(new Date(startWallMs)),
                dt.format(new Date(Math.max(startWallMs, endWallMs)))));
        TripElevationSummary summary = (TripElevationSummary) requireArguments().getSerializable("summary");
        if (summary != null && summary.isAvailable()) {
            binding.startAltitude.setText(formatMeters(summary.startAltitudeMeters));
            binding.endAltitude.setText(formatMeters(summary.endAltitudeMeters));
            binding.altitudeRange.setText(getString(R.string.trip_elevation_range_value,
                    summary.minAltitudeMeters, summary.maxAltitudeMeters));
            binding.ascent.setText(formatMeters(summary.ascentMeters));
            binding.descent.setText(formatMeters(summary.descentMeters));
            binding.coverage.setText(getString(R.string.trip_elevation_coverage_value,
                    formatPercent(summary.coveragePermille), summary.sampleCount));
        } else {
            binding.startAltitude.setText("—");
            binding.endAltitude.setText("—");
            binding.altitudeRange.setText("—");
            binding.ascent.setText("—");
            binding.descent.setText("—");
            binding.coverage.setText("—");
        }
        // The count argument is unused; the index selects from the chart's points list.
        binding.chart.setOnPointSelectedListener((index, count) -> showSelectedPoint(binding.chart.points.get(index)));
        binding.gpsRecordingShortcut.setOnCheckedChangeListener(new com.google.android.material.chip.a(this, 5));
        binding.close.setOnClickListener(v -> dismiss());
        binding.resolution10.setOnClickListener(v -> setResolution(10));
        binding.resolution60.setOnClickListener(v -> setResolution(60));
        binding.resolution300.setOnClickListener(v -> setResolution(300));
        int accent = ModernStyles.accentColor(requireContext());
        // Every action starts unselected; the setResolution(10) call below then restyles the
        // chosen one.
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution10, accent, false);
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution60, accent, false);
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution300, accent, false);
        ModernStyles.applyPrimaryTextActionStyle(binding.close, accent, false);
        // This call comes last because setResolution returns early until binding and executor
        // exist, and it submits the first request with stride 10.
        setResolution(10);
        return new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                .setView(binding.getRoot()).create();
    }

    public void setResolution(int stride) {
        // Guards against calls after onDestroy has set both fields to null.
        if (binding == null || executor == null) {
            return;
        }
        int serial = ++requestSerial;
        int accent = ModernStyles.accentColor(requireContext());
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution10, accent, stride == 10);
        binding.resolution10.setSelected(stride == 10);
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution60, accent, stride == 60);
        binding.resolution60.setSelected(stride == 60);
        ModernStyles.applyPrimaryTextActionStyle(binding.resolution300, accent, stride == 300);
        binding.resolution300.setSelected(stride == 300);
        binding.chart.setEnabled(false);
        binding.gpsRecordingShortcut.setVisibility(View.GONE);
        binding.selectedPoint.setVisibility(View.VISIBLE);
        // Any earlier selection is cleared back to the hint text.
        showSelectedPoint(null);
        binding.progress.setVisibility(View.VISIBLE);
        binding.status.setText(R.string.trip_elevation_loading);
        // The task receives the local serial taken above, so later calls that advance the field do
        // not change it.
        executor.submit(new DispatchTask(stride, serial, 5, this));
    }

    public void showSelectedPoint(@Nullable LogicServiceClient.GpsPoint point) {
        if (binding == null) {
            return;
        }
        if (point == null) {
            binding.selectedPoint.setText(R.string.trip_elevation_select_hint);
            binding.selectedPoint.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_text_secondary));
            binding.chart.setContentDescription(getString(R.string.trip_elevation_select_hint));
            return;
        }
        // accuracy in centimetres shown as metres with up to two decimals
        int accuracyCm = Math.max(0, point.accuracyCm);
        String accuracyText;
        // A negative accuracy is shown as 0. After the first string, the concatenation appends
        // digits rather than adding them: 1234 cm gives 12.34, 1205 gives 12.05, 1250 gives 12.5
        // and 1200 gives 12.
        if (accuracyCm % 100 == 0) {
            accuracyText = accuracyCm / 100 + "";
        } else if (accuracyCm % 10 != 0) {
            accuracyText = accuracyCm / 100 + "." + accuracyCm / 10 % 10 + accuracyCm % 10;
        } else {
            accuracyText = accuracyCm / 100 + "." + accuracyCm / 10 % 10;
        }
        String selectedText = getString(R.string.trip_elevation_selected_value,
                timeFormat.format(new Date(point.wallMs)), point.altitudeMeters,
                TelemetryTimeSeriesChartView.AxisUnit.TENTH_KMH.format(point.speedTenthKmh),
                accuracyText);
        binding.selectedPoint.setText(selectedText);
        binding.selectedPoint.setTextColor(ContextCompat.getColor(requireContext(), R.color.modern_text_primary));
        binding.chart.setContentDescription(selectedText);
    }

    public static String formatMeters(int meters) {
        return android.support.v4.media.a.d(meters, "m");
    }

    private static String formatPercent(int permille) {
        // The value is clamped to 0 to 1000, and the tenth of a percent is kept only when it is
        // not zero: 875 gives 87.5%, 870 gives 87% and 1200 gives 100%.
        int permilleSafe = Math.max(0, Math.min(1000, permille));
        int tenths = permilleSafe % 10;
        if (tenths == 0) {
            return (permilleSafe / 10) + "%";
        }
        return (permilleSafe / 10) + "." + tenths + "%";
    }

    @Override
    public void onDestroy() {
        // Advancing the serial first makes every serial already handed out stale.
        requestSerial++;
        if (executor != null) {
            // shutdownNow interrupts a running task and discards any queued ones.
            executor.shutdownNow();
        }
        if (binding != null) {
            // The listener is cleared while binding still exists, because its lambda reads
            // binding.chart.
            binding.chart.setOnPointSelectedListener(null);
        }
        executor = null;
        binding = null;
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes the dialog to 96% of the screen width and 90% of its height, truncated to whole
        // pixels.
        window.setLayout((int) (metrics.widthPixels * 0.96f), (int) (metrics.heightPixels * 0.90f));
    }
}
