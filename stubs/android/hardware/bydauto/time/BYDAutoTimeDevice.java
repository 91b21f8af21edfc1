package android.hardware.bydauto.time;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Time device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoTimeDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1043;
    private static BYDAutoTimeDevice instance;

    public static synchronized BYDAutoTimeDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoTimeDevice(context);
        return instance;
    }

    private BYDAutoTimeDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
