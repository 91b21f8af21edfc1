package com.elreto.diplus.activity;

/**
 * Touch-gesture state updates for the calibration grid view: mode 0 enables
 * {@code panning}/{@code dragging}, other modes enable {@code pinching}; both
 * leave the long-press state.
 */
public final class FisheyeGridRefreshRunnable implements Runnable {
    public final int mode;
    public final FisheyeCalibrationActivity.CalibrationView target;

    public FisheyeGridRefreshRunnable(FisheyeCalibrationActivity.CalibrationView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.target.panning = true;
                this.target.dragging = true;
                // Once a pan or pinch begins, the long-press state is dropped so the two gestures
                // never run at the same time.
                this.target.longPressing = false;
                this.target.invalidate();
                return;
            default:
                this.target.pinching = true;
                this.target.longPressing = false;
                this.target.invalidate();
                return;
        }
    }
}
