package android.hardware.bydauto.gearbox;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the gearbox device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoGearboxListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onGearboxAutoModeTypeChanged(int p0) {
    }
}
