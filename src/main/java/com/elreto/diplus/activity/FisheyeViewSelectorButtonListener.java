/*
 * Routes checked-state changes from three toggle groups on the fisheye view selector to its
 * activity, and mode picks which group this instance serves. Every branch acts only when a button
 * becomes checked. Every branch ignores events while activity.restoring is set, so restoring saved
 * state does not trigger work. A camera switch saves the outgoing view and bumps the request id,
 * then either starts a load or hands a render request to the executor. The other two groups set a
 * flag and refresh the hint, with view type also updating layout and render parameters.
 */
package com.elreto.diplus.activity;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.elreto.diplus.R;

public final class FisheyeViewSelectorButtonListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    // 0: camera selection, 1: view type, otherwise: interaction mode
    public final int mode;
    public final FisheyeViewSelectorActivity activity;

    public FisheyeViewSelectorButtonListener(FisheyeViewSelectorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        switch (this.mode) {
            case 0:
                FisheyeViewSelectorActivity activity = this.activity;
                boolean isRestoring = activity.restoring;
                if (isChecked) {
                    if (!isRestoring) {
                        int[] cameraIds = FisheyeViewSelectorActivity.cameraIds;
                        // Finds which of the four camera buttons was checked; a checkedId not in
                        // cameraIds falls through with no effect, and reselecting the current
                        // camera returns before anything is saved.
                        for (int i = 0; i < 4; i++) {
                            if (cameraIds[i] == checkedId) {
                                if (i == activity.cameraIndex) {
                                    return;
                                }
                                // saveView gets the old index because cameraIndex is only changed
                                // on the next line, so the outgoing camera's view is kept.
                                activity.saveView(activity.cameraIndex);
                                activity.cameraIndex = i;
                                activity.updateValuesText();
                                // Both action buttons are disabled, and a switching status is
                                // posted to the UI thread, while the new camera is being prepared.
                                activity.binding.primaryButton.setEnabled(false);
                                activity.binding.secondaryButton.setEnabled(false);
                                activity.runOnUiThread(new FisheyeViewSelectorRunnable(activity, R.string.fisheye_selector_status_switching, R.color.modern_text_secondary, 1));
                                // A new request id makes results of earlier requests stale
                                int nextRequestId = activity.requestId + 1;
                                activity.requestId = nextRequestId;
                                // Any request still queued for the previous camera is dropped.
                                activity.pendingRequest.set(null);
                                // Without a ready view, a load is started only if none is already
                                // running. Otherwise a RenderRequest carrying the new id, the
                                // camera index, that camera's saved view and the source size goes
                                // to the executor.
                                if (!activity.viewReady) {
                                    if (!activity.loading) {
                                        activity.requestLoad();
                                    }
                                } else {
                                    FisheyeViewSelectorActivity.RenderRequest renderRequest = new FisheyeViewSelectorActivity.RenderRequest(nextRequestId, activity.cameraIndex, activity.views[activity.cameraIndex], activity.sourceWidth, activity.sourceHeight);
                                    activity.executor.execute(new androidx.media3.common.util.b(activity, renderRequest, nextRequestId, 4));
                                }
                                return;
                            } else {
                                continue;
                            }
                        }
                    }
                }
                break;
            case 1:
                FisheyeViewSelectorActivity activity2 = this.activity;
                boolean isRestoring2 = activity2.restoring;
                if (isChecked) {
                    if (isRestoring2) {
                        return;
                    }
                    // overviewMode is true only when viewOverview is the checked button. The panel
                    // is then shown with 0 (VISIBLE) or hidden with 8 (GONE).
                    activity2.overviewMode = checkedId == R.id.viewOverview;
                    activity2.applyRenderParams();
                    activity2.binding.overviewPanel.setVisibility(activity2.overviewMode ? 0 : 8);
                    // The preview size is recomputed from the container's current width and height
                    // after the view type changes.
                    activity2.updatePreviewSize(activity2.binding.previewContainer.getWidth(), activity2.binding.previewContainer.getHeight());
                    activity2.updateHint();
                }
                break;
            default:
                FisheyeViewSelectorActivity activity3 = this.activity;
                boolean isRestoring3 = activity3.restoring;
                if (isChecked) {
                    if (isRestoring3) {
                        return;
                    }
                    // Only the modeRotate button turns rotateMode on; any other button checked in
                    // this group turns it off.
                    activity3.rotateMode = checkedId == R.id.modeRotate;
                    activity3.updateHint();
                }
                break;
        }
    }
}
