package android.hardware.bydauto.bodywork;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the bodywork device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoBodyworkListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onBatteryPowerHEVChanged(double p0) {
    }

    public void onBatteryPowerChanged(int p0) {
    }

    public void onDoorStateChanged(int p0, int p1) {
    }

    public void onPowerLevelChanged(int p0) {
    }

    public void onSmartVoiceLimitChanged(int p0) {
    }

    public void onWindowOpenPercentChanged(int p0, int p1) {
    }

}
