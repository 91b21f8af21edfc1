/*
 * Runs one vehicle action selected by opcode. The actions are: stop the AC (0), run three
 * LightSettingTask steps (1), toggle mute (2), set daytime lights and dim the brightness levels
 * (3), run four BodyworkTask steps (4), set all windows and the moon roof (5), or, for any other
 * opcode, set the daytime light state and schedule a delayed follow-up. Multi-step actions go
 * through VehicleControl.runSequence with the steps in index order. On SDK levels below 29, every
 * opcode except 0 and 2 does nothing apart from a getClass call on the control.
 */
package app.byd;

import android.content.Context;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.audio.BYDAutoAudioDevice;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.os.Build;
import android.os.Handler;

import app.util.AppUtils;

import com.elreto.diplus.safe.VehicleControl;
import com.elreto.diplus.safe.SafeRunner;

public final class DeviceActionTask implements SafeRunner.VoidTask {
    public final VehicleControl vehicleControl;
    public final int opcode;

    public DeviceActionTask(VehicleControl control, int opcode) {
        this.opcode = opcode;
        vehicleControl = control;
    }

    @Override
    public final void run() {
        int action = opcode;
        VehicleControl control = vehicleControl;
        if (action == 0) {
            // The AC stop type comes from EventIds rather than from the task.
            BYDAutoAcDevice.getInstance(control.context).stop(EventIds.acStopType);
        } else if (action != 1) {
            int windowState = 5;
            int muteState = 0;
            int lightState = 2;
            if (action == 2) {
                Context context = control.context;
                BYDAutoAudioDevice audio = BYDAutoAudioDevice.getInstance(context);
                // The mute state flips: a current state of 1 sends 0, and any other state sends 1.
                if (audio.getMuteState() != 1)
                    muteState = 1;
                BYDAutoAudioDevice.getInstance(context).setMuteState(muteState);
                return;
            }
            if (action == 3) {
                if (Build.VERSION.SDK_INT >= 29) {
                    Context context = control.context;
                    BYDAutoLightDevice.getInstance(context).setDayTimeLightState(lightState);
                    BYDAutoSettingDevice settings = BYDAutoSettingDevice.getInstance(context);
                    // Both brightness values are read before they are overwritten, so the earlier
                    // levels can be kept on the control.
                    int iALBrightness = settings.getIALBrightness(1);
                    settings.setIALBrightness(3, 0, 0);
                    BYDAutoInstrumentDevice instrument = BYDAutoInstrumentDevice.getInstance(context);
                    int backlightBrightness = instrument.getBacklightBrightness();
                    instrument.setBacklightBrightness(1);
                    // The earlier IAL brightness is saved to minLevel only when it is positive.
                    // The earlier backlight is saved to maxLevel only when it is above 1 and not
                    // 12, so a reading of 1 from an earlier run does not overwrite the saved
                    // level.
                    if (iALBrightness > 0)
                        control.minLevel = iALBrightness;
                    if (backlightBrightness != 12 && backlightBrightness > 1)
                        control.maxLevel = backlightBrightness;
                    return;
                }
                control.getClass();
                return;
            }
            if (action == 4) {
                if (Build.VERSION.SDK_INT >= 29) {
                    BYDAutoBodyworkDevice bodywork = BYDAutoBodyworkDevice.getInstance(control.context);
                    // The four bodywork steps, indexes 0 to 3, share one device instance and are
                    // passed to runSequence in this order.
                    control.runSequence(new Runnable[]{new BodyworkTask(bodywork, 0), new BodyworkTask(bodywork, 1),
                            new BodyworkTask(bodywork, 2), new BodyworkTask(bodywork, 3)});
                    return;
                }
                control.getClass();
                return;
            }
            if (action != 5) {
                if (Build.VERSION.SDK_INT < 29) {
                    control.getClass();
                    return;
                }
                BYDAutoLightDevice lights = BYDAutoLightDevice.getInstance(control.context);
                lights.setDayTimeLightState(1);
                // Sets daytime light state 1 now, then posts a runnable built from the light
                // device and the constant 16. That runnable runs 2000 ms later on the looper
                // returned by AppUtils.getLooper().
                new Handler(AppUtils.getLooper()).postDelayed(new androidx.camera.core.impl.d_2(lights, 16), 2000L);
                return;
            }
            if (Build.VERSION.SDK_INT >= 29) {
                BYDAutoBodyworkDevice bodywork = BYDAutoBodyworkDevice.getInstance(control.context);
                // Sends state 5 to all four windows, then the two moon-roof states in this fixed
                // order.
                bodywork.setAllWindowState(windowState, windowState, windowState, windowState);
                bodywork.setMoonRoofState(0xfe);
                bodywork.setMoonRoofState(0xfd);
                return;
            }
            control.getClass();
            return;
        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                // Three LightSettingTask steps, indexes 0 to 2, run through the control's sequence
                // runner.
                control.runSequence(new Runnable[]{new LightSettingTask(control, 0), new LightSettingTask(control, 1),
                        new LightSettingTask(control, 2)});
                return;
            }
            control.getClass();
            return;
        }
    }
}
