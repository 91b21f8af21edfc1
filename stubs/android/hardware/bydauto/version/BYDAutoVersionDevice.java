package android.hardware.bydauto.version;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Version device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoVersionDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1046;
    private static BYDAutoVersionDevice instance;

    public static synchronized BYDAutoVersionDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoVersionDevice(context);
        return instance;
    }

    private BYDAutoVersionDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
