/*
 * Builds the usage screen's combined list of charging sessions and charging log records, plus a
 * summary card for the first entry. loadItemsSince fetches up to 30 sessions and 30 kind-8 logs
 * through LogicServiceClient. When fewer than 30 sessions come back, it also fetches a page of
 * kind-9 logs. It wraps each record in a ChargingItem, sorts newest first and keeps 30.
 * onItemsChanged fills the summary from the first item, and ChargingAdapter binds each row along
 * one of three paths: legacy refuel log, other log, or session. The static helpers turn raw
 * numbers into display text, show a dash for any missing, non-finite or out-of-range value, and
 * format through the default locale via format2.
 */
package com.elreto.diplus.ui.modern.usage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.CallbackDispatcher;
import app.obbetra.ChargingLog;
import app.telemetry.db.ChargingSession;
import app.util.AppUtils;
import app.util.SystemUtil;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.FragmentModernRecordListBinding;
import com.elreto.diplus.databinding.ModernUsageChargingRowBinding;
import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.logic.telemetry.vehicle.ChargingSessionStateMachine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

public class ModernChargingFragment extends RecordListFragment {
    /**
     * Plain 0 used in comparisons, as a layout width and weight, and added to counts to promote
     * them for format arguments.
     */
    public static final int ZERO = 0;

    @Override
    public final List loadItems(Context context) {
        // Long.MAX_VALUE as the cursor puts no upper bound on timestamps, so the first load asks
        // for the newest records.
        return loadItemsSince(Long.MAX_VALUE);
    }

    @Override
    public final RecyclerView.Adapter createAdapter(ArrayList items) {
        // The dispatcher is the consumer the adapter calls with the session of a tapped session
        // row; log rows get no click handler.
        return new ChargingAdapter(items, new CallbackDispatcher(this, 20));
    }

    @Override
    public final long getItemTimeMs(Object item) {
        // Items are the ChargingItem instances built by loadItemsSince, so the cast holds for
        // lists that method produced.
        return ((ChargingItem) item).getSortKey();
    }

    @Override
    public final List loadItemsSince(long since) {
        // With no client instance the screen gets an empty list rather than an error.
        LogicServiceClient client = LogicServiceClient.instance;
        if (client == null)
            return Collections.emptyList();

        // Sessions are fetched with a limit of 30 and the same cursor; an empty array becomes the
        // empty list so the merge loops below just skip it.
        String fmJson = client.fetchSessionJson(3, 30, since, ZERO);
        ChargingSession[] fmList = LogicServiceClient.fromJsonArray(new ChargingSession[0], ChargingSession[].class, fmJson);
        List<ChargingSession> sessions = fmList.length == ZERO ? Collections.emptyList() : Arrays.asList(fmList);

        // Kind-8 logs are fetched with the same limit and cursor whatever number of sessions came
        // back.
        String chJson = client.fetchLogJson(8, 30, since);
        ChargingLog[] chList = LogicServiceClient.fromJsonArray(new ChargingLog[0], ChargingLog[].class, chJson);
        List<ChargingLog> charges = chList.length == ZERO ? Collections.emptyList() : Arrays.asList(chList);

        List<ChargingLog> finalCharges = Collections.emptyList();
        // A kind-9 page is fetched only when sessions fall short of 30. Its cursor is the plug-in
        // time of the last returned session, or the original cursor when there were none. With 30
        // sessions this fetch is skipped.
        if (sessions.size() < 30) {
            long page2Before = sessions.isEmpty()
                    ? since
                    : sessions.get(sessions.size() - 1).getPlugInWallMs();
            String fiJson = client.fetchLogJson(9, 30, page2Before);
            ChargingLog[] fiList = LogicServiceClient.fromJsonArray(new ChargingLog[0], ChargingLog[].class, fiJson);
            if (fiList.length != ZERO)
                finalCharges = Arrays.asList(fiList);
        }

        // Each record is wrapped with the other side null, which getSortKey and getItemId2 rely on
        // to pick their field.
        List<ChargingItem> result = new ArrayList<>(sessions.size() + charges.size() + finalCharges.size());
        for (ChargingSession s : sessions)
            result.add(new ChargingItem(s, null));
        for (ChargingLog c : charges)
            result.add(new ChargingItem(null, c));
        for (ChargingLog fm : finalCharges)
            result.add(new ChargingItem(null, fm));
        // Newest first by log time or plug-in time; ties keep insertion order because List.sort is
        // stable.
        result.sort(java.util.Comparator.comparingLong(ChargingItem::getSortKey).reversed());
        // Up to 90 items can arrive; e.g. 12 sessions, 30 kind-8 and 30 kind-9 logs give 72, and
        // clearing the tail keeps only the newest 30.
        if (result.size() > 30)
            result.subList(30, result.size()).clear();
        return result;
    }

