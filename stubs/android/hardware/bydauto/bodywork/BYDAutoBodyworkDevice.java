package android.hardware.bydauto.bodywork;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Bodywork device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoBodyworkDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1006;
    public static final int ALL_WINDOW_STATE = 65931984;
    public static final int AUTO_VIN = 65951664;
    public static final int BATTERY_CAPACITY = 65953664;
    public static final int BATTERY_POWER = 65983792;
    public static final int BATTERY_POWER_HEV = 65961632;
    public static final int DOOR_STATE = 65963232;
    public static final int MOON_ROOF_STATE = 65977888;
    public static final int POWER_LEVEL = 65984128;
    public static final int SMART_VOICE_LIMIT = 65944336;
    public static final int SUNSHADE_STATE = 65948048;
    public static final int WINDOW_OPEN_PERCENT = 65930960;
    private static BYDAutoBodyworkDevice instance;

    public static synchronized BYDAutoBodyworkDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoBodyworkDevice(context);
        return instance;
    }

    private BYDAutoBodyworkDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public String getAutoVIN() {
        return bytesToString(getBuffer(DEVICE_TYPE, AUTO_VIN));
    }

    public int getBatteryCapacity() {
        return get(DEVICE_TYPE, BATTERY_CAPACITY);
    }

    public double getBatteryPowerHEV() {
        return getDouble(DEVICE_TYPE, BATTERY_POWER_HEV);
    }

    public int getBatteryPowerValue() {
        return get(DEVICE_TYPE, BATTERY_POWER);
    }

    public int getPowerLevel() {
        return get(DEVICE_TYPE, POWER_LEVEL);
    }

    public int getSmartVoiceLimit() {
        return get(DEVICE_TYPE, SMART_VOICE_LIMIT);
    }

    public int getWindowOpenPercent(int p0) {
        return get(DEVICE_TYPE, WINDOW_OPEN_PERCENT + p0);
    }

    public int setAllWindowState(int p0, int p1, int p2, int p3) {
        int r = SUCCESS;
        int[] states = {p0, p1, p2, p3};
        // 0 leaves that window as it is
        for (int i = 0; i < 4; i++) if (states[i] != 0) r |= set(DEVICE_TYPE, ALL_WINDOW_STATE + i + 1, states[i]);
        return r;
    }

    public int setMoonRoofState(int p0) {
        return set(DEVICE_TYPE, MOON_ROOF_STATE, p0);
    }

    public int setSunshadeState(int p0) {
        return set(DEVICE_TYPE, SUNSHADE_STATE, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoBodyworkListener)) return;
        AbsBYDAutoBodyworkListener l = (AbsBYDAutoBodyworkListener) listener;
        if (featureId == BATTERY_POWER_HEV) l.onBatteryPowerHEVChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == BATTERY_POWER) l.onBatteryPowerChanged(v.intValue);
        if (featureId > DOOR_STATE && featureId < DOOR_STATE + 16) l.onDoorStateChanged(featureId - DOOR_STATE, v.intValue);
        if (featureId == POWER_LEVEL) l.onPowerLevelChanged(v.intValue);
        if (featureId == SMART_VOICE_LIMIT) l.onSmartVoiceLimitChanged(v.intValue);
        if (featureId > WINDOW_OPEN_PERCENT && featureId < WINDOW_OPEN_PERCENT + 16) l.onWindowOpenPercentChanged(featureId - WINDOW_OPEN_PERCENT, v.intValue);
    }
}
