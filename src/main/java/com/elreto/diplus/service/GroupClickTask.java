/*
 * Starts or stops the whole set of floating windows on behalf of a FloatingWindowManager, and
 * keeps every piece of state on that owner's fields. Action 0 clears the started flag, cancels the
 * periodic refresh, stops the orientation manager and CPU monitor, closes all windows and notifies
 * listeners. Any other action does nothing unless the owner is stopped. Otherwise it loads
 * preferences once, builds the fixed windows and the config-driven ones, starts the CPU monitor
 * and orientation manager, applies the display state and schedules a refresh 5000 ms later.
 * Because stop null-checks each component, a stop with no prior start is tolerated.
 */
package com.elreto.diplus.service;

import android.content.SharedPreferences;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.floating.FloatingConfig;
import com.elreto.diplus.floating.WindowCreator;
import com.elreto.diplus.floating.WindowRegistry;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.performance.ProcessCpuSnapshot;

import agent.DisplayStateProvider;
import app.cpumonitor.CpuLoadState;
import app.cpumonitor.CpuMonitorController;
import app.cpumonitor.CpuMonitorTask;
import app.display.OrientationTask;
import app.display.ScreenOrientationManager;
import app.handlers.FloatingWindowBase;
import app.util.SnapshotStore;

/**
 * One instance is built for each requested action and captures the manager whose fields it reads
 * and resets.
 */
public final class GroupClickTask implements SafeRunner.VoidTask {

    public final FloatingWindowManager owner;

    public final int action;

