package android.hardware.bydauto.energy;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Energy device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoEnergyDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1012;
    public static final int ENERGY_MODE = 66385488;
    public static final int OPERATION_MODE = 66361360;
    private static BYDAutoEnergyDevice instance;

    public static synchronized BYDAutoEnergyDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoEnergyDevice(context);
        return instance;
    }

    private BYDAutoEnergyDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getEnergyMode() {
        return get(DEVICE_TYPE, ENERGY_MODE);
    }

    public int getOperationMode() {
        return get(DEVICE_TYPE, OPERATION_MODE);
    }

    public int setEnergyMode(int p0) {
        return set(DEVICE_TYPE, ENERGY_MODE, p0);
    }

    public int setOperationMode(int p0) {
        return set(DEVICE_TYPE, OPERATION_MODE, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoEnergyListener)) return;
        AbsBYDAutoEnergyListener l = (AbsBYDAutoEnergyListener) listener;
        if (featureId == ENERGY_MODE) l.onEnergyModeChanged(v.intValue);
        if (featureId == OPERATION_MODE) l.onOperationModeChanged(v.intValue);
    }
}
