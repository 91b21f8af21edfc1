/*
 * Runnable that applies one light or brightness setting, selected by mode, using the
 * VehicleControl's context and levels.
 */
package app.byd;

import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;

import com.elreto.diplus.safe.VehicleControl;

public final class LightSettingTask implements Runnable {
    public final int mode; public final VehicleControl carContext;
    public LightSettingTask(VehicleControl carContext, int mode) { this.carContext = carContext; this.mode = mode; }
    @Override public void run() {
        switch (mode) {
            case 0: BYDAutoLightDevice.getInstance(carContext.context).setDayTimeLightState(1); break;
            // Mode 1 passes 3, carContext.minLevel and 0 to setIALBrightness.
            case 1: BYDAutoSettingDevice.getInstance(carContext.context).setIALBrightness(3,carContext.minLevel,0); break;
            // Any other mode sets backlight brightness and subtracts 11 from levels above 11:
            // maxLevel 15 gives 4, while 11 or 5 pass unchanged.
            default: BYDAutoInstrumentDevice.getInstance(carContext.context).setBacklightBrightness(carContext.maxLevel>11?(carContext.maxLevel-11):carContext.maxLevel); break;
        }
    }
}
