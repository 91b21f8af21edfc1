/*
 * Receives air-conditioning callbacks from the car and copies each changed value into the shared
 * DiplusBYDDataLT object. Every change check compares the incoming value with the matching field
 * of DiplusBYDDataByApi, but the new value is written only to the LT object. After the write, it
 * is forwarded through ModernSettingsHelpers.configureLt. The flag hasAcEventValue is set here and
 * also read by YunEventListener. While it is false, YunEventListener's frame path may still supply
 * the brake value.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.ac.AbsBYDAutoAcListener;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusBYDDataLT;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;

public final class AcListener extends AbsBYDAutoAcListener {
    public final DiplusBYDDataByApi dataByApi;
    public final DiplusBYDDataLT dataLt;

    public AcListener(DiplusBYDDataByApi byApi, DiplusBYDDataLT lt) {
        dataByApi = byApi;
        dataLt = lt;
    }

    @Override
    public final void onAcStarted() {
        // Starting the AC only sets range 1 on the LT object; nothing else is updated.
        dataLt.setRange(1);
    }

    @Override
    public final void onAcStoped() {
        dataLt.setRange(0);
    }

    @Override
    public final void onAcCycleModeChanged(int mode) {
        // If the value already equals the API snapshot, it is dropped without writing or
        // notifying.
        if (dataByApi.acCycleMode == mode) {
            return;
        }
        DiplusBYDDataLT lt = dataLt;
        lt.acCycleMode = mode;
        // Hands the new mode to configureLt together with two fixed constants used only by this
        // field.
        ModernSettingsHelpers.configureLt(mode, 15, lt, 79);
    }

    @Override
    public final void onAcWindLevelChanged(int level) {
        if (dataByApi.acWindLevel == level) {
            return;
        }
        this.dataLt.acWindLevel = level;
        ModernSettingsHelpers.configureLt(level, 9, this.dataLt, 78);
    }

    @Override
    public final void onAcWindModeChanged(int mode) {
        if (dataByApi.acWindMode == mode) {
            return;
        }
        DiplusBYDDataLT lt = dataLt;
        lt.acWindMode = mode;
        ModernSettingsHelpers.configureLt(mode, 20, lt, 80);
    }

    @Override
    public final void onDataEventChanged(int event, BYDAutoEventValue eventValue) {
        // Only the configured AC event id is handled, and its int value is treated as the brake
        // value.
        if (event == EventIds.acEventId) {
            int value = eventValue.intValue;
            if (dataByApi.brake != value) {
                // Until the first value is accepted, any reading of -128 or below is ignored.
                // After hasAcEventValue becomes true, every differing value is passed on,
                // including low ones.
                if (!dataByApi.hasAcEventValue) {
                    if (value <= -128) {
                        return;
                    }
                    dataByApi.hasAcEventValue = true;
                }
                dataLt.setBrake(value);
            }
        }
    }

    @Override
    public final void onTemperatureChanged(int area, int temperature) {
        // Only areas 1 and 4 are handled; any other area is ignored. Each area checks, stores and
        // forwards its own field with its own constants.
        if (area == 1) {
            if (dataByApi.acTemperatureZone1 == temperature) {
                return;
            }
            dataLt.acTemperatureZone1 = temperature;
            ModernSettingsHelpers.configureLt(temperature, 18, dataLt, 27);
            return;
        }
        if (area == 4) {
            if (dataByApi.acTemperatureZone4 == temperature) {
                return;
            }
            dataLt.acTemperatureZone4 = temperature;
            ModernSettingsHelpers.configureLt(temperature, 17, dataLt, 26);
        }
    }
}
