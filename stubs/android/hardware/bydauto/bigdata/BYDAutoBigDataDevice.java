package android.hardware.bydauto.bigdata;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the BigData device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoBigDataDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1005;
    public static final int NEED_REND_REGISTER_TABLE = 65891056;
    public static final int WHOLE_FRAME_DATA = 65899056;
    private static BYDAutoBigDataDevice instance;

    public static synchronized BYDAutoBigDataDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoBigDataDevice(context);
        return instance;
    }

    private BYDAutoBigDataDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoBigDataListener)) return;
        AbsBYDAutoBigDataListener l = (AbsBYDAutoBigDataListener) listener;
        if (featureId == NEED_REND_REGISTER_TABLE) l.onNeedRendRegisterTable(v.intValue);
        if (featureId == WHOLE_FRAME_DATA) l.onWholeFrameDataChanged(v.bufferDataValue);
    }
}
