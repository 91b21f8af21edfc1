package android.hardware.bydauto.adas;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the ADAS device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoADASDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1001;
    public static final int AEBSTATE = 65616400;
    public static final int BRAKE_FOOT_SENSE_STATE = 65634784;
    private static BYDAutoADASDevice instance;

    public static synchronized BYDAutoADASDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoADASDevice(context);
        return instance;
    }

    private BYDAutoADASDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int setAEBState(int p0) {
        return set(DEVICE_TYPE, AEBSTATE, p0);
    }

    public int setBrakeFootSenseState(int p0) {
        return set(DEVICE_TYPE, BRAKE_FOOT_SENSE_STATE, p0);
    }

}
