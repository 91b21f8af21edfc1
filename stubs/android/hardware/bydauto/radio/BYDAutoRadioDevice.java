package android.hardware.bydauto.radio;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Radio device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoRadioDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1030;
    private static BYDAutoRadioDevice instance;

    public static synchronized BYDAutoRadioDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoRadioDevice(context);
        return instance;
    }

    private BYDAutoRadioDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
