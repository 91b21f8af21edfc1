/*
 * Reads the grid settings dialog when it is confirmed, clamps each value into range, stores the
 * flag, scale and pan values on the activity, and rebuilds the view's control-point grid from
 * them. Text that fails to parse keeps the current value: the view's grid size for columns and
 * rows, and the activity's stored field for the four float settings. The grid spans the preview
 * clip rectangle mapped into 0..1 coordinates. When the flag is set, each point is remapped
 * radially around the pan point before it is stored. The view then recomputes its result and
 * redraws.
 */
package com.elreto.diplus.activity;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Applies the values of {@link FisheyeCalibrationActivity}'s grid settings
 * dialog and rebuilds the calibration grid.
 */
public final class FisheyeCalibrationApplyListener implements DialogInterface.OnClickListener {
    public final FisheyeCalibrationActivity activity;
    public final EditText gridColumnsInput;
    public final EditText gridRowsInput;
    public final CheckBox flagCheckBox;
    public final EditText scaleInput;
    public final EditText strengthInput;
    public final EditText offsetXInput;
    public final EditText offsetYInput;

    public FisheyeCalibrationApplyListener(FisheyeCalibrationActivity activity, EditText gridColumnsInput, EditText gridRowsInput, CheckBox flagCheckBox, EditText scaleInput, EditText strengthInput, EditText offsetXInput, EditText offsetYInput) {
        this.activity = activity;
        this.gridColumnsInput = gridColumnsInput;
        this.gridRowsInput = gridRowsInput;
        this.flagCheckBox = flagCheckBox;
        this.scaleInput = scaleInput;
        this.strengthInput = strengthInput;
        this.offsetXInput = offsetXInput;
        this.offsetYInput = offsetYInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        FisheyeCalibrationActivity self = this.activity;
        EditText gridColumnsInput = this.gridColumnsInput;
        EditText gridRowsInput = this.gridRowsInput;
        CheckBox flagCheckBox = this.flagCheckBox;
        EditText scaleInput = this.scaleInput;
        EditText strengthInput = this.strengthInput;
        EditText offsetXInput = this.offsetXInput;
        EditText offsetYInput = this.offsetYInput;
        int initialIndex = FisheyeCalibrationActivity.initialIndex;

        int columns;
        int rows;
        try {
            columns = Integer.parseInt(gridColumnsInput.getText().toString().trim());
        } catch (Throwable e) {
            columns = self.view.gridColumns;
        }
        // Keeps the grid between 2 and 64 columns, so "100" becomes 64 and "1" becomes 2. The
        // lower bound of 2 also keeps the (gridColumns - 1) divisor used below from being zero;
        // rows follow the same rule.
        columns = Math.max(2, Math.min(64, columns));
        try {
            rows = Integer.parseInt(gridRowsInput.getText().toString().trim());
        } catch (Throwable e) {
            rows = self.view.gridRows;
        }
        rows = Math.max(2, Math.min(64, rows));
        self.autoStart = flagCheckBox.isChecked();
        try {
            // On a parse failure the field keeps its previous value, which the clamp below still
            // bounds to 1..6; for example, "0.5" is stored as 1.0.
            self.initialScaleX = Float.parseFloat(scaleInput.getText().toString().trim());
        } catch (Throwable e) {
        }
        self.initialScaleX = Math.max(1.0F, Math.min(6.0F, self.initialScaleX));
        try {
            self.initialScaleY = Float.parseFloat(strengthInput.getText().toString().trim());
        } catch (Throwable e) {
        }
        self.initialScaleY = Math.max(1.0F, Math.min(6.0F, self.initialScaleY));
        try {
            self.initialPanX = Float.parseFloat(offsetXInput.getText().toString().trim());
        } catch (Throwable e) {
        }
        // Pan may lie slightly outside the unit square, from -0.2 to 1.2, which is the same range
        // the warped points are clamped to.
        self.initialPanX = Math.max(-0.2F, Math.min(1.2F, self.initialPanX));
        try {
            self.initialPanY = Float.parseFloat(offsetYInput.getText().toString().trim());
        } catch (Throwable e) {
        }
        self.initialPanY = Math.max(-0.2F, Math.min(1.2F, self.initialPanY));
        FisheyeCalibrationActivity.CalibrationView v = self.view;
        boolean flag = self.autoStart;
        float scaleX = self.initialScaleX;
        float scaleY = self.initialScaleY;
        float panX = self.initialPanX;
        float panY = self.initialPanY;
        v.layoutPreview();
        v.gridColumns = columns;
        v.gridRows = rows;
        // Control points are stored as interleaved x,y pairs in row-major order, so a 4x3 grid
        // needs 24 floats.
        v.controlPoints = new float[columns * rows * 2];
        RectF clip = v.getPreviewClipRect();
        // Maps the clip rect into normalized coordinates by subtracting the draw origin and
        // dividing by drawScale times 480 horizontally (270 vertically), then clamping to 0..1.
        // For example, clip.left = drawLeft + 120 with drawScale 0.5 gives 120 / 240 = 0.5.
        float left = FisheyeCalibrationActivity.CalibrationView.clamp((clip.left - v.drawLeft) / (v.drawScale * 480.0F), 0.0F, 1.0F);
        float top = FisheyeCalibrationActivity.CalibrationView.clamp((clip.top - v.drawTop) / (v.drawScale * 270.0F), 0.0F, 1.0F);
        float right = FisheyeCalibrationActivity.CalibrationView.clamp((clip.right - v.drawLeft) / (v.drawScale * 480.0F), 0.0F, 1.0F);
        float bottom = FisheyeCalibrationActivity.CalibrationView.clamp((clip.bottom - v.drawTop) / (v.drawScale * 270.0F), 0.0F, 1.0F);
        // An empty or inverted span, for example when both edges clamp to 1, falls back to the
        // full 0..1 range.
        if (right <= left) {
            left = 0.0F;
            right = 1.0F;
        }
        if (bottom <= top) {
            top = 0.0F;
            bottom = 1.0F;
        }
        // Farthest corner of the normalized clip rect from the pan center.
        float maxDistance = Math.max(Math.max((float) Math.sqrt(((panX - left) * (panX - left)) + ((panY - top) * (panY - top))), (float) Math.sqrt(((panX - right) * (panX - right)) + ((panY - top) * (panY - top)))), Math.max((float) Math.sqrt(((panX - left) * (panX - left)) + ((panY - bottom) * (panY - bottom))), (float) Math.sqrt(((panX - right) * (panX - right)) + ((panY - bottom) * (panY - bottom)))));
        for (int i = 0; i < v.gridRows; i = i + 1) {
            for (int j = 0; j < v.gridColumns; j = j + 1) {
                // Row i and column j land at (i * columns + j) * 2; with 4 columns, i = 1 and j =
                // 2 give index 12.
                int index = ((i * v.gridColumns) + j) * 2;
                // The fraction j / (columns - 1) runs from 0 at the first column to 1 at the last
                // and is combined with the right and left bounds; rows use i / (rows - 1) with
                // bottom and top.
                float sourceX = android.support.v4.media.a.a(right, left, (float) j / (float) (v.gridColumns - 1), left);
                float sourceY = android.support.v4.media.a.a(bottom, top, (float) i / (float) (v.gridRows - 1), top);
                if (flag) {
                    // Pull the point toward the pan center with an arctangent falloff.
                    float deltaX = sourceX - panX;
                    float deltaY = sourceY - panY;
                    float distance = (float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY));
                    float[] output;
                    // A point sitting on the pan center has no direction, so it stays there rather
                    // than being divided by a zero distance.
                    if (distance < 1.0E-5F) {
                        output = new float[] { panX, panY };
                    } else {
                        // Distance is divided by the farthest-corner distance, so the radius lies
                        // in 0..1 and the farthest corner gets radius 1.
                        float radius = FisheyeCalibrationActivity.CalibrationView.clamp(distance / Math.max(maxDistance, 1.0E-5F), 0.0F, 1.0F);
                        float alphaX = Math.max(1.0F, scaleX);
                        // The factor atan(a r) / atan(a) / r equals 1 at r = 1 and is above 1 for
                        // smaller radii. With a = 1 and r = 0.5 it is 0.4636 / 0.7854 / 0.5 ≈
                        // 1.18, so that point's offset from the pan center grows by about 18%.
                        // Scale values under 1 are treated as 1.
                        float perspectiveX = radius < 1.0E-5F ? 1.0F : (float) (Math.atan(alphaX * radius) / Math.atan(alphaX)) / radius;
                        float alphaY = Math.max(1.0F, scaleY);
                        float perspectiveY = radius < 1.0E-5F ? 1.0F : (float) (Math.atan(alphaY * radius) / Math.atan(alphaY)) / radius;
                        // Warped coordinates are clamped to -0.2..1.2, the same range as the pan
                        // values.
                        output = new float[] { FisheyeCalibrationActivity.CalibrationView.clamp(panX + (deltaX * perspectiveX), -0.2F, 1.2F), FisheyeCalibrationActivity.CalibrationView.clamp(panY + (deltaY * perspectiveY), -0.2F, 1.2F) };
                    }
                    v.controlPoints[index] = output[0];
                    v.controlPoints[index + 1] = output[1];
                } else {
                    v.controlPoints[index] = sourceX;
                    v.controlPoints[index + 1] = sourceY;
                }
            }
        }
        // Clears the selection because the control-point array was replaced, and an old index may
        // not fit the new grid size.
        v.selectedPoint = -1;
        v.remapResult();
        v.invalidate();
    }
}
