package android.hardware.bydauto.rescue;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Rescue device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoRescueDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1033;
    private static BYDAutoRescueDevice instance;

    public static synchronized BYDAutoRescueDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoRescueDevice(context);
        return instance;
    }

    private BYDAutoRescueDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
