package android.hardware.bydauto.light;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the light device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoLightListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onDayTimeLightChanged(int p0) {
    }

    public void onLightOff(int p0) {
    }

    public void onLightOn(int p0) {
    }

    public void onTurnLightStateChanged(int p0) {
    }

    public void onTurnLightStateChanged(int p0, int p1) {
    }

}
