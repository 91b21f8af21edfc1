package com.elreto.diplus.activity;

import app.calverel.CameraLoader;
import com.elreto.diplus.R;

/**
 * Runnable for small actions on the fisheye screen; taskType selects the action.
 */
public final class FisheyeDewarpTask implements Runnable {
    public final int taskType;
    public final FisheyeDewarpCalibrationActivity activity;

    public FisheyeDewarpTask(final FisheyeDewarpCalibrationActivity activity, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0: {
                activity.requestPreview();
                break;
            }
            case 1: {
                final FisheyeDewarpCalibrationActivity activity0 = activity;
                // Drops a pending live update so it does not trigger a second preview after this
                // one.
                activity0.mainHandler.removeCallbacks(activity0.liveUpdateTask);
                activity0.requestPreview();
                break;
            }
            case 2: {
                activity.refreshPreview();
                break;
            }
            case 3: {
                activity.binding.scrollView.scrollTo(0, 0);
                break;
            }
            default: {
                readPreviewSize();
                break;
            }
        }
    }

    /**
     * Reads the preview size for the current camera and posts it to the UI thread; any failure,
     * including a non-positive size, shows a status instead.
     */
    private void readPreviewSize() {
        final FisheyeDewarpCalibrationActivity activity0 = activity;
        try {
            CameraLoader.getCameraInfo(activity0);
            final int previewWidth = CameraLoader.previewWidth;
            final int[] size = activity0.cameraSource.getPreviewSize(previewWidth);
            if (size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0) {
                throw new IllegalStateException("invalid preview size");
            }
            activity0.runOnUiThread(new androidx.constraintlayout.motion.widget.a(19, activity0, size));
        } catch (Throwable ex) {
            // Clears the stopped flag so a later attempt can run.
            activity0.stopped = false;
            activity0.showStatus(R.string.fisheye_dewarp_status_size_failed, R.color.modern_danger);
        }
    }
}
