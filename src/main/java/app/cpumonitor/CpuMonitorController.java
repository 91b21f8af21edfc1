/*
 * Samples CPU load and shows it in two views: a floating overlay with the total and up to three
 * processes, and a detail dialog with the full process list. setVisible is the entry point. It
 * saves the choice and broadcasts a change. It then either posts the overlay task and the
 * self-rescheduling sampling task, or resets the load state and posts the close task. Sampling
 * runs on the service's background handler and writes loadState and lastSnapshot, while window and
 * dialog work is posted to uiThread.
 */
package app.cpumonitor;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import agent.DisplayStateProvider;

import app.camera.encoder.MultiTaskRunner;
import app.handlers.FloatingWindowBase;

import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogCpuMonitorBinding;
import com.elreto.diplus.databinding.FloatingCpuMonitorBinding;
import com.elreto.diplus.performance.ProcessCpuSnapshot;
import com.elreto.diplus.service.MainService;

// Drives the CPU monitor: periodic sampling, the floating overlay and the detail dialog.
public final class CpuMonitorController {
    public final MainService service;
    public final DisplayStateProvider processSource;
    public final WindowManager windowManager;
    public final SharedPreferences preferences;

    /**
     * Hysteresis state for the high-load warning; written by the sampling task and reset by
     * setVisible when monitoring stops.
     */
    public final CpuLoadState loadState = new CpuLoadState();
    /**
     * The single sampling runnable; kind 2 makes it sample and repost itself, and setVisible
     * removes it by identity before posting again, so only one sampling chain stays pending.
     */
    public final CpuMonitorTask updateTask = new CpuMonitorTask(this, 2);
    /**
     * Volatile because the sampling task reads these on the background handler; sampling and the
     * overlay go ahead only while both are true.
     */
    public volatile boolean running;
    public volatile boolean visible;
    /**
     * Most recent sample, starting empty; views built later render from it at once instead of
     * waiting for the next tick.
     */
    public ProcessCpuSnapshot lastSnapshot = ProcessCpuSnapshot.empty();

    public FloatingMonitorWindow floatingWindow;
    public AlertDialog monitorDialog;
    public DialogCpuMonitorBinding binding;
    /**
     * While true, renderSnapshot leaves the dialog untouched; show clears it whenever it builds a
     * new dialog.
     */
    public boolean paused;
    public ProcessListAdapter adapter;
    public AlertDialog stopDialog;
    public boolean stopPending;

    // Floating overlay with the total load and the top three processes.
    public final class FloatingMonitorWindow extends FloatingWindowBase {
        public final CpuMonitorController outer = CpuMonitorController.this;
        public FloatingCpuMonitorBinding binding;
        public View[] rowViews;
        public TextView[] nameViews;
        public TextView[] percentViews;
        public ProgressBar[] barViews;

        public FloatingMonitorWindow() {
            super(CpuMonitorController.this.service.uiThread, "cpu-monitor",
                CpuMonitorController.this.windowManager, CpuMonitorController.this.preferences);
            this.posX = 24;
            this.posY = 180;
        }

        /**
         * Binds the inflated overlay and gathers the three row widgets into index-aligned arrays,
         * so updateRows can treat row i as rowViews[i], nameViews[i], percentViews[i] and
         * barViews[i], then renders the last sample straight away.
         */
        @Override
        public final void attachView(View root) {
            FloatingCpuMonitorBinding bind = FloatingCpuMonitorBinding.bind(root);
            this.binding = bind;
            bind.cpuClose.setOnClickListener(new androidx.navigation.b(this, 4));

            FloatingCpuMonitorBinding floatingCpuMonitorBinding = this.binding;
            this.rowViews = new View[]{floatingCpuMonitorBinding.cpuProcessRow1, floatingCpuMonitorBinding.cpuProcessRow2,
                floatingCpuMonitorBinding.cpuProcessRow3};
            this.nameViews = new TextView[]{floatingCpuMonitorBinding.cpuProcessName1, floatingCpuMonitorBinding.cpuProcessName2,
                floatingCpuMonitorBinding.cpuProcessName3};
            this.percentViews = new TextView[]{floatingCpuMonitorBinding.cpuProcessPercent1,
                floatingCpuMonitorBinding.cpuProcessPercent2, floatingCpuMonitorBinding.cpuProcessPercent3};
            this.barViews = new ProgressBar[]{floatingCpuMonitorBinding.cpuProcessBar1, floatingCpuMonitorBinding.cpuProcessBar2,
                floatingCpuMonitorBinding.cpuProcessBar3};

            updateRows(lastSnapshot, loadState.highLoad);
        }

        /**
         * Does nothing before attachView has bound the layout. A negative cpuUsage marks a
         * snapshot with no reading yet, so the total shows the sampling text and every row is
         * hidden. Otherwise the first min(3, sampleCount) rows are filled and the rest hidden;
         * with two samples, rows 0 and 1 show and row 2 is gone.
         */
        public final void updateRows(ProcessCpuSnapshot snapshot, boolean highLoad) {
            if (this.binding == null) {
                return;
            }
            this.binding.cpuMonitorRoot.setBackgroundResource(highLoad
                ? R.drawable.floating_cpu_background_warning
                : R.drawable.floating_cpu_background);
            // 0 and 8 are View.VISIBLE and View.GONE, so the state label appears only under high
            // load.
            this.binding.cpuState.setVisibility(highLoad ? 0 : 8);
            if (snapshot == null || snapshot.cpuUsage < 0.0f) {
                this.binding.cpuTotal.setText(R.string.cpu_monitor_sampling);
                for (int i = 0; i < this.rowViews.length; i++) {
                    this.rowViews[i].setVisibility(8);
                    this.barViews[i].setVisibility(8);
                }
                return;
            }

            this.binding.cpuTotal.setText(service.getString(R.string.cpu_monitor_total, snapshot.cpuUsage));
            int visibleRows = Math.min(this.rowViews.length, snapshot.sampleCount());
            for (int i = 0; i < this.rowViews.length; i++) {
                boolean visible = i < visibleRows;
                this.rowViews[i].setVisibility(visible ? View.VISIBLE : View.GONE);
                this.barViews[i].setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    this.nameViews[i].setText(ProcessLabels.labelFor(service, snapshot.names[i]));
                    this.percentViews[i].setText(service.getString(R.string.cpu_monitor_process_percent,
                        snapshot.loads[i]));
                    // Each load is scaled by 100 and rounded for the bar, so a load of 0.376 gives
                    // progress 38.
                    this.barViews[i].setProgress(Math.round(snapshot.loads[i] * 100.0f));
                }
            }
        }

