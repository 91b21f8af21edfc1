/*
 * On API 29 and up, a nonzero action sends rank as the sunshade state through the bodywork device.
 * Action 0 sends rank as the IAL brightness through the settings device instead. Below API 29
 * neither path sends anything.
 */
package app.byd;

import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.os.Build;

import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.safe.SafeRunner;

public final class BrightnessSunshadeTask implements SafeRunner.VoidTask {
    public final VehicleControl vehicleControl;
    public final int rank;
    public final int action;

    public BrightnessSunshadeTask(VehicleControl control, int level, int action) {
        this.action = action;
        vehicleControl = control;
        rank = level;
    }

    @Override
    public final void run() {
        int level = rank;
        VehicleControlBase base = vehicleControl;
        int mode = action;
        if (mode != 0) {
            if (Build.VERSION.SDK_INT >= 29) {
                BYDAutoBodyworkDevice.getInstance(base.context).setSunshadeState(level);
                return;
            } else {
                base.getClass();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= 29) {
            // The level goes in the middle argument, with 3 first and 0 last, the same shape
            // DeviceActionTask uses when opcode 3 drops brightness to 0.
            BYDAutoSettingDevice.getInstance(base.context).setIALBrightness(3, level, 0);
        } else {
            base.getClass();
        }
    }
}
