package android.hardware.bydauto.gb;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the GB device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoGBDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1015;
    private static BYDAutoGBDevice instance;

    public static synchronized BYDAutoGBDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoGBDevice(context);
        return instance;
    }

    private BYDAutoGBDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
