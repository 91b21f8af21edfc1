package android.hardware.bydauto.wiper;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Wiper device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoWiperDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1047;
    public static final int WINDSCREEN_WIPER_RELAY_STATE = 68648912;
    public static final int WINDSCREEN_WIPER_SENSITIVITY = 68641824;
    private static BYDAutoWiperDevice instance;

    public static synchronized BYDAutoWiperDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoWiperDevice(context);
        return instance;
    }

    private BYDAutoWiperDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoWiperListener)) return;
        AbsBYDAutoWiperListener l = (AbsBYDAutoWiperListener) listener;
        if (featureId == WINDSCREEN_WIPER_SENSITIVITY) l.onWindscreenWiperSensitivityChanged(v.intValue);
        if (featureId == WINDSCREEN_WIPER_RELAY_STATE) l.onWindscreenWiperRelayStateChanged(v.intValue);
    }
}
