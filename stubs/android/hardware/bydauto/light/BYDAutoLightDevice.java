package android.hardware.bydauto.light;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Light device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoLightDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1018;
    public static final int DAY_TIME_LIGHT = 66747216;
    public static final int LIGHT_STATUS = 66757760;
    public static final int TURN_LIGHT_STATE = 66738768;
    private static BYDAutoLightDevice instance;

    public static synchronized BYDAutoLightDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoLightDevice(context);
        return instance;
    }

    private BYDAutoLightDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getDayTimeLightState() {
        return get(DEVICE_TYPE, DAY_TIME_LIGHT);
    }

    public int getLightStatus(int p0) {
        return get(DEVICE_TYPE, LIGHT_STATUS + p0);
    }

    public int getTurnLightState(int p0) {
        return get(DEVICE_TYPE, TURN_LIGHT_STATE + p0);
    }

    public int setDayTimeLightState(int p0) {
        return set(DEVICE_TYPE, DAY_TIME_LIGHT, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoLightListener)) return;
        AbsBYDAutoLightListener l = (AbsBYDAutoLightListener) listener;
        if (featureId == DAY_TIME_LIGHT) l.onDayTimeLightChanged(v.intValue);
        if (featureId > LIGHT_STATUS && featureId < LIGHT_STATUS + 16 && v.intValue == 0) l.onLightOff(featureId - LIGHT_STATUS);
        if (featureId > LIGHT_STATUS && featureId < LIGHT_STATUS + 16 && v.intValue == 1) l.onLightOn(featureId - LIGHT_STATUS);
        if (featureId == TURN_LIGHT_STATE) l.onTurnLightStateChanged(v.intValue);
        if (featureId > TURN_LIGHT_STATE && featureId < TURN_LIGHT_STATE + 16) l.onTurnLightStateChanged(featureId - TURN_LIGHT_STATE, v.intValue);
    }
}
