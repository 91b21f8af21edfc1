/*
 * Checks the service's calibration response, then reads calibration data using the first three
 * arguments and a pano cache folder under the app root. The data is posted to the UI thread
 * together with arg4 and arg1.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.so.FisheyeMeshBuilder;

import app.util.AppUtils;

import java.io.File;

/**
 * Reads the panorama calibration off the UI thread and hands the result back to the activity.
 */
public final class PanoramaConvertTask implements Runnable {
    public final FisheyeDewarpCalibrationActivity activity;
    public final int arg1;
    public final int arg2;
    public final int arg3;
    public final int arg4;

    public PanoramaConvertTask(FisheyeDewarpCalibrationActivity activity, int arg1, int arg2, int arg3, int arg4) {
        this.activity = activity;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public final void run() {
        int i = this.arg1;
        int i1 = this.arg2;
        int i2 = this.arg3;
        int i3 = this.arg4;
        FisheyeDewarpCalibrationActivity f = this.activity;
        try {
            // The check runs first, so a failure there skips the read. Any Throwable from either
            // step becomes a danger-colored status, and no UI task is posted.
            FisheyeErrorMessages.checkCalibrationResponse(f.service);
            FisheyeMeshBuilder.CalibrationData data = FisheyeMeshBuilder.readCalibration(i, i1, i2,
                new File(AppUtils.rootPath, "vandiplus/cache/pano").getAbsolutePath());
            f.runOnUiThread(new TaskRunnable(f, i3, i, data, 0));
        } catch (Throwable th) {
            f.postStatus(R.color.modern_danger, FisheyeErrorMessages.buildErrorMessage(f, th));
        }
    }
}
