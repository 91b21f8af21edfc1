package android.hardware.bydauto.charging;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the charging device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoChargingListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onChargingPowerChanged(double p0) {
    }

    public void onChargingCapacityChanged(double p0) {
    }

    public void onChargingGunStateChanged(int p0) {
    }

    public void onBatteryManagementDeviceStateChanged(int p0) {
    }

    public void onChargerWorkStateChanged(int p0) {
    }

}
