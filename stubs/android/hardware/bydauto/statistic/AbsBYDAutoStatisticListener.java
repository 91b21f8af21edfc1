package android.hardware.bydauto.statistic;

import android.hardware.IBYDAutoListener;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the listener of the statistic device, an adapter: each callback does nothing unless a subclass
 * overrides it; the device calls the one named for the value that changed.
 */
public abstract class AbsBYDAutoStatisticListener implements IBYDAutoListener {
    @Override
    public void onDataEventChanged(int featureId, BYDAutoEventValue value) {
    }

    public void onEVMileageValueChanged(int p0) {
    }

    public void onElecPercentageChanged(double p0) {
    }

    public void onFuelPercentageChanged(int p0) {
    }

    public void onMileageNumberChanged(int p0, int p1) {
    }

    public void onRemainingBatteryPowerChanged(int p0) {
    }

    public void onTotalElecConChanged(double p0) {
    }

    public void onTotalFuelConChanged(double p0) {
    }

    public void onTotalMileageValueChanged(int p0) {
    }

    public void onWaterTemperatureChanged(int p0) {
    }

}
