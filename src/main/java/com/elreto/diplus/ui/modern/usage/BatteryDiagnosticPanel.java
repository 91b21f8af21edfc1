/*
 * Fills a grid of battery diagnostic values from the shared vehicle data listener and reports
 * their state in a status line. While active is set, refreshRunnable repeats every second on the
 * main-thread handler. On each pass attachListener follows the listener held by
 * DiplusBYDSingleton, requestSnapshot asks the data service for a reading while one value is still
 * missing, and listener changes post refreshes back to the handler. buildMetricViews must run
 * before refreshLiveValues or setValueText, because both write into valueViews. refreshStatus
 * formats the values array together with its unread, unsupported and failed markers.
 */
package com.elreto.diplus.ui.modern.usage;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.logic.client.LogicServiceClient;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class BatteryDiagnosticPanel {

    private static final long REFRESH_INTERVAL_MS = 1000L;
    private static final long REQUEST_RETRY_INTERVAL_MS = 5000L;
    /**
     * With a 5 s gap after the first attempt, six attempts span about 25 s before requestSnapshot
     * gives up for the current listener.
     */
    private static final int MAX_REQUEST_RETRIES = 6;

    /**
     * The label order fixes the index each value is written to in refreshLiveValues, so the two
     * must change together.
     */
    public static final int[] METRIC_LABELS = {
            R.string.battery_diagnostic_pack_voltage,
            R.string.battery_diagnostic_pack_current,
            R.string.modern_usage_battery_instrument_percentage,
            R.string.modern_usage_battery_percentage,
            R.string.battery_diagnostic_soh,
            R.string.battery_diagnostic_temp_low,
            R.string.battery_diagnostic_temp_avg,
            R.string.battery_diagnostic_temp_high,
            R.string.battery_diagnostic_charge_power,
            R.string.battery_diagnostic_discharge_power,
            R.string.battery_diagnostic_external_charge
    };
    /**
     * Eight labels that match the values array and the unit bands in refreshStatus: two counts,
     * then pairs of Ah, kWh and mV values.
     */
    public static final int[] EXTRA_LABELS = {
            R.string.battery_diagnostic_full_count,
            R.string.battery_diagnostic_charge_count,
            R.string.battery_diagnostic_charge_ah,
            R.string.battery_diagnostic_discharge_ah,
            R.string.battery_diagnostic_charge_kwh,
            R.string.battery_diagnostic_discharge_kwh,
            R.string.battery_diagnostic_top_spread,
            R.string.battery_diagnostic_bottom_spread
    };

    /**
     * Bound to the main looper, so everything posted here runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Fragment fragment;
    public final GridLayout grid;
    public final TextView statusView;

    public TextView[] valueViews;
    public DiplusBYDDataListener listener;
    public DiplusDataListener.EmptyDataListener listenerImpl;
    public DiagnosticDataCallback callback;
    /**
     * One slot per EXTRA_LABELS entry. -2 marks unsupported and -3 failed, any other negative
     * shows as unread, and 0 or more is a reading.
     */
    public final int[] values = new int[EXTRA_LABELS.length];
    public long lastUpdateTime;
    public boolean snapshot;
    public boolean readFailed;
    /**
     * Captured into each new listener adapter and compared in DiagnosticDataCallback.onError, so
     * an error from an older request is ignored.
     */
    public long requestToken;
    public boolean active;
    public boolean pending;
    public int retryCount;
    public long lastRequestTime;
    public final Runnable refreshTask = this::refreshLiveValues;

    public BatteryDiagnosticPanel(Fragment fragment, GridLayout grid, TextView statusView) {
        this.fragment = fragment;
        this.grid = grid;
        this.statusView = statusView;
        java.util.Arrays.fill(values, -1);
    }

    public void refreshStatus() {
        for (int i = 0; i < values.length; i++) {
            int value = values[i];
            // The unit comes from the index band: 0–1 are plain counts, 2–3 Ah, 4–5 kWh and 6–7
            // mV, so a 12 in slot 4 shows as 12 kWh.
            setValueText(i, value >= 0
                    ? value + (i < 2 ? "" : i < 4 ? " Ah" : i < 6 ? " kWh" : " mV")
                    : fragment.getString(value == -2
                    ? R.string.battery_diagnostic_unsupported
                    : value == -3 ? R.string.battery_diagnostic_failed : R.string.battery_diagnostic_unread));
        }
        // A failed read outranks the snapshot flag. The date and time of lastUpdateTime are
        // appended only when it is positive.
        String status = fragment.getString(readFailed ? R.string.battery_diagnostic_read_failed
                : snapshot ? R.string.battery_diagnostic_snapshot : R.string.battery_diagnostic_reading);
        if (lastUpdateTime > 0) {
            status += " · " + DateFormat.getDateFormat(fragment.requireContext()).format(new Date(lastUpdateTime))
                    + " " + DateFormat.getTimeFormat(fragment.requireContext()).format(new Date(lastUpdateTime));
        }
        statusView.setText(status);
    }

    public void refreshLiveValues() {
        if (!active || valueViews == null) return;
        statusView.setText(listener == null ? R.string.battery_diagnostic_waiting : R.string.battery_diagnostic_live);
        // With no listener every cell falls back to a dash and the status reads waiting.
        DiplusBYDData data = listener;
        if (data == null) {
            for (TextView value : valueViews) value.setText("—");
            return;
        }
        // Values are written in METRIC_LABELS order, and any value outside its plausible range
        // becomes a dash through formatMetric.
        int index = 0;
        setValueText(index++, formatMetric(data.state, 0.001, 2000.0, "V"));
        setValueText(index++, formatMetric(listener.axis, -5000.0, 5000.0, "A"));
        // The instrument's level is elecPercentage (StatisticListener announces it as condition item 131, 仪表电量).
        setValueText(index++, ModernVehicleDataFragment.formatPercent(listener.elecPercentage));
        setValueText(index++, ModernVehicleDataFragment.formatPercent(listener.elecPercentage));
        int soh = listener.voltage;
        setValueText(index++, soh >= 0 && soh <= 100 ? soh + "%" : "—");
        setValueText(index++, formatMetric(listener.thirdTemperature, -39.999, 150.0, "℃"));
        setValueText(index++, formatMetric(listener.secondTemperature, -39.999, 150.0, "℃"));
        setValueText(index++, formatMetric(listener.firstTemperature, -39.999, 150.0, "℃"));
        setValueText(index++, formatMetric(listener.peak, 0.0, 6553.4, "kW"));
        setValueText(index++, formatMetric(listener.weight, 0.0, 6553.4, "kW"));
        setValueText(index, formatMetric(listener.externalCharge, 0.0, Double.MAX_VALUE, "kWh"));
    }

    public void attachListener() {
        DiplusBYDDataListener current = DiplusBYDSingleton.getInstance().dataListener;
        // Attaching the same listener again is skipped, which keeps the retry counters and the
        // adapter intact when refreshRunnable calls this every second.
        if (current == listener) return;
        // The old adapter is removed from the old listener before switching, so it stops posting
        // refreshes. The new listener then starts a fresh round of snapshot attempts.
        if (listener != null) listener.removeListener(listenerImpl);
        listener = current;
        retryCount = 0;
        lastRequestTime = 0;
        // Captured once, so every refresh posted by this adapter carries the token that was
        // current at attach time.
        final long token = requestToken;
        listenerImpl = new DiplusDataListener.EmptyDataListener() {
            @Override
            public void setDouble76(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble77(double value) {
                scheduleRefresh();
            }

            public void onInstrumentBatteryPercentageChanged(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble87(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble19(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble20(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble21(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble41(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble82(double value) {
                scheduleRefresh();
            }

            @Override
            public void setDouble63(double value) {
                scheduleRefresh();
            }

            @Override
            public void setInt78(int value) {
                scheduleRefresh();
            }

            public void scheduleRefresh() {
                // Every overridden setter routes here and only posts to the handler, so the
                // refresh runs on the UI thread.
                handler.post(new androidx.media3.exoplayer.audio.d_2(BatteryDiagnosticPanel.this, token, 7));
            }

            @Override
            public void setDouble11(double value) {
                scheduleRefresh();
            }
        };
        // refreshLiveValues fills the cells at once instead of waiting for the first reported
        // change.
        if (current != null) current.syncListener(listenerImpl);
        refreshLiveValues();
    }

    public void requestSnapshot() {
        // Stops when there is no listener, when the value shown as SOH is already 0 or more, or
        // after six attempts.
        if (listener == null || listener.voltage >= 0 || retryCount >= MAX_REQUEST_RETRIES) return;
        long now = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the 5 s
        // gap. The first attempt is never delayed.
        if (retryCount > 0 && now - lastRequestTime < REQUEST_RETRY_INTERVAL_MS) return;
        LogicServiceClient client = LogicServiceClient.instance;
        if (client != null && client.getDataService() != null) {
            // An attempt counts only when the data service is reachable, so time spent without a
            // service does not use up retries.
            retryCount++;
            lastRequestTime = now;
            DiplusDataService service = client.getDataService();
            if (service != null) {
                SafeRunner.runQuietly(new app.display.BydCallTask(service, 9));
            }
        }
    }

    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing active ends the loop, because this run then neither does its work nor
            // reposts itself.
            if (!active) return;
            attachListener();
            requestSnapshot();
            handler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * Returns a dash for NaN, infinity or a value outside [min, max]. Otherwise it prints one
     * decimal in the default locale: 401.26 with unit V gives 401.3 V, or 401,3 V where the locale
     * uses a comma.
     */
    public static String formatMetric(double value, double min, double max, String unit) {
        return Double.isFinite(value) && value >= min && value <= max
                ? String.format(java.util.Locale.getDefault(), "%.1f %s", value, unit)
                : "—";
    }

    public void buildMetricViews(int[] labels) {
        grid.removeAllViews();
        // Two columns from 600 dp of screen width upward, one column below that.
        int columns = fragment.getResources().getConfiguration().screenWidthDp >= 600 ? 2 : 1;
        grid.setColumnCount(columns);
        valueViews = new TextView[labels.length];
        int margin = Math.round(fragment.getResources().getDisplayMetrics().density * 4.0F);
        for (int i = 0; i < labels.length; i++) {
            View item = fragment.getLayoutInflater().inflate(R.layout.item_battery_diagnostic_metric, grid, false);
            TextView label = ViewBindings.findChildViewById(item, R.id.label);
            TextView value = label == null ? null : ViewBindings.findChildViewById(item, R.id.value);
            // A layout missing either child fails at once with the resource name of the missing
            // ID.
            if (label == null || value == null) {
                int missingId = label == null ? R.id.label : R.id.value;
                throw new NullPointerException("Missing required view with ID: "
                        .concat(item.getResources().getResourceName(missingId)));
            }
            LinearLayout root = (LinearLayout) item;
            label.setText(labels[i]);
            value.setText("—");
            valueViews[i] = value;
            // Cell i goes to row i / columns and column i % columns with weight 1; for example, i
            // = 5 in two columns lands in row 2, column 1. A width of 0 lets the weights split
            // each row evenly.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / columns), GridLayout.spec(i % columns, 1.0F));
            params.width = 0;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(root, params);
        }
    }

    public void setValueText(int index, String text) {
        // Skips setText when the shown text already matches, so the once-a-second refresh leaves
        // unchanged views alone. index must be within valueViews.
        if (!text.contentEquals(valueViews[index].getText())) valueViews[index].setText(text);
    }
}
