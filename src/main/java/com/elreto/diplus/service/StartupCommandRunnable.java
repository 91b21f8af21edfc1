/*
 * Runs one of several MainService startup and connection steps, picked by mode: replaying pending
 * startup voice commands, polling for ADB readiness with limited retries, handing off to the host
 * runtime, reconnecting, launching the start activity, refreshing speech components, or showing
 * the floating sphere. Modes 1 and 2 share MainService's wifiRetries counter and its wifiCheckTask
 * and wifiRetryTask fields. Pending flags on MainService are read and cleared under the service's
 * monitor.
 */
package com.elreto.diplus.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.SystemClock;

import agent.CarLinkManager;
import agent.ConnectionTask;
import agent.TtsController;
import com.elreto.diplus.activity.StartMainServiceActivity;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.host.HostRuntime;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import hostlink.HostTask;
import app.util.AdbWirelessToggle;
import app.util.AppUtils;
import app.util.DeviceFeatures;

public final class StartupCommandRunnable implements Runnable {
    public StartupCommandRunnable(MainService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        switch (mode) {
            case 0: {
                MainService mainServiceLocal = this.service;
                boolean tmpR;
                boolean tmpS;
                // Both pending flags are snapshotted under the service's lock so the command calls
                // below run outside it; startupCheckPending is cleared at once, whether or not the
                // commands succeed.
                synchronized (mainServiceLocal) {
                    mainServiceLocal.startupCheckPending = false;
                    tmpR = mainServiceLocal.pendingBrakeOff;
                    tmpS = mainServiceLocal.pendingStartupCommand;
                }

                AgentRuntimeSettings agentRuntimeSettings = mainServiceLocal.speechBuffer.settings;
                // Without runtime settings nothing is attempted, both pending flags stay set and
                // onStartupCommandsHandled is not called.
                if (agentRuntimeSettings != null) {
                    // The brake-off flag is cleared only when executeCommand reports success, so a
                    // failed attempt is retried on a later run.
                    if (tmpR && mainServiceLocal.executeCommand("迪加关闭主动刹车", false)) {
                        synchronized (mainServiceLocal) {
                            mainServiceLocal.pendingBrakeOff = false;
                        }
                    }

                    if (tmpS) {
                        boolean done = true;
                        // A null command also leaves done true, clearing the flag.
                        String mVoiceToRun = agentRuntimeSettings.startupCommand;
                        if (mVoiceToRun != null) {
                            int length = mVoiceToRun.length();
                            int index = 0;
                            boolean blank = true;
                            // Scans by code point so supplementary characters are stepped over
                            // whole; the first non-whitespace one ends the scan.
                            while (index < length) {
                                int codePoint = mVoiceToRun.codePointAt(index);
                                if (!Character.isWhitespace(codePoint)) {
                                    blank = false;
                                    break;
                                }
                                index += Character.charCount(codePoint);
                            }

                            // A blank command counts as handled
                            if (!blank && !mainServiceLocal.executeCommand(mVoiceToRun, false)) {
                                done = false;
                            }
                        }

                        if (done) {
                            synchronized (mainServiceLocal) {
                                mainServiceLocal.pendingStartupCommand = false;
                            }
                        }
                    }

                    synchronized (mainServiceLocal) {
                        if (mainServiceLocal.pendingStartupCommand || mainServiceLocal.pendingBrakeOff) {
                            long nowMs = SystemClock.elapsedRealtime();
                            long lastMs = mainServiceLocal.lastPendingLogTime;
                            // Log at most every 30 seconds
                            if (lastMs < 0L || nowMs - lastMs >= 30000L) {
                                mainServiceLocal.lastPendingLogTime = nowMs;
                                AppUtils.logMessage("[StartupCmd] P2000 unavailable, keep pending");
                            }
                        }
                    }

                    // Called on every run that had settings, whether or not the commands went
                    // through.
                    mainServiceLocal.onStartupCommandsHandled();
                }
                return;
            }
            case 1: {
                MainService mainServiceLocal = this.service;
                if (mainServiceLocal.isServiceActive()) {
                    ContentResolver contentResolver = mainServiceLocal.getContentResolver();
                    // ADB counts as ready if it is enabled outright or, on devices with wireless
                    // ADB, the adb_wifi_enabled setting read via AdbWirelessToggle is true, with
                    // FALSE as the callOrDefault fallback.
                    boolean adbReady = AdbHelper.isAdbEnabled(contentResolver)
                            || (DeviceFeatures.supportsWirelessAdb()
                            && ((Boolean) SafeRunner.callOrDefault(
                                    new AdbWirelessToggle(contentResolver, "adb_wifi_enabled", true),
                            Boolean.FALSE)).booleanValue());
                    boolean connected = mainServiceLocal.isServiceActive();

                    if (adbReady) {
                        // Any queued copy of wifiRetryTask is removed before reposting, so only
                        // one is pending, and the retry count restarts from zero.
                        if (connected && mainServiceLocal.shouldConnectAdb()) {
                            mainServiceLocal.wifiRetries = 0;
                            StartupCommandRunnable readyTask = mainServiceLocal.wifiRetryTask;
                            mainServiceLocal.removeTask(readyTask);
                            mainServiceLocal.postTask(readyTask, 1500L);
                        }
                    } else if (connected) {
                        int count = mainServiceLocal.wifiRetries;
                        // At most three retries: counts 0, 1 and 2 wait retryDelays[0], [1] and
                        // [2] in turn, and at count 3 polling stops until wifiRetries is reset.
                        if (count < 3) {
                            StartupCommandRunnable checkTask = mainServiceLocal.wifiCheckTask;
                            long[] delays = MainService.retryDelays;
                            mainServiceLocal.wifiRetries = count + 1;
                            mainServiceLocal.postTask(checkTask, delays[count]);
                        }
                    }
                }
                return;
            }
            case 2: {
                MainService mainServiceLocal = this.service;
                // All three must hold: service active, shouldConnectAdb true and ADB enabled; the
                // app cache is invalidated before the host handler is given a HostTask of kind 2.
                if (mainServiceLocal.isServiceActive() && mainServiceLocal.shouldConnectAdb()
                        && AdbHelper.isAdbEnabled(mainServiceLocal.getContentResolver())) {
                    AppUtils.appCache.invalidate();
                    HostRuntime host = mainServiceLocal.hostBinding.host;
                    host.handler.post(new HostTask(host, 2));
                }
                return;
            }
            case 3:
                // Mode 3 and any unknown mode both reconnect.
                service.reconnect();
                return;
            case 4: {
                MainService mainServiceLocal = this.service;
                // Only on wireless-ADB devices lacking shell access; launchRequested is marked
                // before the activity is started with type 1.
                if (DeviceFeatures.supportsWirelessAdb() && !AdbHelper.hasShellAccess()) {
                    mainServiceLocal.inputState.launchRequested = true;
                    Intent intent = new Intent(mainServiceLocal, StartMainServiceActivity.class);
                    intent.putExtra("type", 1);
                    // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a service.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mainServiceLocal.startActivity(intent);
                }
                return;
            }
            case 5: {
                CarLinkManager carLinkManager = this.service.speechQueue;
                // The connection task runs before the TTS close-or-refresh task, each through
                // SafeRunner.runQuietly.
                SafeRunner.runQuietly(new ConnectionTask(carLinkManager, 4));
                TtsController ttsController = this.service.voiceController;
                SafeRunner.runQuietly(new CloseOrRefreshTask(ttsController, 1));
                return;
            }
            case 6: {
                FloatingWindowManager.SphereWindow sphere = service.floatingManager.sphereWindow;
                // Nothing is shown when the floating manager has no sphere window.
                if (sphere != null) {
                    sphere.show();
                }
                return;
            }
            default:
                service.reconnect();
                return;
        }
    }

    public final int mode;
    public final MainService service;
}
