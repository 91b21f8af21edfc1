package android.hardware.bydauto.rse;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the RSE device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoRSEDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1028;
    private static BYDAutoRSEDevice instance;

    public static synchronized BYDAutoRSEDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoRSEDevice(context);
        return instance;
    }

    private BYDAutoRSEDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
