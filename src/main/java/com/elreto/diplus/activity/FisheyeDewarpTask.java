/*
 * Runs one small job on the dewarp calibration activity, chosen by taskType. Types 0 to 3 request
 * the preview, read the source size or scroll to the top. Type 4, or any value without its own
 * case, reads the preview size from CameraLoader. On success it posts a type 5 task carrying the
 * size through runOnUiThread, and that task stores the size and fills the default lens params.
 */
package com.elreto.diplus.activity;

import app.calverel.CameraLoader;
import com.elreto.diplus.R;

public final class FisheyeDewarpTask implements Runnable {
    public final int taskType;
    public final FisheyeDewarpCalibrationActivity activity;
    /** The source size read by taskType 4, applied on the UI thread by taskType 5. */
    public final int[] size;

    /**
     * Leaves size null, so this constructor suits every type except 5, which reads size[0] and
     * size[1].
     */
    public FisheyeDewarpTask(final FisheyeDewarpCalibrationActivity activity, final int taskType) {
        this.taskType = taskType;
        this.activity = activity;
        this.size = null;
    }

    /**
     * Always builds type 5, the UI-thread step that applies a size already read.
     */
    public FisheyeDewarpTask(final FisheyeDewarpCalibrationActivity activity, final int[] size) {
        this.taskType = 5;
        this.activity = activity;
        this.size = size;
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
                // Unlike type 0, removes any pending liveUpdateTask before requesting the preview.
                activity0.mainHandler.removeCallbacks(activity0.liveUpdateTask);
                activity0.requestPreview();
                break;
            }
            case 2: {
                activity.readSourceSize();
                break;
            }
            case 3: {
                activity.binding.sectionScroll.scrollTo(0, 0);
                break;
            }
            case 5: {
                applySourceSize();
                break;
            }
            default: {
                readPreviewSize();
                break;
            }
        }
    }

    private void readPreviewSize() {
        final FisheyeDewarpCalibrationActivity activity0 = activity;
        try {
            // getCameraInfo is called first; the static CameraLoader.cameraId read next is what
            // getPreviewSize receives.
            CameraLoader.getCameraInfo(activity0);
            final int previewWidth = CameraLoader.cameraId;
            final int[] size = CameraLoader.getPreviewSize(previewWidth);
            // Only arrays of two or more with both values positive are accepted; for example {0,
            // 480} is rejected as invalid.
            if (size == null || size.length < 2 || size[0] <= 0 || size[1] <= 0) {
                throw new IllegalStateException("invalid preview size");
            }
            activity0.runOnUiThread(new FisheyeDewarpTask(activity0, size));
        } catch (Throwable ex) {
            // Clears the reading flag so a later attempt can run.
            activity0.readingSize = false;
            activity0.showStatus(R.string.fisheye_dewarp_status_size_failed, R.color.modern_danger);
        }
    }

    /**
     * The source size is known: scenes whose lens params were never stored follow it, and the
     * views show the new defaults.
     */
    private void applySourceSize() {
        final FisheyeDewarpCalibrationActivity activity0 = activity;
        // Cleared before the destroyed check, so the flag is reset even when the activity is
        // already gone.
        activity0.readingSize = false;
        if (activity0.destroyed) {
            return;
        }
        activity0.defaultWidth = size[0];
        activity0.defaultHeight = size[1];
        activity0.sourceReady = true;
        // Only scenes whose params were never set, with hasPi or hasCv false, take defaults from
        // the new size; stored params stay as they are.
        for (FisheyeDewarpCalibrationActivity.DewarpScene scene : activity0.scenes) {
            if (!scene.hasPi) {
                scene.piParams = FisheyeDewarpCalibrationActivity.DewarpScene.defaultParams(size[0], size[1]);
            }
            if (!scene.hasCv) {
                scene.cvParams = FisheyeDewarpCalibrationActivity.DewarpScene.buildStatsRow(size[0], size[1]);
            }
        }
        activity0.refreshViews();
        // Shows the size as text, for example "1920x1080".
        activity0.postStatus(R.color.modern_success, size[0] + "x" + size[1]);
        activity0.scheduleLiveUpdate();
    }
}
