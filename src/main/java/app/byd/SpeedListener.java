/*
 * Relays speed, accelerator and brake callbacks into lt, skipping values equal to the copies held
 * in api.
 */
package app.byd;

import android.hardware.bydauto.speed.AbsBYDAutoSpeedListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class SpeedListener extends AbsBYDAutoSpeedListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;
    public SpeedListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) {
        this.api = api; this.lt = lt;
    }

    @Override
    public void onSpeedChanged(double speed) {
        // Exact double comparison, so any difference, however small, is written through.
        if (api.currentSpeed != speed) lt.setCurrentSpeed(speed);
        // Runs on every speed callback, even when the speed did not change.
        api.refreshSpeedState();
    }
    @Override public void onAccelerateDeepnessChanged(int value) {
        if (api.acceleratorDepth == value) return;
        // Accelerator depth goes to setAcceleratorDepth and brake depth to setCount.
        lt.setAcceleratorDepth(value);
    }
    @Override public void onBrakeDeepnessChanged(int value) {
        // Brake depth is checked against api.count, the same field that setCount writes.
        if (api.count == value) return;
        lt.setCount(value);
    }
}
