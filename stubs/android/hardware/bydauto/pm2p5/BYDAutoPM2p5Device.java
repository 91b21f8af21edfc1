package android.hardware.bydauto.pm2p5;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the PM2p5 device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoPM2p5Device extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1023;
    private static BYDAutoPM2p5Device instance;

    public static synchronized BYDAutoPM2p5Device getInstance(Context context) {
        if (instance == null) instance = new BYDAutoPM2p5Device(context);
        return instance;
    }

    private BYDAutoPM2p5Device(Context context) {
        super(context, DEVICE_TYPE);
    }

}
