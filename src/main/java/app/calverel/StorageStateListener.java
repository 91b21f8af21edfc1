/*
 * Routes disk state changes from the storage manager to one of three recorder controllers, chosen
 * by kind when the listener is built. For the two camera controllers, a disk returning to normal
 * triggers a best-disk reselection. An unavailable or suppressed disk triggers one only when it is
 * the disk being written. For SentryManager, a recovered disk only records a pending candidate for
 * checkStorageSwitch, but losing the current disk switches at once.
 */
package app.calverel;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.common.StorageManagerBase.DiskState;

import app.camera.encoder.Mp4Recorder;

import app.util.AppUtils;

/**
 * Storage state listener whose kind selects the target type: 0 RecordingController, 1
 * CdrRecorderController (the rear recorder), anything else SentryManager.
 */
public final class StorageStateListener implements StorageManagerBase.StateListener {
    public final int kind;
    /**
     * Cast to the type matching kind on every event; a mismatched pair fails with
     * ClassCastException.
     */
    public final Object target;

    public StorageStateListener(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public final void onDiskStateChanged(String diskPath, DiskState diskState, String reason) {
        Object obj = this.target;
        switch (this.kind) {
            // Events arriving while the controller has no recorder are ignored.
            case 0: {
                RecordingController cameraController = (RecordingController) obj;
                Mp4Recorder encoder = cameraController.callback;
                if (encoder != null) {
                    // Any disk returning to NORMAL triggers a reselection, even one not in use,
                    // since switchStorage itself returns when the best path is unchanged.
                    if (diskState == DiskState.NORMAL) {
                        cameraController.switchStorage(PathChangeType.NOTIFY, "\u5b58\u50a8\u6062\u590d\u6b63\u5e38:" + diskPath + "\uff0c\u539f\u56e0:" + reason);
                    } else if ((diskState == DiskState.UNAVAILABLE || diskState == DiskState.SUPPRESSED) && AppUtils.isSamePath(diskPath, encoder.outputPath)) {
                        // Reached only for an UNAVAILABLE or SUPPRESSED disk whose path matches
                        // the current output; every other state is ignored.
                        cameraController.switchStorage(PathChangeType.NOTIFY, "\u5f53\u524d\u76d8\u72b6\u6001\u53d8\u5316:" + diskState + "\uff0c\u539f\u56e0:" + reason);
                    }
                }
                return;
            }
            // Same rules as case 0, applied to CdrRecorderController and its encoder field.
            case 1: {
                CdrRecorderController cameraController2 = (CdrRecorderController) obj;
                Mp4Recorder encoder = cameraController2.encoder;
                if (encoder != null) {
                    if (diskState == DiskState.NORMAL) {
                        cameraController2.switchStorage(PathChangeType.NOTIFY, "\u5b58\u50a8\u6062\u590d\u6b63\u5e38:" + diskPath + "\uff0c\u539f\u56e0:" + reason);
                    } else if ((diskState == DiskState.UNAVAILABLE || diskState == DiskState.SUPPRESSED) && AppUtils.isSamePath(diskPath, encoder.outputPath)) {
                        cameraController2.switchStorage(PathChangeType.NOTIFY, "\u5f53\u524d\u76d8\u72b6\u6001\u53d8\u5316:" + diskState + "\uff0c\u539f\u56e0:" + reason);
                    }
                }
                return;
            }
            default: {
                SentryManager storageSwitchController = (SentryManager) obj;
                if (storageSwitchController.recorder != null) {
                    // A recovered disk does not move the running segment. The newly selected path
                    // is stored with its reason as a pending candidate, or any pending candidate
                    // is cleared when the selection equals the recorder's current path.
                    // checkStorageSwitch then decides.
                    if (diskState == DiskState.NORMAL) {
                        PathChangeType pathChangeType = PathChangeType.NOTIFY;
                        String candidateReason = "\u5b58\u50a8\u6062\u590d\u6b63\u5e38:" + diskPath + "\uff0c\u539f\u56e0:" + reason;
                        if (storageSwitchController.recorder != null) {
                            String candidate = storageSwitchController.selectStoragePath();
                            if (AppUtils.isSamePath(candidate, storageSwitchController.recorder.getName())) {
                                storageSwitchController.currentPath = null;
                                storageSwitchController.pathChangeType = null;
                                storageSwitchController.candidateReason = null;
                            } else {
                                storageSwitchController.currentPath = candidate;
                                storageSwitchController.pathChangeType = pathChangeType;
                                storageSwitchController.candidateReason = candidateReason;
                                AppUtils.logMessage("[Sentry] 记录更优存储候选: " + storageSwitchController.recorder.getName() + " -> " + candidate + "，当前录像段暂不立即切换，原因: " + candidateReason);
                            }
                        }
                        storageSwitchController.checkStorageSwitch("存储恢复正常:" + diskPath);
                    } else if ((diskState == DiskState.UNAVAILABLE || diskState == DiskState.SUPPRESSED) && AppUtils.isSamePath(diskPath, storageSwitchController.recorder.getName())) {
                        PathChangeType changeType = PathChangeType.NOTIFY;
                        String changeReason = "当前盘状态变化:" + diskState + "，原因:" + reason;
                        if (storageSwitchController.recorder != null) {
                            // Losing the disk being written switches immediately to a freshly
                            // selected path rather than waiting for a candidate check.
                            storageSwitchController.switchPath(storageSwitchController.selectStoragePath(), changeType, changeReason);
                        }
                    }
                }
                return;
            }
        }
    }
}