    @SuppressLint({"SetTextI18n", "StringFormatInvalid"})
    @Override
    public final void onItemsChanged(ArrayList items) {
        // Null when the view is gone, so the update is dropped.
        FragmentModernRecordListBinding binding = this.binding;
        if (binding == null)
            return;

        // Labels and metric visibility are reset on every call because the legacy path below
        // changes the hero label and hides the metrics; without this, a later non-legacy item
        // would keep them hidden.
        binding.heroLabel.setText(R.string.modern_usage_latest_charging);
        binding.firstLabel.setText(R.string.modern_usage_charged_energy);
        binding.secondLabel.setText(R.string.modern_usage_charging_duration);
        binding.thirdLabel.setText(R.string.modern_usage_plug_duration);
        binding.heroMetrics.setVisibility(View.VISIBLE);

        // An empty list shows dashes everywhere instead of stale values from an earlier update.
        if (items.isEmpty()) {
            binding.heroValue.setText("—");
            binding.heroDetail.setText("");
            setMetricTexts("—", "—", "—");
            return;
        }

        // The first item is taken as the latest, which matches the newest-first order from
        // loadItemsSince.
        ChargingItem latest = (ChargingItem) items.get(0);
        Context ctx = binding.getRoot().getContext();
        // a log of kind 1 is a legacy refuel record
        if (latest.log != null && latest.log.getChargingType() == 1) {
            binding.heroLabel.setText(R.string.modern_usage_legacy_refuel);
            binding.heroValue.setText(formatLegacySoc(latest.log));
            binding.heroDetail.setText(AppUtils.logTimeFormat.format(latest.log.getTime()));
            binding.heroMetrics.setVisibility(View.GONE);
            return;
        }
        // For a log, energy is the rise from prePower to power, clamped at zero. E.g. 40.1 to 52.3
        // gives "12.2kWh", while a drop or no change shows a dash. Logs supply no durations here.
        if (latest.log != null) {
            ChargingLog log = latest.log;
            binding.heroValue.setText(formatSocRange(log));
            binding.heroDetail.setText(AppUtils.logTimeFormat.format(log.getTime()));
            double used = Math.max(0, log.getPower() - log.getPrePower());
            setMetricTexts(isPositive(used) ? format2("%.1fkWh", used) : "—", "—", "—");
        } else {
            // For a session, the hero shows its SOC range, plug-in time with the energy source
            // label, and all three metrics.
            ChargingSession session = latest.session;
            binding.heroValue.setText(formatSessionSoc(session));
            binding.heroDetail.setText(AppUtils.logTimeFormat.format(session.getPlugInWallMs()) + " · " + energySourceLabel(ctx, session.getEnergySource()));
            setMetricTexts(formatChargedEnergy(session), formatDuration(ctx, session.getChargingDurationMs()), formatDuration(ctx, session.getPlugDurationMs()));
        }
    }

    /**
     * Dereferences binding without a check; onItemsChanged tests it for null before calling.
     */
    public final void setMetricTexts(String charged, String chargeDuration, String plugDuration) {
        FragmentModernRecordListBinding b = binding;
        b.firstValue.setText(charged);
        b.secondValue.setText(chargeDuration);
        b.thirdValue.setText(plugDuration);
    }

    @SuppressLint({"DefaultLocale", "StringFormatMatches", "StringFormatInvalid"})
    public static String format2(String pattern, Object... args) {
        return String.format(Locale.getDefault(), pattern, args);
    }

    public static String formatChargedEnergy(ChargingSession session) {
        // A "NONE" source, NaN, infinity or a negative value shows a dash; zero still prints as
        // "0.0kWh".
        double kWh = session.getChargedEnergy();
        return "NONE".equals(session.getEnergySource()) || !Double.isFinite(kWh) || kWh < 0
                ? "—"
                : format2("%.1fkWh", kWh);
    }

