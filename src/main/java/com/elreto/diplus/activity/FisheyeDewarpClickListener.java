/*
 * Handles clicks on the fisheye dewarp calibration screen, choosing a branch by the action code
 * fixed at construction and working directly on the activity's fields. The result, copy and share
 * branches build the command with buildResult and then return it, put it on the clipboard or pass
 * it to a background task. Branches 11 through the default each reset one group of fields on the
 * current camera's scene. They then call savePreferences, refreshViews, showStatus and
 * scheduleLiveUpdate in that order, so the stored state, the views and the preview all follow the
 * reset.
 */
package com.elreto.diplus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.tordedex.ViewAngles;
import com.elreto.diplus.R;

public final class FisheyeDewarpClickListener
    implements View.OnClickListener {
    /**
     * Selects the branch in onClick; 0 to 13 have their own cases, and any other value falls to
     * the default output reset.
     */
    public final int action;
    /**
     * The activity whose fields every branch reads and writes directly, on the thread that
     * delivers the click.
     */
    public final FisheyeDewarpCalibrationActivity activity;

    @Override
    public void onClick(final View view) {
        switch (action) {
            case 0: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                try {
                    // -1 is Activity.RESULT_OK. buildResult runs while the arguments are
                    // evaluated, before setResult, so if it throws no result is set, finish is
                    // skipped and the error is shown instead.
                    activity0.setResult(-1,
                                        new Intent().putExtra("edit_fisheye_command",
                                                              activity0.buildResult().command));
                    activity0.finish();
                } catch (final RuntimeException ex) {
                    activity0.showError(ex);
                }

                return;
            }
            case 1: {
                activity.finish();

                return;
            }
            case 2: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                // Does nothing unless the source size is known, and ignores the click while a
                // conversion is already running.
                if (activity0.ensureSourceReady()) {
                    if (!activity0.converting) {
                        // Pre-increments, so a counter at 4 becomes 5 and the task receives 5. The
                        // camera index and size are copied here so the task works from the values
                        // present at click time.
                        final int seq = ++activity0.conversionSeq;
                        final int cameraIndex = activity0.cameraIndex;
                        final int width = activity0.defaultWidth;
                        final int height = activity0.defaultHeight;
                        // The status is shown before the task is queued on ioExecutor.
                        activity0.showStatus(R.string.fisheye_dewarp_status_reading_oem,
                                             R.color.modern_text_secondary);
                        activity0.ioExecutor.execute(new PanoramaConvertTask(activity0, cameraIndex,
                                                                             width, height, seq));
                    }
                }
                return;
            }
            case 3: {
                // Branches 3 and 4 differ only in the mode passed to startConversion, 1 or 2.
                activity.startConversion(1);

                return;
            }
            case 4: {
                activity.startConversion(2);

                return;
            }
            case 5: {
                FisheyeDewarpCalibrationActivity activity0 = activity;

                // Any pending liveUpdateTask is removed so that it does not run in addition to
                // this direct preview request.
                activity0.previewReady = true;
                activity0.mainHandler.removeCallbacks(activity0.liveUpdateTask);
                activity0.requestPreview();

                return;
            }
            case 6: {
                FisheyeDewarpCalibrationActivity activity0 = activity;
                activity0.mainHandler.removeCallbacks(activity0.liveUpdateTask);
                activity0.previewReady = false;
                // The job id and mode are read before activeJobId is set to -1, the value that
                // marks no active job.
                final int jobId = activity0.activeJobId;
                final int mode = activity0.activeJobMode;
                activity0.activeJobId = -1;
                ++activity0.updateSeq;
                // With no job active, only the closed status is shown; otherwise the saved job id
                // and mode go to FisheyeResetTask on the render executor.
                if (jobId < 0) {
                    activity0.showStatus(R.string.fisheye_dewarp_status_preview_closed,
                                         R.color.modern_text_secondary);
                } else {
                    activity0.renderExecutor.execute(new FisheyeResetTask(activity0, jobId,
                                                                          mode, 1));
                }

                return;
            }
            case 7: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                try {
                    // The command is built before the clipboard is touched, so a build failure
                    // reaches showError without changing the clipboard.
                    String command0 = activity0.buildResult().command;
                    final ClipboardManager clipboard = (ClipboardManager) activity0.getSystemService(
                        "clipboard");
                    // getSystemService can return null; turning that into an exception sends it
                    // through the same showError path as the other failures.
                    if (clipboard == null) {
                        throw new IllegalStateException("clipboard");
                    }
                    clipboard.setPrimaryClip(ClipData.newPlainText(
                        activity0.getString(R.string.fisheye_dewarp_clip_label), command0));
                    Toast.makeText(activity0, R.string.fisheye_dewarp_command_copied,
                                   Toast.LENGTH_SHORT).show();
                } catch (Throwable ex) {
                    activity0.showError(ex);
                }

                return;
            }
            case 8: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final String command;
                try {
                    command = activity0.buildResult().command;
                } catch (Throwable ex) {
                    activity0.showError(ex);
                    return;
                }

                // The share button is disabled before the background work is queued, and this
                // branch does not enable it again.
                activity0.binding.shareCommandQr.setEnabled(false);
                // The command is built here on the click thread and passed to the ioExecutor task
                // together with the code 20 and the activity.
                activity0.ioExecutor.execute(new androidx.constraintlayout.motion.widget.a(20, activity0,
                                                                                           command));
                return;
            }
            case 9: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                // Commands offered earlier stay on offer; the clipboard is always the first choice.
                if (activity0.piSnapshot != null && activity0.cvSnapshot != null) {
                    activity0.showImportChoices(activity0.piSnapshot, activity0.cvSnapshot);
                } else {
                    // The fallback offers only the clipboard label, paired with a one-element
                    // array whose element is null.
                    activity0.showImportChoices(
                        new String[]{activity0.getString(R.string.fisheye_dewarp_import_clipboard)}, new String[1]);
                }

                return;
            }
            case 10: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                // The check short-circuits, so ensureSourceReady is not called when dewarp is off
                // for this scene.
                if (scene.dewarpEnabled && activity0.ensureSourceReady()) {
                    try {
                        // Non-short-circuit & and &= make sure every row is validated even after
                        // one fails. The fov row is skipped when autoFov is set. Ranges: fov 30 to
                        // 179, yaw and roll -180 to 180, pitch -89 to 89.
                        boolean valid = (scene.autoFov || activity0.validateRow(
                            activity0.binding.fovRow, 30.0, 179.0, false))
                            & activity0.validateRow(activity0.binding.yawRow,
                                                      -180.0, 180.0, false);
                        valid &= activity0.validateRow(activity0.binding.pitchRow,
                                                         -89.0, 89.0, false);
                        valid &= activity0.validateRow(activity0.binding.rollRow,
                                                         -180.0, 180.0, false);
                        if (!valid) {
                            // Thrown so that the failed check reaches the catch below and
                            // showError.
                            throw new IllegalArgumentException("view");
                        }
                        // With viewAxes the stored angles are used as they are; otherwise they are
                        // converted through ViewAngles.fromRotation.
                        final ViewAngles angles =
                            scene.viewAxes ? new ViewAngles(scene.yaw, scene.pitch, scene.fov,
                                                            scene.roll)
                                           : ViewAngles.fromRotation(scene.yaw,
                                                                     scene.pitch,
                                                                     scene.fov,
                                                                     scene.roll);
                        // The angles from the chosen ViewAngles are passed to buildDewarp, and the
                        // resulting command is sent to the selector as the linked_command extra.
                        final String linkedCommand = activity0.createResult(scene,
                                                                            activity0.buildDewarp(
                                                                                scene, true, false, angles.fov,
                                                                                angles.yaw, angles.pitch,
                                                                                angles.roll)).command;
                        // Records whether the preview was open at the moment the selector is
                        // started with request code 41.
                        activity0.awaitingResult = activity0.previewReady;
                        activity0.startActivityForResult(new Intent(activity0,
                                                                    FisheyeViewSelectorActivity.class)
                                                             .putExtra("linked_command", linkedCommand),
                                                         41);
                    } catch (Throwable ex) {
                        activity0.showError(ex);
                    }
                }
                return;
            }
            case 11: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                // View defaults: fixed 155 degree fov, zero yaw, pitch and roll, no auto fov, full
                // edge on.
                scene.autoFov = false;
                scene.fullEdge = true;
                scene.extendedRim = false;
                scene.fov = 155.0;
                scene.yaw = 0.0;
                scene.pitch = 0.0;
                scene.roll = 0.0;
                scene.viewAxes = false;
                activity0.savePreferences(scene, activity0.cameraIndex);
                activity0.refreshViews();
                activity0.showStatus(
                    R.string.fisheye_dewarp_status_view_defaults_restored, R.color.modern_success);
                activity0.scheduleLiveUpdate();

                return;
            }
            case 12: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                // Model 0 has no lens defaults to restore, and the reset also needs the source
                // size, because the defaults come from defaultWidth and defaultHeight.
                if (scene.model != 0 && activity0.ensureSourceReady()) {
                    ++activity0.conversionSeq;
                    scene.commandText = null;
                    scene.setActiveAngleLimit(0.0);
                    // Model 1 resets the Pi params; any other non-zero model resets the CV params
                    // and sets cvPiT to 180. Setting hasPi or hasCv to true keeps
                    // FisheyeDewarpTask.applySourceSize from overwriting these params later.
                    if (scene.model == 1) {
                        scene.piParams = FisheyeDewarpCalibrationActivity.DewarpScene
                            .defaultParams(
                                activity0.defaultWidth, activity0.defaultHeight);
                        scene.hasPi = true;
                    } else {
                        scene.cvParams =
                            FisheyeDewarpCalibrationActivity.DewarpScene.buildStatsRow(
                                activity0.defaultWidth, activity0.defaultHeight);
                        scene.hasCv = true;
                        scene.cvPiT = 180.0;
                    }
                    activity0.savePreferences(scene, activity0.cameraIndex);
                    activity0.refreshViews();
                    activity0.showStatus(
                        R.string.fisheye_dewarp_status_lens_defaults_restored,
                        R.color.modern_success);
                    activity0.scheduleLiveUpdate();
                }
                return;
            }
            case 13: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                // Window defaults: metering off, window 21, and a 640x480 custom window at 0,0.
                scene.meter = false;
                scene.window = 21;
                scene.customWindow = false;
                scene.windowX = 0;
                scene.windowY = 0;
                scene.windowWidth = 640;
                scene.windowHeight = 480;
                activity0.savePreferences(scene, activity0.cameraIndex);
                activity0.refreshViews();
                activity0.showStatus(
                    R.string.fisheye_dewarp_status_window_defaults_restored, R.color.modern_success);
                activity0.scheduleLiveUpdate();

                return;
            }
            default: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                final FisheyeDewarpCalibrationActivity.DewarpScene scene = activity0.scenes[activity0.cameraIndex];
                // Crop goes back to the full 0 to 100 range. Quad corners go to (0,0) top-left,
                // (100,0) top-right, (0,100) bottom-left and (100,100) bottom-right, and rotation,
                // mirroring and corner radius are cleared.
                scene.cropEnabled = false;
                scene.cropLeft = 0;
                scene.cropRight = 100;
                scene.cropTop = 0;
                scene.cropBottom = 100;
                scene.quadEnabled = false;
                scene.quadTlX = 0;
                scene.quadTlY = 0;
                scene.quadTrX = 100;
                scene.quadTrY = 0;
                scene.quadBlX = 0;
                scene.quadBlY = 100;
                scene.quadBrX = 100;
                scene.quadBrY = 100;
                scene.autoOutputRotation = false;
                scene.outputRotation = 0;
                scene.outputMirror = false;
                scene.cornerRadius = 0.0;
                activity0.savePreferences(scene, activity0.cameraIndex);
                activity0.refreshViews();
                activity0.showStatus(
                    R.string.fisheye_dewarp_status_output_defaults_restored, R.color.modern_success);
                activity0.scheduleLiveUpdate();
            }
        }
    }

    public FisheyeDewarpClickListener(final FisheyeDewarpCalibrationActivity activity, final int action) {
        this.action = action;
        this.activity = activity;
    }
}
