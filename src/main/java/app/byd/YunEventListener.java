/*
 * Decodes raw 14-byte frames from the yun event into two readings. Frames of type 3 with bytes -39
 * and 7 carry a water temperature, which is sent to the API object's listener. Frames of type 4
 * with bytes -21 and 6 carry a brake value, which is used only while hasAcEventValue is false.
 * Once AcListener has accepted an AC event value, that event is the only brake source.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.yun.AbsBYDAutoYunListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;

public final class YunEventListener extends AbsBYDAutoYunListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public YunEventListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void onDataEventChanged(int event, BYDAutoEventValue value) {
        byte[] frame;
        int yunEventId = EventIds.yunFrameEventId;
        // Frames that are null or not exactly 14 bytes long are ignored.
        if (event == yunEventId && (frame = value.bufferDataValue) != null && frame.length == 14) {
            byte frameType = frame[2];
            DiplusBYDDataByApi byApi = dataByApi;
            if (frameType == 3 && frame[3] == -39 && frame[4] == 7) {
                // Byte 7 is passed as a signed byte, so raw values of 128 and above arrive as
                // negatives.
                byte waterTemperature = frame[7];
                byApi.waterTemperatureListener.onWaterTemperatureChanged(waterTemperature);
                return;
            }
            if (frameType == 4 && frame[3] == -21 && frame[4] == 6 && !byApi.hasAcEventValue) {
                int raw = frame[7] & 0xff;
                // Raw bytes below 192 are offset by 128, the rest are read as signed.
                int brake = raw < 192 ? raw - 128 : raw - 256;
                // The value is compared with the API snapshot, and only a change is written to the
                // LT object.
                if (byApi.brake == brake) {
                    return;
                }
                dataLt.setBrake(brake);
            }
        }
    }
}
