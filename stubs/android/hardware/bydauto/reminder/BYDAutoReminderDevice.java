package android.hardware.bydauto.reminder;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Reminder device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoReminderDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1032;
    private static BYDAutoReminderDevice instance;

    public static synchronized BYDAutoReminderDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoReminderDevice(context);
        return instance;
    }

    private BYDAutoReminderDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