    public GroupClickTask(FloatingWindowManager owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    // Action 0 tears the floating windows down; any other action brings them up.
    @Override
    public final void run() {
        switch (action) {
            case 0:
                {
                    FloatingWindowManager owner = this.owner;
                    // The flag is cleared before teardown so that a later start task passes its
                    // !started guard and rebuilds everything.
                    owner.started = false;
                    // Cancels the delayed refresh that start schedules, so it cannot fire after
                    // the windows are gone.
                    owner.service.removeCallbacks(owner.refreshTask);
                    // Posted to the UI thread with 1, the counterpart of the FloatWindowTask with
                    // 0 that start posts last.
                    owner.service.uiThread.post2(new FloatWindowTask(owner, 1));
                    ScreenOrientationManager orientationManager = owner.orientationManager;
                    // A null manager (stop without start, or a second stop) skips this block, and
                    // the field is nulled afterwards so the next stop skips it too.
                    if (orientationManager != null) {
                        // Clearing active matches the !active guard that start checks before
                        // enabling the orientation manager.
                        orientationManager.active = false;
                        orientationManager.service.uiThread.post2(new OrientationTask(orientationManager, 0));
                        owner.orientationManager = null;
                    }
                    CpuMonitorController cpuMonitor = owner.cpuMonitor;
                    if (cpuMonitor != null) {
                        cpuMonitor.running = false;
                        // Removing updateTask stops the monitor's own rescheduling once running is
                        // false.
                        cpuMonitor.service.removeCallbacks(cpuMonitor.updateTask);
                        CpuLoadState loadState = cpuMonitor.loadState;
                        // Resetting both timers to -1 and clearing highLoad keeps a stale high-load
                        // state from carrying into the next start.
                        loadState.highSince = -1L;
                        loadState.recoverSince = -1L;
                        loadState.highLoad = false;
                        // The monitor's last snapshot is replaced with an empty one before the
                        // controller is dropped.
                        cpuMonitor.lastSnapshot = ProcessCpuSnapshot.empty();
                        cpuMonitor.service.uiThread.post2(new CpuMonitorTask(cpuMonitor, 3));
                        owner.cpuMonitor = null;
                    }
                    FloatingWindowBase floatingWindow = owner.airWindow;
                    // airWindow gates the record window, the registry windows and the display
                    // windows too. This relies on start assigning airWindow and recordWindow
                    // together.
                    if (floatingWindow != null) {
                        floatingWindow.close();
                        owner.recordWindow.close();
                        owner.floatingManager.closeAll();
                        // Closes the display windows too (their removal runs on the UI thread that the stop quits), then publishes.
                        owner.displayRegistry.releaseAll();
                        owner.windowManager = null;
                        owner.airWindow = null;
                        owner.recordWindow = null;
                    }
                    if (owner.sphereWindow != null) {
                        owner.sphereWindow.close();
                        owner.sphereWindow = null;
                    }
                    // The camera windows too: their view's removal runs on the UI thread that the stop quits.
                    owner.removeAllWindows();
                    owner.notifyStateChanged();
                    return;
                }
            default:
                {
                    FloatingWindowManager owner = this.owner;
                    // Repeated start actions while already started are no-ops.
                    if (!owner.started) {
                        owner.started = true;
                        // Preferences are read once and kept; showNowCondition is read only on that
                        // first load.
                        if (owner.preferences == null) {
                            // Reads the key test_visible_Floating with a default of false.
                            owner.showNowCondition = (owner.preferences = PreferenceManager.getDefaultSharedPreferences(owner.service))
                                    .getBoolean("test_visible_Floating", false);
                        }
                        MainService service = owner.service;
                        (owner.airWindow = owner.new AirConditionWindow(service.uiThread, owner.getWindowManager(), owner.preferences))
                                .init(R.layout.floating_window_layout, service);
                        (owner.recordWindow = owner.new RecordWindow(service.uiThread, owner.getWindowManager(), owner.preferences))
                                .init(R.layout.floating_cdr_record, service);
                        FloatingWindowManager.RecordWindow recordWindow = owner.recordWindow;
                        AgentRuntimeSettings settings = service.settingsHolder.settings;
                        boolean autoRecord;
                        // Null settings count as not recording, so the record window starts idle.
                        if (settings != null && settings.recording) {
                            autoRecord = true;
                        } else {
                            autoRecord = false;
                        }
                        recordWindow.recording = autoRecord;
                        recordWindow.post(new androidx.camera.camera2.interop.b(10, recordWindow, !autoRecord));
                        // Only when auto-recording is a RecordWindowTask posted, carrying the
                        // window's current recordDuration.
                        if (autoRecord) {
                            int duration = recordWindow.recordDuration;
                            recordWindow.post(new RecordWindowTask(duration, 1, recordWindow));
                        }
                        // The floating ball, shown while the EnableSphere setting (dockVisible) is on.
                        FloatingWindowManager.SphereWindow sphere = owner.sphereWindow = owner.new SphereWindow(service.uiThread,
                                owner.getWindowManager(), owner.preferences);
                        sphere.init(R.layout.floating_sphere, service);
                        // Null settings leave the ball hidden.
                        sphere.visible = settings != null && settings.dockVisible;
                        sphere.post(new androidx.camera.camera2.interop.b(10, sphere, !sphere.visible));
                        WindowRegistry windowRegistry = owner.floatingManager;
                        WindowManager manager = owner.getWindowManager();
                        SharedPreferences preferences = owner.preferences;
                        DisplayStateProvider displayStateProvider = owner.stateProvider;
                        // Closing first keeps a restart from stacking a second copy of every
                        // config-driven window.
                        windowRegistry.closeAll();
                        FloatingConfig store = windowRegistry.configStore;
                        // On the first start the registry takes the process-wide FloatingConfig,
                        // created and loaded from its file under the class lock only if no
                        // instance exists yet.
                        if (store == null) {
                            FloatingConfig config;
                            synchronized (FloatingConfig.class) {
                                if (FloatingConfig.instance == null) {
                                    FloatingConfig created = new FloatingConfig(service);
                                    created.apply(SnapshotStore.readFile(created.path));
                                    FloatingConfig.instance = created;
                                }
                                config = FloatingConfig.instance;
                            }
                            windowRegistry.configStore = config;
                        } else {
                            // A registry that already holds a config re-reads its file, so edits
                            // made since the last start take effect.
                            store.apply(SnapshotStore.readFile(store.path));
                        }
                        // Each configured entry is handed to a WindowCreator while the registry's
                        // windows list is locked.
                        synchronized (windowRegistry.windows) {
                            windowRegistry.configStore.windows.forEach(
                                    new WindowCreator(windowRegistry, service, manager, preferences, displayStateProvider));
                        }
                        // Published only after the config windows have been created.
                        owner.displayRegistry.publishTopology();
                        // A new controller is built on each start, since stop discards the old
                        // one.
                        CpuMonitorController cpuMonitor = new CpuMonitorController(service, owner.stateProvider,
                                owner.getWindowManager(), owner.preferences);
                        owner.cpuMonitor = cpuMonitor;
                        if (!cpuMonitor.running) {
                            cpuMonitor.running = true;
                            // Visibility comes from visible_cpu_monitor, defaulting to false.
                            cpuMonitor.setVisible(cpuMonitor.preferences.getBoolean("visible_cpu_monitor", false));
                        }
                        SharedPreferences orientationPreferences;
                        ScreenOrientationManager orientationManager = new ScreenOrientationManager(service,
                                owner.getWindowManager(), orientationPreferences = owner.preferences);
                        owner.orientationManager = orientationManager;
                        if (!orientationManager.active) {
                            orientationManager.active = true;
                            // Landscape is forced only when force_app_landscape is set, defaulting
                            // to false.
                            orientationManager.setLandscape(
                                    orientationPreferences.getBoolean("force_app_landscape", false));
                        }
                        // Applies the current display state immediately rather than waiting for
                        // the first refresh.
                        owner.applyState(owner.stateProvider.getDisplayState());
                        // Removing before posting leaves at most one pending refresh, the first
                        // one running 5000 ms after start.
                        owner.service.removeCallbacks(owner.refreshTask);
                        owner.service.postDelayed(owner.refreshTask, 5000L);
                        // A pause set before the start hides the windows; otherwise each keeps what its own
                        // start gave it (the ball its switch, the steering-key panel hidden until its mode).
                        if (owner.hidden) {
                            owner.notifyStateChanged();
                        }
                        // The FloatWindowTask with 0 is posted only while started is still set.
                        if (owner.started) {
                            owner.service.uiThread.post2(new FloatWindowTask(owner, 0));
                        }
                    }
                    return;
                }
        }
    }
}
