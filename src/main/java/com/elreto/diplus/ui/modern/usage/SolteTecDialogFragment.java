/*
 * Shows one off-power session as a dialog, with a text summary and a chart of sampled points that
 * are loaded in pages on a background thread. onCreateDialog reads the serialized session from the
 * arguments, fills in the summary, wires the buttons and chart selection, and starts the first
 * load. Each load takes copies of the since value, the loaded points and the counter flags, and
 * submits them with a fresh request id to a single-thread executor. onDestroy raises that id,
 * stops the executor and drops the binding. onStart sizes the window to most of the screen.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import app.byd.SolteTecTask;
import app.theme.ModernStyles;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogSolteTecBinding;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SolteTecDialogFragment extends DialogFragment {
    public DialogSolteTecBinding binding;
    public SolteTecSession session;
    public ExecutorService executor;
    public final ArrayList<SolteTecPoint> points = new ArrayList<>();
    public final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "MM-dd HH:mm:ss", Locale.getDefault());
    public long sinceWallMs = -1L;
    /**
     * Its flags are copied into every load, and bindSummary reads them only when hasCounter is
     * true.
     */
    public SolteTecSessionUtils.SolteTecSessionSummary counterState = new SolteTecSessionUtils.SolteTecSessionSummary();
    /**
     * Raised by each loadPoints call and again in onDestroy, so each submitted task carries a
     * distinct id.
     */
    public int requestId;
    public boolean hasCounter;
    public boolean reloadPending;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle icicle) {
        binding = DialogSolteTecBinding.inflate(getLayoutInflater());
        // The arguments must hold a Serializable SolteTecSession under "summary": requireArguments
        // throws when there are no arguments, and the cast fails on any other type.
        session = (SolteTecSession) requireArguments().getSerializable("summary");
        // With one thread, submitted loads run one at a time in the order they were submitted.
        executor = Executors.newSingleThreadExecutor();
        bindSummary();
        binding.close.setOnClickListener(v -> dismissAllowingStateLoss());
        binding.loadMore.setOnClickListener(v -> loadPoints());
        // On a chart tap, the point's time, voltage and camera, sentry and recharge states are
        // written into the selected-point line.
        binding.chart.setPointListener(point -> binding.selectedPoint.setText(
                getString(R.string.off_power_point_selected,
                        dateFormat.format(new Date(point.wallMs)),
                        ModernSolteTecFragment.formatVoltage(point.voltageMv),
                        stateLabel(point.camera),
                        stateLabel(point.sentry),
                        stateLabel(point.recharge))));
        ModernStyles.styleTextTab(binding.close, ModernStyles.getAccentColor(requireContext()), false);
        ModernStyles.styleTextTab(binding.loadMore, ModernStyles.getAccentColor(requireContext()), false);
        // The first load starts before the dialog is built, which is safe because the binding and
        // executor already exist.
        loadPoints();
        return new MaterialAlertDialogBuilder(requireContext(), ModernStyles.getThemeOverlayRes(requireContext()))
                .setView(binding.getRoot())
                .create();
    }

    public final void bindSummary() {
        Context context = requireContext();
        binding.subtitle.setText(dateFormat.format(new Date(session.startWallMs)) + " — "
                + dateFormat.format(new Date(session.endWallMs)) + "\n"
                + ModernSolteTecFragment.describeSession(context, session));
        // The note is added only to a closed session whose end time is not known.
        var endNote = session.closed && !session.endKnown ? getString(R.string.off_power_end_unknown) : "";
        // The coverage percentage is clamped to 0–100 and is NaN when the duration is not
        // positive, which shows as "—". For example, 45 of 60 minutes covered gives 75.00%.
        double coverage = session.durationMs <= 0L
                ? Double.NaN
                : Math.max(0.0, Math.min(100.0, session.coveredMs * 100.0 / (double) session.durationMs));
        double soc = SolteTecSessionUtils.computeSocDelta(session);
        String socText;
        // A non-finite delta shows as missing. Otherwise zero reads as unchanged, and the sign
        // picks down or up with the magnitude passed in, so -3.5 gives the down text with 3.5.
        if (!Double.isFinite(soc)) {
            socText = context.getString(R.string.off_power_soc_missing);
        } else {
            var episode = soc == 0.0 ? context.getString(R.string.off_power_soc_same)
                    : context.getString(
                    soc < 0 ? R.string.off_power_soc_down : R.string.off_power_soc_up,
                    Math.abs(soc));
            socText = context.getString(R.string.off_power_soc_range, session.socStart,
                    session.socEnd, episode);
        }
        // The energy text is chosen in order: a valid energy as "x.xx kWh", then external
        // charging, an invalid counter, or an unchanged counter. If the session is not interrupted
        // and has no uncovered time, it is invalid when the counter changed and otherwise shows no
        // delta. Any other case reports a gap.
        binding.summary.setText(getString(
                R.string.off_power_detail_summary,
                SolteTecSessionUtils.hasValidEnergy(session)
                        ? String.format(Locale.getDefault(), "%.2f kWh", session.energyKwh)
                        : context.getString(session.externalCharging ? R.string.off_power_energy_charging
                        : hasCounter && counterState.invalidCounter ? R.string.off_power_energy_counter_missing
                        : hasCounter && counterState.hasFirstCounter && !counterState.counterChanged
                        ? R.string.off_power_energy_counter_static
                        : !session.interrupted
                        && Math.max(0L, session.durationMs - session.coveredMs) <= 0L
                        ? hasCounter && counterState.counterChanged
                        ? R.string.off_power_energy_invalid
                        : R.string.off_power_energy_no_delta
                        : R.string.off_power_energy_gap),
                socText,
                ModernSolteTecFragment.formatDuration(context, session.durationMs),
                ModernSolteTecFragment.formatCameraOnTime(context, session),
                ModernSolteTecFragment.formatDuration(context, session.sentryMs),
                ModernSolteTecFragment.formatVoltage(session.voltageStartMv),
                ModernSolteTecFragment.formatVoltage(session.voltageEndMv),
                ModernSolteTecFragment.formatVoltage(session.voltageMinMv),
                ModernSolteTecFragment.formatVoltageDrop(context, session),
                ModernSolteTecFragment.formatDuration(context, session.rechargeMs),
                ModernSolteTecFragment.formatDuration(context, session.coveredMs),
                ModernSolteTecFragment.formatDurationOrShort(context, Math.max(0L, session.durationMs - session.cameraKnownMs)),
                Double.isFinite(coverage) ? String.format(Locale.getDefault(), "%.2f%%", coverage) : "—",
                ModernSolteTecFragment.formatDurationOrShort(context, Math.max(0L, session.durationMs - session.coveredMs)),
                ModernSolteTecFragment.formatDurationOrShort(context, Math.max(0L, session.durationMs - session.voltageCoveredMs))) + endNote);
    }

    public final void loadPoints() {
        // The task receives copies of the points and counter flags, so it never works on this
        // fragment's own list or counterState.
        int id = ++requestId;
        long since = sinceWallMs;
        var existing = new ArrayList<>(points);
        var summary = counterState;
        var counter = new SolteTecSessionUtils.SolteTecSessionSummary();
        counter.firstCounterKwh = summary.firstCounterKwh;
        counter.hasFirstCounter = summary.hasFirstCounter;
        counter.counterChanged = summary.counterChanged;
        counter.invalidCounter = summary.invalidCounter;
        // The progress indicator stays shown and Load more stays hidden while the load runs.
        binding.progress.setVisibility(View.VISIBLE);
        binding.loadMore.setVisibility(View.GONE);
        executor.submit(new SolteTecTask(this, since, counter, existing, id));
    }

    /**
     * Negative means unknown, 1 means on, and every other value, including 2, reads as off.
     */
    public final String stateLabel(int state) {
        return getString(state < 0 ? R.string.off_power_unknown : state == 1 ? R.string.off_power_on : R.string.off_power_off);
    }

    @Override
    public final void onDestroy() {
        // Raising the id means any load submitted earlier no longer carries the current request
        // id.
        requestId++;
        // shutdownNow interrupts a running load and drops any queued ones.
        if (executor != null) executor.shutdownNow();
        if (binding != null) binding.chart.setPointListener(null);
        binding = null;
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        // Without a window there is nothing to size.
        if (window == null) return;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The window takes 96% of the width and 92% of the height, so a 1080×2400 screen gives
        // 1036×2208 pixels.
        window.setLayout((int) (metrics.widthPixels * 0.96f), (int) (metrics.heightPixels * 0.92f));
    }
}
