package android.hardware.bydauto.charging;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Charging device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoChargingDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1007;
    public static final int BATTERY_MANAGEMENT_DEVICE_STATE = 66018576;
    public static final int CHARGER_WORK_STATE = 66028256;
    public static final int CHARGING_CAPACITY = 66021344;
    public static final int CHARGING_GUN_STATE = 66034384;
    public static final int CHARGING_POWER = 66033360;
    public static final int SOC_SAVE_SWITCH = 66025232;
    private static BYDAutoChargingDevice instance;

    public static synchronized BYDAutoChargingDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoChargingDevice(context);
        return instance;
    }

    private BYDAutoChargingDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getBatteryManagementDeviceState() {
        return get(DEVICE_TYPE, BATTERY_MANAGEMENT_DEVICE_STATE);
    }

    public int getChargerWorkState() {
        return get(DEVICE_TYPE, CHARGER_WORK_STATE);
    }

    public double getChargingCapacity() {
        return getDouble(DEVICE_TYPE, CHARGING_CAPACITY);
    }

    public int getChargingGunState() {
        return get(DEVICE_TYPE, CHARGING_GUN_STATE);
    }

    public double getChargingPower() {
        return getDouble(DEVICE_TYPE, CHARGING_POWER);
    }

    public int setSocSaveSwitch(int p0) {
        return set(DEVICE_TYPE, SOC_SAVE_SWITCH, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoChargingListener)) return;
        AbsBYDAutoChargingListener l = (AbsBYDAutoChargingListener) listener;
        if (featureId == CHARGING_POWER) l.onChargingPowerChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == CHARGING_CAPACITY) l.onChargingCapacityChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == CHARGING_GUN_STATE) l.onChargingGunStateChanged(v.intValue);
        if (featureId == BATTERY_MANAGEMENT_DEVICE_STATE) l.onBatteryManagementDeviceStateChanged(v.intValue);
        if (featureId == CHARGER_WORK_STATE) l.onChargerWorkStateChanged(v.intValue);
    }
}
