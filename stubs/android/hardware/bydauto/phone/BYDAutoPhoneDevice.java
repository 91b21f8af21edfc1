package android.hardware.bydauto.phone;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Phone device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoPhoneDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1025;
    private static BYDAutoPhoneDevice instance;

    public static synchronized BYDAutoPhoneDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoPhoneDevice(context);
        return instance;
    }

    private BYDAutoPhoneDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
