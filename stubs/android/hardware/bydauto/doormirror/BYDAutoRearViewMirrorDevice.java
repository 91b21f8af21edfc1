package android.hardware.bydauto.doormirror;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the RearViewMirror device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoRearViewMirrorDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1031;
    private static BYDAutoRearViewMirrorDevice instance;

    public static synchronized BYDAutoRearViewMirrorDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoRearViewMirrorDevice(context);
        return instance;
    }

    private BYDAutoRearViewMirrorDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
