/*
 * Shows a dialog with a charging session's stored summary metrics and a chart whose sample
 * resolution the user picks from three tabs. onCreateDialog reads the session id and summary from
 * the arguments, fills the summary grid, wires the chart and tabs, and starts a 60-sample load
 * through selectResolution. Loads run as DispatchTask jobs on a single-thread executor, each
 * stamped with a generation number from requestGeneration, which onDestroy also bumps before
 * shutting the executor down. Chart taps go to updateSelectedPoint, which writes the status line.
 * The static formatters turn wall-clock milliseconds, tenths of a degree and per-mille charge
 * levels into display text.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogChargingDiagnosticsBinding;
import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.camera.encoder.DispatchTask;
import app.theme.ModernStyles;

public final class ChargingDiagnosticDialogFragment extends DialogFragment {
    public static final int NO_SELECTION = 0;
    /**
     * Shared by updateSelectedPoint for point times; it shows only the time of day, while
     * formatTime also includes month and day.
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    public DialogChargingDiagnosticsBinding binding;
    public ExecutorService executor;
    public long sessionId;
    /**
     * Incremented once by every accepted selectResolution call and once by onDestroy, so each
     * submitted task gets a larger number than any before it.
     */
    public int requestGeneration;

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = DialogChargingDiagnosticsBinding.inflate(getLayoutInflater());
        executor = Executors.newSingleThreadExecutor();
        Bundle arguments = requireArguments();
        sessionId = arguments.getLong("sessionId");
        // A missing or not-available summary takes the else branch, which hides the grid and shows
        // the unavailable text instead.
        ChargingDiagnosticSummary summary = (ChargingDiagnosticSummary) arguments
                .getSerializable("summary");
        if (summary != null && summary.isAvailable()) {
            binding.summaryGrid.setVisibility(View.VISIBLE);
            binding.summaryUnavailable.setVisibility(View.GONE);
            // Each bit of validMask marks a group of metrics that was recorded.
            boolean hasVoltage = (summary.validMask & 4L) != 0L;
            // Bit 8 gates both the max spread value and its time and charge-level point; bit 16
            // gates the session range and bit 2 the full-charge temperatures. Any line whose bit
            // is clear shows a dash.
            boolean hasSpreadPoint = (summary.validMask & 8L) != 0L;
            boolean hasTemperature = (summary.validMask & 0x10L) != 0L;
            boolean hasFullTemperature = (summary.validMask & 2L) != 0L;
            binding.summaryFullChargeTime.setText(getString(
                    R.string.charging_diagnostics_metric_full_time,
                    formatTime(summary.fullChargeWallMs)));
            binding.summaryEndVoltageLow.setText(getString(
                    R.string.charging_diagnostics_metric_end_low,
                    hasVoltage ? summary.endCellVoltageLowMv + "mV" : "—"));
            binding.summaryEndVoltageHigh.setText(getString(
                    R.string.charging_diagnostics_metric_end_high,
                    hasVoltage ? summary.endCellVoltageHighMv + "mV" : "—"));
            binding.summaryEndVoltageDelta.setText(getString(
                    R.string.charging_diagnostics_metric_end_delta,
                    hasVoltage ? summary.getEndCellVoltageDeltaMv() + "mV" : "—"));
            binding.summaryMaxVoltageDelta.setText(getString(
                    R.string.charging_diagnostics_metric_max_delta,
                    hasSpreadPoint ? summary.getMaxCellVoltageDeltaMv() + "mV" : "—"));
            binding.summaryMaxVoltagePoint.setText(getString(
                    R.string.charging_diagnostics_metric_max_point,
                    hasSpreadPoint ? formatTime(summary.maxSpreadWallMs) : "—",
                    hasSpreadPoint ? formatSoc(summary.maxSpreadSocPermille) : "—"));
            binding.summarySessionTemperature.setText(getString(
                    R.string.charging_diagnostics_metric_session_temperature,
                    hasTemperature ? formatTemperature(summary.sessionTempMinDeciC) : "—",
                    hasTemperature ? formatTemperature(summary.sessionTempMaxDeciC) : "—"));
            binding.summaryFullChargeTemperature.setText(getString(
                    R.string.charging_diagnostics_metric_full_temperature,
                    hasFullTemperature ? formatTemperature(summary.fullChargeTempLowDeciC) : "—",
                    hasFullTemperature ? formatTemperature(summary.fullChargeTempHighDeciC) : "—"));
        } else {
            binding.summaryGrid.setVisibility(View.GONE);
            binding.summaryUnavailable.setVisibility(View.VISIBLE);
        }
        // The listener drops the timestamp and wraps only the voltage and temperature entries,
        // either of which updateSelectedPoint accepts as null.
        binding.chart.setOnPointSelectedListener((epochMs, voltage, temperature) ->
                updateSelectedPoint(new ChargingDiagnosticChartView.Point(voltage, temperature)));
        binding.close.setOnClickListener(v -> dismiss());
        binding.resolution10.setOnClickListener(v -> selectResolution(10));
        binding.resolution60.setOnClickListener(v -> selectResolution(60));
        binding.resolution300.setOnClickListener(v -> selectResolution(300));
        int accentColor = ModernStyles.accentColor(requireContext());
        // All four tabs start unstyled as unselected; selectResolution restyles the three
        // resolution tabs with the chosen one marked.
        ModernStyles.styleTextTab(binding.resolution10, accentColor, false);
        ModernStyles.styleTextTab(binding.resolution60, accentColor, false);
        ModernStyles.styleTextTab(binding.resolution300, accentColor, false);
        ModernStyles.styleTextTab(binding.close, accentColor, false);
        // Runs last because selectResolution does nothing until binding and executor are both set
        // above.
        selectResolution(60);
        return new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                .setView(binding.getRoot())
                .create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Fills most of the screen, for example a 1080 by 2400 pixel display gives a 1036 by
            // 2160 window, after the int casts drop the fractions.
            int width = (int) (metrics.widthPixels * 0.96F);
            int height = (int) (metrics.heightPixels * 0.90F);
            window.setLayout(width, height);
        }
    }

    @Override
    public final void onDestroy() {
        // Bumped before shutdown so the last generation handed to a task is no longer the current
        // one.
        requestGeneration++;
        if (executor != null) {
            executor.shutdownNow();
        }
        if (binding != null) {
            // Detaches the chart callback so a late tap cannot reach this fragment after binding
            // is cleared.
            binding.chart.setOnPointSelectedListener(null);
        }
        executor = null;
        binding = null;
        super.onDestroy();
    }

    public final void selectResolution(int sampleCount) {
        // Ignored before onCreateDialog and after onDestroy, when either field is null.
        if (binding != null && executor != null) {
            // Captured before submit so the task carries the generation current at request time.
            int generation = ++requestGeneration;
            int accentColor = ModernStyles.accentColor(requireContext());
            ModernStyles.styleTextTab(binding.resolution10, accentColor, sampleCount == 10);
            binding.resolution10.setSelected(sampleCount == 10);
            ModernStyles.styleTextTab(binding.resolution60, accentColor, sampleCount == 60);
            binding.resolution60.setSelected(sampleCount == 60);
            ModernStyles.styleTextTab(binding.resolution300, accentColor, sampleCount == 300);
            binding.resolution300.setSelected(sampleCount == 300);
            // The chart is disabled and the spinner shown while the load runs; this method does
            // not undo either.
            binding.chart.setEnabled(false);
            binding.progress.setVisibility(View.VISIBLE);
            showStatus(R.string.charging_diagnostics_loading);
            executor.submit(new DispatchTask(sampleCount, generation, 4, this));
        }
    }

    /**
     * A null point restores the hint; otherwise builds two lines, voltage then temperature, each
     * filled with dashes for whichever half is absent.
     */
    public final void updateSelectedPoint(ChargingDiagnosticChartView.Point point) {
        if (binding != null) {
            if (point == null) {
                showStatus(R.string.charging_diagnostics_select_hint);
            } else {
                LogicServiceClient.VoltagePoint voltagePoint = point.voltagePoint;
                long voltageWallMs = voltagePoint == null ? 0L : voltagePoint.wallMs;
                LogicServiceClient.TemperaturePoint temperaturePoint = point.temperaturePoint;
                long temperatureWallMs = temperaturePoint == null ? 0L : temperaturePoint.wallMs;
                // A zero or negative wall time counts as missing and shows a dash, as in
                // formatTime.
                String voltageTime = voltageWallMs <= 0L ? "—" : timeFormat.format(new Date(voltageWallMs));
                String temperatureTime = temperatureWallMs <= 0L ? "—" : timeFormat.format(new Date(temperatureWallMs));
                String voltageSoc = voltagePoint == null ? "—" : formatSoc(voltagePoint.socPermille);
                String temperatureSoc = temperaturePoint == null ? "—" : formatSoc(temperaturePoint.socPermille);
                String voltage = voltagePoint == null ? "—" : voltagePoint.deltaMv + "mV";
                String temperature = temperaturePoint == null
                        ? "—"
                        : formatTemperature(temperaturePoint.highDeciC)
                        + " / " + formatTemperature(temperaturePoint.lowDeciC);
                String extremes = voltagePoint == null ? "—" : voltagePoint.highMv + " / " + voltagePoint.lowMv + "mV";
                String text = getString(R.string.charging_diagnostics_selected_voltage,
                        voltageTime,
                        voltageSoc,
                        voltage,
                        extremes)
                        + "\n"
                        + getString(R.string.charging_diagnostics_selected_temperature,
                        temperatureTime,
                        temperatureSoc,
                        temperature);
                binding.selectedPoint.setText(text);
                binding.selectedPoint.setTextColor(ContextCompat.getColor(requireContext(),
                        R.color.modern_text_primary));
                // The same text goes into the content description so accessibility services read
                // the selected values.
                binding.chart.setContentDescription(text);
            }
        }
    }

    /**
     * Requires binding to be set, since it is used without a null check; the text uses the
     * secondary colour, unlike a selected point's primary colour.
     */
    public final void showStatus(@StringRes int resId) {
        String value = getString(resId);
        binding.selectedPoint.setText(value);
        binding.selectedPoint.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.modern_text_secondary));
        binding.chart.setContentDescription(value);
    }

    /** Shows a notice in the status line like showStatus; null clears it. */
    public final void showNotice(@androidx.annotation.Nullable String text) {
        binding.selectedPoint.setText(text == null ? "" : text);
        binding.selectedPoint.setTextColor(ContextCompat.getColor(requireContext(),
                R.color.modern_text_secondary));
        binding.chart.setContentDescription(text);
    }

    /**
     * Builds a new formatter on each call, because the method is static and cannot use timeFormat.
     */
    public static String formatTime(long wallMs) {
        return wallMs <= 0L ? "—" : new SimpleDateFormat("MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(wallMs));
    }

    public static String formatTemperature(int deciCelsius) {
        // Splits on the absolute value so the sign prints once: -53 becomes "-5.3℃" and 7 becomes
        // "0.7℃".
        int magnitude = Math.abs(deciCelsius);
        return (deciCelsius < 0 ? "-" : "") + (magnitude / 10) + "." + (magnitude % 10) + "℃";
    }

    public static String formatSoc(int socPermille) {
        // Per mille to percent with at most one decimal: 875 gives "87.5%", while 900 gives "90%"
        // with no trailing ".0".
        int fraction = socPermille % 10;
        return fraction == 0
                ? (socPermille / 10) + "%"
                : (socPermille / 10) + "." + Math.abs(fraction) + "%";
    }
}
