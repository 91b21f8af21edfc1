/*
 * Sends a seat climate level for one seat through the settings device: a nonzero action sets
 * heating and action 0 sets ventilation. The rank field holds the seat number and state holds the
 * level. Both are passed through unchanged, with no range check.
 */
package app.byd;

import android.hardware.bydauto.setting.BYDAutoSettingDevice;

import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.safe.SafeRunner;

public final class SeatClimateTask implements SafeRunner.VoidTask {
    public final VehicleControl vehicleControl;
    public final int action;
    public final int state;
    public final int rank;

    public SeatClimateTask(VehicleControl control, int seat, int state, int action) {
        this.action = action;
        vehicleControl = control;
        rank = seat;
        this.state = state;
    }

    @Override
    public final void run() {
        int level = state;
        int seat = rank;
        VehicleControlBase base = vehicleControl;
        if (action != 0) {
            BYDAutoSettingDevice.getInstance(base.context).setSeatHeatingState(seat, level);
        } else {
            BYDAutoSettingDevice.getInstance(base.context).setSeatVentilatingState(seat, level);
        }
    }
}
