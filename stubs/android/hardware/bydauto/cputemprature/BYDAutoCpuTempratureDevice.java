package android.hardware.bydauto.cputemprature;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the CpuTemprature device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoCpuTempratureDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1009;
    private static BYDAutoCpuTempratureDevice instance;

    public static synchronized BYDAutoCpuTempratureDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoCpuTempratureDevice(context);
        return instance;
    }

    private BYDAutoCpuTempratureDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
