package android.hardware.bydauto.vehicledata;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the VehicleData device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoVehicleDataDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1045;
    private static BYDAutoVehicleDataDevice instance;

    public static synchronized BYDAutoVehicleDataDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoVehicleDataDevice(context);
        return instance;
    }

    private BYDAutoVehicleDataDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
