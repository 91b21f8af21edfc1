/*
 * Shows recorded SolteTec sessions as a paged list with a summary header for the newest one. The
 * base fragment calls loadItems for the first page and loadItemsSince for later pages, and both
 * read JSON from the shared LogicServiceClient instance. onItemsChanged fills the header from the
 * first item, and SolteTecAdapter binds one row per session. Both use the same static formatters,
 * so the header and the rows show a session's values the same way.
 */
package com.elreto.diplus.ui.modern.usage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;
import com.elreto.diplus.databinding.ModernUsageSolteTecRowBinding;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class ModernSolteTecFragment extends RecordListFragment {
    @Override
    public final List loadItems(final Context context) {
        // The first page goes through the same path as later pages, with Long.MAX_VALUE as the
        // start bound.
        return loadItemsSince(Long.MAX_VALUE);
    }

    @Override
    public final RecyclerView.Adapter createAdapter(final ArrayList items) {
        return new SolteTecAdapter(items);
    }

    @Override
    public final long getItemTimeMs(final Object item) {
        // The session id, not a wall-clock time, is what the base class gets as this item's time
        // value.
        return ((SolteTecSession) item).id;
    }

    @Override
    public final List loadItemsSince(final long startTimeInclusive) {
        final LogicServiceClient client = LogicServiceClient.instance;
        // With no service client the list is simply empty rather than failing.
        if (client == null) {
            return Collections.emptyList();
        }
        final String json = client.queryRange(18, 30, startTimeInclusive, 0L);
        return Arrays.asList((SolteTecSession[]) LogicServiceClient.fromJson(new SolteTecSession[0],
                SolteTecSession[].class, json));
    }

    @Override
    public final void onItemsChanged(final ArrayList items) {
        final FragmentModernRecordListBinding binding = this.binding;
        if (binding == null) {
            return;
        }
        // Labels are set before the empty check so they show even when there are no sessions.
        binding.heroLabel.setText(R.string.off_power_title);
        binding.firstLabel.setText(R.string.off_power_camera_duration);
        binding.secondLabel.setText(R.string.off_power_voltage_min);
        binding.thirdLabel.setText(R.string.off_power_recharges);
        if (items.isEmpty()) {
            binding.heroValue.setText("—");
            binding.heroDetail.setText(R.string.off_power_empty);
            binding.firstValue.setText("—");
            binding.secondValue.setText("—");
            binding.thirdValue.setText("—");
            return;
        }
        // The first item is taken as the latest session.
        final SolteTecSession latest = (SolteTecSession) items.get(0);
        final Context context = binding.getRoot().getContext();
        // Picks the energy label only when the SoC delta is not finite but the energy is valid.
        // This is the same order formatSocChange uses, so the label matches the value shown under
        // it.
        binding.heroLabel.setText(context.getString(
                R.string.off_power_hero_label,
                context.getString(R.string.off_power_title),
                context.getString(!Double.isFinite(SolteTecSessionUtils.computeSocDelta(latest))
                        && SolteTecSessionUtils.hasValidEnergy(latest)
                        ? R.string.off_power_energy_label : R.string.off_power_soc_change)));
        binding.heroValue.setText(formatSocChange(latest));
        // Detail line reads as start time, a middle dot, then the status text from
        // describeSession.
        binding.heroDetail.setText(AppUtils.logTimeFormat.format(latest.startWallMs)
                + " · " + describeSession(context, latest));
        binding.firstValue.setText(formatCameraOnTime(context, latest));
        binding.secondValue.setText(formatVoltage(latest.voltageMinMv));
        binding.thirdValue.setText(formatRechargeCount(context, latest));
    }

    /**
     * Builds a status line from string resources joined by " · ". For example, a closed session
     * with a known end, an unknown start, no notice and external charging gives finished · start
     * unknown · plugged.
     */
    public static String describeSession(final Context context, final SolteTecSession session) {
        final int reasonResId = SolteTecSessionUtils.getPowerNoticeRes(session);
        // Open sessions are running, closed ones without a known end are interrupted, and the rest
        // are finished.
        final int statusResId = !session.closed ? R.string.off_power_running
                : !session.endKnown ? R.string.off_power_interrupted
                : R.string.off_power_finished;
        StringBuilder builder = new StringBuilder(context.getString(statusResId));
        if (!session.startKnown) {
            builder.append(" · ")
                    .append(context.getString(R.string.off_power_start_unknown));
        }
        // A notice resource of 0 means there is no notice to add.
        if (reasonResId != 0) {
            builder.append(" · ");
            if (reasonResId == R.string.off_power_monitoring_gap) {
                // The gap note reports how long the session went unmonitored.
                final long uncovered = Math.max(0L, session.durationMs - session.coveredMs);
                // Example: duration 600000 ms and covered 599500 ms leave 500 ms, which
                // formatDurationOrShort shows as the under-a-second text rather than zero. If
                // covered exceeds duration, the gap is clamped to 0.
                builder.append(context.getString(reasonResId, formatDurationOrShort(context, uncovered)));
            } else {
                builder.append(context.getString(reasonResId));
            }
        }
        if (session.externalCharging) {
            builder.append(" · ").append(context.getString(R.string.off_power_plugged));
        }
        return builder.toString();
    }

    public static String formatDuration(final Context context, final long ms) {
        // Negative input is clamped to 0, and milliseconds are truncated to whole seconds, so 1999
        // ms becomes 1 s.
        return SystemUtil.formatDuration(context, Math.max(0L, ms) / 1000L);
    }

    public static String formatDurationOrShort(final Context context, final long ms) {
        // Durations of 1 to 999 ms would truncate to 0 seconds, so they get their own text.
        // Exactly 0 still goes through formatDuration.
        if (ms > 0L && ms < 1_000L) {
            return context.getString(R.string.off_power_under_second);
        }
        return formatDuration(context, ms);
    }

    public static String formatCameraOnTime(final Context context,
                                            final SolteTecSession session) {
        // Camera time is shown only when some camera time is known (cameraKnownMs above 0);
        // otherwise it reads as unavailable.
        return session.cameraKnownMs > 0L
                ? formatDuration(context, session.cameraOnMs)
                : context.getString(R.string.off_power_unavailable);
    }

    public static String formatRechargeCount(final Context context,
                                             final SolteTecSession session) {
        // The count is shown only when recharging was observed, so a zero count is not confused
        // with no data.
        return session.rechargeObserved
                ? context.getString(R.string.off_power_count, session.rechargeCount)
                : context.getString(R.string.off_power_unavailable);
    }

    public static String formatSocChange(final SolteTecSession session) {
        final double delta = SolteTecSessionUtils.computeSocDelta(session);
        if (Double.isFinite(delta)) {
            // Zero is printed without a sign and other values with one, so 4.0 gives "+4.0%" and
            // 0.0 gives "0.0%".
            final String format = delta == 0.0 ? "%.1f%%" : "%+.1f%%";
            return String.format(Locale.getDefault(), format, delta);
        }
        // Falls back to energy in kWh with two decimals, then to a dash when neither value is
        // usable.
        if (SolteTecSessionUtils.hasValidEnergy(session)) {
            return String.format(Locale.getDefault(), "%.2f kWh", session.energyKwh);
        }
        return "—";
    }

    /**
     * How far the voltage fell from the start of the session to its lowest reading; without both
     * readings it is unavailable.
     */
    public static String formatVoltageDrop(final Context context, final SolteTecSession session) {
        // A negative millivolt reading marks it as missing.
        if (session.voltageStartMv < 0 || session.voltageMinMv < 0) {
            return context.getString(R.string.off_power_unavailable);
        }
        // Example: start 12600 mV and minimum 11900 mV give 700 mV, shown as "0.70 V". A minimum
        // above the start is clamped to 0.
        return String.format(Locale.getDefault(), "%.2f V",
                Math.max(0, session.voltageStartMv - session.voltageMinMv) / 1000d);
    }

    public static String formatVoltage(final int voltageMinMv) {
        // A negative reading shows a dash, otherwise millivolts become volts: 12400 gives "12.40
        // V".
        return voltageMinMv < 0 ? "—"
                : String.format(Locale.getDefault(), "%.2f V", voltageMinMv / 1000d);
    }

    /**
     * Binds the list to rows. It keeps the list it was given as its backing data, and uses session
     * ids as stable ids, so those ids must be unique.
     */
    public final class SolteTecAdapter
            extends RecyclerView.Adapter<SolteTecViewHolder> {
        public final List<SolteTecSession> sessions;

        public SolteTecAdapter(final ArrayList sessions) {
            this.sessions = sessions;
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public final SolteTecViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                           final int viewType) {
            final ModernUsageSolteTecRowBinding binding = ModernUsageSolteTecRowBinding.inflate(
                    LayoutInflater.from(parent.getContext()), parent, false);
            return new SolteTecViewHolder(binding);
        }

        @Override
        public final void onBindViewHolder(@NonNull final SolteTecViewHolder holder, final int position) {
            final SolteTecSession session = sessions.get(position);
            final ModernUsageSolteTecRowBinding binding = holder.binding;
            final Context context = binding.getRoot().getContext();
            binding.time.setText(AppUtils.logTimeFormat.format(session.startWallMs));
            binding.status.setText(context.getString(R.string.off_power_title)
                    + " · " + describeSession(context, session));
            binding.energy.setText(formatSocChange(session));
            // Uses the same label rule as the header, so a row shows kWh only when the SoC delta
            // is unavailable.
            binding.energyLabel.setText(!Double.isFinite(SolteTecSessionUtils.computeSocDelta(session))
                    && SolteTecSessionUtils.hasValidEnergy(session)
                    ? R.string.off_power_energy_label : R.string.off_power_soc_change);
            binding.summary.setText(context.getString(R.string.off_power_row_summary,
                    formatDuration(context, session.durationMs),
                    formatCameraOnTime(context, session),
                    formatVoltage(session.voltageMinMv),
                    formatRechargeCount(context, session)));
            // Each bind replaces the row's click listener with one built for this position's
            // session.
            binding.getRoot().setOnClickListener(
                    new com.google.android.material.snackbar.a(13, this, session));
        }

        @Override
        public final int getItemCount() {
            return sessions.size();
        }

        @Override
        public final long getItemId(final int position) {
            // Stable id is the session id, matching the id used as the item time.
            return sessions.get(position).id;
        }
    }

    /**
     * Holds the row binding so binding code reaches views without looking them up.
     */
    public static final class SolteTecViewHolder
            extends RecyclerView.ViewHolder {
        public final ModernUsageSolteTecRowBinding binding;

        public SolteTecViewHolder(final ModernUsageSolteTecRowBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
