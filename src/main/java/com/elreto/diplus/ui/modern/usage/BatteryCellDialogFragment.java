/*
 * Shows a battery diagnostic dialog with four modes: live overview metrics, per-cell voltages,
 * per-cell balance times and history. onStart calls startRead. startRead first calls stopRead,
 * which advances sessionId and detaches every listener. It then starts the panel's polling
 * (overview), a sink request (history), a balance read, or a voltage status listener, building the
 * new callbacks with the current sessionId. Cell values live in two SampleSeries that are split
 * into pages: the range tabs pick a page and CellAdapter shows that page's cells. refreshContent
 * redraws tabs, adapter window, summary and status, and onStop and onDestroy end any running read.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataListener;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.databinding.DialogBatteryCellsBinding;
import com.elreto.diplus.databinding.ItemBatteryCellBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;
import app.theme.ModernStyles;
import app.util.AppUtils;
import app.util.DispatchTask;

import java.util.Arrays;

public final class BatteryCellDialogFragment extends DialogFragment {

    /**
     * Zero fallback returned by getTabCount and getCellOffset when a series is missing, and the
     * default for the stored cell count.
     */
    public static final int DEFAULT_INDEX = 0;

    /**
     * Ordinals match the order of the mode tabs added in onCreateDialog and are saved in instance
     * state, so reordering constants changes both the tab mapping and restored modes.
     */
    public enum Mode {
        OVERVIEW,
        VOLTAGE,
        BALANCE_TIME,
        HISTORY
    }

    public DialogBatteryCellsBinding binding;
    public CellAdapter adapter;

    public Mode mode = Mode.OVERVIEW;
    /**
     * Page index of the selected range tab; refreshContent clamps it to the current page count.
     */
    public int selectedTab;
    /**
     * Created with a second argument of 1 for voltages and 0 for balance times; both stay null
     * when no cell count in 1..768 is known at creation.
     */
    public SampleSeries voltageData;
    public SampleSeries balanceData;

    /**
     * reading is true while a voltage status listener is registered and balancing while a balance
     * read is pending; either one disables refresh and shows the progress bar.
     */
    public boolean reading;
    /**
     * updateStatus maps these states as 1 reading, 2 complete, 3 failed; any other value falls to
     * the default texts.
     */
    public int readState = 0;
    public int balanceState = 0;
    /**
     * Times are formatted as clock times in the status line only when greater than zero; each new
     * read resets its own time to zero.
     */
    public long voltageTime;
    public long balanceTime;
    public boolean balancing;

    /**
     * statusText is appended to a failed balance status and errorText to a failed voltage status.
     */
    public String statusText;
    public String errorText;

    /**
     * Both callbacks are rebuilt with sessionId on each voltage or balance start and are detached
     * and cleared in stopRead.
     */
    public VoltageCellCallback readCallback;
    public BalanceCellCallback timeoutTask;
    /**
     * stopRead increments this, so a callback or UI task built earlier holds a number that no
     * longer matches the current session.
     */
    public long sessionId;

    /**
     * Drives the overview and history modes using metricsGrid and statusText.
     */
    public BatteryDiagnosticPanel poller;

    /**
     * True between onStart and onStop.
     */
    public boolean visible;

    // Posts the action to the UI thread through a task bound to the given read session.
    public static void runOnUiThreadIfAttached(BatteryCellDialogFragment fragment, long session, Runnable action) {
        androidx.camera.core.impl.e task = new androidx.camera.core.impl.e(fragment, session, action, 13);

        // A detached fragment has no activity, so the action is dropped instead of posted.
        Activity a = fragment.getActivity();
        if (a != null) {
            a.runOnUiThread(task);
        }
    }

    /**
     * Opens the dialog at most once, under the tag battery_cell_voltages; only voltage requests
     * pass the expiry check.
     */
    public static void showDialog(androidx.fragment.app.FragmentManager fm, NaviActivity activity, boolean voltage) {
        if (voltage) {
            String str = activity.getString(R.string.expired);
            // The doubled negation cancels out: when the stored safe string for this key equals
            // the expired text, a toast is shown and no dialog is opened.
            if (!!str.equals(activity.state.getSafeString(str))) {
                Toast.makeText(activity, R.string.battery_cells_expiry_required, 1).show();

                return;
            }
        }

        // An existing fragment with this tag means the dialog is already showing, so repeated
        // calls do not stack dialogs.
        Fragment f = fm.findFragmentByTag("battery_cell_voltages");
        if (f == null) {
            BatteryCellDialogFragment dialog = new BatteryCellDialogFragment();

            Bundle args = new Bundle();
            args.putBoolean("voltage", voltage);

            dialog.setArguments(args);

            dialog.show(fm, "battery_cell_voltages");
        }
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = DialogBatteryCellsBinding.inflate(getLayoutInflater());

        // On recreation the saved mode ordinal wins over the launch arguments; otherwise the
        // voltage flag selects VOLTAGE and anything else keeps OVERVIEW.
        if (savedInstanceState != null) {
            mode = Mode.values()[savedInstanceState.getInt("mode", 0)];
        } else if (getArguments() != null && getArguments().getBoolean("voltage")) {
            mode = Mode.VOLTAGE;
        }

        poller = new BatteryDiagnosticPanel(this, binding.metricsGrid, binding.statusText);

        adapter = new CellAdapter();

        // Eight cells per row in portrait and fourteen in landscape; the view cache holds two
        // rows, so 16 or 28 item views.
        int columns = 8;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            columns = 14;
        }

        binding.cellsView.setLayoutManager(new GridLayoutManager(requireContext(), columns));
        binding.cellsView.setHasFixedSize(true);
        // Without an item animator, the frequent notifyItemChanged calls from notifyCellsChanged
        // redraw cells without change animations.
        binding.cellsView.setItemAnimator(null);
        binding.cellsView.setItemViewCacheSize(columns * 2);
        binding.cellsView.setAdapter(adapter);

        // Each view gets the same listener class with a different integer, which picks the action
        // for that view.
        binding.refreshButton.setOnClickListener(new ClickActionListener(this, 0));
        binding.closeButton.setOnClickListener(new ClickActionListener(this, 1));

        binding.minimumText.setOnClickListener(new ClickActionListener(this, 2));
        binding.maximumText.setOnClickListener(new ClickActionListener(this, 3));

        // Tabs are added in Mode order so a tab's position equals the mode ordinal used by
        // getTabAt below.
        binding.modesTabs.addTab(binding.modesTabs.newTab().setText(R.string.battery_diagnostic_overview));
        binding.modesTabs.addTab(binding.modesTabs.newTab().setText(R.string.battery_cells_tab_voltage));
        binding.modesTabs.addTab(binding.modesTabs.newTab().setText(R.string.battery_cells_tab_balance_time));
        binding.modesTabs.addTab(binding.modesTabs.newTab().setText(R.string.battery_diagnostic_history));

        binding.modesTabs.addOnTabSelectedListener(new BatteryModeTabListener(this));

        TabLayout.Tab tab = binding.modesTabs.getTabAt(mode.ordinal());
        if (tab != null) {
            tab.select();
        }

        binding.rangesTabs.addOnTabSelectedListener(new com.google.android.material.tabs.TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(com.google.android.material.tabs.TabLayout.Tab tab) {
                int index = tab.getPosition();

                // Positions outside 0..getTabCount()-1, such as -1 for a tab not yet placed, are
                // ignored.
                if (index < 0) {
                    return;
                }

                if (index >= getTabCount()) {
                    return;
                }

                selectedTab = index;

                // Only one series is handed to the adapter, because onBindViewHolder uses
                // voltageData whenever it is non-null.
                if (mode == Mode.VOLTAGE && voltageData != null) {
                    adapter.voltageData = voltageData;
                    adapter.balanceData = null;
                    adapter.offset = voltageData.pageStartCell(index);
                    adapter.count = voltageData.cellsInPage(index);

                    adapter.notifyDataSetChanged();
                } else if (mode == Mode.BALANCE_TIME && balanceData != null) {
                    adapter.voltageData = null;
                    adapter.balanceData = balanceData;
                    adapter.offset = balanceData.pageStartCell(index);
                    adapter.count = balanceData.cellsInPage(index);

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(com.google.android.material.tabs.TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(com.google.android.material.tabs.TabLayout.Tab tab) {
            }
        });

        int accent = ModernStyles.accentColor(requireContext());

        binding.modesTabs.setSelectedTabIndicatorColor(accent);
        binding.modesTabs.setTabTextColors(
                ContextCompat.getColor(requireContext(), R.color.modern_text_secondary),
                accent);

        binding.rangesTabs.setSelectedTabIndicatorColor(accent);
        binding.rangesTabs.setTabTextColors(
                ContextCompat.getColor(requireContext(), R.color.modern_text_secondary),
                accent);

        ModernStyles.styleTextTab(binding.refreshButton, accent, true);
        ModernStyles.styleTextTab(binding.closeButton, accent, false);

        // Series are preallocated only for a count in 1..768; otherwise they stay null until
        // setVoltageCount or setBalanceCount creates them.
        int cellCount = getCellCount();
        if (cellCount > 0 && cellCount <= 768) {
            voltageData = new SampleSeries(cellCount, 1);
            balanceData = new SampleSeries(cellCount, 0);
        }

        // Sets visibility, tabs and summary for the starting mode before the dialog is built.
        refreshContent();

        return new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                .setView(binding.getRoot())
                .create();
    }

    /**
     * Returns early until both binding and adapter exist, which also covers calls after onDestroy
     * has cleared them.
     */
    public final void refreshContent() {
        if (binding == null || adapter == null) {
            return;
        }

        binding.titleText.setText(R.string.battery_diagnostic_title);

        boolean cellsMode = mode == Mode.VOLTAGE || mode == Mode.BALANCE_TIME;

        binding.extremesLayout.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.minimumText.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.maximumText.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.spreadText.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.progressText.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.cellsView.setVisibility(cellsMode ? View.VISIBLE : View.GONE);
        binding.metricScrollView.setVisibility(cellsMode ? View.GONE : View.VISIBLE);
        // Refresh is hidden only in overview mode, whose panel refreshes itself on a timer.
        binding.refreshButton.setVisibility(mode == Mode.OVERVIEW ? View.GONE : View.VISIBLE);

        // Overview and history use the metrics grid, so the range tabs and cell controls are
        // hidden and no progress is shown.
        if (!cellsMode) {
            binding.rangesTabs.setVisibility(View.GONE);
            binding.progressBar.setVisibility(View.INVISIBLE);
            binding.refreshButton.setEnabled(true);
            return;
        }

        // Clamps the page, e.g. selectedTab 5 with 3 pages becomes 2, and with no pages becomes 0.
        selectedTab = Math.min(selectedTab, Math.max(0, getTabCount() - 1));

        // Tabs are rebuilt each time because a resize can change the page count and the ranges.
        binding.rangesTabs.removeAllTabs();

        int tabCount = getTabCount();

        for (int index = 0; index < tabCount; index++) {
            // Labels are one-based: a page starting at cell index 0 with 16 cells passes start 1
            // and end 16.
            int start = getCellOffset(index) + 1;

            int incomplete = 0;

            if (mode == Mode.VOLTAGE) {
                incomplete = voltageData != null ? voltageData.cellsInPage(index) : 0;
            } else {
                incomplete = balanceData != null ? balanceData.cellsInPage(index) : 0;
            }

            int end = start + incomplete - 1;

            String label = getString(R.string.battery_cells_range, start, end);

            // The second argument selects the tab for the stored page while it is added.
            binding.rangesTabs.addTab(
                    binding.rangesTabs.newTab().setText(label),
                    index == selectedTab
            );
        }

        // INVISIBLE rather than GONE keeps the tab row's space when there are no pages.
        binding.rangesTabs.setVisibility(tabCount > 0 ? View.VISIBLE : View.INVISIBLE);

        if (mode == Mode.VOLTAGE && voltageData != null) {
            adapter.voltageData = voltageData;
            adapter.balanceData = null;
            adapter.offset = voltageData.pageStartCell(selectedTab);
            adapter.count = voltageData.cellsInPage(selectedTab);

            adapter.notifyDataSetChanged();
        } else if (mode == Mode.BALANCE_TIME && balanceData != null) {
            adapter.voltageData = null;
            adapter.balanceData = balanceData;
            adapter.offset = balanceData.pageStartCell(selectedTab);
            adapter.count = balanceData.cellsInPage(selectedTab);

            adapter.notifyDataSetChanged();
        } else {
            // With no series for the mode, the adapter window is emptied so no stale cells stay on
            // screen.
            adapter.voltageData = null;
            adapter.balanceData = null;
            adapter.offset = 0;
            adapter.count = 0;

            adapter.notifyDataSetChanged();
        }

        updateSummary();
        updateStatus();
    }

    /**
     * Every mode other than VOLTAGE checks the balance series.
     */
    public final boolean hasValidData() {
        if (mode == Mode.VOLTAGE) {
            return voltageData != null && voltageData.hasSamples();
        }

        return balanceData != null && balanceData.hasSamples();
    }

    public final void updateSummary() {
        if (binding == null) {
            return;
        }

        // Capacity zero means no series or an empty one, so the progress shows a dash and all
        // extremes show placeholders.
        int capacity = 0;

        if (mode == Mode.VOLTAGE) {
            capacity = voltageData != null ? voltageData.length() : 0;
        } else {
            capacity = balanceData != null ? balanceData.length() : 0;
        }

        if (capacity == 0) {
            binding.progressText.setText("—");

            showEmptyStats();

            return;
        }

        int captured = 0;

        if (mode == Mode.VOLTAGE) {
            captured = voltageData != null ? voltageData.sampleCount() : 0;
        } else {
            captured = balanceData != null ? balanceData.sampleCount() : 0;
        }

        int total = 0;

        if (mode == Mode.VOLTAGE) {
            total = voltageData != null ? voltageData.length() : 0;
        } else {
            total = balanceData != null ? balanceData.length() : 0;
        }

        // Progress reads as the number of captured samples out of the series length.
        binding.progressText.setText(
                getString(R.string.battery_cells_progress, captured, total)
        );

        if (!hasValidData()) {
            showEmptyStats();

            return;
        }

        if (mode == Mode.VOLTAGE) {
            SampleSeries series = voltageData;

            // Stored integers are divided by 1000 for display, so a value of 3312 is passed as
            // 3.312.
            binding.minimumText.setText(
                    getString(R.string.battery_cells_minimum_compact,
                            series.minCellNumber(),
                            series.minValue / 1000D)
            );

            binding.maximumText.setText(
                    getString(R.string.battery_cells_maximum_compact,
                            series.maxCellNumber(),
                            series.maxValue / 1000D)
            );

            int spread = series.hasSamples() ? series.maxValue - series.minValue : 0;

            binding.spreadText.setText(
                    getString(R.string.battery_cells_spread_compact, spread)
            );

            // Cell numbers are one-based while levelAt takes a zero-based index, hence the minus
            // one.
            applyColorStyle(binding.minimumText, 1, series.levelAt(series.minCellNumber() - 1));
            applyColorStyle(binding.maximumText, 2, series.levelAt(series.maxCellNumber() - 1));

            // Spread severity: above 200 is 2, above 50 is 1, otherwise 0; e.g. a spread of 120
            // gives 1.
            int spreadSeverity = 0;

            spread = series.hasSamples() ? series.maxValue - series.minValue : 0;
            if (spread > 200) {
                spreadSeverity = 2;
            } else if (spread > 50) {
                spreadSeverity = 1;
            }

            applyColorStyle(binding.spreadText, 0, spreadSeverity);
        } else {
            // Balance extremes are shown as raw values and always use neutral severity 0.
            binding.minimumText.setText(
                    getString(R.string.battery_balance_minimum_compact,
                            balanceData.minCellNumber(), balanceData.minValue)
            );

            binding.maximumText.setText(
                    getString(R.string.battery_balance_maximum_compact,
                            balanceData.maxCellNumber(), balanceData.maxValue)
            );

            int spread = balanceData.hasSamples()
                    ? balanceData.maxValue - balanceData.minValue
                    : 0;

            binding.spreadText.setText(
                    getString(R.string.battery_balance_spread_compact, spread)
            );

            applyColorStyle(binding.minimumText, 1, 0);
            applyColorStyle(binding.maximumText, 2, 0);
            applyColorStyle(binding.spreadText, 0, 0);
        }
    }

    /**
     * Placeholder texts with neutral colors, used when there is no series or no sample yet.
     */
    public final void showEmptyStats() {
        binding.minimumText.setText(R.string.battery_cells_minimum_empty);
        binding.maximumText.setText(R.string.battery_cells_maximum_empty);
        binding.spreadText.setText(R.string.battery_cells_spread_empty);

        applyColorStyle(binding.minimumText, 1, 0);
        applyColorStyle(binding.maximumText, 2, 0);
        applyColorStyle(binding.spreadText, 0, 0);
    }

    public final void updateStatus() {
        if (binding == null) {
            return;
        }

        // Refresh is disabled and the spinner shown while either a voltage or a balance read runs.
        boolean busy = reading || balancing;

        binding.refreshButton.setEnabled(!busy);
        binding.progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);

        String status;

        // In balance mode a voltage read can run first to find the cell count, so while reading is
        // true its state is shown instead of balanceState.
        int state = mode == Mode.VOLTAGE || reading ? readState : balanceState;

        // Balance mode uses balance texts; every other mode uses cell texts, where state 0 falls
        // to the reading text.
        if (mode == Mode.BALANCE_TIME) {
            switch (state) {
                case 2:
                    status = getString(R.string.battery_balance_complete_short);
                    break;
                case 3:
                    status = getString(R.string.battery_balance_failed_short);
                    break;
                case 1:
                    status = getString(R.string.battery_balance_reading_short);
                    break;
                default:
                    status = getString(R.string.battery_balance_ready_short);
                    break;
            }
        } else {
            switch (state) {
                case 2:
                    status = getString(R.string.battery_cells_complete_short);
                    break;
                case 3:
                    status = getString(R.string.battery_cells_failed_short);
                    break;
                case 1:
                default:
                    status = getString(R.string.battery_cells_reading_short);

                    break;
            }
        }

        // The error text is picked by the same rule as the state, and is appended only when that
        // state is failed.
        String error = mode == Mode.VOLTAGE || reading ? errorText : statusText;

        if (state == 3 && error != null) {
            status = status + " · " + error;
        }

        long time = mode == Mode.VOLTAGE ? voltageTime : balanceTime;

        if (time > 0L) {
            // Uses the device's time format, 12- or 24-hour as set by the user.
            java.text.DateFormat df = DateFormat.getTimeFormat(requireContext());
            status = status + " · " + df.format(new java.util.Date(time));
        }

        binding.statusText.setText(status);
    }

    /**
     * Prefers the count stored after the last successful voltage read, then the live data
     * singleton's count; each source must lie in 1..768, otherwise 0 is returned.
     */
    public final int getCellCount() {
        android.content.SharedPreferences prefs =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());

        int prefCount = prefs.getInt("battery_cell_last_count", 0);
        if (prefCount > 0 && prefCount <= 768) {
            return prefCount;
        }

        int dataListener = 0;
        DiplusBYDData data = DiplusBYDSingleton.getInstance().dataListener;
        if (data != null) {
            dataListener = data.cellCount;
        }

        if (dataListener > 0 && dataListener <= 768) {
            return dataListener;
        }

        return 0;
    }

    /**
     * Starts a balance-time read with timeoutTask as the callback; the service call is wrapped so
     * any failure yields false.
     */
    public final void startBalanceRead(int count) {
        LogicServiceClient client = LogicServiceClient.instance;

        if (count > 0 && count <= 768 && client != null) {
            BalanceCellCallback callback = timeoutTask;
            DiplusDataService service = client.getService();

            // The service call runs guarded and yields false when it fails.
            if (service != null && ((Boolean) SafeRunner.callOrDefault(
                    new androidx.media3.common.d_2(service, count, callback, 6), Boolean.FALSE)).booleanValue()) {
                balancing = true;
                balanceState = 1;

                if (balanceData != null) {
                    balanceData.clear();
                }

                balanceTime = 0L;

                // The series is only on screen in balance mode, so other modes just update the
                // status.
                if (mode == Mode.BALANCE_TIME) {
                    refreshContent();
                }

                updateStatus();

                return;
            }
        }

        // For a count outside 1..768 the read still fails, but statusText keeps its previous
        // value.
        if (count > 0 && count <= 768) {
            statusText = getString(R.string.battery_read_service_unavailable);
        }

        balancing = false;
        balanceState = 3;

        updateStatus();
    }

    /**
     * refresh forces a new history request even when a finished snapshot exists; onStart passes
     * false.
     */
    public final void startRead(boolean refresh) {
        // Stopping first detaches earlier listeners and advances sessionId before the new
        // callbacks are built with it.
        stopRead();

        statusText = null;
        errorText = null;

        refreshContent();

        // Overview resets the panel's retry and timing state, builds metric views, attaches the
        // live listener and schedules the first refresh one second later; it skips the expiry
        // check below.
        if (mode == Mode.OVERVIEW) {
            BatteryDiagnosticPanel panel = poller;
            panel.active = true;
            panel.retryCount = 0;
            panel.lastRequestTime = 0L;
            panel.buildMetricViews(BatteryDiagnosticPanel.METRIC_LABELS);
            panel.refreshLiveValues();
            panel.attachListener();
            panel.handler.postDelayed(panel.refreshRunnable, 1000L);

            return;

        } else {
            NaviActivity activity = (NaviActivity) requireActivity();

            String str = activity.getString(R.string.expired);

            // The other three modes need the same expiry check as showDialog; when it matches, the
            // grid is emptied and only the notice is shown.
            if (!!str.equals(activity.state.getSafeString(str))) {
                binding.metricsGrid.removeAllViews();
                binding.statusText.setText(R.string.battery_cells_expiry_required);

                return;
            }
        }

        if (mode == Mode.HISTORY) {
            BatteryDiagnosticPanel panel = poller;
            panel.buildMetricViews(BatteryDiagnosticPanel.EXTRA_LABELS);
            panel.refreshStatus();

            // The request is skipped only when a snapshot is already held for a pending request
            // and no refresh was asked for; values are reset to -1 before a new one.
            if (!panel.pending || !panel.snapshot || refresh) {
                panel.pending = true;
                panel.readFailed = false;
                panel.snapshot = false;
                panel.lastUpdateTime = 0L;
                Arrays.fill(panel.values, -1);
                panel.refreshStatus();

                // The callback carries the current requestToken, which stopRead increments.
                long session = panel.requestToken;
                panel.callback = new DiagnosticDataCallback(panel, session);

                LogicServiceClient client = LogicServiceClient.instance;
                if (client != null) {
                    DiagnosticDataCallback callback = panel.callback;
                    DiplusDataService service = client.getService();
                    boolean requested = false;

                    if (service != null) {
                        try {
                            service.addSink(callback);
                            requested = true;
                        } catch (Throwable t) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "Ret", t);
                            }
                        }
                    }

                    if (requested) {
                        return;
                    }
                }

                // Reached when there is no client or service, or addSink threw.
                panel.readFailed = true;
                panel.refreshStatus();
            }

            return;
        }

        LogicServiceClient client = LogicServiceClient.instance;

        if (client == null) {
            // Both texts and both states are set so whichever mode is shown reports the failure.
            errorText = statusText = getString(R.string.battery_read_service_unavailable);
            balanceState = 3;
            readState = 3;

            updateStatus();

            return;
        }

        readCallback = new VoltageCellCallback(this, sessionId);
        timeoutTask = new BalanceCellCallback(this, sessionId);

        // A known count in balance mode goes straight to the balance read; otherwise a voltage
        // read runs first, and onReadFinished then starts the balance read with the count it
        // found.
        if (mode == Mode.BALANCE_TIME) {
            int count = getCellCount();

            if (count > 0) {
                startBalanceRead(count);

                return;
            }
        }

        // Clears old samples and marks the read as running before registering, so onReadFinished
        // accepts a failure reported immediately.
        if (voltageData != null) {
            voltageData.clear();
        }

        voltageTime = 0L;
        readState = 1;
        reading = true;

        boolean ret = false;

        DiplusDataService service = client.getService();
        if (service != null) {
            try {
                service.addStatusListener(readCallback);
                ret = true;
            } catch (Throwable t) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", t);
                }
            }
        }

        // A failed registration ends the read at once as failed, which in balance mode also tries
        // the balance read.
        if (!ret) {
            errorText = getString(R.string.battery_read_service_unavailable);

            onReadFinished(false);
        }

        refreshContent();
    }

    /**
     * Called before every new read and on stop and destroy; it may run when nothing is active,
     * since every detach is guarded.
     */
    public final void stopRead() {
        sessionId++;

        balancing = false;
        reading = false;

        BatteryDiagnosticPanel panel = poller;
        if (panel != null) {
            // Advances the panel's token the same way sessionId is advanced below.
            panel.requestToken++;
            panel.active = false;
            // Drops every pending post, including the overview refresh runnable.
            panel.handler.removeCallbacksAndMessages(null);

            DiplusBYDDataListener listener = panel.listener;
            if (listener != null) {
                listener.removeListener(panel.listenerImpl);
            }

            panel.listener = null;
            panel.listenerImpl = null;

            LogicServiceClient client = LogicServiceClient.instance;
            if (client != null && panel.callback != null) {
                DiplusDataService service = client.getService();

                if (service != null) {
                    try {
                        service.removeSink(panel.callback);
                    } catch (Throwable t) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", t);
                        }
                    }
                }
            }

            panel.callback = null;

            // A history read still pending when stopped counts as failed.
            if (panel.pending && !panel.snapshot) {
                panel.readFailed = true;
            }
        }

        LogicServiceClient client = LogicServiceClient.instance;

        if (client != null) {
            if (readCallback != null) {
                DiplusDataService service = client.getService();

                if (service != null) {
                    try {
                        service.removeStatusListener(readCallback);
                    } catch (Throwable t) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", t);
                        }
                    }
                }
            }

            if (timeoutTask != null) {
                DiplusDataService service = client.getService();

                if (service != null) {
                    SafeRunner.runQuietly(new DispatchTask(9, service, timeoutTask));
                }
            }
        }

        // Cleared so a later stopRead does not try to detach them again.
        readCallback = null;
        timeoutTask = null;
    }

    /**
     * Does nothing after onDestroy or when no voltage read is running, so a late or repeated
     * completion has no effect.
     */
    public final void onReadFinished(boolean success) {
        if (binding == null || !reading) {
            return;
        }

        // The cell count comes from the series length on success, else from getCellCount; e.g. a
        // successful read of 96 cells gives 96.
        int detected =
                voltageData != null && success ? voltageData.length() : getCellCount();

        // Stores the length so the next getCellCount returns it from preferences, writing only
        // when it differs.
        if (success && voltageData != null && voltageData.length() > 0
                && voltageData.length() <= 768) {
            android.content.SharedPreferences prefs =
                    androidx.preference.PreferenceManager.getDefaultSharedPreferences(requireContext());

            if (prefs.getInt("battery_cell_last_count", DEFAULT_INDEX) != voltageData.length()) {
                prefs.edit().putInt("battery_cell_last_count", voltageData.length()).apply();
            }
        }

        reading = false;
        readState = success ? 2 : 3;

        // Balance mode chains into the balance read; a detected count of 0 makes startBalanceRead
        // report failure.
        if (mode == Mode.BALANCE_TIME) {
            startBalanceRead(detected);
        } else {
            updateStatus();
        }
    }

    /** A cell read completed: the running read (balance time, else voltage) ends as done. */
    public final void onServiceConnectionRefreshed() {
        if (binding == null) return;
        if (balancing) {
            balancing = false;
            balanceState = 2;
            updateStatus();
        } else {
            onReadFinished(true);
        }
    }

    /**
     * Every mode other than VOLTAGE counts pages of the balance series.
     */
    public final int getTabCount() {
        if (mode == Mode.VOLTAGE) {
            return voltageData != null ? voltageData.pageCount() : 0;
        }

        return balanceData != null ? balanceData.pageCount() : DEFAULT_INDEX;
    }

    public final int getCellOffset(int index) {
        if (mode == Mode.VOLTAGE) {
            return voltageData != null ? voltageData.pageStartCell(index) : DEFAULT_INDEX;
        }

        return balanceData != null ? balanceData.pageStartCell(index) : DEFAULT_INDEX;
    }

    /**
     * Selects the page holding the lowest or highest cell, then scrolls to its position within
     * that page; e.g. cell number 40 on a page starting at index 32 scrolls to position 7.
     */
    public final void scrollToExtreme(boolean minimum) {
        if (!hasValidData()) {
            return;
        }

        int index = DEFAULT_INDEX;

        if (mode == Mode.VOLTAGE) {
            index = minimum ? voltageData.minCellNumber() : voltageData.maxCellNumber();
        } else {
            index = minimum ? balanceData.minCellNumber() : balanceData.maxCellNumber();
        }

        int target = mode == Mode.VOLTAGE
                ? (voltageData != null ? voltageData.pageForCell(index) : -1)
                : (balanceData != null ? balanceData.pageForCell(index) : -1);

        // A negative page means the cell number has no page, so nothing moves.
        if (target < 0) {
            return;
        }

        if (target != selectedTab) {
            TabLayout.Tab tab = binding.rangesTabs.getTabAt(target);
            if (tab != null) {
                tab.select();
            }
        }

        binding.cellsView.scrollToPosition(index - 1 - getCellOffset(target));
    }

    /**
     * start is a zero-based cell index; only cells on the shown page are notified. E.g. offset 32
     * with 32 cells and start 30, length 4 notifies positions 0 and 1.
     */
    public final void notifyCellsChanged(int start, int length) {
        int offset = getCellOffset(selectedTab);
        int remaining = mode == Mode.VOLTAGE
                ? (voltageData != null ? voltageData.cellsInPage(selectedTab) : 0)
                : (balanceData != null ? balanceData.cellsInPage(selectedTab) : 0);
        int end = offset + remaining;

        for (int i = start; i < start + length; i++) {
            if (i < offset || i >= end) {
                continue;
            }

            adapter.notifyItemChanged(i - offset);
        }
    }

    /**
     * Creates or resizes the voltage series, redrawing only when voltage mode is shown.
     */
    public final void setVoltageCount(int count) {
        if (voltageData == null) {
            voltageData = new SampleSeries(count, 1);
        } else {
            voltageData.resize(count);
        }

        if (mode == Mode.VOLTAGE) {
            refreshContent();
        }
    }

    /**
     * Same as setVoltageCount for the balance series and balance mode.
     */
    public final void setBalanceCount(int count) {
        if (balanceData == null) {
            balanceData = new SampleSeries(count, 0);
        } else {
            balanceData.resize(count);
        }

        if (mode == Mode.BALANCE_TIME) {
            refreshContent();
        }
    }

    /**
     * Stops reads and drops the adapter and binding; the methods that check binding for null then
     * return early on late calls.
     */
    @Override
    public final void onDestroy() {
        stopRead();

        if (binding != null) {
            binding.cellsView.setAdapter(null);
        }

        adapter = null;
        binding = null;

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode.ordinal());
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Sizes the dialog to 96% of screen width and 90% of height, e.g. 1080x1920 gives
        // 1036x1728.
        Window window = requireDialog().getWindow();

        if (window != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            window.setLayout(
                    (int) (metrics.widthPixels * 0.96F),
                    (int) (metrics.heightPixels * 0.9F)
            );
        }

        visible = true;

        // Each start begins a non-forced read, so a held history snapshot is kept.
        startRead(false);
    }

    @Override
    public final void onStop() {
        visible = false;

        stopRead();

        super.onStop();
    }

    /**
     * Applies the background and text color chosen for the given base color and severity.
     */
    public final void applyColorStyle(android.widget.TextView view, int baseColor, int severity) {
        CellStyleProvider.CellStyle style = CellStyleProvider.styleFor(baseColor, severity);

        view.setBackgroundResource(style.iconRes);
        view.setTextColor(ContextCompat.getColor(requireContext(), style.colorRes));
    }

    /**
     * Shows count cells starting at absolute cell index offset, from the voltage series if set,
     * else from the balance series.
     */
    public final class CellAdapter extends RecyclerView.Adapter<CellViewHolder> {

        public SampleSeries voltageData;
        public SampleSeries balanceData;
        public int offset;
        public int count;

        @NonNull
        @Override
        public final CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ItemBatteryCellBinding itemBinding =
                    ItemBatteryCellBinding.inflate(LayoutInflater.from(parent.getContext()), parent);

            return new CellViewHolder(itemBinding);
        }

        @Override
        public final void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
            int index = offset + position;

            SampleSeries activeData;
            boolean isBalance = false;

            if (voltageData != null) {
                activeData = voltageData;
            } else {
                activeData = balanceData;
                isBalance = true;
            }

            if (activeData == null) {
                return;
            }

            // An extreme kind of -1 leaves the value as a dash; 1, 2 and 3 mark lowest, highest or
            // both in bind.
            int type = activeData.extremeKind(index);
            // Balance cells use severity 0 when they have a value and -1 otherwise; voltage cells
            // take their level from the series.
            int severity = isBalance ? (type != -1 ? 0 : -1) : activeData.levelAt(index);
            String value = "—";

            if (type != -1) {
                if (isBalance) {
                    value = getString(R.string.battery_balance_value_compact, activeData.values[index]);
                } else {
                    value = getString(R.string.battery_cell_voltage_compact, activeData.values[index] / 1000.0);
                }
            }

            holder.bind(index, type, severity, value);
        }

        @Override
        public final int getItemCount() {
            return count;
        }
    }

    public final class CellViewHolder extends RecyclerView.ViewHolder {

        public final ItemBatteryCellBinding binding;

        public CellViewHolder(ItemBatteryCellBinding binding) {
            super(binding.rootLayout);

            this.binding = binding;
        }

        /**
         * Style and label come from the extreme kind; a kind other than 1, 2 or 3 keeps the plain
         * cell label.
         */
        public final void bind(int index, int type, int severity, String value) {
            CellStyleProvider.CellStyle style = CellStyleProvider.styleFor(type, severity);
            int color = ContextCompat.getColor(requireContext(), style.colorRes);

            binding.rootLayout.setBackgroundResource(style.iconRes);
            binding.label.setTextColor(color);
            binding.value.setTextColor(color);

            int labelRes = R.string.battery_cell_label;

            switch (type) {
                case 1:
                    labelRes = R.string.battery_cell_label_lowest;
                    break;
                case 2:
                    labelRes = R.string.battery_cell_label_highest;
                    break;
                case 3:
                    labelRes = R.string.battery_cell_label_both;
                    break;
            }

            // The label shows the one-based cell number.
            binding.label.setText(getString(labelRes, index + 1));
            binding.value.setText(value);
        }
    }

}
