/*
 * Handles a dialog item click for one of two screens, chosen by the mode given at construction.
 * Mode 0 treats the target as the fisheye calibration screen and switches it to live preview of
 * the picked camera. Any other mode treats the target as the navigation screen and starts an
 * access check. The target is cast without a check, so the mode and the activity type must match.
 */
package com.elreto.diplus.activity;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.SystemUtil;

import com.elreto.diplus.safe.SafeRunner;

public final class ActivityDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public ActivityDialogClickListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        Activity target = this.activity;
        switch (mode) {
            case 0: {
                FisheyeCalibrationActivity calibrationActivity = (FisheyeCalibrationActivity) target;
                // The list position is zero-based and camera indexes run from 1 to 4, so the
                // position is shifted and clamped: position 0 gives 1, and position 5 would still
                // give 4.
                calibrationActivity.cameraIndex = Math.max(1, Math.min(4, which + 1));
                SafeRunner.runQuietly(new SurfaceReleaseCallback(calibrationActivity));
                // Mode 1 is live preview, and the preview visibility below is derived from it, so
                // the mode must be set first.
                calibrationActivity.mode = 1;
                calibrationActivity.view.setShowSource(true);
                calibrationActivity.previewTexture.setVisibility(calibrationActivity.mode == 1 ? 0 : 8);
                calibrationActivity.onServiceReady();
                calibrationActivity.updateStatus();
                return;
            }
            default: {
                NaviActivity naviActivity = (NaviActivity) target;
                SystemUtil.checkAccessAsync(naviActivity, null);
                return;
            }
        }
    }
}
