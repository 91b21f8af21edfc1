package android.hardware.bydauto.sensor;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Sensor device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSensorDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1036;
    public static final int SLOPE = 67938416;
    private static BYDAutoSensorDevice instance;

    public static synchronized BYDAutoSensorDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSensorDevice(context);
        return instance;
    }

    private BYDAutoSensorDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getSlope() {
        return get(DEVICE_TYPE, SLOPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoSensorListener)) return;
        AbsBYDAutoSensorListener l = (AbsBYDAutoSensorListener) listener;
        if (featureId == SLOPE) l.onSlopeValueChanged(v.intValue);
    }
}
