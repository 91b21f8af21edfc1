package android.hardware.bydauto.gearbox;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Gearbox device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoGearboxDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1016;
    public static final int GEARBOX_AUTO_MODE_TYPE = 66615024;
    private static BYDAutoGearboxDevice instance;

    public static synchronized BYDAutoGearboxDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoGearboxDevice(context);
        return instance;
    }

    private BYDAutoGearboxDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getGearboxAutoModeType() {
        return get(DEVICE_TYPE, GEARBOX_AUTO_MODE_TYPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoGearboxListener)) return;
        if (featureId == GEARBOX_AUTO_MODE_TYPE) ((AbsBYDAutoGearboxListener) listener).onGearboxAutoModeTypeChanged(v.intValue);
    }
}