        /**
         * Builds the detail dialog before the overlay shows itself, but only while monitoring is
         * running and visible. Each build gets a fresh binding and adapter, and item animations
         * are turned off so the whole-list refresh on every sample redraws without animating.
         */
        @Override
        public final void show() {
            // A dialog already on screen is not rebuilt, and super.show still runs either
            // way.
            if (running && visible && (monitorDialog == null || !monitorDialog.isShowing())) {
                // Cleared first so the renderSnapshot call at the end is not skipped.
                paused = false;
                CpuMonitorController.this.binding = DialogCpuMonitorBinding.inflate(LayoutInflater.from(service));
                adapter = new ProcessListAdapter(new MultiTaskRunner(CpuMonitorController.this, 26));
                CpuMonitorController.this.binding.listView.setLayoutManager(new LinearLayoutManager(service));
                CpuMonitorController.this.binding.listView.setItemAnimator(null);
                CpuMonitorController.this.binding.listView.setAdapter(adapter);
                monitorDialog = new AlertDialog.Builder(service)
                    .setView(CpuMonitorController.this.binding.rootLayout)
                    .create();
                Window dialogWindow = monitorDialog.getWindow();
                if (dialogWindow != null) {
                    // 2038 is the application-overlay window type that API 26 and later require
                    // for windows drawn over other apps; 2002 is the older phone type used below
                    // that level.
                    dialogWindow.setType(Build.VERSION.SDK_INT >= 26 ? 2038 : 2002);
                }
                CpuMonitorController.this.binding.secondButton.setOnClickListener(
                    new PauseDismissClickListener(CpuMonitorController.this, 0));
                CpuMonitorController.this.binding.firstButton.setOnClickListener(
                    new PauseDismissClickListener(CpuMonitorController.this, 1));
                monitorDialog.setOnDismissListener(new ReleaseOnDismissListener(CpuMonitorController.this, 0));
                monitorDialog.show();
                Window window = monitorDialog.getWindow();
                if (window != null) {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setGravity(Gravity.CENTER);
                }
                // Fills the new dialog from the last sample rather than waiting for the next
                // sampling tick.
                renderSnapshot(lastSnapshot, loadState.highLoad);
            }
            super.show();
        }
    }

    public CpuMonitorController(MainService service, DisplayStateProvider processSource, WindowManager windowManager,
                                SharedPreferences preferences) {
        this.service = service;
        this.processSource = processSource;
        this.windowManager = windowManager;
        this.preferences = preferences;
    }

    /**
     * Updates the detail dialog. It is skipped until show has built the binding and adapter, and
     * while paused, so a paused dialog keeps its last figures. A null snapshot reaches the adapter
     * as an empty one, so the adapter never holds null.
     */
    public final void renderSnapshot(ProcessCpuSnapshot snapshot, boolean highLoad) {
        if (binding == null || adapter == null || paused) {
            return;
        }
        if (snapshot == null || snapshot.cpuUsage < 0.0f) {
            binding.firstText.setText(R.string.cpu_monitor_unavailable);
        } else {
            binding.firstText.setText(service.getString(R.string.cpu_monitor_summary,
                snapshot.cpuUsage, snapshot.sampleCount()));
        }
        binding.secondText.setVisibility(highLoad ? View.VISIBLE : View.GONE);
        adapter.processSnapshot = snapshot == null ? ProcessCpuSnapshot.empty() : snapshot;
        adapter.notifyDataSetChanged();
    }

    /**
     * Saves the choice on every call but broadcasts only when the value changes. Pending sampling
     * is removed first. When running and visible, the overlay task and one fresh sampling run are
     * posted; otherwise the warning and last sample are reset and the close task is posted.
     */
    public final void setVisible(boolean visible) {
        boolean changed = this.visible != visible;
        this.visible = visible;
        preferences.edit().putBoolean("visible_cpu_monitor", visible).apply();
        if (changed) {
            // The broadcast is limited to this app's own package.
            service.sendBroadcast(new Intent("com.elreto.diplus.action.CPU_MONITOR_ENABLED_CHANGED")
                .setPackage(service.getPackageName())
                .putExtra("enabled", visible));
        }
        service.removeCallbacks(updateTask);
        if (running && visible) {
            service.uiThread.post2(new CpuMonitorTask(this, 1));
            service.postBackground(updateTask);
            return;
        }
        // Cleared so a later restart begins without a stale warning or old figures.
        loadState.highSince = -1L;
        loadState.recoverSince = -1L;
        loadState.highLoad = false;
        lastSnapshot = ProcessCpuSnapshot.empty();
        service.uiThread.post2(new CpuMonitorTask(this, 0));
    }
}
