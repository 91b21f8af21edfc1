/*
 * Sets either the cabin temperature or the fan level on the AC device, depending on whether action
 * is non-zero. In relative mode, the current value is taken from the service's cached vehicleData
 * when present, and read from the device otherwise. The stored value is then added as an offset
 * before the result is clamped and sent. The control passed in must be a
 * P2000Service.ServiceControl, because run casts it to reach the service.
 */
package app.byd;

import android.hardware.bydauto.ac.BYDAutoAcDevice;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;

public final class AcWindTempTask implements SafeRunner.VoidTask {
    public final int action;
    public final VehicleControl vehicleControl;
    public final boolean rank;
    public final int value;

    public AcWindTempTask(int value, int action, VehicleControl control, boolean relative) {
        this.action = action;
        vehicleControl = control;
        rank = relative;
        this.value = value;
    }

    @Override
    public final void run() {
        int target = value;
        VehicleControlBase base = vehicleControl;
        boolean relative = rank;
        int currentLevel = 0;
        // Any non-zero action selects the temperature path; zero selects the fan path.
        if (action != 0) {
            BYDAutoAcDevice ac = BYDAutoAcDevice.getInstance(base.context);
            DiplusBYDData data = ((P2000Service.ServiceControl) base).service.vehicleData;
            int unit;
            if (data != null) {
                if (relative)
                    target += data.acTemperatureZone1;
                unit = data.temperatureUnit;
            } else {
                if (relative)
                    target += ac.getTemprature(1);
                unit = ac.getTemperatureUnit();
            }
            // The clamp range depends on the unit: 64 to 91 when the unit is 0, and 17 to 33
            // otherwise. For example, a relative +3 with zone 1 at 32 gives 35, which is clamped
            // to 33.
            if (unit == 0) {
                if (target < 64) {
                    target = 64;
                } else if (target > 91) {
                    target = 91;
                }
            } else if (target < 17) {
                target = 17;
            } else if (target > 33) {
                target = 33;
            }
            // The clamped target and the unit read above are sent together, so the value matches
            // the unit it was clamped for.
            ac.setAcTemperature(0, target, 0, unit);
            return;
        }
        BYDAutoAcDevice ac = BYDAutoAcDevice.getInstance(base.context);
        DiplusBYDData data = ((P2000Service.ServiceControl) base).service.vehicleData;
        if (data != null) {
            if (relative)
                currentLevel = data.acWindLevel;
            // When the task is not relative, currentLevel stays 0, so value is used as an absolute
            // level.
            target += currentLevel;
        } else {
            if (relative)
                currentLevel = ac.getAcWindLevel();
            target += currentLevel;
        }
        // Fan levels are limited to 0 through 7; for example, a relative -2 from level 1 gives -1,
        // which is raised to 0.
        if (target < 0)
            target = 0;
        else if (target > 7)
            target = 7;
        ac.setAcWindLevel(0, target);
    }
}
