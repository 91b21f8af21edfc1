package android.hardware.bydauto.qcfs;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Qcfs device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoQcfsDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1027;
    private static BYDAutoQcfsDevice instance;

    public static synchronized BYDAutoQcfsDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoQcfsDevice(context);
        return instance;
    }

    private BYDAutoQcfsDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
