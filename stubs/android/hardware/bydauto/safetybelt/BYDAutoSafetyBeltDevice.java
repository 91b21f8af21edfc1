package android.hardware.bydauto.safetybelt;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the SafetyBelt device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSafetyBeltDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1034;
    public static final int SAFETY_BELT_STATUS = 67784032;
    private static BYDAutoSafetyBeltDevice instance;

    public static synchronized BYDAutoSafetyBeltDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSafetyBeltDevice(context);
        return instance;
    }

    private BYDAutoSafetyBeltDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getSafetyBeltStatus(int p0) {
        return get(DEVICE_TYPE, SAFETY_BELT_STATUS + p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoSafetyBeltListener)) return;
        AbsBYDAutoSafetyBeltListener l = (AbsBYDAutoSafetyBeltListener) listener;
        if (featureId > SAFETY_BELT_STATUS && featureId < SAFETY_BELT_STATUS + 16) l.onSafetyBeltStatusChanged(featureId - SAFETY_BELT_STATUS, v.intValue);
    }
}
