/*
 * Handles the toolbar clicks of the fisheye calibration screen, choosing one of six actions by the
 * mode fixed when the listener is built. Modes 0, 1, 4 and the default branch build dialogs whose
 * buttons hand the entered values to other listeners. Mode 2 grabs a frame, from the live
 * TextureView when the activity is in mode 1 or otherwise from the calibration view's source
 * image, and saves it as a JPEG. Modes 2 and 3 then load that saved file into the calibration
 * view. To do this they release the live surface, set the activity's mode to 2 and hide the
 * preview, in that order. All state read or written, such as mode, statusMessage, view and
 * previewTexture, lives on the activity.
 */
package com.elreto.diplus.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * One instance is created per button, each with its own mode. Values 0 to 4 pick the matching
 * case, and any other value falls to the command dialog.
 */
public final class FisheyeCalibrationClickListener implements View.OnClickListener {
    public final int mode;
    public final FisheyeCalibrationActivity activity;

    public FisheyeCalibrationClickListener(FisheyeCalibrationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                // The list positions are front, rear, left and right, so the index tapped and
                // passed to ActivityDialogClickListener follows this order.
                String[] cameraNames = new String[]{fisheyeCalibrationActivity.getString(R.string.fisheye_camera_front), fisheyeCalibrationActivity.getString(R.string.fisheye_camera_rear), fisheyeCalibrationActivity.getString(R.string.fisheye_camera_left), fisheyeCalibrationActivity.getString(R.string.fisheye_camera_right)};
                new AlertDialog.Builder(fisheyeCalibrationActivity).setTitle(R.string.fisheye_realtime_preview).setItems(cameraNames, new ActivityDialogClickListener(fisheyeCalibrationActivity, 0)).show();
                return;
            }
            case 1: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                LinearLayout layout = new LinearLayout(fisheyeCalibrationActivity);
                // 1 is LinearLayout.VERTICAL, so the path field sits above the row holding the
                // camera and frame fields.
                layout.setOrientation(1);
                layout.setPadding(fisheyeCalibrationActivity.dp(18), fisheyeCalibrationActivity.dp(8), fisheyeCalibrationActivity.dp(18), 0);
                EditText pathEdit = fisheyeCalibrationActivity.createEditText(360, fisheyeCalibrationActivity.sourceVideoPath);
                // 8388627 is Gravity.START | Gravity.CENTER_VERTICAL (8388611 + 16), which
                // left-aligns a long path.
                pathEdit.setGravity(8388627);
                EditText cameraEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.cameraIndex));
                // The frame field always starts at 60, whatever was read last time.
                EditText frameEdit = fisheyeCalibrationActivity.createEditText(84, "60");
                layout.addView(pathEdit);
                LinearLayout inputRow = new LinearLayout(fisheyeCalibrationActivity);
                inputRow.setOrientation(0);
                inputRow.addView(cameraEdit);
                inputRow.addView(frameEdit);
                layout.addView(inputRow);
                // The three fields are only read when Read is tapped, by
                // FisheyeCalibrationFrameListener. Cancel discards them.
                new AlertDialog.Builder(fisheyeCalibrationActivity).setTitle(R.string.fisheye_video_dialog_title).setView(layout).setPositiveButton(R.string.fisheye_read, new FisheyeCalibrationFrameListener(fisheyeCalibrationActivity, pathEdit, cameraEdit, frameEdit)).setNegativeButton(R.string.cancel, null).show();
                return;
            }
            case 2: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                Bitmap bitmap;
                if (fisheyeCalibrationActivity.mode == 1) {
                    // The status is set to "not ready" first, so that if the texture is missing
                    // the failure toast below carries that reason.
                    fisheyeCalibrationActivity.statusMessage = fisheyeCalibrationActivity.getString(R.string.fisheye_error_realtime_not_ready);
                    TextureView textureView = fisheyeCalibrationActivity.previewTexture;
                    if (textureView == null || !textureView.isAvailable()) {
                        bitmap = null;
                    } else {
                        // When no surface id has been assigned yet, a task built from the activity
                        // and the preview's SurfaceTexture is run through SafeRunner.runQuietly
                        // before the grab.
                        if (fisheyeCalibrationActivity.surfaceId <= 0) {
                            SurfaceTexture surfaceTexture = fisheyeCalibrationActivity.previewTexture.getSurfaceTexture();
                            SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(17, fisheyeCalibrationActivity, surfaceTexture));
                        }
                        // TextureView.getBitmap scales the current frame to exactly 1280x720,
                        // whatever the texture's aspect, and returns a new bitmap or null.
                        bitmap = fisheyeCalibrationActivity.previewTexture.getBitmap(1280, 720);
                        if (bitmap != null) {
                            fisheyeCalibrationActivity.statusMessage = "";
                        } else {
                            fisheyeCalibrationActivity.statusMessage = fisheyeCalibrationActivity.getString(R.string.fisheye_error_realtime_bitmap_failed);
                        }
                    }
                } else {
                    FisheyeCalibrationActivity.CalibrationView calibrationView = fisheyeCalibrationActivity.view;
                    Bitmap sourceBitmap = calibrationView.sourceBitmap;
                    // The source is copied because the finally block below recycles the captured
                    // bitmap, and recycling the view's own source would break its drawing. No
                    // bitmap is taken while the view is showing the source (showSource true).
                    bitmap = (sourceBitmap == null || calibrationView.showSource) ? null : sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
                }
                if (bitmap == null) {
                    // 1 is Toast.LENGTH_LONG. In the non-live branch statusMessage is not set
                    // here, so whatever text an earlier action left is shown as the reason.
                    Toast.makeText(fisheyeCalibrationActivity, fisheyeCalibrationActivity.statusMessage.isEmpty() ? fisheyeCalibrationActivity.getString(R.string.fisheye_toast_save_failed) : fisheyeCalibrationActivity.getString(R.string.fisheye_toast_save_failed_with_reason, fisheyeCalibrationActivity.statusMessage), 1).show();
                } else {
                    File file = fisheyeCalibrationActivity.getCalibrationImageFile();
                    File parentFile = file.getParentFile();
                    // The mkdirs result is ignored. If the folder still cannot be made, the
                    // FileOutputStream constructor throws and the catch below reports it.
                    if (parentFile != null) {
                        parentFile.mkdirs();
                    }
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        // JPEG at quality 95. A false return gives the generic failure toast. The
                        // early return still closes the stream and runs the finally recycle.
                        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream)) {
                            Toast.makeText(fisheyeCalibrationActivity, fisheyeCalibrationActivity.getString(R.string.fisheye_toast_save_failed), 1).show();
                            return;
                        }
                        // The view is fed the file decoded back from disk, not the capture, so it
                        // shows exactly what was saved and does not depend on the bitmap recycled
                        // below.
                        Bitmap decodeFile = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (decodeFile != null) {
                            // Mode 2 is static-image editing; hiding the texture (8 = GONE) keeps
                            // the live preview from covering the view.
                            // The live preview, now hidden, gives its camera stream back first.
                            SafeRunner.runQuietly(new SurfaceReleaseCallback(fisheyeCalibrationActivity));
                            fisheyeCalibrationActivity.mode = 2;
                            fisheyeCalibrationActivity.previewTexture.setVisibility(8);
                            fisheyeCalibrationActivity.view.setShowSource(false);
                            fisheyeCalibrationActivity.view.setSourceBitmap(decodeFile);
                            fisheyeCalibrationActivity.updateStatus();
                        }
                        // The saved path is reported even when decoding the file back failed and
                        // the view was left unchanged.
                        Toast.makeText(fisheyeCalibrationActivity, fisheyeCalibrationActivity.getString(R.string.fisheye_toast_saved_path, new Object[]{file.getAbsolutePath()}), 1).show();
                    } catch (Throwable th) {
                        // Any Throwable from opening, writing or decoding ends up here, and its
                        // message is passed as the reason.
                        Toast.makeText(fisheyeCalibrationActivity, fisheyeCalibrationActivity.getString(R.string.fisheye_toast_save_failed_with_reason, th.getMessage()), 1).show();
                    } finally {
                        // The bitmap is recycled on every path: success, compress failure and
                        // exception.
                        bitmap.recycle();
                    }
                }
                return;
            }
            case 3: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                Bitmap savedBitmap = null;
                // The saved file is decoded straight from disk. A missing or unreadable file
                // decodes to null.
                Bitmap decoded = BitmapFactory.decodeFile(fisheyeCalibrationActivity.getCalibrationImageFile().getAbsolutePath());
                if (decoded != null) {
                    savedBitmap = decoded;
                }
                if (savedBitmap == null) {
                    // 0 is Toast.LENGTH_SHORT. Nothing about the current mode or preview changes
                    // when no saved image exists.
                    Toast.makeText(fisheyeCalibrationActivity, R.string.fisheye_toast_no_saved_source, 0).show();
                } else {
                    // This is the same release, mode, hide and load sequence as after a successful
                    // save, so both paths leave the screen in the same static-image state.
                    SafeRunner.runQuietly(new SurfaceReleaseCallback(fisheyeCalibrationActivity));
                    fisheyeCalibrationActivity.mode = 2;
                    fisheyeCalibrationActivity.previewTexture.setVisibility(8);
                    fisheyeCalibrationActivity.view.setShowSource(false);
                    fisheyeCalibrationActivity.view.setSourceBitmap(savedBitmap);
                    fisheyeCalibrationActivity.updateStatus();
                }
                return;
            }
            case 4: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                LinearLayout layout = new LinearLayout(fisheyeCalibrationActivity);
                layout.setOrientation(1);
                layout.setPadding(fisheyeCalibrationActivity.dp(18), fisheyeCalibrationActivity.dp(8), fisheyeCalibrationActivity.dp(18), 0);
                // The grid fields start from the view's current columns and rows. The four radial
                // fields start from the activity's initialScaleX/Y and initialPanX/Y.
                EditText colsEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.view.gridColumns));
                EditText rowsEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.view.gridRows));
                EditText strengthXEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.initialScaleX));
                EditText strengthYEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.initialScaleY));
                EditText centerXEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.initialPanX));
                EditText centerYEdit = fisheyeCalibrationActivity.createEditText(84, String.valueOf(fisheyeCalibrationActivity.initialPanY));
                LinearLayout gridRow = new LinearLayout(fisheyeCalibrationActivity);
                gridRow.setOrientation(0);
                gridRow.addView(fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_cols));
                gridRow.addView(colsEdit);
                gridRow.addView(fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_rows));
                gridRow.addView(rowsEdit);
                layout.addView(gridRow);
                CheckBox checkBox = new CheckBox(fisheyeCalibrationActivity);
                checkBox.setText(R.string.fisheye_grid_radial_fisheye);
                // -16777216 is 0xFF000000, opaque black.
                checkBox.setTextColor(-16777216);
                checkBox.setChecked(fisheyeCalibrationActivity.autoStart);
                layout.addView(checkBox);
                LinearLayout strengthRow = new LinearLayout(fisheyeCalibrationActivity);
                strengthRow.setOrientation(0);
                TextView strengthXLabel = fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_radial_strength_x);
                TextView strengthYLabel = fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_radial_strength_y);
                strengthRow.addView(strengthXLabel);
                strengthRow.addView(strengthXEdit);
                strengthRow.addView(strengthYLabel);
                strengthRow.addView(strengthYEdit);
                layout.addView(strengthRow);
                LinearLayout centerRow = new LinearLayout(fisheyeCalibrationActivity);
                centerRow.setOrientation(0);
                TextView centerXLabel = fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_center_x);
                TextView centerYLabel = fisheyeCalibrationActivity.createLabel(R.string.fisheye_grid_center_y);
                centerRow.addView(centerXLabel);
                centerRow.addView(centerXEdit);
                centerRow.addView(centerYLabel);
                centerRow.addView(centerYEdit);
                layout.addView(centerRow);
                // Both labels and edit fields are collected so the checkbox state can dim and
                // disable them together.
                View[] radialViews = new View[]{strengthXLabel, strengthXEdit, strengthYLabel, strengthYEdit, centerXLabel, centerXEdit, centerYLabel, centerYEdit};
                // Radial options are only editable while the radial checkbox is checked
                boolean enabled = fisheyeCalibrationActivity.autoStart;
                // The bound of 8 matches the length of radialViews. Disabled views are drawn at
                // 35% opacity.
                for (int i = 0; i < 8; i++) {
                    radialViews[i].setEnabled(enabled);
                    radialViews[i].setAlpha(enabled ? 1.0f : 0.35f);
                }
                // The change listener receives the same array of views.
                checkBox.setOnCheckedChangeListener(new ToggleCheckedListener(0, fisheyeCalibrationActivity, radialViews));
                // The fields and checkbox are read only when Apply is tapped, by
                // FisheyeCalibrationApplyListener. Cancel leaves the view untouched.
                new AlertDialog.Builder(fisheyeCalibrationActivity).setTitle(R.string.fisheye_grid_dialog_title).setView(layout).setPositiveButton(R.string.fisheye_apply, new FisheyeCalibrationApplyListener(fisheyeCalibrationActivity, colsEdit, rowsEdit, checkBox, strengthXEdit, strengthYEdit, centerXEdit, centerYEdit)).setNegativeButton(R.string.cancel, null).show();
                return;
            }
            default: {
                FisheyeCalibrationActivity fisheyeCalibrationActivity = activity;
                // Multi-line and at least three lines tall, so a long encoded command stays
                // readable and editable.
                EditText editText = new EditText(fisheyeCalibrationActivity);
                editText.setSingleLine(false);
                editText.setMinLines(3);
                editText.setTextColor(-16777216);
                Object[] args = new Object[2];
                // The camera index is mapped to a name: 2 gives rear, 3 left, 4 right, and any
                // other value front. For example, index 3 fails the first test (!= 2 is true),
                // then != 3 is false, so it picks left.
                args[0] = fisheyeCalibrationActivity.getString(fisheyeCalibrationActivity.cameraIndex != 2 ? fisheyeCalibrationActivity.cameraIndex != 3 ? fisheyeCalibrationActivity.cameraIndex != 4 ? R.string.fisheye_camera_front : R.string.fisheye_camera_right : R.string.fisheye_camera_left : R.string.fisheye_camera_rear);
                FisheyeCalibrationActivity.CalibrationView calibrationView = fisheyeCalibrationActivity.view;
                // Arrays.copyOf with the full length hands FisheyeGridParam its own copy of the
                // control points, so later edits in the view cannot change the encoded text.
                args[1] = new FisheyeGridParam(calibrationView.gridColumns, calibrationView.gridRows, Arrays.copyOf(calibrationView.controlPoints, calibrationView.controlPoints.length)).encode();
                editText.setText(fisheyeCalibrationActivity.getString(R.string.fisheye_command_template, args));
                // Both CommandDialogClickListener buttons share the same EditText. Mode 0 is
                // attached to generate/copy and mode 1 to paste/apply, while the neutral button
                // only closes the dialog.
                new AlertDialog.Builder(fisheyeCalibrationActivity).setTitle(R.string.fisheye_command).setView(editText).setPositiveButton(R.string.fisheye_generate_copy, new CommandDialogClickListener(fisheyeCalibrationActivity, editText, 0)).setNegativeButton(R.string.fisheye_paste_apply, new CommandDialogClickListener(fisheyeCalibrationActivity, editText, 1)).setNeutralButton(R.string.cancel, null).show();
                return;
            }
        }
    }
}
