/*
 * Shows battery probe temperatures in a grid that is split into page tabs, and fills the grid as a
 * data service streams readings. onCreateDialog uses the last stored probe count to prebuild the
 * tabs, and onStart registers probeListener with the service. The listener's callbacks move to the
 * UI thread: onStart sizes the series, onData writes a window of values and repaints the affected
 * cells, and onComplete or onError end the request through finishRequest. The series, selectedTab
 * and the adapter are shared state, since the adapter shows only the page chosen by selectedTab.
 * onDestroy unregisters the listener and releases the binding, so late callbacks do nothing.
 */
package com.elreto.diplus.ui.modern.usage;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.safe.ControlListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.databinding.DialogBatteryCellsBinding;
import com.elreto.diplus.databinding.ItemBatteryCellBinding;
import com.elreto.diplus.logic.client.LogicServiceClient;
import app.theme.ModernStyles;
import app.util.AppUtils;

public final class BatteryTemperatureDialogFragment extends DialogFragment {
    /**
     * Holds the probe count of the last successful read. onCreateDialog reads it and finishRequest
     * writes it.
     */
    private static final String PREF_LAST_PROBE_COUNT = "battery_temperature_last_probe_count";
    /**
     * Returned as the page number for a 1-based probe position that lies outside the series, so it
     * never matches a real tab.
     */
    private static final int DEFAULT_INDEX = -1;

    public DialogBatteryCellsBinding binding;
    public CellAdapter adapter;
    /**
     * Stays null until a probe count is known, either from preferences or from the listener's
     * onStart. Most methods return early while it is null.
     */
    public SampleSeries series;
    /**
     * Index of the page the adapter currently shows. refreshProbe and scrollToNext compare page
     * numbers against it.
     */
    public int selectedTab;
    /**
     * Set after a successful registration in startReading and cleared in finishRequest. onStart
     * only begins a read when it is false.
     */
    public boolean reading;

