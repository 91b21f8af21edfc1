package android.hardware.bydauto.auxiliary;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Aux device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoAuxDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1004;
    private static BYDAutoAuxDevice instance;

    public static synchronized BYDAutoAuxDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoAuxDevice(context);
        return instance;
    }

    private BYDAutoAuxDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
