/*
 * Relays vehicle charging callbacks into the lt object, forwarding each new value to a setter only
 * when it differs from the matching field read from api. Charging power feeds setPeak, capacity
 * feeds setAverage, gun state feeds setSpeedUnit, battery-management state feeds setGear and
 * charger work state feeds setDrive.
 */
package app.byd;

import android.hardware.bydauto.charging.AbsBYDAutoChargingListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class ChargingListener extends AbsBYDAutoChargingListener {
    public final DiplusBYDDataByApi api;
    public final DiplusBYDDataLT lt;
    public ChargingListener(DiplusBYDDataByApi api, DiplusBYDDataLT lt) { this.api = api; this.lt = lt; }
    /**
     * Double.compare is used instead of != so a repeated NaN counts as unchanged, while 0.0 and
     * -0.0 count as different.
     */
    public final void onChargingPowerChanged(double power) { if (Double.compare(api.peak, power) != 0) lt.setPeak(power); }
    public final void onChargingCapacityChanged(double capacity) { if (Double.compare(api.average, capacity) != 0) lt.setAverage(capacity); }
    /**
     * The integer states use a plain inequality, so any repeat of the stored value is ignored.
     */
    public final void onChargingGunStateChanged(int gunState) { if (api.speedUnit != gunState) lt.setSpeedUnit(gunState); }
    public final void onBatteryManagementDeviceStateChanged(int managementState) { if (api.gear != managementState) lt.setGear(managementState); }
    public final void onChargerWorkStateChanged(int workState) { if (api.drive != workState) lt.setDrive(workState); }
}
