/*
 * Runs one vehicle command chosen by action. A nonzero action sets the daytime-light state through
 * the light device, and only on API 29 and up. Action 0 sets the AC control mode through the AC
 * device. The enabled flag picks the value sent on either path.
 */
package app.byd;

import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.os.Build;

import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.safe.SafeRunner;

public final class AcControlModeTask implements SafeRunner.VoidTask {
    public final VehicleControl vehicleControl;
    public final int action;
    public final boolean enabled;

    public AcControlModeTask(VehicleControl control, boolean enabled, int action) {
        this.action = action;
        vehicleControl = control;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int mode = action;
        VehicleControlBase base = vehicleControl;
        // Any nonzero action takes the light path: enabled sends 1 and disabled sends 2. Below API
        // 29 nothing reaches the device.
        if (mode != 0) {
            if (Build.VERSION.SDK_INT >= 29) {
                BYDAutoLightDevice.getInstance(base.context).setDayTimeLightState(!enabled ? 2 : 1);
                return;
            } else {
                base.getClass();
                return;
            }
        }
        BYDAutoAcDevice ac = BYDAutoAcDevice.getInstance(base.context);
        // Action 0 maps enabled to control mode 0 and disabled to 1.
        if (enabled)
            ac.setAcControlMode(0, 0);
        else
            ac.setAcControlMode(0, 1);
    }
}
