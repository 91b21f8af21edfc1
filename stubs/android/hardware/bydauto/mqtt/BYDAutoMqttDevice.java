package android.hardware.bydauto.mqtt;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Mqtt device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoMqttDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1021;
    private static BYDAutoMqttDevice instance;

    public static synchronized BYDAutoMqttDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoMqttDevice(context);
        return instance;
    }

    private BYDAutoMqttDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
