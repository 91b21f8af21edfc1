package com.elreto.diplus.host.persistent;

import android.os.SystemClock;

import app.util.AppUtils;

import com.elreto.diplus.common.AdbHelper;

/**
 * Prepares storage and telemetry off the main thread, then hands the result back to the main
 * handler.
 */
public final class StorageResumeRunnable implements Runnable {

    public final PersistentLogicHost host;
    public final long token;
    public final long startTime;
    public final PersistentLogicHost.StorageResumeTrigger trigger;

    @Override
    public void run() {
        PersistentLogicHost host = this.host;
        long token = this.token;
        long startTime = this.startTime;
        PersistentLogicHost.StorageResumeTrigger trigger = this.trigger;
        PersistentLogicHost.logSlowOperation(startTime, "thread=" + Thread.currentThread().getName() + ",trigger=" + trigger);
        // A newer resume replaces this token, so stale runs stop both before and after the slow
        // work.
        if (!host.isResumeCurrent(token, trigger)) {
            return;
        }
        PersistentLogicHost.StorageResumeResult result;
        if (!host.carService.canResumeStorage()) {
            result = PersistentLogicHost.StorageResumeResult.SKIPPED;
        } else {
            long storageStartTime = SystemClock.elapsedRealtime();
            if (!host.storageManager.prepareStorage()) {
                PersistentLogicHost.logSlowOperation(storageStartTime, "result=failed");
                result = PersistentLogicHost.StorageResumeResult.FAILED;
            } else {
                PersistentLogicHost.logSlowOperation(storageStartTime, "result=ok");
                long telemetryStartTime = SystemClock.elapsedRealtime();
                PersistentTelemetryHost telemetryHost = host.locationService;
                boolean telemetrySuccess = false;
                // With telemetry disabled the resume counts as failed, and resources are released.
                if (telemetryHost.running) {
                    TelemetryStorageTask task = new TelemetryStorageTask(telemetryHost, 0);
                    telemetrySuccess = (Boolean) telemetryHost.runWithTimeout(Boolean.FALSE, task);
                }
                if (telemetrySuccess) {
                    PersistentLogicHost.logSlowOperation(telemetryStartTime, "result=ok");
                    PersistentLogicHost.logSlowOperation(storageStartTime, "result=ok");
                    result = PersistentLogicHost.StorageResumeResult.SUCCESS;
                } else {
                    PersistentLogicHost.logSlowOperation(telemetryStartTime, "result=failed");
                    host.releaseResources();
                    result = PersistentLogicHost.StorageResumeResult.FAILED;
                }
            }
        }
        if (!host.isResumeCurrent(token, trigger)) {
            return;
        }
        // If posting fails the resume is still completed here so its token is not left open.
        if (!host.mainHandler.post(new PostStorageResumeRunnable(host, token, result, trigger))) {
            host.completeResume(token);
            AdbHelper appCache = AppUtils.appCache;
        }
    }

    public StorageResumeRunnable(PersistentLogicHost host, long token, long startTime, PersistentLogicHost.StorageResumeTrigger trigger) {
        this.host = host;
        this.token = token;
        this.startTime = startTime;
        this.trigger = trigger;
    }
}
