package android.hardware.bydauto.doorlock;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the DoorLock device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoDoorLockDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1010;
    public static final int DOOR_LOCK_STATUS = 66218912;
    private static BYDAutoDoorLockDevice instance;

    public static synchronized BYDAutoDoorLockDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoDoorLockDevice(context);
        return instance;
    }

    private BYDAutoDoorLockDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getDoorLockStatus(int p0) {
        return get(DEVICE_TYPE, DOOR_LOCK_STATUS + p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoDoorLockListener)) return;
        AbsBYDAutoDoorLockListener l = (AbsBYDAutoDoorLockListener) listener;
        if (featureId > DOOR_LOCK_STATUS && featureId < DOOR_LOCK_STATUS + 16) l.onDoorLockStatusChanged(featureId - DOOR_LOCK_STATUS, v.intValue);
    }
}