    public static String formatDuration(Context context, long millis) {
        // Negative durations clamp to zero, then integer division gives whole seconds; e.g. 90_500
        // ms becomes 90.
        return SystemUtil.formatDuration(context, Math.max(0, millis) / 1000);
    }

    public static String formatLegacySoc(ChargingLog log) {
        // Both ends must pass isPercent; they print as whole numbers through %d, e.g. "20% → 85%".
        if (!isPercent(log.getFuelPerStart()) || !isPercent(log.getFuelPerEnd()))
            return "—";
        return format2("%d%% → %d%%", log.getFuelPerStart(), log.getFuelPerEnd());
    }

    public static String formatPercent(double percent) {
        // Values within 1e-6 of a whole number print without decimals, so 80.0000001 gives "80%".
        // 79.96 falls outside the tolerance and is rounded by %.1f to "80.0%".
        return Math.abs(percent - Math.rint(percent)) < 0.000001d
                ? format2("%.0f%%", percent)
                : format2("%.1f%%", percent);
    }

    public static String formatSocRange(ChargingLog log) {
        // Both ends must be valid percentages, otherwise the whole range is a single dash rather
        // than a half-filled pair.
        if (!isPercent(log.getElecPerStart()) || !isPercent(log.getElecPerEnd()))
            return "—";
        return format2("%s → %s", formatPercent(log.getElecPerStart()), formatPercent(log.getElecPerEnd()));
    }

    public static String formatSessionSoc(ChargingSession session) {
        // Same rule as formatSocRange, applied to the session's charge start and end SOC.
        if (!isPercent(session.getChargeStartSoc()) || !isPercent(session.getChargeEndSoc()))
            return "—";
        return format2("%s → %s", formatPercent(session.getChargeStartSoc()), formatPercent(session.getChargeEndSoc()));
    }

    public static boolean isPercent(double value) {
        // NaN and infinities fail, and the bounds 0 and 100 are inclusive.
        return Double.isFinite(value) && value >= 0 && value <= 100;
    }

    public static boolean isPositive(double value) {
        // Zero, negatives, NaN and infinities all count as not positive, so callers show a dash
        // for them.
        return Double.isFinite(value) && value > 0;
    }

    public static String energySourceLabel(Context context, String source) {
        int resId;
        // Comparing from the constant side sends a null source to the none label, as happens for
        // "NONE" or any unknown name.
        if ("EXTERNAL_CUMULATIVE".equals(source))
            resId = R.string.modern_usage_energy_source_external;
        else if ("SESSION_CHARGE_CAPACITY".equals(source))
            resId = R.string.modern_usage_energy_source_capacity;
        else if ("BATTERY_CHARGE_CUMULATIVE".equals(source))
            resId = R.string.modern_usage_energy_source_diagnostic;
        else if ("BATTERY_POWER_INTEGRAL".equals(source))
            resId = R.string.modern_usage_energy_source_integral;
        else
            resId = R.string.modern_usage_energy_source_none;
        return context.getString(resId);
    }
    /**
     * Keeps a reference to the list it is given, so getItemCount and binding follow that list;
     * stable ids come from getItemId2.
     */
    public static final class ChargingAdapter extends RecyclerView.Adapter<ChargingAdapter.ChargingRowHolder> {
        public final List<ChargingItem> items;
        public final Consumer<ChargingSession> onSessionSelected;
        public ChargingAdapter(ArrayList<ChargingItem> items, Consumer<ChargingSession> onSessionSelected) {
            this.items = items;
            this.onSessionSelected = onSessionSelected;
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public final ChargingRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ModernUsageChargingRowBinding binding = ModernUsageChargingRowBinding.inflate(
                    LayoutInflater.from(parent.getContext()),
                    parent,
                    false);
            return new ChargingRowHolder(binding);
        }

