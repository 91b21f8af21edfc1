/*
 * Base for a recorder controller that keeps an Mp4Recorder writing to the best available disk and
 * restarts it when output stalls. A WatchdogTask reposts itself on handler every 5 seconds and
 * drives state: 1 means a restart through ModeTask is pending, 2 or 3 mean recording, and 0 means
 * stopped. checkState and the storage listener route disk changes to switchStorage, while
 * stopRecording and exitRecording tear the session down.
 */
package app.calverel;

import android.os.Handler;

import com.elreto.diplus.activity.ModeTask;
import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;

import app.dvr.config.DvrSettings;

import app.camera.encoder.Mp4Recorder;

import app.util.AppUtils;

import app.vehicle.DiplusStateSync;

import java.util.ArrayList;

public abstract class RecordingController {
    public Mp4Recorder callback;
    public Handler handler;

    /**
     * 0 stopped, 1 restart pending, 2 recording with the first disk available, 3 recording without
     * it; the watchdog treats every value from 2 up alike.
     */
    public int state;
    public boolean stopped;

    public ArrayList storages;
    public ServiceContext service;

    public final RecordStorageManager storageManager = RecordStorageManager.INSTANCE;
    public DvrSettings storageInfo;
    public StorageStateListener storageFlag;

    public WatchdogTask watchdog;
    public DiplusStateSync watchdogFuture;

    /**
     * Epoch milliseconds before which the watchdog skips its periodic CHECK call; set 60 seconds
     * ahead on ACC_OFF.
     */
    public long resumeDeadline;

    /**
     * Get log tag for this controller.
     */
    public abstract String getLogTag();

    public final synchronized void checkState(PathChangeType type) {
        // 熄火 60 秒延迟
        if (type == PathChangeType.ACC_OFF) {
            // For example, an ACC_OFF at time T stops the watchdog's CHECK calls until T + 60000
            // ms, while the switchStorage below still runs at once for every type.
            resumeDeadline = System.currentTimeMillis() + 60_000L;
            storageManager.markSuppressed();
            Mp4Recorder enc = callback;
            if (enc != null && enc.muxer2 != null) enc.muxer2.setEnabled(false);
        }
        switchStorage(type, "状态检查");
    }

    // ── Inner classes ─────────────────────────────────────────────────────

    public final class WatchdogTask implements Runnable {
        public final int width;
        public final int height;
        public final String path;

        public WatchdogTask(int w, int h) {
            width = w;
            height = h;
            // path is always empty, so ModeTask receives an empty path from every task built by
            // this constructor.
            path = "";
        }

        @Override
        public final void run() {
            // State 1 asks ModeTask to restart recording at this size; its integer result, -1 by
            // default, is discarded and the task reposts.
            if (state == 1) {
                String taskPath = path;
                ((Integer) SafeRunner.callOrDefault(new ModeTask(taskPath, width, height, 1, RecordingController.this), -1)).intValue();
            } else if (state >= 2) {
                Mp4Recorder encoder = callback;
                // A missing or stalled recorder either ends the session without reposting, when
                // stopped is set, or exits the recorder and drops to state 1 so the next tick
                // restarts it.
                if (encoder == null || encoder.isOutputStalled()) {
                    if (stopped) {
                        stopRecording();
                        return;
                    }
                    AppUtils.logMessage(getLogTag().concat("长时间无输出,等待重启"));
                    exitRecording();
                    state = 1;
                } else {
                    // Requires at least one entry in storages; only the first disk decides between
                    // 2 and 3.
                    state = ((StorageManagerBase.StorageDisk) storages.get(0)).isAvailable() ? 2 : 3;
                    if (System.currentTimeMillis() > resumeDeadline) checkState(PathChangeType.CHECK);
                }
            } else {
                // State 0 or below returns without reposting, which is how the watchdog loop ends.
                return;
            }
            handler.postDelayed(this, 5000);
        }
    }

    public final synchronized boolean stopRecording() {
        // Returns false when already stopped; otherwise it cancels the pending watchdog run,
        // detaches storageFlag and reports whether a recorder was present to exit.
        if (state == 0) return false;
        stopped = true;
        state = 0;
        if (watchdog != null) {
            handler.removeCallbacks(watchdog);
            watchdog = null;
        }
        storageManager.removeListener(storageFlag);
        return exitRecording();
    }

    public final void switchStorage(PathChangeType pathChangeType, String reason) {
        Mp4Recorder c = callback;
        if (c == null) return;

        // Paths are compared as exact strings, so a best path equal to the current outputPath is a
        // no-op; otherwise the recorder reconnects with the keep and folder limits configured for
        // the new path.
        String newPath = storageManager.pickBestDisk(storages).getRecordPath();
        if (newPath.equals(c.outputPath)) return;

        AppUtils.logMessage(String.format("[%s] 切换存储: %s -> %s, 原因: %s, 类型: %s",
                getLogTag(), c.outputPath, newPath, reason, pathChangeType));

        c.connect(newPath, storageInfo.getKeepGb(newPath), storageInfo.getMaxFolderGb(newPath), handler, pathChangeType);
    }

    public final boolean exitRecording() {
        Mp4Recorder recorder = this.callback;
        if (recorder == null) {
            return false;
        }
        ((P2000Service) service).clientStates.remove(watchdogFuture);
        this.watchdogFuture = null;
        SafeRunner.runQuietly(new StorageCallback(this));
        AppUtils.logMessage(getLogTag().concat("全景记录仪退出"));
        return true;
    }
}
