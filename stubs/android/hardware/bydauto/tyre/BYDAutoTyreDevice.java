package android.hardware.bydauto.tyre;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Tyre device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoTyreDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1044;
    public static final int TYRE_PRESSURE = 68459728;
    private static BYDAutoTyreDevice instance;

    public static synchronized BYDAutoTyreDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoTyreDevice(context);
        return instance;
    }

    private BYDAutoTyreDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getTyrePressureValue(int p0) {
        return get(DEVICE_TYPE, TYRE_PRESSURE + p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoTyreListener)) return;
        AbsBYDAutoTyreListener l = (AbsBYDAutoTyreListener) listener;
        if (featureId > TYRE_PRESSURE && featureId < TYRE_PRESSURE + 16) l.onTyrePressureValueChanged(featureId - TYRE_PRESSURE, v.intValue);
    }
}
