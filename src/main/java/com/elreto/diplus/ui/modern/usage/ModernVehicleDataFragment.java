/*
 * Shows live vehicle readings as grouped cards in a staggered RecyclerView, with a hero card on
 * top for the current trip. Metrics are numbered 0–36, and that number indexes METRIC_LABELS,
 * labels, dirty and the adapter's valueViews alike. onCreateView loads the saved visibility filter
 * and builds the adapter. onResume starts a one-second pollTask that attaches UsageDataListener to
 * the singleton's data source. The listener's callbacks format raw values into labels through
 * setMetric, which batches changes under lock and posts flushTask. onPause and onDestroyView call
 * stopPolling, which detaches the listener and drops any pending batch.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.FragmentModernVehicleDataBinding;
import com.elreto.diplus.databinding.ModernUsageGroupCardBinding;
import com.elreto.diplus.databinding.ModernUsageLiveHeroBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.ui.modern.setting.DialogShowListener;
import app.display.BydCallTask;
import app.dispatch2.DispatchTask;
import app.telemetry.db.TripProjection;
import app.theme.IntCallback;
import app.theme.ModernStyles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Customizable live vehicle data cards fed by the BYD data listener, plus current trip distance and speed. */
public class ModernVehicleDataFragment extends Fragment implements IntCallback {
    /**
     * String resources indexed by metric number, 37 entries. refreshHeroText shows the visible
     * count out of this length.
     */
    public static final int[] METRIC_LABELS = {
            R.string.duration, R.string.mileage, R.string.avg_speed, R.string.start_time, R.string.waterTemperature,
            R.string.consumption, R.string.consumption_100km, R.string.consumption_now,
            R.string.battery_power_v, R.string.conChange, R.string.speed, R.string.engine_power,
            R.string.engine_speed, R.string.motor_speed, R.string.motor_torque, R.string.accelerator,
            R.string.brake_deepness, R.string.turn_left, R.string.turn_right, R.string.wheel_angel,
            R.string.wheel_speed, R.string.left_distance, R.string.right_distance, R.string.line_curvature,
            R.string.inside_temp, R.string.modern_usage_estimated_battery_capacity,
            R.string.battery_vd, R.string.battery_temp, R.string.battery_voltage,
            R.string.modern_usage_total_mileage, R.string.modern_usage_battery_percentage, R.string.fuelChange,
            R.string.battery_diagnostic_pack_voltage, R.string.battery_diagnostic_pack_current,
            R.string.battery_diagnostic_charge_power, R.string.battery_diagnostic_discharge_power,
            R.string.modern_usage_battery_instrument_percentage
    };
    /**
     * The five METRIC_GROUPS index lists joined in order, so each of the 37 metrics appears
     * exactly once. Row i of the customize dialog is metric DISPLAY_ORDER[i], and applyVisibility
     * uses this array to map rows back to metric numbers.
     */
    public static final int[] DISPLAY_ORDER = {
            3, 0, 1, 2, 5, 6, 9, 31,
            10, 29, 7, 11, 12, 13, 14, 24, 4,
            16, 17, 18, 15, 19, 20,
            36, 30, 25, 8, 28, 26, 27, 32, 33, 34, 35,
            21, 22, 23
    };
    /**
     * The 29 metrics that pollTask resets to "—" when the data source changes. They are all
     * metrics outside the current-trip group (0, 1, 2, 3, 5, 6, 9, 31).
     */
    public static final int[] BYD_METRIC_INDICES = {
            4, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 32, 33, 34, 35, 36
    };
    /**
     * Card order and membership. The adapter shows a group only while at least one of its metrics
     * is visible, and lists metrics within a card in this order.
     */
    public static final MetricGroup[] METRIC_GROUPS = {
            new MetricGroup(R.string.modern_usage_current_trip, 3, 0, 1, 2, 5, 6, 9, 31),
            new MetricGroup(R.string.modern_usage_group_vehicle_power, 10, 29, 7, 11, 12, 13, 14, 24, 4),
            new MetricGroup(R.string.modern_usage_group_driving_input, 16, 17, 18, 15, 19, 20),
            new MetricGroup(R.string.modern_usage_group_battery, 36, 30, 25, 8, 28, 26, 27, 32, 33, 34, 35),
            new MetricGroup(R.string.modern_usage_group_road, 21, 22, 23)
    };

