/*
 * Records two sensor readings in the shared data. One is a data event with the sensor id in
 * EventIds; the other is the slope value, converted to whole degrees. Each is written to the LT
 * data and passed to configureLt only when it differs from the API-side copy.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.sensor.AbsBYDAutoSensorListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class SensorListener extends AbsBYDAutoSensorListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public SensorListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void onDataEventChanged(int event, BYDAutoEventValue eventValue) {
        if (event == EventIds.sensorEventId) {
            int value = eventValue.intValue;
            if (dataByApi.sensorEventValue != value) {
                DiplusBYDDataLT lt = dataLt;
                lt.sensorEventValue = value;
                ModernSettingsHelpers.configureLt(value, 10, lt, 111);
            }
        }
    }

    @Override
    public final void onSlopeValueChanged(int slopeValue) {
        // Slope values outside -60..60 are ignored. The value is divided by 100 as a rise-over-run
        // ratio and turned into an angle with atan, then truncated toward zero. For example, 20
        // gives about 11.3 degrees, stored as 11, and -60 gives about -31.0, stored as -30.
        if (slopeValue >= -60 && slopeValue <= 60) {
            int value = (int) Math.toDegrees(Math.atan(slopeValue / 100.0d));
            if (dataByApi.slopeAngle == value) {
                return;
            }
            DiplusBYDDataLT lt = dataLt;
            lt.slopeAngle = value;
            ModernSettingsHelpers.configureLt(value, 8, lt, 110);
        }
    }
}
