package com.elreto.diplus.activity;

import android.os.Build;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.IMainService;

import app.calverel.CameraLoader;

/**
 * Tasks for {@link ROIActivity}: attaching the preview surface to the main
 * service, finishing the activity, and scheduling the surface setup.
 */
public final class ROIActivityTaskRunnable implements Runnable {
    public final int kind;
    public final ROIActivity activity;

    public ROIActivityTaskRunnable(ROIActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ROIActivity roiActivity = this.activity;
                int i = ROIActivity.initMarker;
                // Skips attaching once the activity is destroyed so that no surface gets
                // registered with the service after teardown.
                if (!roiActivity.destroyed) {
                    try {
                        IMainService service = roiActivity.service;
                        CameraLoader.getCameraInfo(roiActivity);
                        int previewWidth = CameraLoader.cameraId;
                        // Preview width is read after getCameraInfo; a service failure is only
                        // logged, and surfaceId then keeps its old value.
                        roiActivity.surfaceId = service.attachSurface(roiActivity.surface, previewWidth, 0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 1:
                ROIActivity roiActivity2 = this.activity;
                int i2 = ROIActivity.initMarker;
                roiActivity2.finish();
                return;
            default:
                ROIActivity roiActivity3 = this.activity;
                int i3 = ROIActivity.initMarker;
                roiActivity3.getClass();
                // Surface setup is scheduled only on API 26 and above; on lower versions nothing
                // happens.
                if (Build.VERSION.SDK_INT >= 26) {
                    SafeRunner.runQuietly(new RoiTaskRunner(roiActivity3, 1));
                }
                return;
        }
    }
}