    public FragmentModernVehicleDataBinding binding;
    public FieldAdapter adapter;
    /**
     * Runs on the main looper, so pollTask, flushTask and the adapter updates they trigger all run
     * on the UI thread.
     */
    public final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
    public final UsageDataListener listener = new UsageDataListener();
    /**
     * The source the listener is currently registered with, or null. stopPolling clears it, and
     * pollTask sets it again.
     */
    public DiplusBYDDataListener boundListener;
    public final DiplusBYDSingleton singleton = DiplusBYDSingleton.getInstance();
    /**
     * The source seen on the previous poll. It differs from boundListener so that a plain re-bind
     * after a pause keeps the old labels, while a real source change clears them.
     */
    public DiplusBYDDataListener lastSource;
    /** Last total mileage reading, in tenths of a kilometre. */
    public volatile int distanceTenths;
    /**
     * Trip data read by setInt14. While it is null, the trip distance and average speed are left
     * untouched.
     */
    public volatile TripProjection tripProjection;
    public volatile LogicServiceClient.EmptyMarker pendingMarker;
    public volatile String heroState = "—";
    /**
     * Guards labels, dirty, heroState, flushScheduled and textPending between the setters and the
     * flush.
     */
    public final Object lock = new Object();
    /**
     * Latest text per metric, starting at "—". The adapter reads it when binding cells, so rebuilt
     * cards show current values immediately.
     */
    public final String[] labels = new String[37];
    public final boolean[] dirty = new boolean[37];
    /**
     * True while a flushTask post is outstanding, so bursts of changes share one post.
     */
    public boolean flushScheduled;
    public boolean textPending;
    /**
     * Posted 80 ms after the first change of a batch by setMetric and setHeroState.
     */
    public final DispatchTask flushTask = new DispatchTask(this, 24);
    /**
     * Number of backend reads issued since the last source change or stop. pollTask caps it at 6.
     */
    public int queryCount;
    public long lastQueryTime;
    public long lastSyncTime;
    /**
     * Gates setMetric and setHeroState. Callbacks that arrive while paused are dropped instead of
     * queued.
     */
    public volatile boolean resumed;
    public int tripStatus = 0;
    /**
     * Set once a trip projection request has been posted. stopPolling resets it, so each resume
     * asks again.
     */
    public boolean projectionRequested;
    /**
     * Incremented on every stop and every request, so each projection request carries a new id.
     */
    public long requestId;
    public UsageSettings settings;
    public int accentColor;

