/*
 * Carries out one lens edit for the TordeDex calibration screen, chosen by taskType. The edits are
 * resetting a lens from the device values, starting a background fit to the other model, switching
 * models with estimated start values, and reporting a native failure. Lens values live in a flat
 * array, with each lens's 13 values starting at 1 + lensIndex * 13 and its rotation at 53 +
 * lensIndex. Edits replace activity.editedLens with a new LensModel, then call refreshLensViews
 * and onLensChanged, in that order.
 */
package com.elreto.diplus.activity;

import app.tordedex.LensFitter;
import app.tordedex.LensModel;
import com.elreto.diplus.R;

public final class TordeDexCalibrationTask
    implements Runnable {
    public final int taskType;
    public final TordeDexCalibrationActivity activity;

    /**
     * For task type 3 this field holds the generation the failing job was started for, not a lens
     * index.
     */
    public final int lensIndex;

    public TordeDexCalibrationTask(final TordeDexCalibrationActivity activity, final int lensIndex, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.lensIndex = lensIndex;
    }

    /// Copies one lens's 13 parameters and its rotation back from the device values.
    private void run0() {
        final TordeDexCalibrationActivity activity = this.activity;
        final double[] values = activity.editedLens.copyValues();
        final double[] lensValues = activity.deviceLens.copyValues();
        // Example: lens 2 copies indices 27 to 39, plus its rotation at index 55.
        final int index = 1 + (lensIndex * 13);
        System.arraycopy(lensValues, index, values, index, 13);
        values[53 + lensIndex] = lensValues[53 + lensIndex];
        activity.editedLens = new LensModel(values);
        activity.lensNote = null;
        activity.refreshLensViews();
        activity.onLensChanged();
    }

    private void run1() {
        final int lensIndex = this.lensIndex;
        final TordeDexCalibrationActivity activity = this.activity;
        // A fit starts only when a lens is being edited and no other job is pending. fitSeq is
        // pre-incremented so each request carries a new id.
        if (activity.editedLens != null && activity.pendingJobs.isEmpty()) {
            final LensModel currentLens = activity.editedLens;
            // The target is the other model: model 1 becomes 2, and anything else becomes 1.
            final int targetModel = currentLens.getModel(lensIndex) == 1 ? 2 : 1;
            final int requestId = ++activity.fitSeq;
            // The angle passed on is device lens coefficient 0 only for SDK version 1; otherwise
            // it is 90. run2 derives it the same way.
            final double reservedNormalAngle = activity.deviceLens.getSdkVersion() == 1
                                               ? activity.deviceLens.getCoefficient(lensIndex, 0) : 90.0;
            final TordeDexFitRunnable task = new TordeDexFitRunnable(activity, currentLens, lensIndex, targetModel,
                                                                      reservedNormalAngle, requestId);
            activity.fitExecutor.execute(task);
        }
    }

    /// Switches the lens to the other model with initial parameters estimated from the current ones.
    private void run2() {
        final TordeDexCalibrationActivity activity = this.activity;
        if (activity.pendingJobs.isEmpty()) {
            final LensModel lens = activity.editedLens;
            final int lensIndex = this.lensIndex;
            int model = lens.getModel(lensIndex) == 1 ? 2 : 1;
            double reservedNormalAngle = activity.deviceLens.getSdkVersion() == 1 ?
                                         activity.deviceLens.getCoefficient(lensIndex, 0) : 90.0;
            final LensModel src = activity.editedLens;
            if (model != 1 && model != 2) {
                throw new IllegalArgumentException("\u672a\u77e5\u955c\u5934\u6a21\u578b");
            }
            final double imgWidth = src.getWidth(lensIndex), imgHeight = src.getHeight(lensIndex);
            double normalPixelFc;
            // For a model 2 source, normalPixelFc is the mean of coefficients 0 and 1. For model 1
            // it is width over the FOV in radians, scaled by 1 - a3 - a5 - a7: a 1920-wide lens
            // with FOV 180 and zero terms gives 1920 / π ≈ 611.2.
            if (src.getModel(lensIndex) == 2) {
                final double fovh = src.getCoefficient(lensIndex, 0);
                final double fovv = src.getCoefficient(lensIndex, 1);
                normalPixelFc = (fovv + fovh) * 0.5;
            } else {
                final double fovh = src.getCoefficient(lensIndex, 1);
                final double a3 = src.getCoefficient(lensIndex, 2), a5 = src.getCoefficient(lensIndex, 3),
                    a7 = src.getCoefficient(lensIndex, 4);
                final double fc = imgWidth / Math.toRadians(fovh);
                normalPixelFc = (1.0 - a3 - a5 - a7) * fc;
            }
            // A non-finite or non-positive estimate falls back to width / π, which is what the
            // model 1 formula gives for FOV 180 with zero terms.
            if (!Double.isFinite(normalPixelFc) || normalPixelFc <= 0.0) {
                normalPixelFc = imgWidth / 3.141592653589793;
            }
            final double[] values = src.copyValues();
            // Coefficient i of the lens sits at base + 4 + i, and coefficients 0 to 8 are zeroed
            // before the new model's start values are written.
            final int base = 1 + lensIndex * 13;
            values[base] = 1.0;
            values[base + 1] = model;
            final int param4Base = base + 4;
            for (int i = 0; i < 9; i++) {
                values[param4Base + i] = 0.0;
            }
            if (model == 2) {
                // Model 2 gets normalPixelFc, clamped to 0.001 to 100000, in coefficients 0 and 1,
                // and the horizontal and vertical centre in coefficients 2 and 3.
                final double u = Math.min(100000.0, Math.max(0.001, normalPixelFc));
                values[param4Base + 1] = u;
                values[param4Base] = u;
                values[param4Base + 2] = LensFitter.centerCoord(src, lensIndex, true);
                values[param4Base + 3] = LensFitter.centerCoord(src, lensIndex, false);
            } else {
                // Model 1 keeps the reserved angle only inside (0, 180) and otherwise uses 90. Its
                // FOV is width / normalPixelFc converted to degrees and clamped to 0.001 to 360,
                // and its centre offsets are measured from the image middle and scaled by 1024 /
                // height. Example: 1920 / 611.2 ≈ π gives 180, and a centre x of 980 in 1920x1080
                // gives 20 * 1024 / 1080 ≈ 18.96.
                values[param4Base] = reservedNormalAngle > 0.0 && reservedNormalAngle < 180.0 ? reservedNormalAngle
                                                                                               : 90.0;
                values[param4Base + 1] = Math.max(0.001, Math.min(360.0, Math.toDegrees(imgWidth / normalPixelFc)));
                values[param4Base + 5] = (LensFitter.centerCoord(src, lensIndex, true) - imgWidth * 0.5) * 1024.0
                    / imgHeight;
                values[param4Base + 6] = (LensFitter.centerCoord(src, lensIndex, false) - 0.5 * imgHeight) * 1024.0
                    / imgHeight;
            }
            // Coefficient 8 sits at base + 12, so it is restored from the source after the zeroing
            // loop; the lens rotation is reset to 0.
            values[base + 12] = src.getCoefficient(lensIndex, 8);
            values[53 + lensIndex] = 0.0;
            activity.editedLens = new LensModel(values);
            activity.lensNote = activity.getString(R.string.bird_lens_initial_note);
            // lensNoteIndex ties the initial-values note to the lens that was switched.
            activity.lensNoteIndex = lensIndex;
            activity.refreshLensViews();
            activity.onLensChanged();
        }
    }

    private void run3() {
        final TordeDexCalibrationActivity activity = this.activity;
        final int lensIndex = this.lensIndex;
        // Skipped after destruction or once a newer generation has started, so a stale failure
        // does not overwrite the status.
        if (!activity.destroyed && lensIndex == activity.generation) {
            activity.binding.statusText.setText(R.string.bird_lens_native_failed);
        }
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                run0();
                break;
            }
            case 1: {
                run1();
                break;
            }
            case 2: {
                run2();
                break;
            }
            default: {
                run3();
                break;
            }
        }
    }

}
