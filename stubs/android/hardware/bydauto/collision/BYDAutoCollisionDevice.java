package android.hardware.bydauto.collision;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Collision device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoCollisionDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1008;
    private static BYDAutoCollisionDevice instance;

    public static synchronized BYDAutoCollisionDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoCollisionDevice(context);
        return instance;
    }

    private BYDAutoCollisionDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