    /**
     * Fills every label with "—" so cards bound before any data arrives show a placeholder rather
     * than null.
     */
    public ModernVehicleDataFragment() { Arrays.fill(labels, "—"); }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle state) {
        binding = FragmentModernVehicleDataBinding.inflate(inflater, container, false);
        accentColor = ModernStyles.accentColor(requireContext());
        Context context = requireContext();
        UsageSettings usageSettings = new UsageSettings(context);
        SharedPreferences preferences = usageSettings.preferences;
        // Reads through getAll because the key may hold either a String or a string set, and
        // SharedPreferences.getString throws ClassCastException on a set.
        Object stored = preferences.getAll().get("modern_usage_visible_fields");
        load: {
            String raw;
            if (stored instanceof String) {
                raw = (String) stored;
            } else {
                if (stored instanceof Set) {
                    // Older builds stored a string set; convert it to the sorted comma-separated form.
                    TreeSet<String> sorted = new TreeSet<>();
                    for (Object item : (Set<?>) stored) {
                        if (item instanceof String) sorted.add((String) item);
                    }
                    String joined = TextUtils.join(",", sorted);
                    // The set is sorted as strings, so {"10","2"} becomes "10,2". An empty set
                    // becomes "-", which means no fields are visible.
                    usageSettings.vehicleMetricFilter = joined == null || joined.isEmpty() ? "-" : joined;
                    // Written back at once as a String, so later reads take the String branch.
                    preferences.edit().putString("modern_usage_visible_fields", usageSettings.vehicleMetricFilter).commit();
                    break load;
                }
                raw = null;
            }
            // A missing or whitespace-only value means "*", all fields visible. Otherwise the
            // trimmed text is kept, so " 1,2 " becomes "1,2".
            String filter = "*";
            if (raw != null) {
                boolean blank = true;
                for (int offset = 0; offset < raw.length(); ) {
                    int codePoint = raw.codePointAt(offset);
                    if (!Character.isWhitespace(codePoint)) { blank = false; break; }
                    offset += Character.charCount(codePoint);
                }
                if (!blank) filter = raw.trim();
            }
            usageSettings.vehicleMetricFilter = filter;
        }
        // Runs once per install. A saved filter that lists metrics explicitly gets metric 36
        // added, so the instrument battery percentage shows up for users who had customized
        // fields.
        if (!preferences.getBoolean("modern_usage_instrument_soc_migrated", false)) {
            String current = usageSettings.vehicleMetricFilter;
            // The list is wrapped in commas so that ",36," matches only the whole entry 36, not
            // 136 or 360. "*" already includes everything, and "-" is left empty.
            if (!"*".equals(current) && !"-".equals(current) && !("," + current + ",").contains(",36,")) {
                usageSettings.vehicleMetricFilter = android.support.v4.media.a.r(new StringBuilder(), current, ",36");
            }
            preferences.edit().putString("modern_usage_visible_fields", usageSettings.vehicleMetricFilter)
                    .putBoolean("modern_usage_instrument_soc_migrated", true).apply();
        }
        settings = usageSettings;
        // "-" becomes "", and splitting "" yields [""], which matches no metric, so every field
        // ends up hidden. "*" gives a null set, which means all visible.
        String filter = "-".equals(usageSettings.vehicleMetricFilter) ? "" : usageSettings.vehicleMetricFilter;
        Set<String> visible = "*".equals(filter) ? null : new HashSet<>(Arrays.asList(filter.split(",")));
        boolean[] visibleFields = new boolean[37];
        for (int metric = 0; metric < 37; metric++) visibleFields[metric] = visible == null || visible.contains(String.valueOf(metric));
        adapter = new FieldAdapter(visibleFields);
        // Two staggered columns on screens at least 900 dp wide, otherwise one.
        int spanCount = getResources().getConfiguration().screenWidthDp >= 900 ? 2 : 1;
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        binding.secondRecyclerView.setLayoutManager(layoutManager);
        binding.secondRecyclerView.setItemAnimator(null);
        binding.secondRecyclerView.setHasFixedSize(true);
        binding.secondRecyclerView.setAdapter(adapter);
        return binding.recyclerView;
    }

    /**
     * Receives a new accent colour and repaints the hero card if one is bound. Group cards take no
     * accent here.
     */
    @Override public final void onResult(int arg) {
        accentColor = arg;
        if (adapter != null) {
            adapter.accentColor = arg;
            if (adapter.liveHolder != null) adapter.liveHolder.applyColors();
        }
    }

    @Override public final void onDestroyView() {
        // Stops polling before the binding is cleared, so the repeating pollTask and a pending
        // flush cannot run against a destroyed view.
        stopPolling();
        if (binding != null) binding.secondRecyclerView.setAdapter(null);
        adapter = null;
        settings = null;
        binding = null;
        super.onDestroyView();
    }

    @Override public final void onPause() { stopPolling(); super.onPause(); }
    /**
     * Posts pollTask without delay, so binding and the first backend read happen on the next
     * main-loop turn.
     */
    @Override public final void onResume() { super.onResume(); resumed = true; handler.post(pollTask); }

    public final void stopPolling() {
        resumed = false;
        // Resets the query budget and marks the projection as not requested, so the next resume
        // starts fresh.
        projectionRequested = false; queryCount = 0; lastQueryTime = 0; requestId++;
        // Removes both the pending pollTask and any pending flushTask from this handler.
        handler.removeCallbacksAndMessages(null);
        if (boundListener != null) { boundListener.removeListener(listener); boundListener = null; }
        // Resetting flushScheduled here lets the next setMetric after resume schedule a new flush,
        // since the old post was removed above.
        synchronized (lock) {
            flushScheduled = false;
            textPending = false;
            Arrays.fill(dirty, false);
        }
    }

    /**
     * Same batching as setMetric, but for the hero state text, flagged through textPending instead
     * of a dirty slot.
     */
    public final void setHeroState(@Nullable String value) {
        if (!resumed) return;
        synchronized (lock) {
            if (value == null) value = "—";
            if (value.equals(heroState)) return;
            heroState = value; textPending = true;
            if (!flushScheduled) { flushScheduled = true; handler.postDelayed(flushTask, 80L); }
        }
    }

    /**
     * Stores a formatted value for metric index (0–36) and marks it dirty. A value equal to the
     * stored one is ignored, so repeated identical readings cause no redraw. Null is stored as
     * "—".
     */
    public final void setMetric(int index, @Nullable String value) {
        if (!resumed) return;
        synchronized (lock) {
            if (value == null) value = "—";
            if (value.equals(labels[index])) return;
            labels[index] = value;
            dirty[index] = true;
            // Only the first change after a flush posts flushTask. Later changes within the 80 ms
            // window just set their dirty flags and ride along with that post.
            if (!flushScheduled) { flushScheduled = true; handler.postDelayed(flushTask, 80L); }
        }
    }

    /**
     * Inherits no-op callbacks and overrides only the readings shown here. Each one validates its
     * value, formats it, and writes it to a metric slot, showing "—" when the value is outside its
     * accepted range.
     */
    public final class UsageDataListener extends DiplusDataListener.EmptyDataListener {
        @Override public final void setInt14(int value) {
            distanceTenths = value;
            // Total mileage arrives in tenths of a kilometre. For example, 123456 shows as
            // "12345.6km". Values of 0 or below, or above 100,000,000, show "—".
            setMetric(29, value > 0 && value <= 100_000_000 ? format("%.1fkm", value / 10d) : "—");
            TripProjection projection = tripProjection;
            // Trip distance is recomputed only while a projection exists with a start mileage and
            // a starting battery or fuel level.
            if (projection == null || !hasDistance(projection)) return;
            // Example: 12.5 km over 900,000 ms of moving time gives 12.5 × 3,600,000 / 900,000 =
            // 50.0 km/h.
            double distance = effectiveDistance(projection);
            String distanceText = format("%.1fkm", distance);
            setMetric(1, distanceText);
            // Average speed from the trip distance over the moving duration.
            setMetric(2, projection.getMovingDurationMs() <= 0L || distance < 0
                    ? "—" : format("%.1fkm/h", distance * 3_600_000d / projection.getMovingDurationMs()));
        }
        @Override public final void setInt70(int value) {
            // Accepts temperatures strictly between -40 and 200.
            setMetric(4, value > -40 && value < 200 ? android.support.v4.media.a.d(value, "℃") : "—");
        }
        @Override public final void setInt8(int value) {
            // Integer.MIN_VALUE is the "no reading" sentinel for integer callbacks, as in
            // formatInt.
            setMetric(11, value == Integer.MIN_VALUE ? "—" : android.support.v4.media.a.d(value, "kW"));
        }
        @Override public final void setDouble1(double value) {
            setMetric(10, Double.isFinite(value) ? format("%.1fkm/h", value) : "—");
        }
        @Override public final void setDouble15(double value) {
            setMetric(7, Double.isFinite(value) ? format("%.1fkWh", value) : "—");
        }
        @Override public final void setDouble27(double value) {
            // Non-finite values, values of zero or below, and exactly 25.5 all show "—".
            boolean valid = Double.isFinite(value) && value > 0 && value != 25.5;
            setMetric(8, valid ? format("%.1fV", value) : "—");
        }
    /**
     * Ignores the value. refreshCapacity always shows the pending text.
     */
    @Override public final void setDouble11(double value) { refreshCapacity(); }
        @Override public final void setDouble25(double value) {
            // Lane distances show three decimals and curvature five, which keeps small curvature
            // values from rounding to zero.
            setMetric(22, Double.isFinite(value) ? format("%.3f", value) : "—");
        }
        @Override public final void setDouble24(double value) {
            setMetric(23, Double.isFinite(value) ? format("%.5f", value) : "—");
        }
        @Override public final void setDouble26(double value) {
            setMetric(21, Double.isFinite(value) ? format("%.3f", value) : "—");
        }
        @Override public final void setDouble10(double value) {
            setMetric(14, Double.isFinite(value) ? format("%.1f", value) : "—");
        }
        @Override public final void setDouble12(double value) {
            setMetric(19, Double.isFinite(value) ? format("%.1f", value) : "—");
        }
        @Override public final void setDouble20(double value) {
            // The value is ignored. refreshTemps re-reads all three temperatures from the bound
            // source, so any one callback refreshes the whole triple.
            refreshTemps(ModernVehicleDataFragment.this);
        }
        @Override public final void setDouble41(double value) {
            // Range checking and formatting are delegated to BatteryDiagnosticPanel.formatMetric,
            // with the bounds given here.
            setMetric(34, BatteryDiagnosticPanel.formatMetric(value, 0d, 6553.4d, "kW"));
        }
        @Override public final void setDouble82(double value) {
            setMetric(35, BatteryDiagnosticPanel.formatMetric(value, 0d, 6553.4d, "kW"));
        }
        @Override public final void setDouble76(double value) {
            setMetric(32, BatteryDiagnosticPanel.formatMetric(value, 0.001d, 2000d, "V"));
        }
        @Override public final void setDouble77(double value) {
            setMetric(33, BatteryDiagnosticPanel.formatMetric(value, -5000d, 5000d, "A"));
        }
    public final void onInstrumentBatteryPercentageChanged(double value) { setMetric(36, formatPercentSafe(value)); }
        // elecPercentage is also the instrument's level (condition item 131, 仪表电量), metric 36.
        @Override public final void setDouble87(double value) { setMetric(30, formatPercentSafe(value)); onInstrumentBatteryPercentageChanged(value); }
        @Override public final void setInt7(int value) { setMetric(12, formatInt(ModernVehicleDataFragment.this, value)); }
        @Override public final void setInt6(int value) { setMetric(15, formatInt(ModernVehicleDataFragment.this, value)); }
    @Override public final void setInt13(int value) { setMetric(20, formatInt(ModernVehicleDataFragment.this, value)); }
        @Override public final void setInt44(int value) {
            // Any value above -1000 is shown as a temperature.
            setMetric(24, value > -1000 ? android.support.v4.media.a.d(value, "℃") : "—");
        }
        @Override public final void setInt5(int value) { setMetric(16, formatInt(ModernVehicleDataFragment.this, value)); }
        @Override public final void setIntFlag3(int value, boolean pressed) {
            // The flag alone picks on or off, and the int is ignored. If the fragment is detached,
            // getContext returns null and the update is skipped.
            Context context = getContext(); if (context != null) setMetric(18, context.getString(pressed ? R.string.on : R.string.off));
        }
        @Override public final void setIntFlag2(int value, boolean pressed) {
            Context context = getContext(); if (context != null) setMetric(17, context.getString(pressed ? R.string.on : R.string.off));
        }
        @Override public final void setDouble23(double value) {
            // Both voltage callbacks re-read the min/max pair together, so the range and spread
            // stay consistent.
            refreshVoltages(ModernVehicleDataFragment.this);
        }
        @Override public final void setDouble22(double value) {
            refreshVoltages(ModernVehicleDataFragment.this);
        }
        @Override public final void setDouble19(double value) {
            refreshTemps(ModernVehicleDataFragment.this);
        }
        @Override public final void setDouble21(double value) {
            refreshTemps(ModernVehicleDataFragment.this);
        }
        @Override public final void setInt78(int value) {
            // A 0–100 value becomes the hero battery text, for example 87 shows as "87%". Anything
            // else shows "—".
            setHeroState(value >= 0 && value <= 100 ? android.support.v4.media.a.d(value, "%") : "—");
        }
        @Override public final void setInt9(int value) {
            // Both callbacks rebuild metric 13 from the two fields of the bound source.
            refreshPair(ModernVehicleDataFragment.this);
        }
        @Override public final void setInt43(int value) {
            refreshPair(ModernVehicleDataFragment.this);
        }
    }

    public final void refreshCapacity() {
        // getString needs an attached fragment. Without this guard, a callback arriving after
        // detach would throw.
        if (!isAdded()) return;
        if (pendingMarker != null) {
            Double.isFinite(0d);
        }
        setMetric(25, getString(R.string.modern_usage_battery_capacity_pending));
    }

    /**
     * Shows "third / second / first℃". Each part goes through formatOneDecimal, so one invalid
     * sensor shows "—" without hiding the others.
     */
    public static void refreshTemps(ModernVehicleDataFragment fragment) {
        DiplusBYDData data = fragment.boundListener;
        if (data != null) {
            fragment.setMetric(27, formatOneDecimal(data.thirdTemperature) + " / " + formatOneDecimal(data.secondTemperature) + " / " + formatOneDecimal(data.firstTemperature) + "℃");
        }
    }

    public static void refreshVoltages(ModernVehicleDataFragment fragment) {
        DiplusBYDData data = fragment.boundListener;
        if (data != null) {
            double min = data.secondScaledValue;
            double max = data.firstScaledValue;
            // Both values must be finite, positive, and have max at least min. Example: 3.301 and
            // 3.325 show "3.301 / 3.325V" with a spread of "0.024V".
            boolean valid = Double.isFinite(min) && Double.isFinite(max) && !(min <= 0) && !(max <= 0) && !(max < min);
            fragment.setMetric(28, valid ? format("%.3f / %.3fV", min, max) : "—");
            fragment.setMetric(26, valid ? format("%.3fV", max - min) : "—");
        }
    }

    public static void refreshPair(ModernVehicleDataFragment fragment) {
        DiplusBYDData data = fragment.boundListener;
        if (data != null) {
            fragment.setMetric(13, data.engineNegatedValue + " / " + data.engineLevel);
        }
    }

    /**
     * Repeats every second while resumed. Each run re-syncs the listener with the singleton's
     * current source, asks the backend for data if the source has none yet, and requests a trip
     * projection once.
     */
    public final Runnable pollTask = new Runnable() {
        @Override
        public final void run() {
            // Returning without re-posting ends the loop once the view is gone.
            if (binding == null) return;
            DiplusBYDDataListener source = singleton.dataListener;
            boolean sourceChanged = source != lastSource;
            // Re-binds when the source object changed, or when stopPolling cleared boundListener.
            // The old registration is removed first, so the listener is never attached to two
            // sources.
            if (sourceChanged || source != boundListener) {
                if (boundListener != null) {
                    boundListener.removeListener(listener);
                    boundListener = null;
                }
                if (sourceChanged) {
                    lastSource = source;
                    // Values from the previous source must not remain on screen, so the non-trip
                    // metrics and the hero state are blanked and the query budget is reset.
                    for (int metric : BYD_METRIC_INDICES) setMetric(metric, "—");
                    setHeroState("—");
                    queryCount = 0;
                    lastQueryTime = 0;
                }
                boundListener = source;
                if (source != null) source.addListener(listener);
            }
            DiplusBYDData currentData = boundListener;
            // Ask the backend for a fresh read while the source has not reported yet: up to 6 tries, 5 s apart.
            if (currentData != null && currentData.syncState < 0 && queryCount < 6) {
                long now = SystemClock.elapsedRealtime();
                // The first try fires at once, and later ones only after 5000 ms of elapsed
                // realtime. For example, tries go out at roughly 0, 5, 10, 15, 20 and 25 s, then
                // stop.
                if (queryCount <= 0 || (now - lastQueryTime) >= 5000) {
                    LogicServiceClient client = LogicServiceClient.instance;
                    // A query is counted only if a backend exists, so a missing client does not
                    // use up the six tries.
                    if (client != null && client.getBackend() != null) {
                        queryCount++;
                        lastQueryTime = now;
                        DiplusDataService backend = client.getBackend();
                        if (backend != null) SafeRunner.runQuietly(new BydCallTask(backend, 9));
                    }
                }
            }
            if (!projectionRequested) {
                FragmentActivity host = getActivity();
                if (host instanceof NaviActivity) {
                    NaviActivity navi = (NaviActivity) host;
                    projectionRequested = true;
                    // Each request takes a new id from requestId and runs on the host's background
                    // thread.
                    long id = ++requestId;
                    navi.backgroundThread.post2(new androidx.media3.exoplayer.audio.d_2(ModernVehicleDataFragment.this, id, 9));
                } else {
                    // Outside NaviActivity there is no trip, so the trip metrics are blanked.
                    // projectionRequested stays false, so this branch repeats on each poll.
                    tripProjection = null;
                    tripStatus = 0;
                    setMetric(3, "—");
                    setMetric(0, "—");
                    clearTripMetrics();
                    if (adapter != null && adapter.liveHolder != null) adapter.liveHolder.refreshHeroText();
                }
            }
            // Reschedules itself. stopPolling's removeCallbacksAndMessages is what ends the cycle.
            handler.postDelayed(this, 1000L);
        }
    };

    public final double effectiveDistance(TripProjection projection) {
        // Prefer the polled odometer delta when it is ahead of the trip's start mileage.
        int polledDistance = distanceTenths;
        // The polled odometer is used only when it is in range and not behind the start mileage.
        // The larger of the two distances wins. Example: polled 123456, start 123000 gives 45.6
        // km, which beats a projection distance of 45.0.
        return polledDistance <= 0 || polledDistance > 100_000_000 || polledDistance < projection.getStartMileage()
                ? Math.max(0d, projection.getDistanceKm())
                : Math.max(Math.max(0d, projection.getDistanceKm()), (polledDistance - projection.getStartMileage()) / 10d);
    }

    public static boolean hasDistance(TripProjection projection) {
        // A trip counts as having distance once it has a start mileage and either a starting
        // battery level or a starting fuel level of 0 or above.
        return projection.getStartMileage() > 0 && (projection.getSocStart() >= 0
                || projection.getFuelPercentStart() >= 0);
    }

    /**
     * Blanks the trip-derived metrics. Start time (3) and duration (0) are cleared separately by
     * pollTask.
     */
    public final void clearTripMetrics() {
        setMetric(1, "—");
        setMetric(2, "—");
        setMetric(5, "—");
        setMetric(6, "—");
        setMetric(9, "—");
        setMetric(31, "—");
    }

    public static String formatPercentRange(double start, double end) {
        // Both ends must be finite and within 0–100, otherwise the whole range shows "—".
        if (!Double.isFinite(start) || !Double.isFinite(end) || start < 0 || start > 100
                || end < 0 || end > 100) {
            return "—";
        }
        return format("%s → %s", formatPercent(start), formatPercent(end));
    }

    public static String formatPercent(double value) {
        // Values within 0.000001 of a whole number drop the decimal. For example, 80.0 shows "80%"
        // and 80.4 shows "80.4%".
        return Math.abs(value - Math.rint(value)) < 0.000001d
                ? format("%.0f%%", value) : format("%.1f%%", value);
    }

    /**
     * Lists the metrics in DISPLAY_ORDER, labelled "Group · Label" with colons removed, and
     * prechecked from the adapter's current visibility. The checked array is indexed by row, not
     * by metric.
     */
    public final void showCustomizeDialog() {
        CharSequence[] labels = new CharSequence[37];
        boolean[] checked = new boolean[37];
        // Copied so that the dialog works from a snapshot of the visibility.
        boolean[] visible = Arrays.copyOf(adapter.visibleFields, adapter.visibleFields.length);
        for (int row = 0; row < labels.length; row++) {
            int metric = DISPLAY_ORDER[row];
            // Falls back to title_home if the metric is found in no group. The labelled break
            // leaves both loops at the first match.
            int group = R.string.title_home;
            search:
            for (MetricGroup candidate : METRIC_GROUPS) {
                for (int item : candidate.indices) if (item == metric) { group = candidate.title; break search; }
            }
            labels[row] = new StringBuilder().append(getString(group)).append(" · ")
                    .append(getString(METRIC_LABELS[metric]).replace(":", "")).toString();
            checked[row] = visible[metric];
        }
        Dialog dialog = new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                .setTitle(R.string.modern_usage_customize_fields)
                .setMultiChoiceItems(labels, checked, (clicked, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (clicked, which) -> applyVisibility(checked))
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(android.R.string.selectAll, new VehicleDialogClickListener(this, checked, 1))
                .create();
        dialog.setOnShowListener(new DialogShowListener(this, dialog, 2));
        dialog.show();
    }

    /**
     * Converts dialog rows back to metric numbers, saves the filter, and rebuilds the cards.
     */
    public final void applyVisibility(@NonNull boolean[] selections) {
        boolean[] remapped = new boolean[37];
        // DISPLAY_ORDER is a permutation of 0–36, so each metric slot receives exactly one row's
        // choice.
        for (int index = 0; index < 37; index++) remapped[DISPLAY_ORDER[index]] = selections[index];
        ArrayList<String> selected = new ArrayList<>();
        for (int metric = 0; metric < remapped.length; metric++) if (remapped[metric]) selected.add(String.valueOf(metric));
        NaviActivity activity = (NaviActivity) requireActivity();
        // Saves "*" when all 37 are chosen, "-" when none are (join of an empty list gives ""),
        // and otherwise the numbers in ascending order, such as "0,1,36", which is the form
        // onCreateView parses.
        String filter = selected.size() == 37 ? "*" : TextUtils.join(",", selected);
        if (filter == null || filter.isEmpty()) filter = "-";
        settings.vehicleMetricFilter = filter;
        // The preferences are written on the host's background thread. The in-memory filter is
        // already set, so the view updates without waiting for the write.
        activity.backgroundThread.post2(settings::commitPreferences);
        adapter.visibleFields = Arrays.copyOf(remapped, 37);
        // Clears all cell references before the rebind, so no update reaches a TextView from the
        // old layout.
        Arrays.fill(adapter.valueViews, null);
        adapter.rebuildGroups();
        if (adapter.liveHolder != null) adapter.liveHolder.updateVisibility();
        adapter.notifyDataSetChanged();
    }

    /**
     * Readings of -40 or below, or non-finite readings, show "—".
     */
    public static String formatOneDecimal(double value) {
        return Double.isFinite(value) && value > -40 ? format("%.1f", value) : "—";
    }

    public static String formatInt(ModernVehicleDataFragment fragment, int value) {
        return value == Integer.MIN_VALUE ? "—" : String.valueOf(value);
    }

    /**
     * Like formatPercent, but anything outside 0–100 or non-finite shows "—".
     */
    public static String formatPercentSafe(double value) {
        return Double.isFinite(value) && value >= 0 && value <= 100
                ? format(Math.abs(value - Math.rint(value)) < 0.000001d ? "%.0f%%" : "%.1f%%", value)
                : "—";
    }

    public static String format(String pattern, Object... values) {
        // Uses the default locale, so decimals may print with a comma, for example "12,5km".
        return String.format(Locale.getDefault(), pattern, values);
    }

    /**
     * Position 0 is the hero card, and each later position is one visible group. valueViews tracks
     * which TextView currently shows each metric.
     */
    public final class FieldAdapter extends RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {
        private static final int TYPE_HERO = 0;
        private static final int TYPE_GROUP = 1;
        public final java.util.ArrayList<MetricGroup> visibleGroups = new java.util.ArrayList<>();
        /**
         * Indexed by metric number. An entry is null while that metric has no bound cell.
         */
        public final TextView[] valueViews;
        public boolean[] visibleFields;
        public int accentColor;
        public LiveHeroHolder liveHolder;

        public FieldAdapter(@NonNull boolean[] initialVisibility) {
            valueViews = new TextView[37];
            accentColor = ModernVehicleDataFragment.this.accentColor;
            visibleFields = Arrays.copyOf(initialVisibility, initialVisibility.length);
            rebuildGroups();
        }

        /**
         * Keeps a group if any of its metrics is visible, in METRIC_GROUPS order. It must run
         * after any visibleFields change, because getItemCount and position mapping depend on it.
         */
        public final void rebuildGroups() {
            visibleGroups.clear();
            for (MetricGroup group : METRIC_GROUPS) {
                for (int metric : group.indices) {
                    if (visibleFields[metric]) { visibleGroups.add(group); break; }
                }
            }
        }

        /**
         * One hero row plus one row per visible group, so positions from 1 up map to
         * visibleGroups[position − 1].
         */
        @Override public final int getItemCount() { return 1 + visibleGroups.size(); }
        @Override public final int getItemViewType(int position) { return position == 0 ? TYPE_HERO : TYPE_GROUP; }

        @NonNull @Override
        public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (type == TYPE_HERO) {
                RecyclerView.ViewHolder holder = new LiveHeroHolder(ModernUsageLiveHeroBinding.inflate(inflater, parent, false));
                // The hero card spans every column of the staggered grid.
                StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                holder.itemView.setLayoutParams(params);
                return holder;
            }
            return new GroupHolder(ModernUsageGroupCardBinding.inflate(inflater, parent, false));
        }

        @Override
        public final void onBindViewHolder(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LiveHeroHolder) {
                // Kept so that onResult and the no-trip branch of pollTask can update the hero
                // without a rebind.
                liveHolder = (LiveHeroHolder) holder;
                liveHolder.binding.durationLabel.setText(R.string.speed);
                liveHolder.binding.averageSpeedLabel.setText(R.string.avg_speed);
                liveHolder.binding.consumptionLabel.setText(R.string.consumption_100km);
                liveHolder.binding.batteryLabel.setText(R.string.modern_usage_battery_soh);
                liveHolder.updateVisibility();
                // Fills the hero from labels: metric 1 distance, 10 speed, 2 average speed, 6 use
                // per 100 km. The battery slot ends up showing heroState.
                liveHolder.binding.heroValue.setText(labels[1]); liveHolder.binding.durationValue.setText(labels[10]); liveHolder.binding.averageSpeedValue.setText(labels[2]); liveHolder.binding.consumptionValue.setText(labels[6]); liveHolder.binding.batteryValue.setText(labels[25]); liveHolder.binding.batteryValue.setText(heroState);
                liveHolder.refreshHeroText();
                liveHolder.applyColors();
                return;
            }
            GroupHolder groupHolder = (GroupHolder) holder;
            // A reused holder may still own cells from another group. Releasing its valueViews
            // entries first keeps them from pointing at views that are about to be removed.
            groupHolder.clearBindings();
            MetricGroup group = visibleGroups.get(position - 1);
            groupHolder.binding.title.setText(group.title);
            GridLayout grid = groupHolder.binding.valuesGrid;
            grid.removeAllViews();
            int gridWidth = getResources().getConfiguration().screenWidthDp;
            // The driving-input group always uses three columns. Other groups use three on screens
            // at least 900 dp wide and two otherwise.
            grid.setColumnCount(group.title == R.string.modern_usage_group_driving_input
                    ? 3 : gridWidth >= 900 ? 3 : 2);
            for (int metric : group.indices) {
                if (!visibleFields[metric]) continue;
                // One cell per visible metric in the group's order. Hidden metrics get no cell and
                // keep a null valueViews entry.
                View cell = LayoutInflater.from(grid.getContext()).inflate(R.layout.modern_usage_data_card, grid, false);
                int missingId = R.id.label;
                TextView label = ViewBindings.findChildViewById(cell, R.id.label);
                TextView value = null;
                if (label != null) {
                    missingId = R.id.value;
                    value = ViewBindings.findChildViewById(cell, R.id.value);
                }
                // The layout must contain both label and value. Otherwise this throws, naming the
                // first missing ID.
                if (label == null || value == null) {
                    throw new NullPointerException("Missing required view with ID: ".concat(cell.getResources().getResourceName(missingId)));
                }
                LinearLayout card = (LinearLayout) cell;
                label.setText(METRIC_LABELS[metric]);
                value.setText(labels[metric]);
                // The voltage cells (26, 28) and the temperature cell (27) are clickable and get
                // their own background and an accessibility description.
                if (metric == 26 || metric == 28) {
                    card.setClickable(true);
                    card.setFocusable(true);
                    card.setBackgroundResource(R.drawable.bg_modern_usage_metric_clickable);
                    card.setContentDescription(getString(R.string.battery_voltage_spread_open_hint));
                    card.setOnClickListener(new BatteryCellClickListener(ModernVehicleDataFragment.this, 0));
                } else if (metric == 27) {
                    card.setClickable(true);
                    card.setFocusable(true);
                    card.setBackgroundResource(R.drawable.bg_modern_usage_metric_clickable);
                    card.setContentDescription(getString(R.string.battery_temperature_open_hint));
                    card.setOnClickListener(new androidx.navigation.b(groupHolder, 10));
                }
                // Width 0 with column weight 1 makes the columns share the grid width equally,
                // whatever the text length.
                GridLayout.LayoutParams parameters = (GridLayout.LayoutParams) card.getLayoutParams();
                parameters.width = 0;
                parameters.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                parameters.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                card.setLayoutParams(parameters);
                grid.addView(card);
                // Recorded on both sides, so clearBindings can later null exactly these slots.
                valueViews[metric] = value;
                groupHolder.boundIndices.add(metric);
            }
        }

        @Override
        public final void onViewRecycled(@NonNull androidx.recyclerview.widget.RecyclerView.ViewHolder holder) {
            // Clearing the hero reference or the group's cells means no update writes into a
            // recycled view.
            if (holder == liveHolder) liveHolder = null;
            else if (holder instanceof GroupHolder) ((GroupHolder) holder).clearBindings();
            super.onViewRecycled(holder);
        }

        /**
         * Holds the trip hero card. Its customize button and its clickable battery slot are wired
         * once, at construction.
         */
        public final class LiveHeroHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public final ModernUsageLiveHeroBinding binding;
            public LiveHeroHolder(ModernUsageLiveHeroBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
                binding.customizeFields.setOnClickListener(new androidx.navigation.b(this, 11));
                View batteryMetric = binding.batteryMetric;
                batteryMetric.setClickable(true);
                batteryMetric.setFocusable(true);
                batteryMetric.setBackgroundResource(R.drawable.bg_modern_usage_metric_clickable);
                batteryMetric.setContentDescription(getString(R.string.battery_diagnostic_open));
                batteryMetric.setOnClickListener(new BatteryCellClickListener(ModernVehicleDataFragment.this, 1));
            }
            /**
             * tripStatus 2 shows the distance. Status 1 shows the reading message, and any other
             * value shows the no-active-trip message with "—". The speed, average speed and use
             * per 100 km follow their labels on every flush.
             */
            public final void refreshHeroText() {
                binding.durationValue.setText(labels[10]); binding.averageSpeedValue.setText(labels[2]); binding.consumptionValue.setText(labels[6]);
                // Counts visible metrics for the caption, for example "12 of 37".
                int count = 0;
                for (boolean visible : visibleFields) if (visible) count++;
                binding.fieldCount.setText(getString(R.string.modern_usage_fields_visible_format, count, METRIC_LABELS.length));
                if (tripStatus == 2) {
                    binding.heroState.setVisibility(View.GONE);
                    binding.heroValue.setText(labels[1]);
                } else {
                    binding.heroState.setVisibility(View.VISIBLE);
                    binding.heroState.setText(tripStatus == 1 ? R.string.modern_usage_reading_vehicle_data
                            : R.string.modern_usage_no_active_trip);
                    binding.heroValue.setText("—");
                }
            }
            /**
             * Paints the accent bar, eyebrow and customize icon in the current accent, and gives
             * the card a one-pixel outline.
             */
            public final void applyColors() {
                binding.accentBar.setBackgroundColor(accentColor);
                binding.getRoot().setStrokeColor(ContextCompat.getColor(requireContext(), R.color.modern_outline_soft));
                binding.getRoot().setStrokeWidth(1);
                binding.eyebrow.setTextColor(accentColor);
                binding.customizeFields.setIconTint(ColorStateList.valueOf(accentColor));
            }
            public final void updateVisibility() {
                // The hero metrics use the visibility of metrics 10, 2, 6 and 25, and the hero
                // value uses metric 1.
                boolean speed = visibleFields[10], average = visibleFields[2];
                boolean consumption = visibleFields[6], battery = visibleFields[25];
                binding.heroValue.setVisibility(visibleFields[1] ? View.VISIBLE : View.GONE);
                binding.durationMetric.setVisibility(speed ? View.VISIBLE : View.GONE);
                binding.averageSpeedMetric.setVisibility(average ? View.VISIBLE : View.GONE);
                binding.consumptionMetric.setVisibility(consumption ? View.VISIBLE : View.GONE);
                binding.batteryMetric.setVisibility(battery ? View.VISIBLE : View.GONE);
                // The whole metric row is hidden when none of its four slots are visible.
                binding.heroMetrics.setVisibility(speed || average || consumption || battery ? View.VISIBLE : View.GONE);
            }
        }

        public final class GroupHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
            public final ModernUsageGroupCardBinding binding;
            public final java.util.ArrayList<Integer> boundIndices = new java.util.ArrayList<>();
            public GroupHolder(ModernUsageGroupCardBinding binding) { super(binding.getRoot()); this.binding = binding; }
            /**
             * Releases only the slots this holder filled, so cells bound by other holders stay
             * linked.
             */
            public final void clearBindings() { for (int index : boundIndices) valueViews[index] = null; boundIndices.clear(); }
        }
    }

    /**
     * A group card's title resource and its metric numbers. The varargs array is stored as passed.
     */
    public static final class MetricGroup {
        public final int title; public final int[] indices;
        public MetricGroup(int title, int... indices) { this.title = title; this.indices = indices; }
    }
}
