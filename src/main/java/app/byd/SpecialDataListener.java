/*
 * Forwards wheel speed and wheel direction byte buffers to api, whether they arrive as typed
 * callbacks or as generic data events keyed by opId.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.special.AbsBYDAutoSpecialListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;

public final class SpecialDataListener extends AbsBYDAutoSpecialListener {
    public final DiplusBYDDataByApi api;
    public SpecialDataListener(DiplusBYDDataByApi api) { this.api = api; }

    @Override public void onDataEventChanged(int opId, BYDAutoEventValue value) {
        // A null event value is ignored, as is any opId other than the two matched below. The
        // buffer is passed to api as received.
        if (value == null) return;
        if (opId == -1728053159)
            api.updateWheelSpeed(value.bufferDataValue);
        else if (opId == -1728053160)
            api.updateWheelDirection(value.bufferDataValue);
    }
    @Override public void onWheelSpeedChanged(byte[] data)     { api.updateWheelSpeed(data); }
    @Override public void onWheelDirectionChanged(byte[] data) { api.updateWheelDirection(data); }
}
