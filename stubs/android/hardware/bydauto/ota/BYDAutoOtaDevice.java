package android.hardware.bydauto.ota;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Ota device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoOtaDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1022;
    public static final int BATTERY_POWER_VOLTAGE = 67035808;
    public static final int LFDOOR_LOCK_STATE = 67015232;
    private static BYDAutoOtaDevice instance;

    public static synchronized BYDAutoOtaDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoOtaDevice(context);
        return instance;
    }

    private BYDAutoOtaDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public double getBatteryPowerVoltage() {
        return getDouble(DEVICE_TYPE, BATTERY_POWER_VOLTAGE);
    }

    public int getLFDoorLockState() {
        return get(DEVICE_TYPE, LFDOOR_LOCK_STATE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoOtaListener)) return;
        AbsBYDAutoOtaListener l = (AbsBYDAutoOtaListener) listener;
        if (featureId == BATTERY_POWER_VOLTAGE) l.onBatteryPowerVoltageChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == LFDOOR_LOCK_STATE) l.onLFDoorLockStateChanged(v.intValue);
    }
}
