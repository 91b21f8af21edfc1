/*
 * Builds a lens model for dewarp calibration and posts the outcome back to the activity on its
 * main handler. Lens type 0 means the type, frame size and coefficients are read from calibration
 * cached on disk; any other type uses the values given. The model is then tried with an automatic
 * field-of-view dewarp. Whatever happens, a CalibrationResultTask follows, carrying the model, an
 * error message, or both.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.so.FisheyeMeshBuilder;

import app.tordedex.FisheyeCommand;
import app.tordedex.LensFactory;
import calibration.FitErrors;
import app.util.AppUtils;

import java.io.File;

public final class DewarpConversionTask implements Runnable {
    public final FisheyeDewarpCalibrationActivity activity;
    public final int which;
    public final int value;
    public final int mode;
    public final double[] values;
    public final int width;
    public final double scale;
    public final double angle;
    public final int deviceId;
    public final int window;

    public DewarpConversionTask(FisheyeDewarpCalibrationActivity activity, int which, int value, int mode, double[] values, double scale, int width, double angle, int deviceId, int window) {
        this.activity = activity;
        this.which = which;
        this.value = value;
        this.mode = mode;
        this.values = values;
        this.scale = scale;
        this.width = width;
        this.angle = angle;
        this.deviceId = deviceId;
        this.window = window;
    }

    @Override
    public void run() {
        int currentLensType = this.which;
        int currentFrameWidth = this.value;
        int currentFrameHeight = this.mode;
        double calibrationScale = this.scale;
        String error;
        LensFactory.LensModel model = null;
        try {
            double[] coefficients;
            // Cached calibration replaces the constructor's lens type and frame size, so later
            // steps use whatever the cache holds.
            if (currentLensType == 0) {
                FisheyeErrorMessages.checkCalibrationResponse(activity.service);
                File cacheDir = new File(AppUtils.rootPath, "vandiplus/cache/pano");
                FisheyeMeshBuilder.CalibrationData calibrationData = FisheyeMeshBuilder.readCalibration(this.width, currentFrameWidth, currentFrameHeight, cacheDir.getAbsolutePath());
                currentLensType = calibrationData.model;
                currentFrameWidth = calibrationData.srcW;
                currentFrameHeight = calibrationData.srcH;
                coefficients = calibrationData.params;
                // Model 1 keeps an eight-value set: entries 0 to 6 are copied, entry 8 moves to
                // slot 7 and entry 7 is dropped, so at least nine cached values are needed. Entry
                // 0 then becomes the scale.
                if (currentLensType == 1) {
                    double[] fisheye4Coefficients = new double[8];
                    System.arraycopy(coefficients, 0, fisheye4Coefficients, 0, 7);
                    fisheye4Coefficients[7] = coefficients[8];
                    coefficients = fisheye4Coefficients;
                    calibrationScale = coefficients[0];
                }
            } else {
                coefficients = this.values;
            }
            LensFactory.LensModel createdModel = LensFactory.createModel(currentLensType, currentFrameWidth, currentFrameHeight, coefficients, this.angle, this.deviceId, calibrationScale);
            model = createdModel;
            try {
                // The field of view is computed from the model's coefficients, 100.0 and the
                // model's angle at index 0. An IllegalArgumentException here is reported as a
                // range error rather than a fit error.
                FisheyeCommand.dewarpAutoFov(this.deviceId, currentFrameWidth, currentFrameHeight, createdModel.coefficients, 100.0d, createdModel.calibration.model.getAngle(0));
                error = null;
            } catch (IllegalArgumentException exception) {
                // an out-of-range conversion drops the model
                error = activity.getString(R.string.fisheye_dewarp_conversion_range, exception.getMessage());
                model = null;
            }
        } catch (IllegalArgumentException exception) {
            error = activity.getString(FitErrors.messageRes(exception));
        } catch (Exception | LinkageError exception) {
            error = FisheyeErrorMessages.buildErrorMessage(activity, exception);
        }
        // The result is posted in every case; on success the error is null.
        activity.mainHandler.post(new CalibrationResultTask(activity, this.window, this.width, model, error, this.deviceId));
    }
}
