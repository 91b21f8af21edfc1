package android.hardware.bydauto.dtc;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Dtc device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoDtcDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1011;
    private static BYDAutoDtcDevice instance;

    public static synchronized BYDAutoDtcDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoDtcDevice(context);
        return instance;
    }

    private BYDAutoDtcDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
