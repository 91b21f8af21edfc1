/*
 * Serves two buttons of the calibration command dialog. Mode 0 copies the dialog text to the
 * clipboard; any other mode reads a grid block from the clipboard or the dialog text and loads it
 * into the calibration view. The paste path takes the text between "[g:" and the next "]" and
 * hands it to FisheyeGridParam.decode. On success it replaces the view's grid size and control
 * points and then redraws. Each path ends with a short toast that names the outcome.
 */
package com.elreto.diplus.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;

import java.util.Arrays;

public final class CommandDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final FisheyeCalibrationActivity activity;
    public final EditText commandText;

    public CommandDialogClickListener(FisheyeCalibrationActivity activity, EditText commandText, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.commandText = commandText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        EditText editText = this.commandText;
        FisheyeCalibrationActivity fisheyeCalibrationActivity = this.activity;
        switch (mode) {
            case 0: {
                String text = editText.getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) fisheyeCalibrationActivity.getSystemService("clipboard");
                // If the clipboard service is missing, the copy is skipped but the copied toast
                // still shows.
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("fisheye", text));
                }
                Toast.makeText(fisheyeCalibrationActivity, R.string.fisheye_toast_command_copied, 0).show();
                return;
            }
            default: {
                // Prefer the clipboard text over the dialog text when present
                String text = editText.getText().toString();
                ClipboardManager clipboardManager = (ClipboardManager) fisheyeCalibrationActivity.getSystemService("clipboard");
                if (clipboardManager != null && clipboardManager.hasPrimaryClip()) {
                    // Only the first clip item is read. coerceToText also turns non-text items
                    // into text, and a null or empty result leaves the dialog text in place.
                    ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                    CharSequence coerceToText = item == null ? null : item.coerceToText(fisheyeCalibrationActivity);
                    if (coerceToText != null && coerceToText.length() > 0) {
                        text = coerceToText.toString();
                    }
                }
                int messageRes;
                int openIndex = text.indexOf("[g:");
                // The search for "]" starts at the "[g:" position, so an earlier "]" is ignored.
                // Example: "abc [g:XYZ] def" gives openIndex 4 and closeIndex 10, and the payload
                // substring(7, 10) is "XYZ".
                int closeIndex = openIndex >= 0 ? text.indexOf("]", openIndex) : -1;
                if (openIndex < 0 || closeIndex <= openIndex) {
                    messageRes = R.string.fisheye_toast_grid_not_found;
                } else {
                    // openIndex + 3 skips the three characters of "[g:". For "[g:]", an empty
                    // string is passed to decode.
                    FisheyeGridParam decode = FisheyeGridParam.decode(text.substring(openIndex + 3, closeIndex));
                    if (decode == null) {
                        messageRes = R.string.fisheye_toast_grid_parse_failed;
                    } else {
                        FisheyeCalibrationActivity.CalibrationView calibrationView = fisheyeCalibrationActivity.view;
                        calibrationView.gridColumns = decode.cols;
                        calibrationView.gridRows = decode.rows;
                        float[] uv = decode.uv;
                        // The view gets its own copy of the decoded points, so later edits in the
                        // view do not write into the decoded object.
                        calibrationView.controlPoints = Arrays.copyOf(uv, uv.length);
                        // The point array was just replaced, so the selected index is reset to -1
                        // rather than left pointing into the old array.
                        calibrationView.selectedPoint = -1;
                        // remapResult runs before invalidate so the redraw sees the state built
                        // from the new grid.
                        calibrationView.remapResult();
                        calibrationView.invalidate();
                        messageRes = R.string.fisheye_toast_grid_applied;
                    }
                }
                Toast.makeText(fisheyeCalibrationActivity, messageRes, 0).show();
                return;
            }
        }
    }
}
