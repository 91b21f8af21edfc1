package android.hardware.bydauto.test;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Test device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoTestDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1042;
    private static BYDAutoTestDevice instance;

    public static synchronized BYDAutoTestDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoTestDevice(context);
        return instance;
    }

    private BYDAutoTestDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
