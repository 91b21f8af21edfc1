package android.hardware.bydauto.funcnotice;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the FuncNotice device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoFuncNoticeDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1014;
    private static BYDAutoFuncNoticeDevice instance;

    public static synchronized BYDAutoFuncNoticeDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoFuncNoticeDevice(context);
        return instance;
    }

    private BYDAutoFuncNoticeDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

}
