package android.hardware.bydauto.signal;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Signal device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSignalDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1038;
    private static BYDAutoSignalDevice instance;

    public static synchronized BYDAutoSignalDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSignalDevice(context);
        return instance;
    }

    private BYDAutoSignalDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
