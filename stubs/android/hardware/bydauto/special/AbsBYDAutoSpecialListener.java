package android.hardware.bydauto.special;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the special device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoSpecialListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onWheelSpeedChanged(byte[] p0) {
    }

    public void onWheelDirectionChanged(byte[] p0) {
    }

}