    /**
     * Callbacks arrive off the UI thread, so each one posts its work through runOnUiThread and
     * does nothing once the fragment has no activity.
     */
    public final ControlListener.BatteryReadCallback probeListener = new ControlListener.BatteryReadCallback() {
        @Override
        public void onData(int firstProbe, int payloadProbeCount, int[] values) {
            Activity activity = BatteryTemperatureDialogFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // Drops a payload whose probe count differs from the series size, for example
                    // after the count changed or after the binding was released before the
                    // runnable ran.
                    if (binding == null || series == null || series.length() != payloadProbeCount) return;
                    // The old extreme indices are captured before writeForPage can move them. An
                    // index of -1 becomes position 0, which refreshProbe ignores.
                    int previousMin = series.minIndex;
                    int previousMax = series.maxIndex;
                    series.writeForPage(firstProbe, values);
                    // The cells of the previous extremes lose their markers when a new extreme arrives.
                    refreshProbe(previousMin + 1);
                    refreshProbe(previousMax + 1);
                    for (int offset = 0; offset < values.length; offset++) {
                        // firstProbe is 0-based, refreshProbe takes 1-based positions: a window at
                        // offset 4 with 3 values refreshes probes 5, 6 and 7.
                        refreshProbe(firstProbe + offset + 1);
                    }
                    updateSummary();
                });
            }
        }

        @Override
        public void onComplete() {
            Activity activity = BatteryTemperatureDialogFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> finishRequest(true));
            }
        }

        @Override
        public void onStart(int count) {
            Activity activity = BatteryTemperatureDialogFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    // setProbeCount touches views, so it is skipped once onDestroy has released
                    // the binding.
                    if (binding != null) setProbeCount(count);
                });
            }
        }

        @Override
        public void onError(String error) {
            Activity activity = BatteryTemperatureDialogFragment.this.getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> finishRequest(false));
            }
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = DialogBatteryCellsBinding.inflate(getLayoutInflater());
        binding.titleText.setText(R.string.battery_temperatures_title);
        binding.modesTabs.setVisibility(View.GONE);
        binding.metricScrollView.setVisibility(View.GONE);
        binding.statusText.setText(R.string.battery_temperatures_reading_short);
        adapter = new CellAdapter();
        // Landscape shows 14 cells per row and portrait shows 8. The view cache keeps two rows'
        // worth of cells.
        int orientation = getResources().getConfiguration().orientation;
        int span = orientation == Configuration.ORIENTATION_LANDSCAPE ? 14 : 8;
        binding.cellsView.setLayoutManager(new GridLayoutManager(requireContext(), span));
        binding.cellsView.setHasFixedSize(true);
        // With no item animator, the frequent notifyItemChanged calls repaint cells directly
        // instead of animating each change.
        binding.cellsView.setItemAnimator(null);
        binding.cellsView.setItemViewCacheSize(span * 2);
        binding.cellsView.setAdapter(adapter);
        binding.refreshButton.setOnClickListener(v -> startReading());
        binding.closeButton.setOnClickListener(v -> dismissAllowingStateLoss());
        // Tapping the minimum or maximum label jumps to that probe and switches tab when needed.
        binding.minimumText.setOnClickListener(v -> scrollToNext(true));
        binding.maximumText.setOnClickListener(v -> scrollToNext(false));
        binding.rangesTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Ignores selections that arrive before a series exists or that point past the
                // last page, so adapter.bind always gets a valid page.
                if (series == null || index < 0 || index >= series.pageCount()) return;
                selectedTab = index;
                adapter.bind(series, index);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // Tint the range tabs and the buttons with the accent color.
        int accent = ModernStyles.accentColor(requireContext());
        binding.rangesTabs.setSelectedTabIndicatorColor(accent);
        binding.rangesTabs.setTabTextColors(
                ContextCompat.getColor(requireContext(), R.color.modern_text_secondary),
                accent);
        ModernStyles.styleTextTab(binding.refreshButton, accent, true);
        ModernStyles.styleTextTab(binding.closeButton, accent, false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // A stored count from 1 to 768 builds the tabs and empty cells before any reading arrives.
        // The default of 0 skips this step.
        int previousCount = preferences.getInt(PREF_LAST_PROBE_COUNT, 0);
        if (previousCount > 0 && previousCount <= 768)
            setProbeCount(previousCount);
        return new MaterialAlertDialogBuilder(requireContext(), ModernStyles.themeOverlayRes(requireContext()))
                            .setView(binding.getRoot())
                            .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = requireDialog().getWindow();
        if (window != null) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Sizes the dialog to 96% of the screen width and 90% of its height. On a 1080 by 2400
            // screen that is 1036 by 2160 pixels.
            window.setLayout((int) (metrics.widthPixels * 0.96f),
                    (int) (metrics.heightPixels * 0.90f));
        }
        // Prevents a second registration when the fragment is started again while a read is in
        // progress.
        if (!reading) startReading();
    }

    public void startReading() {
        NaviActivity activity = (NaviActivity) requireActivity();
        String expired = activity.getString(R.string.expired);
        // When the activity state yields the same text as the expired resource, the read is
        // refused with a toast and the request ends as failed.
        if (expired.equals(activity.state.getSafeString(expired))) {
            Toast.makeText(requireContext(), R.string.battery_temperatures_expiry_required, Toast.LENGTH_LONG).show();
            finishRequest(false);
            return;
        }

        // A read needs both the client singleton and its service. A registration that throws
        // counts the same as having no service.
        LogicServiceClient client = LogicServiceClient.instance;
        DiplusDataService service = client != null ? client.getService() : null;
        boolean accepted = service != null;
        if (accepted) {
            try {
                service.registerObserver(probeListener);
            } catch (Throwable e) {
                accepted = false;
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", e);
                }
            }
        }
        if (!accepted) {
            // finishRequest overwrites the status text, so the unavailable note must be appended
            // after it.
            finishRequest(false);
            binding.statusText.append(" \u00b7 " + getString(R.string.battery_read_service_unavailable));
            return;
        }

        reading = true;
        binding.refreshButton.setEnabled(false);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.statusText.setText(R.string.battery_temperatures_reading_short);
        // Clears an existing series so stale values disappear during the new read. The probe count
        // stays as it is until the listener reports one.
        if (series != null) {
            series.clear();
            adapter.notifyDataSetChanged();
            updateSummary();
        }
    }

    public void setProbeCount(int probes) {
        // The first count creates the series. Later counts resize it and keep the chosen tab where
        // possible.
        if (series == null) {
            series = new SampleSeries(probes, 2);
            selectedTab = 0;
        } else {
            series.resize(probes);
            // After shrinking, the chosen tab is clamped to the last page. For example, tab 5 with
            // 3 pages becomes tab 2.
            selectedTab = Math.min(selectedTab, series.pageCount() - 1);
        }

        binding.rangesTabs.removeAllTabs();
        for (int tab = 0; tab < series.pageCount(); tab++) {
            int start = series.pageStartCell(tab);
            // Tab labels are 1-based and inclusive. A page that starts at cell 126 and holds 126
            // cells reads 127 to 252.
            int rangeStart = start + 1;
            int rangeEnd = start + series.cellsInPage(tab);
            binding.rangesTabs.addTab(binding.rangesTabs.newTab()
                    .setText(getString(R.string.battery_temperatures_range, rangeStart, rangeEnd)), tab == selectedTab);
        }
        // A single page needs no tabs.
        binding.rangesTabs.setVisibility(series.pageCount() > 1 ? View.VISIBLE : View.GONE);
        adapter.bind(series, selectedTab);
        adapter.notifyDataSetChanged();
        updateSummary();
    }

    /**
     * Takes a 1-based probe position and repaints its cell only if it lies on the visible page.
     * Position 130 gives page (130 - 1) / 126 = 1, and on tab 1 the adapter item is 129 minus that
     * page's start cell.
     */
    public void refreshProbe(int absolutePosition) {
        if (series == null || absolutePosition <= 0) return;
        // Pages hold 126 probes each.
        int i = absolutePosition >= 1 && absolutePosition <= series.values.length
                ? ((absolutePosition - 1) / 126)
                : DEFAULT_INDEX;
        if (i == selectedTab) {
            adapter.notifyItemChanged(absolutePosition - 1 - series.pageStartCell(selectedTab));
        }
    }

    /**
     * Rebuilds the progress line and the lowest, highest and spread labels from the series. With
     * no series or no samples, it falls back to showEmpty.
     */
    public void updateSummary() {
        if (series == null) {
            binding.progressText.setText("\u2014");
            showEmpty();
            return;
        }
        // Shows samples received out of total probes, for example 40 of 252 partway through a
        // read.
        binding.progressText.setText(getString(R.string.battery_temperatures_progress, series.sampleCount(), series.length()));
        if (!series.hasSamples()) {
            showEmpty();
            return;
        }

        // Extremes are reported with 1-based probe numbers, so minIndex 0 appears as probe 1.
        binding.minimumText.setText(getString(R.string.battery_temperatures_minimum_compact,
                series.minIndex + 1, series.minValue));
        binding.maximumText.setText(getString(R.string.battery_temperatures_maximum_compact,
                series.maxIndex + 1, series.maxValue));
        // The spread is the maximum minus the minimum. For example, 31 and 27 give 4.
        binding.spreadText.setText(getString(R.string.battery_temperatures_spread_compact,
                series.hasSamples() ? series.maxValue - series.minValue : 0));
        // Style 1 and style 2 mark the lowest and highest probes, with severity taken from the
        // series level at that probe. The spread label uses style 0 with level 0.
        styleLabel(binding.minimumText, 1, series.levelAt(series.minIndex));
        styleLabel(binding.maximumText, 2, series.levelAt(series.maxIndex));
        styleLabel(binding.spreadText, 0, 0);
    }

    /**
     * Resets the three summary labels to their placeholder texts and gives them level 0 styling.
     */
    public void showEmpty() {
        binding.minimumText.setText(R.string.battery_temperatures_minimum_empty);
        binding.maximumText.setText(R.string.battery_temperatures_maximum_empty);
        binding.spreadText.setText(R.string.battery_temperatures_spread_empty);
        styleLabel(binding.minimumText, 1, 0);
        styleLabel(binding.maximumText, 2, 0);
        styleLabel(binding.spreadText, 0, 0);
    }

    public void finishRequest(boolean success) {
        // Posted callbacks can run after onDestroy has released the binding.
        if (binding == null) return;
        // Remember the probe count of a successful read (up to 768 probes) for the next opening.
        if (success && series != null && series.length() > 0 && series.length() <= 768) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
            // Writes only when the stored count differs, which avoids a preference write on every
            // unchanged read.
            if (preferences.getInt(PREF_LAST_PROBE_COUNT, 0) != series.length())
                preferences.edit().putInt(PREF_LAST_PROBE_COUNT, series.length()).apply();
        }
        reading = false;
        binding.refreshButton.setEnabled(true);
        binding.progressBar.setVisibility(View.INVISIBLE);
        binding.statusText.setText(success
                ? R.string.battery_temperatures_complete_short
                : R.string.battery_temperatures_failed_short);
        updateSummary();
    }

    /**
     * Jumps to the lowest or highest probe. It selects that probe's page first when the page is
     * not the visible one.
     */
    public void scrollToNext(boolean lowest) {
        if (series == null || !series.hasSamples()) return;
        int target = 1 + (lowest ? series.minIndex : series.maxIndex);
        int targetTab = target >= 1 && target <= series.values.length
                ? ((target - 1) / 126)
                : DEFAULT_INDEX;
        if (targetTab < 0) return;
        // Selecting the tab fires onTabSelected, which updates selectedTab and rebinds the adapter
        // before the scroll below uses the page-relative position.
        if (targetTab != selectedTab) {
            TabLayout.Tab tab = binding.rangesTabs.getTabAt(targetTab);
            if (tab != null) tab.select();
        }
        binding.cellsView.scrollToPosition(target - 1 - series.pageStartCell(targetTab));
    }

    /**
     * Applies the style that CellStyleProvider gives for a metric and severity: the icon resource
     * becomes the background and the color resource becomes the text color.
     */
    public void styleLabel(TextView view, int metric, int severity) {
        CellStyleProvider.CellStyle style = CellStyleProvider.styleFor(metric, severity);
        view.setBackgroundResource(style.iconRes);
        view.setTextColor(ContextCompat.getColor(requireContext(), style.colorRes));
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener if the service is still reachable. A failure is only logged,
        // and only when wireless ADB is enabled.
        LogicServiceClient client = LogicServiceClient.instance;
        if (client != null) {
            DiplusDataService s = client.getService();
            if (s != null) {
                try {
                    s.unregisterObserver(probeListener);
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
        }
        // Detaching the adapter lets the RecyclerView drop its holders. Nulling binding and
        // adapter turns the listener's guarded runnables into no-ops.
        if (binding != null) binding.cellsView.setAdapter(null);
        adapter = null;
        binding = null;
        super.onDestroy();
    }

    /**
     * Keeps the inflated cell binding so onBindViewHolder can reach the label and value views
     * directly.
     */
    public final class CellViewHolder extends RecyclerView.ViewHolder {
        public final ItemBatteryCellBinding binding;

        public CellViewHolder(ItemBatteryCellBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Shows one page of the series: item position p maps to 0-based probe offset + p.
     */
    public final class CellAdapter extends RecyclerView.Adapter<CellViewHolder> {
        public SampleSeries series;
        public int offset;
        public int count;

        /**
         * Must be called before notifyDataSetChanged, because getItemCount and onBindViewHolder
         * read offset and count from here.
         */
        void bind(SampleSeries series, int tab) {
            this.series = series;
            this.offset = series.pageStartCell(tab);
            this.count = series.cellsInPage(tab);
        }

        @NonNull
        @Override
        public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CellViewHolder(ItemBatteryCellBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
            // probe is 0-based, and the label adds 1 to it.
            int probe = offset + position;
            int metric = series.extremeKind(probe);
            int severity = series.levelAt(probe);
            CellStyleProvider.CellStyle style = CellStyleProvider.styleFor(metric, severity);
            int textColor = ContextCompat.getColor(requireContext(), style.colorRes);

            ItemBatteryCellBinding cellBinding = holder.binding;
            cellBinding.getRoot().setBackgroundResource(style.iconRes);
            cellBinding.label.setTextColor(textColor);
            cellBinding.value.setTextColor(textColor);

            // Kind 3 marks a probe that is both the lowest and the highest, as when every sample
            // is equal.
            int label = switch (metric) {
                case 1 -> R.string.battery_temperature_probe_label_lowest;
                case 2 -> R.string.battery_temperature_probe_label_highest;
                case 3 -> R.string.battery_temperature_probe_label_both;
                default -> R.string.battery_temperature_probe_label;
            };
            cellBinding.label.setText(getString(label, probe + 1));
            // A kind of -1 shows a dash instead of a value.
            cellBinding.value.setText(metric == -1
                    ? "\u2014" : getString(R.string.battery_temperature_value_compact, series.values[probe]));
        }

        @Override
        public int getItemCount() {
            // Holds only the cells of the bound page, not the whole series.
            return count;
        }
    }
}
