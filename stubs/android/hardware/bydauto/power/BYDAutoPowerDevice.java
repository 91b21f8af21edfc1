package android.hardware.bydauto.power;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Power device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoPowerDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1026;
    public static final int MCU_STATUS = 67261568;
    private static BYDAutoPowerDevice instance;

    public static synchronized BYDAutoPowerDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoPowerDevice(context);
        return instance;
    }

    private BYDAutoPowerDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoPowerListener)) return;
        AbsBYDAutoPowerListener l = (AbsBYDAutoPowerListener) listener;
        if (featureId == MCU_STATUS) l.onMcuStatusChanged(v.intValue);
    }
}
