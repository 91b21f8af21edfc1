package android.hardware.bydauto.ac;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the ac device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoAcListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onAcStarted() {
    }

    public void onAcStoped() {
    }

    public void onAcCycleModeChanged(int p0) {
    }

    public void onAcWindLevelChanged(int p0) {
    }

    public void onAcWindModeChanged(int p0) {
    }

    public void onTemperatureChanged(int p0, int p1) {
    }

}
