package android.hardware.bydauto.motor;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Motor device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoMotorDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1020;
    private static BYDAutoMotorDevice instance;

    public static synchronized BYDAutoMotorDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoMotorDevice(context);
        return instance;
    }

    private BYDAutoMotorDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
