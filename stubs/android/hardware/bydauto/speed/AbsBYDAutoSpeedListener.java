package android.hardware.bydauto.speed;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the speed device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoSpeedListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onSpeedChanged(double p0) {
    }

    public void onAccelerateDeepnessChanged(int p0) {
    }

    public void onBrakeDeepnessChanged(int p0) {
    }

}