        @SuppressLint({"SetTextI18n", "DefaultLocale", "StringFormatInvalid"})
        @Override
        public final void onBindViewHolder(@NonNull ChargingAdapter.ChargingRowHolder holder, int position) {
            // Holders are recycled between log and session rows, so every branch sets click state,
            // visibility and texts for its own item.
            ChargingItem item = items.get(position);
            holder.binding.m.setText(AppUtils.logTimeFormat.format(item.getSortKey()));
            ModernUsageChargingRowBinding b = holder.binding;

            if (item.log != null) {
                // Log rows drop any listener left from a recycled session row and are made
                // non-clickable.
                holder.itemView.setOnClickListener(null);
                holder.itemView.setClickable(false);
                // Legacy refuel logs set only the fuel range and tag, hide views c, n, o and h,
                // and switch view k to weighted layout.
                if (item.log.getChargingType() == 1) {
                    Context ctx = holder.itemView.getContext();
                    b.l.setText(formatLegacySoc(item.log));
                    b.c.setText("");
                    b.c.setVisibility(View.GONE);
                    b.n.setVisibility(View.GONE);
                    b.o.setVisibility(View.GONE);
                    b.h.setVisibility(View.GONE);
                    holder.setWeighted(true);
                    b.k.setText(R.string.modern_usage_legacy_refuel);
                    b.k.setTextColor(ContextCompat.getColor(ctx, R.color.modern_warning));
                    return;
                }

                // Other logs make visible again the views the legacy branch hides, and return view
                // k to its inflated width.
                Context ctx = holder.itemView.getContext();
                b.h.setVisibility(View.VISIBLE);
                b.c.setVisibility(View.VISIBLE);
                b.c.setText(R.string.modern_usage_battery_diagnostics_unavailable);
                holder.setWeighted(false);
                ChargingLog log = item.log;
                b.l.setText(formatSocRange(log) + " · " + log.getTripCount() + " " + ctx.getString(R.string.ui_charging_trip));
                double used = Math.max(0, log.getPower() - log.getPrePower());
                b.j.setText(isPositive(used) ? format2("%.1fkWh", used) : "—");
                b.i.setText("—");
                b.b.setText("—");
                b.e.setText(R.string.modern_usage_charge_capacity_no_history);
                b.d.setText(R.string.modern_usage_peak_average_charging_power);
                b.f.setText(ctx.getString(R.string.modern_usage_peak_average_power_format, "—", "—"));
                // The source label is inferred from the log: a positive energy rise is labelled
                // external cumulative, otherwise none.
                b.g.setText(energySourceLabel(ctx, used > 0
                        ? "EXTERNAL_CUMULATIVE"
                        : "NONE"));
                b.k.setText(R.string.title_charging);
                b.k.setTextColor(ContextCompat.getColor(ctx, R.color.modern_success));
                // The nostat note appears when the log's preElecPer differs from its elecPerEnd;
                // the missing flag drives the second note independently.
                boolean hasMetricMismatch = log.getPreElecPer() != log.getElecPerEnd();
                b.n.setVisibility(hasMetricMismatch ? View.VISIBLE : View.GONE);
                if (hasMetricMismatch)
                    b.n.setText(R.string.ui_charging_nostat);
                b.o.setVisibility(log.isMissing() ? View.VISIBLE : View.GONE);
                if (log.isMissing())
                    b.o.setText(R.string.ui_charging_stat_err);
                return;
            }
            // Only session rows are clickable, passing their session to onSessionSelected.
            holder.itemView.setClickable(true);
            holder.itemView.setOnClickListener(v -> onSessionSelected.accept(item.session));

            Context ctx = holder.itemView.getContext();
            b.h.setVisibility(View.VISIBLE);
            b.c.setVisibility(View.VISIBLE);
            holder.setWeighted(false);
            ChargingSession session = item.session;
            // ZERO + count yields a numerically promoted value for the format argument.
            b.l.setText(formatSessionSoc(session) + " · " + ctx.getString(R.string.modern_usage_charge_intervals_format, ZERO + session.getChargeIntervalCount()));
            ChargingDiagnosticSummary diagnostic = session.getBatteryDiagnostics();
            String diagnosticText;
            if (diagnostic != null && diagnostic.isAvailable()) {
                String fullTime = "—";
                // A non-positive full-charge time keeps the dash; otherwise it is formatted as
                // HH:mm in the default locale and time zone.
                if (diagnostic.fullChargeWallMs > 0) {
                    fullTime = new SimpleDateFormat("HH:mm", Locale.getDefault())
                            .format(new Date(diagnostic.fullChargeWallMs));
                }
                // validMask bit 4: end cell voltage delta, bit 8: max cell voltage delta
                int minEndDelta = (diagnostic.validMask & 4L) != 0L
                        ? diagnostic.getEndCellVoltageDeltaMv()
                        : -1;
                int maxDelta = (diagnostic.validMask & 8L) != 0L
                        ? diagnostic.getMaxCellVoltageDeltaMv()
                        : -1;
                // A cleared flag gives -1, and any negative delta, flagged or not, prints as a
                // dash.
                diagnosticText = ctx.getString(
                        R.string.modern_usage_battery_diagnostics_format,
                        fullTime,
                        minEndDelta < 0 ? "—" : Integer.toString(minEndDelta),
                        maxDelta < 0 ? "—" : Integer.toString(maxDelta));
            } else {
                diagnosticText = ctx.getString(R.string.modern_usage_battery_diagnostics_unavailable);
            }
            b.c.setText(diagnosticText);
            b.j.setText(formatChargedEnergy(session));
            String durationText = formatDuration(ctx, session.getChargingDurationMs());
            b.i.setText(durationText);
            String plugText = formatDuration(ctx, session.getPlugDurationMs());
            b.b.setText(plugText);
            // Without a positive capacity estimate, the row shows a message instead: unavailable
            // when the state equals FINAL's ordinal, otherwise still collecting.
            double estimatedCapacityAh = session.getEstimatedUsableCapacityKwh();
            if (isPositive(estimatedCapacityAh)) {
                int confidenceRes;
                // Known confidence names map to their strings; any other name uses the none label.
                switch (session.getCapacityConfidence()) {
                    case "LOW":
                        confidenceRes = R.string.modern_usage_confidence_low;
                        break;
                    case "MEDIUM":
                        confidenceRes = R.string.modern_usage_confidence_medium;
                        break;
                    case "HIGH":
                        confidenceRes = R.string.modern_usage_confidence_high;
                        break;
                    default:
                        confidenceRes = R.string.modern_usage_confidence_none;
                        break;
                }
                b.e.setText(ctx.getString(
                        R.string.modern_usage_charge_capacity_value_format,
                        estimatedCapacityAh,
                        ctx.getString(confidenceRes)));
            } else if (session.getState() ==
                    ChargingSessionStateMachine.State.FINAL.ordinal()) {
                b.e.setText(R.string.modern_usage_charge_capacity_unavailable);
            } else {
                b.e.setText(R.string.modern_usage_charge_capacity_collecting);
            }
            // Peak power prefers max battery power and falls back to max charging power. It
            // becomes NaN when neither is positive, so it shows as a dash.
            double externalPowerW = session.getMaxBatteryPower();
            if (!isPositive(externalPowerW)) {
                externalPowerW = session.getMaxChargingPower();
                if (!isPositive(externalPowerW))
                    externalPowerW = Double.NaN;
            }
            // The average needs positive energy and a positive duration; e.g. 12 kWh over
            // 7_200_000 ms gives 12 × 3_600_000 / 7_200_000 = 6.0, shown as "6.0".
            double averagePowerW = Double.NaN;
            double chargedKWh = session.getChargedEnergy();
            long charged = session.getChargingDurationMs();
            if (isPositive(chargedKWh) && charged > 0) {
                // kWh over milliseconds gives the average power in kW
                averagePowerW = chargedKWh * 3_600_000d / charged;
                if (!isPositive(averagePowerW))
                    averagePowerW = Double.NaN;
            }
            b.d.setText(R.string.modern_usage_peak_average_charging_power);
            b.f.setText(ctx.getString(
                    R.string.modern_usage_peak_average_power_format,
                    isPositive(externalPowerW) ? format2("%.1f", externalPowerW) : "—",
                    isPositive(averagePowerW) ? format2("%.1f", averagePowerW) : "—"));
            b.g.setText(energySourceLabel(ctx, session.getEnergySource()));
            // State 0 gets the waiting text in the warning color; every other state gets the
            // charging text in the success color.
            int statusRes = session.getState() == 0
                    ? R.string.modern_usage_charging_waiting
                    : R.string.title_charging;
            b.k.setText(statusRes);
            b.k.setTextColor(ContextCompat.getColor(ctx, session.getState() == 0
                    ? R.color.modern_warning
                    : R.color.modern_success));

            // Bit 0x8000 of the quality flags turns on the mismatch note, which embeds
            // getSourceMismatch.
            boolean hasEnergyMismatch = (session.getQualityFlags() & 0x8000) != 0;
            b.n.setVisibility(hasEnergyMismatch ? View.VISIBLE : View.GONE);
            if (hasEnergyMismatch)
                b.n.setText(ctx.getString(R.string.modern_usage_energy_mismatch_format, session.getSourceMismatch()));

            // Issue text collects a fallback notice when energy came from SESSION_CHARGE_CAPACITY,
            // then a list of reasons when there is no capacity estimate.
            String issue = null;
            if ("SESSION_CHARGE_CAPACITY".equals(session.getEnergySource())) {
                issue = ctx.getString(R.string.modern_usage_energy_capacity_fallback);
            }
            if (!isPositive(estimatedCapacityAh)) {
                ArrayList<String> issueParts = new ArrayList<>(4);
                if (!isPositive(session.getChargedEnergy()))
                    issueParts.add(ctx.getString(R.string.modern_usage_charge_capacity_issue_no_power));
                // Any interval count other than exactly one is listed as a reason.
                if (session.getChargeIntervalCount() != 1)
                    issueParts.add(ctx.getString(R.string.modern_usage_charge_capacity_issue_intervals_format, ZERO + session.getChargeIntervalCount()));
                // E.g. start 45 and end 60 give 15, listed as a small delta. An end below the
                // start, or NaN, counts as missing SOC. A delta of 20 or more adds no reason.
                double socDelta = session.getChargeEndSoc() - session.getChargeStartSoc();
                if (!Double.isFinite(socDelta) || socDelta < 20) {
                    if (!Double.isFinite(socDelta) || socDelta < 0)
                        issueParts.add(ctx.getString(R.string.modern_usage_charge_capacity_issue_soc_missing));
                    else
                        issueParts.add(ctx.getString(R.string.modern_usage_charge_capacity_issue_soc_delta_format, socDelta));
                }
                // If no check found a reason, the unknown text keeps the summary from being empty.
                if (issueParts.isEmpty())
                    issueParts.add(ctx.getString(R.string.modern_usage_charge_capacity_issue_unknown));
                String issueSummary = ctx.getString(
                        R.string.modern_usage_charge_capacity_issues_format,
                        TextUtils.join(" / ", issueParts));
                // When both exist, the fallback notice and the reasons summary go on separate
                // lines.
                issue = issue == null ? issueSummary : issue + "\n" + issueSummary;
            }
            // Hidden when there is no issue; setText(null) then also clears any text left from a
            // recycled row.
            b.o.setVisibility(issue == null ? View.GONE : View.VISIBLE);
            b.o.setText(issue);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final long getItemId(int position) {
            // Ids come from the item so rows keep their identity across list updates with stable
            // ids enabled.
            return items.get(position).getItemId2();
        }

        public static final class ChargingRowHolder extends RecyclerView.ViewHolder {
            public final ModernUsageChargingRowBinding binding;
            /**
             * Width of view k as inflated, saved so setWeighted(false) can restore it.
             */
            public final int defaultWidth;

            public ChargingRowHolder(ModernUsageChargingRowBinding binding) {
                super(binding.a);
                this.binding = binding;
                defaultWidth = binding.k.getLayoutParams().width;
            }

            /**
             * Requires view k's layout params to be LinearLayout params. Weighted mode sets width
             * 0 and weight 1; unweighted mode restores the saved width with weight 0.
             */
            public final void setWeighted(boolean weighted) {
                ModernUsageChargingRowBinding b = binding;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) b.k.getLayoutParams();
                params.width = weighted ? ZERO : defaultWidth;
                params.weight = weighted ? 1f : ZERO;
                b.k.setLayoutParams(params);
            }
        }
    }

    /**
     * Wraps one session or one log; loadItemsSince passes null for the other side.
     */
    public static final class ChargingItem {
        public final ChargingSession session;
        public final ChargingLog log;

        public ChargingItem(ChargingSession session, ChargingLog log) {
            this.session = session;
            this.log = log;
        }

        public final long getSortKey() {
            // A null log means the item is a session, keyed by plug-in time.
            return log == null ? session.getPlugInWallMs() : log.getTime();
        }

        public final long getItemId2() {
            // Sessions use their session id. Logs use their negated time, at most -1, because
            // Math.max turns a zero or negative time into 1, so log ids never land on 0 or a
            // positive value.
            return log == null ? session.getSessionId() : -Math.max(1L, log.getTime());
        }
    }

}
