/*
 * Applies a dewarp calibration result for one camera. It builds the panorama mesh when the
 * settings changed, sends the fisheye command to the logic service, and records which camera index
 * and command id hold the active job. A generation captured at creation is checked against the
 * host's update sequence before and after the slow steps, so a task that a newer request or a stop
 * has replaced stops acting. Any throwable is posted to the UI thread as a CalibrationUiUpdate.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.logic.client.LogicServiceClient;
import com.elreto.diplus.so.FisheyeMeshBuilder;
import com.elreto.logic.automation.FisheyeAutomationConfig;

import app.tordedex.FisheyeCommand;
import app.util.AppUtils;

import java.io.File;

public final class DewarpApplyTask implements Runnable {
    public final FisheyeDewarpCalibrationActivity activity;
    public final int generation;
    public final int value;
    public final int deviceId;
    public final FisheyeDewarpCalibrationActivity.CalibrationResult state;
    public final int window;

    public DewarpApplyTask(FisheyeDewarpCalibrationActivity activity, int generation, int value, int deviceId, int window, FisheyeDewarpCalibrationActivity.CalibrationResult state) {
        this.activity = activity;
        this.generation = generation;
        this.value = value;
        this.deviceId = deviceId;
        this.window = window;
        this.state = state;
    }

    @Override
    public void run() {
        FisheyeDewarpCalibrationActivity host = activity;
        int activityGeneration = generation;
        int activeCommandId = deviceId;
        int activeCameraIndex = value;
        int localUpdateRequestId = window;
        FisheyeDewarpCalibrationActivity.CalibrationResult calibrationResult = state;
        // A stale generation or a stopped host means a newer request has taken over, so nothing is
        // built or sent.
        if (activityGeneration != host.updateSeq || host.stoppedFlag) {
            return;
        }
        try {
            String command;
            boolean ok;
            if (calibrationResult.dewarp != null) {
                // The calibration response check runs only when the local update request id is 0.
                if (localUpdateRequestId == 0) {
                    FisheyeErrorMessages.checkCalibrationResponse(host.service);
                }
                // The key joins the camera index, frame size, the exact float bits of the aspect
                // ratio and the dewarp text. The mesh is rebuilt in the pano cache only when the
                // key differs from the last one, so an identical apply skips the build.
                String commandKey = activeCameraIndex + "|" + calibrationResult.width + "x" + calibrationResult.height + "|" + Float.floatToIntBits(calibrationResult.aspectRatio) + "|" + calibrationResult.dewarp;
                if (!commandKey.equals(host.lastCommand)) {
                    File cacheDir = new File(AppUtils.rootPath, "vandiplus/cache/pano");
                    FisheyeMeshBuilder.buildMesh(calibrationResult.dewarp, cacheDir.getAbsolutePath(), activeCameraIndex, calibrationResult.width, calibrationResult.height, calibrationResult.aspectRatio, false);
                    host.lastCommand = commandKey;
                }
            }
            if (activityGeneration == host.updateSeq && !host.stoppedFlag && host.previewReady) {
                LogicServiceClient logicService = LogicServiceClient.instance;
                command = calibrationResult.command;
                // In edit mode the command is parsed, its window is set to the command id, and it
                // is serialized again.
                if (host.editMode) {
                    FisheyeCommand.ParsedCommand parsedCommand = FisheyeCommand.parseCommand(calibrationResult.command);
                    parsedCommand.window = activeCommandId;
                    command = FisheyeAutomationConfig.command(parsedCommand);
                }
                String response = logicService == null ? null : logicService.callLogic(command);
                // No service or a null reply counts as failure. Otherwise success means the reply
                // text contains "success":true or "code":0.
                if (response == null) {
                    ok = false;
                } else if (response.contains("\"success\":true")) {
                    ok = true;
                } else {
                    ok = response.contains("\"code\":0");
                }
                // Checked again because the service call can outlast the request.
                if (activityGeneration == host.updateSeq && !host.stoppedFlag && host.previewReady) {
                    if (!ok) {
                        host.showStatus(R.string.fisheye_dewarp_status_command_failed, R.color.modern_danger);
                    } else {
                        // On success the new camera and command id replace the old pair. The old
                        // pair gets a window restore only when it was set (non-negative) and
                        // differs from the new one.
                        int oldWindow = host.activeJobId;
                        int oldDeviceId = host.activeJobMode;
                        host.activeJobId = activeCameraIndex;
                        host.activeJobMode = activeCommandId;
                        if (oldWindow >= 0 && (oldWindow != activeCameraIndex || oldDeviceId != activeCommandId)) {
                            FisheyeDewarpCalibrationActivity.sendWindowRestore(oldWindow, oldDeviceId);
                        }
                        host.showStatus(R.string.fisheye_dewarp_status_command_sent, R.color.modern_success);
                    }
                } else {
                    // If the request went stale but the command still succeeded, the task becomes
                    // the active job when its camera is still selected. Otherwise it restores its
                    // own window unless it is already the active pair, so a late command is not
                    // left applied.
                    if (ok) {
                        if (!host.stoppedFlag && host.previewReady && activeCameraIndex == host.cameraIndex) {
                            int oldWindow = host.activeJobId;
                            int oldDeviceId = host.activeJobMode;
                            host.activeJobId = activeCameraIndex;
                            host.activeJobMode = activeCommandId;
                            if (oldWindow < 0 || (oldWindow == activeCameraIndex && oldDeviceId == activeCommandId)) {
                                return;
                            }
                            FisheyeDewarpCalibrationActivity.sendWindowRestore(oldWindow, oldDeviceId);
                            return;
                        }
                        if (!host.stoppedFlag && host.previewReady && activeCameraIndex == host.activeJobId && activeCommandId == host.activeJobMode) {
                            return;
                        }
                        FisheyeDewarpCalibrationActivity.sendWindowRestore(activeCameraIndex, activeCommandId);
                    }
                }
            }
        } catch (Throwable th) {
            host.runOnUiThread(new CalibrationUiUpdate(host, activityGeneration, activeCameraIndex, localUpdateRequestId, th));
        }
    }
}
