package android.hardware.bydauto.security;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Security device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSecurityDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1035;
    private static BYDAutoSecurityDevice instance;

    public static synchronized BYDAutoSecurityDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSecurityDevice(context);
        return instance;
    }

    private BYDAutoSecurityDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
