package android.hardware.bydauto.location;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Location device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoLocationDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1019;
    private static BYDAutoLocationDevice instance;

    public static synchronized BYDAutoLocationDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoLocationDevice(context);
        return instance;
    }

    private BYDAutoLocationDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
