/*
 * Delivers a finished dewarp result to the selector activity. Kind 0 ignores the result if the
 * activity is destroyed. If the request id or camera index no longer match, it clears the loading
 * flag and starts a new load. Otherwise it records the source size, resets the retry count, stores
 * the grid parameter, configures or refreshes the GL surface, shows the image, enables the save
 * and apply buttons, and posts the ready status. Every other kind passes the request and result to
 * applyDewarpResult.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.R;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;

/**
 * Applies a finished fisheye dewarp result to {@link FisheyeViewSelectorActivity}.
 *
 * <p>Kind 0 checks that the result still matches the current request and camera,
 * then sets up or updates the GL preview; other kinds hand the result to the activity.
 */
public final class FisheyeViewReadyRunnable implements Runnable {
    public final int kind;
    public final FisheyeViewSelectorActivity activity;
    public final FisheyeViewSelectorActivity.RenderRequest request;
    public final FisheyeViewSelectorActivity.DewarpResult result;

    public FisheyeViewReadyRunnable(FisheyeViewSelectorActivity activity, FisheyeViewSelectorActivity.RenderRequest request, FisheyeViewSelectorActivity.DewarpResult result, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.request = request;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                final FisheyeViewSelectorActivity activity = this.activity;
                FisheyeViewSelectorActivity.RenderRequest request = this.request;
                FisheyeViewSelectorActivity.DewarpResult result = this.result;
                if (activity.destroyed) return;
                // The result belongs to an older request or to another camera, so it is discarded
                // and a fresh load is requested instead.
                if (request.requestId != activity.requestId || request.cameraIndex != activity.cameraIndex) {
                    activity.loading = false;
                    activity.requestLoad();
                    return;
                }
                activity.sourceWidth = request.sourceWidth;
                activity.sourceHeight = request.sourceHeight;
                activity.viewReady = true;
                activity.loading = false;
                activity.retryCount = 0;
                FisheyeGridParam param = result.gridParam;
                activity.gridParam = param;
                // The GL surface is configured only once; later results go through
                // applyRenderParams. In overview mode, rotation 0, no mirroring, a null grid
                // parameter, crop scale 0 and a null crop region are passed instead of the
                // activity's values.
                if (!activity.glReady) {
                    activity.binding.glSurface.configure(activity.surfaceTextureListener, activity.overviewMode ? 0 : activity.rotation, !activity.overviewMode && activity.mirrored, activity.overviewMode ? null : param, activity.sourceWidth, activity.sourceHeight, activity.overviewMode ? 0.0f : activity.cropScale, activity.overviewMode ? null : activity.cropRegion);
                    activity.glReady = true;
                } else {
                    activity.applyRenderParams();
                }
                activity.binding.resultView.show(result.image, result.info);
                activity.binding.saveButton.setEnabled(true);
                activity.binding.applyButton.setEnabled(true);
                // Resizes the preview to the container's current width and height now that the
                // source size has been recorded.
                activity.updatePreviewSize(activity.binding.previewContainer.getWidth(), activity.binding.previewContainer.getHeight());
                // The ready status is posted as a separate runnable rather than being set directly
                // here.
                activity.runOnUiThread(new FisheyeViewSelectorRunnable(activity, R.string.fisheye_selector_status_ready, R.color.modern_success, 1));
                return;
            case 1:
                int[] cameraIds = FisheyeViewSelectorActivity.cameraIds;
                this.activity.applyDewarpResult(this.request, this.result);
                return;
            default:
                int[] cameraIds2 = FisheyeViewSelectorActivity.cameraIds;
                this.activity.applyDewarpResult(this.request, this.result);
                return;
        }
    }
}
