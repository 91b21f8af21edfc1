package android.hardware.bydauto.speed;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Speed device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSpeedDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1040;
    public static final int ACCELERATE_DEEPNESS = 68193344;
    public static final int BRAKE_DEEPNESS = 68164432;
    public static final int SPEED = 68179776;
    private static BYDAutoSpeedDevice instance;

    public static synchronized BYDAutoSpeedDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSpeedDevice(context);
        return instance;
    }

    private BYDAutoSpeedDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getAccelerateDeepness() {
        return get(DEVICE_TYPE, ACCELERATE_DEEPNESS);
    }

    public int getBrakeDeepness() {
        return get(DEVICE_TYPE, BRAKE_DEEPNESS);
    }

    public double getCurrentSpeed() {
        return getDouble(DEVICE_TYPE, SPEED);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoSpeedListener)) return;
        AbsBYDAutoSpeedListener l = (AbsBYDAutoSpeedListener) listener;
        if (featureId == SPEED) l.onSpeedChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == ACCELERATE_DEEPNESS) l.onAccelerateDeepnessChanged(v.intValue);
        if (featureId == BRAKE_DEEPNESS) l.onBrakeDeepnessChanged(v.intValue);
    }
}
