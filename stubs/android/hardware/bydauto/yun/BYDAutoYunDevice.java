package android.hardware.bydauto.yun;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Yun device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoYunDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1048;
    private static BYDAutoYunDevice instance;

    public static synchronized BYDAutoYunDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoYunDevice(context);
        return instance;
    }

    private BYDAutoYunDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
