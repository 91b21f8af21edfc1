/*
 * Runs one of the CPU monitor's posted jobs, chosen by kind, against the controller's shared
 * state. Kind 2 is the sampling loop: it fetches a snapshot from the remote service and advances
 * the high-load warning in controller.loadState. It then stores the snapshot, posts a UI update,
 * and reposts controller.updateTask one second later while monitoring stays on. Kind 1 creates the
 * overlay when none exists, and the closing kinds dismiss both dialogs and close the overlay.
 */
package app.cpumonitor;

import android.os.SystemClock;

import app.display.BydCallTask;
import app.dispatch.CpuUpdateTask;
import app.handlers.FloatingWindowBase;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.performance.ProcessCpuSnapshot;

// Posted work of the CPU monitor: kind 0 and the default close all windows, kind 1 shows the
// floating window, kind 2 samples the CPU load and reschedules itself.
public final class CpuMonitorTask implements Runnable {
    public final int kind;
    public final CpuMonitorController controller;

    @Override
    public final void run() {
        switch (this.kind) {
        case 0:
            if (controller.stopDialog != null) {
                controller.stopDialog.dismiss();
            }
            if (controller.monitorDialog != null) {
                controller.monitorDialog.dismiss();
            }
            // The reference is dropped after closing so kind 1 can create a new overlay later.
            FloatingWindowBase floatingWindow = controller.floatingWindow;
            if (floatingWindow != null) {
                floatingWindow.close();
                controller.floatingWindow = null;
            }
            break;
        case 1:
            // The null check keeps repeated show posts from stacking overlays; running and visible
            // are checked again because setVisible may have turned monitoring off after posting.
            if (controller.running && controller.visible && controller.floatingWindow == null) {
                controller.floatingWindow = controller.new FloatingMonitorWindow();
                controller.floatingWindow.init(R.layout.floating_cpu_monitor, controller.service);
            }
            break;
        case 2:
            if (controller.running && controller.visible) {
                // With no connection, or when the call does not produce a result, an empty
                // snapshot is used instead.
                DiplusDataService connection = controller.processSource.getRemoteService();
                ProcessCpuSnapshot snapshot = connection == null ? ProcessCpuSnapshot.empty()
                    : SafeRunner.callOrDefault(new BydCallTask(connection, 17), ProcessCpuSnapshot.empty());
                CpuLoadState loadState = controller.loadState;
                boolean wasHighLoad = loadState.highLoad;
                // The snapshot's own timestamp drives the timers; a zero or negative one falls
                // back to elapsed real time.
                long now = snapshot.timestamp;
                if (now <= 0L) {
                    now = SystemClock.elapsedRealtime();
                }
                float usage = snapshot.cpuUsage;
                boolean showWarning;
                // Traced: usage of 99% or more from t=1000 ms sets highSince to 1000, and a sample
                // at t=6000 ms is 5000 ms later and turns highLoad on. Once high, usage above 95%
                // but under 99% resets both timers and keeps the warning. Samples at or below 95%
                // from t=20000 ms clear the warning at t=30000 ms.
                if (snapshot.valid && !(usage < 0.0f)) {
                    if (usage >= 99.0f) {
                        // Warn once the load has stayed at the top for 5 seconds.
                        loadState.recoverSince = -1L;
                        long highSince = loadState.highSince;
                        if (highSince < 0L) {
                            loadState.highSince = now;
                        } else if (now - highSince >= 5000L) {
                            loadState.highLoad = true;
                        }
                    } else {
                        loadState.highSince = -1L;
                        if (loadState.highLoad && !(usage > 95.0f)) {
                            // Clear the warning after 10 seconds at or below 95%.
                            long recoverSince = loadState.recoverSince;
                            if (recoverSince < 0L) {
                                loadState.recoverSince = now;
                            } else if (now - recoverSince >= 10000L) {
                                loadState.highSince = -1L;
                                loadState.recoverSince = -1L;
                                loadState.highLoad = false;
                            }
                        } else {
                            loadState.recoverSince = -1L;
                        }
                    }
                    showWarning = loadState.highLoad;
                } else {
                    // An invalid or negative reading clears the warning at once rather than
                    // waiting out the recovery period.
                    loadState.highSince = -1L;
                    loadState.recoverSince = -1L;
                    loadState.highLoad = false;
                    showWarning = false;
                }
                // True only on the sample where the warning turns on.
                boolean isWarningStarted = !wasHighLoad && showWarning;
                controller.lastSnapshot = snapshot;
                CpuUpdateTask cpuUpdateTask = new CpuUpdateTask(controller, snapshot, showWarning, isWarningStarted, 1);
                controller.service.uiThread.post2(cpuUpdateTask);
                // Checked again after the remote call, so a setVisible that stopped monitoring in
                // the meantime ends the loop instead of having this repost restart it.
                if (controller.running && controller.visible) {
                    controller.service.postDelayed(controller.updateTask, 1000L);
                }
            }
            break;
        default:
            CpuMonitorController cpuMonitorController = controller;
            if (cpuMonitorController.stopDialog != null) {
                cpuMonitorController.stopDialog.dismiss();
            }
            if (cpuMonitorController.monitorDialog != null) {
                cpuMonitorController.monitorDialog.dismiss();
            }
            if (cpuMonitorController.floatingWindow != null) {
                cpuMonitorController.floatingWindow.close();
                cpuMonitorController.floatingWindow = null;
            }
            break;
        }
    }

    public CpuMonitorTask(CpuMonitorController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }
}
