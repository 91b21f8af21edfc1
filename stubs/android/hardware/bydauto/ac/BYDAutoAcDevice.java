package android.hardware.bydauto.ac;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Ac device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoAcDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1002;
    public static final int AC_CONTROL_MODE = 65731136;
    public static final int AC_CYCLE_MODE = 65670528;
    public static final int AC_DEFROST_STATE = 65682704;
    public static final int AC_START_STATE = 65711632;
    public static final int AC_VENTILATION_STATE = 65678992;
    public static final int AC_WIND_LEVEL = 65706048;
    public static final int AC_WIND_MODE = 65694032;
    public static final int TEMPERATURE = 65697648;
    public static final int TEMPERATURE_UNIT = 65692208;
    private static BYDAutoAcDevice instance;

    public static synchronized BYDAutoAcDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoAcDevice(context);
        return instance;
    }

    private BYDAutoAcDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getAcCycleMode() {
        return get(DEVICE_TYPE, AC_CYCLE_MODE);
    }

    public int getAcStartState() {
        return get(DEVICE_TYPE, AC_START_STATE);
    }

    public int getAcWindLevel() {
        return get(DEVICE_TYPE, AC_WIND_LEVEL);
    }

    public int getAcWindMode() {
        return get(DEVICE_TYPE, AC_WIND_MODE);
    }

    public int getTemperatureUnit() {
        return get(DEVICE_TYPE, TEMPERATURE_UNIT);
    }

    public int getTemprature(int p0) {
        return get(DEVICE_TYPE, TEMPERATURE + p0);
    }

    public int setAcControlMode(int p0, int p1) {
        return set(DEVICE_TYPE, AC_CONTROL_MODE, p1);
    }

    /** Stops the air conditioning (the start state reads 0 afterwards). */
    public int stop(int type) {
        return set(DEVICE_TYPE, AC_START_STATE, 0);
    }

    public int setAcCycleMode(int p0, int p1) {
        return set(DEVICE_TYPE, AC_CYCLE_MODE, p1);
    }

    public int setAcDefrostState(int p0, int p1, int p2) {
        return set(DEVICE_TYPE, AC_DEFROST_STATE + p1, p2);
    }

    public int setAcTemperature(int p0, int p1, int p2, int p3) {
        if (p0 != 0) return set(DEVICE_TYPE, TEMPERATURE + p0, p1);
        // area 0 sets every area
        for (int area = 1; area <= 4; area++) set(DEVICE_TYPE, TEMPERATURE + area, p1);
        return SUCCESS;
    }

    public int setAcVentilationState(int p0, int p1) {
        return set(DEVICE_TYPE, AC_VENTILATION_STATE, p1);
    }

    public int setAcWindLevel(int p0, int p1) {
        return set(DEVICE_TYPE, AC_WIND_LEVEL, p1);
    }

    public int setAcWindMode(int p0, int p1) {
        return set(DEVICE_TYPE, AC_WIND_MODE, p1);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoAcListener)) return;
        AbsBYDAutoAcListener l = (AbsBYDAutoAcListener) listener;
        if (featureId == AC_START_STATE && v.intValue == 1) l.onAcStarted();
        if (featureId == AC_START_STATE && v.intValue == 0) l.onAcStoped();
        if (featureId == AC_CYCLE_MODE) l.onAcCycleModeChanged(v.intValue);
        if (featureId == AC_WIND_LEVEL) l.onAcWindLevelChanged(v.intValue);
        if (featureId == AC_WIND_MODE) l.onAcWindModeChanged(v.intValue);
        if (featureId > TEMPERATURE && featureId < TEMPERATURE + 16) l.onTemperatureChanged(featureId - TEMPERATURE, v.intValue);
    }
}
