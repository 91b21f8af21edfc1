package android.hardware.bydauto.special;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Special device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSpecialDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1039;
    public static final int WHEEL_DIRECTION = 68099872;
    public static final int WHEEL_SPEED = 68104224;
    private static BYDAutoSpecialDevice instance;

    public static synchronized BYDAutoSpecialDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSpecialDevice(context);
        return instance;
    }

    private BYDAutoSpecialDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoSpecialListener)) return;
        AbsBYDAutoSpecialListener l = (AbsBYDAutoSpecialListener) listener;
        if (featureId == WHEEL_SPEED) l.onWheelSpeedChanged(v.bufferDataValue);
        if (featureId == WHEEL_DIRECTION) l.onWheelDirectionChanged(v.bufferDataValue);
    }
}
