/*
 * Turns a pinch into a new field of view for the view at cameraIndex, keeping yaw, pitch and roll
 * unchanged. After each scale step the view is marked dirty, the value text is updated and a
 * render is dispatched.
 */
package com.elreto.diplus.activity;

import android.view.ScaleGestureDetector;

import app.tordedex.ViewAngles;

/**
 * Pinch gesture on the fisheye view selector: changes the field of view of the selected view.
 */
public final class FisheyeScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final FisheyeViewSelectorActivity viewSelector;

    public FisheyeScaleListener(FisheyeViewSelectorActivity viewSelector) {
        this.viewSelector = viewSelector;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        FisheyeViewSelectorActivity f = this.viewSelector;
        ViewAngles[] views = f.views;
        int index = f.cameraIndex;
        FisheyeViewSelectorActivity f2 = this.viewSelector;
        ViewAngles selectedView = f2.views[f2.cameraIndex];
        double scale = detector.getScaleFactor();
        ViewAngles scaled = selectedView;
        // Spreading the fingers narrows the field of view; invalid factors keep the view.
        if (Double.isFinite(scale) && scale > 0.0) scaled =
            new ViewAngles(
                selectedView.yaw,
                selectedView.pitch,
                Math.toDegrees(Math.atan(Math.tan(Math.toRadians(selectedView.fov) * 0.5) / scale) * 2.0),
                selectedView.roll);
        views[index] = scaled;
        FisheyeViewSelectorActivity f3 = this.viewSelector;
        f3.viewDirty = true;
        f3.updateValuesText();
        this.viewSelector.dispatchRender();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector detector) {
        // Clears touchActive when a pinch starts; returning true lets the detector go on to
        // deliver onScale calls.
        this.viewSelector.touchActive = false;
        return true;
    }
}
