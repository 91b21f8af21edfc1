/*
 * Implements the VehicleControlBase command set by writing to BYD auto device singletons obtained
 * from the stored application context. Most overrides are one direct setter call. Some translate
 * or clamp their input first (SOC targets, massage level and mode, roof and light values). Others
 * hand a task object to SafeRunner.runQuietly, with an integer or flag that picks the variant.
 * executeCommand multiplexes numbered commands and options. WindowPercentWatcher lets a window
 * movement be ended by a listener once a reported percentage is reached.
 */
package com.elreto.diplus.safe;

import android.content.Context;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.ac.BYDAutoAcDevice;
import android.hardware.bydauto.adas.BYDAutoADASDevice;
import android.hardware.bydauto.bodywork.AbsBYDAutoBodyworkListener;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.energy.BYDAutoEnergyDevice;
import android.hardware.bydauto.engine.BYDAutoEngineDevice;
import android.hardware.bydauto.instrument.BYDAutoInstrumentDevice;
import android.hardware.bydauto.light.BYDAutoLightDevice;
import android.hardware.bydauto.setting.BYDAutoSettingDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;

import app.byd.AcControlModeTask;
import app.byd.AcWindTempTask;
import app.byd.BrightnessSunshadeTask;
import app.byd.BydDevice;
import app.byd.DeviceActionTask;
import app.byd.EventIds;
import app.byd.SeatClimateTask;
import app.byd.WindowOpenTask;

public abstract class VehicleControl extends VehicleControlBase {
    public int minLevel = 5;
    public int maxLevel = 7;

    /**
     * A one-shot body listener for one window index, which reacts to percentage reports for that
     * window.
     */
    public final class WindowPercentWatcher extends AbsBYDAutoBodyworkListener {
        public final BYDAutoBodyworkDevice device;
        public final int windowIndex;
        public final int target;
        public final boolean open;

        public final void onWindowOpenPercentChanged(int index, int percent) {
            // For open, a requested 40 gives target 50, and any report of 50 or less matches. For
            // closing, 40 gives target 30, and a report of 30 or more matches. On a match it sends
            // state 3 to that window and unregisters itself.
            if (this.windowIndex == index && (this.open ? percent <= this.target : percent >= this.target)) {
                setWindowByIndex(this.device, index, 3);
                this.device.unregisterListener(this);
            }
        }

        public WindowPercentWatcher(final BYDAutoBodyworkDevice device, final int windowIndex, final int percent, final boolean open) {
            this.device = device;
            this.windowIndex = windowIndex;
            // The target sits 10 points from the requested percent, on the side the comparison in
            // onWindowOpenPercentChanged checks first.
            this.target = (open ? (percent + 10) : (percent - 10));
            this.open = open;
        }
    }

    /**
     * Indexes 1 to 4 select one slot of setAllWindowState, with 0 in the other three; for example,
     * index 3 with state 3 calls setAllWindowState(0, 0, 3, 0). Index 5 goes to the moonroof and 6
     * to the sunshade; any other index does nothing.
     */
    public static void setWindowByIndex(BYDAutoBodyworkDevice bodyworkDevice, int windowIndex, int state) {
        switch (windowIndex) {
            case 1:
                bodyworkDevice.setAllWindowState(state, 0, 0, 0);
                break;
            case 2:
                bodyworkDevice.setAllWindowState(0, state, 0, 0);
                break;
            case 3:
                bodyworkDevice.setAllWindowState(0, 0, state, 0);
                break;
            case 4:
                bodyworkDevice.setAllWindowState(0, 0, 0, state);
                break;
            case 5:
                bodyworkDevice.setMoonRoofState(state);
                break;
            case 6:
                bodyworkDevice.setSunshadeState(state);
                break;
        }
    }

    public VehicleControl(Context context) {
        super(context);
    }

    @Override
    public final void executeCommand(int command, int option) {
        Context ctx = this.context;
        // Unknown commands return silently. Only command 8 can throw, and its exceptions propagate
        // to the caller.
        switch (command) {
            case 0:
                // Commands 0 and 1 use the same task as adjustAcTempUp and adjustAcTempDown, but
                // pass false instead of true as the last argument.
                SafeRunner.runQuietly(new AcWindTempTask(option, 1, this, false));
                return;
            case 1:
                SafeRunner.runQuietly(new AcWindTempTask(option, 0, this, false));
                return;
            case 2:
                BYDAutoBodyworkDevice bodyworkDevice = BYDAutoBodyworkDevice.getInstance(ctx);
                // Options 0 to 2 write values 2, 1 and 4 to all four slots. Options 3 to 6 write
                // to the first two slots only, and 7 to 10 to the last two, with 0 in the rest.
                // Other options do nothing.
                switch (option) {
                    case 0:
                        bodyworkDevice.setAllWindowState(2, 2, 2, 2);
                        return;
                    case 1:
                        bodyworkDevice.setAllWindowState(1, 1, 1, 1);
                        return;
                    case 2:
                        bodyworkDevice.setAllWindowState(4, 4, 4, 4);
                        return;
                    case 3:
                        bodyworkDevice.setAllWindowState(1, 1, 0, 0);
                        return;
                    case 4:
                        bodyworkDevice.setAllWindowState(2, 2, 0, 0);
                        return;
                    case 5:
                        bodyworkDevice.setAllWindowState(4, 4, 0, 0);
                        return;
                    case 6:
                        bodyworkDevice.setAllWindowState(5, 5, 0, 0);
                        return;
                    case 7:
                        bodyworkDevice.setAllWindowState(0, 0, 1, 1);
                        return;
                    case 8:
                        bodyworkDevice.setAllWindowState(0, 0, 2, 2);
                        return;
                    case 9:
                        bodyworkDevice.setAllWindowState(0, 0, 4, 4);
                        return;
                    case 10:
                        bodyworkDevice.setAllWindowState(0, 0, 5, 5);
                        return;
                    default:
                        return;
                }
            // Commands 3 to 7 pass option straight to a single device setter, with no range check.
            case 3:
                BYDAutoEngineDevice.getInstance(ctx).setEngineVoiceSimulatorState(option);
                return;
            case 4:
                BYDAutoAcDevice.getInstance(ctx).setAcVentilationState(0, option);
                return;
            case 5:
                BYDAutoAcDevice.getInstance(ctx).setAcWindMode(0, option);
                return;
            case 6:
                BYDAutoSettingDevice.getInstance(ctx).setAutoExternalRearMirrorFollowUpSwitch(option);
                return;
            case 7:
                BYDAutoInstrumentDevice.getInstance(ctx).setBacklightBrightness(option);
                return;
            case 8:
                String pathCommand;
                // Options 0 to 9 each select a fixed path command string. Any other option throws
                // IllegalArgumentException before the device is touched.
                switch (option) {
                    case 0:
                        pathCommand = "SCMD_REBOOTSYS";
                        break;
                    case 1:
                        pathCommand = "SCMD_REBOOTHMI";
                        break;
                    case 2:
                        pathCommand = "SCMD_USBMODE2";
                        break;
                    case 3:
                        pathCommand = "SCMD_USBMODE1";
                        break;
                    case 4:
                        pathCommand = "SCMD_SCREENON";
                        break;
                    case 5:
                        pathCommand = "SCMD_SCREENOFF";
                        break;
                    case 6:
                        pathCommand = "SCMD_MUSICSHOW";
                        break;
                    case 7:
                        pathCommand = "SCMD_MUSICHIDE";
                        break;
                    case 8:
                        pathCommand = "SCMD_NAVSHOW";
                        break;
                    case 9:
                        pathCommand = "SCMD_NAVHIDE";
                        break;
                    default:
                        throw new IllegalArgumentException(android.support.v4.media.a.g("未知德赛仪表动作: ", option));
                }
                final int result = BYDAutoInstrumentDevice.getInstance(ctx).sendNextPathName(pathCommand);
                // A non-zero result from sendNextPathName is raised as IllegalStateException, with
                // the result included in the message.
                if (result != 0) {
                    throw new IllegalStateException(android.support.v4.media.a.g("德赛仪表指令提交失败: ", result));
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void openWindow(int windowIndex, int percent, boolean open) {
        SafeRunner.runQuietly(new WindowOpenTask(windowIndex, percent, this, open));
    }

    @Override
    public final void setAcControlMode(boolean enabled) {
        // setAcControlMode and setAcControlModeAlt differ only in the trailing 0 or 1 given to
        // AcControlModeTask.
        SafeRunner.runQuietly(new AcControlModeTask(this, enabled, 0));
    }

    @Override
    public final void setAcControlModeAlt(boolean enabled) {
        SafeRunner.runQuietly(new AcControlModeTask(this, enabled, 1));
    }

    @Override
    public final void setCommandA(int first, int second) {
        // setCommandA passes 1 and setCommandB passes 0 as the last SeatClimateTask argument; the
        // two ints are forwarded unchanged.
        SafeRunner.runQuietly(new SeatClimateTask(this, first, second, 1));
    }

    @Override
    public final void setCommandB(int first, int second) {
        SafeRunner.runQuietly(new SeatClimateTask(this, first, second, 0));
    }

    @Override
    public final void setSocSaveMode(int soc) {
        BYDAutoChargingDevice.getInstance(context).setSocSaveSwitch(soc);
    }

    @Override
    public final void setSteerAssist(int state) {
        BYDAutoSettingDevice.getInstance(context).setSteerAssis(state);
    }

    @Override
    public final void setSteeringWheelHeating(int state) {
        BYDAutoSettingDevice.getInstance(context).setSteeringWheelHeatingState(state);
    }

    @Override
    public final void triggerAction3() {
        SafeRunner.runQuietly(new DeviceActionTask(this, 3));
    }

    @Override
    public final void setSocTargetClamped(final int soc) {
        // The lower bound is 25 when getSOCConfig() returns 2, otherwise 15; the upper bound is
        // always 70. With config 2, a soc of 10 becomes 25, 90 becomes 70, and 40 stays 40.
        final BYDAutoSettingDevice instance = BYDAutoSettingDevice.getInstance(context);
        int lowerBound;
        if (instance.getSOCConfig() == 2) {
            lowerBound = 25;
        } else {
            lowerBound = 15;
        }
        int target = soc;
        if (soc < lowerBound) {
            target = lowerBound;
        } else if (soc > 70) {
            target = 70;
        }
        instance.setSOCTarget(target);
    }

    @Override
    public final void setSocTargetDefault() {
        final BYDAutoSettingDevice instance = BYDAutoSettingDevice.getInstance(context);
        // Uses the same config-dependent lower bound as setSocTargetClamped, then sets the save
        // switch to 1.
        instance.setSOCTarget((instance.getSOCConfig() == 2) ? 25 : 15);
        BYDAutoChargingDevice.getInstance(context).setSocSaveSwitch(1);
    }

    @Override
    public final void setSocTargetFromElec() {
        final double elecPercentageValue = BYDAutoStatisticDevice.getInstance(context).getElecPercentageValue();
        double target;
        // Caps the target at 50 and truncates toward zero: 37.8 sends 37 and 80.0 sends 50. The
        // save switch is then set to 2.
        if (elecPercentageValue > 50.0) {
            target = 50.0;
        } else {
            target = elecPercentageValue;
        }
        BYDAutoSettingDevice.getInstance(context).setSOCTarget((int)target);
        BYDAutoChargingDevice.getInstance(context).setSocSaveSwitch(2);
    }

    @Override
    public final int setIntValue(int first, int second, int third) {
        Context ctx = this.context;
        BydDevice device = BydDevice.instance;
        // Creates the shared BydDevice once, under the class lock, and reuses it on later calls
        // from any instance. The setInt result is returned unchanged.
        if (device == null) {
            synchronized (BydDevice.class) {
                device = BydDevice.instance;
                if (device == null) {
                    device = new BydDevice(ctx);
                    BydDevice.instance = device;
                }
            }
        }
        return device.setInt(first, second, third);
    }

    @Override
    public final void triggerAction0() {
        SafeRunner.runQuietly(new DeviceActionTask(this, 0));
    }

    @Override
    public final void triggerAction2() {
        SafeRunner.runQuietly(new DeviceActionTask(this, 2));
    }

    @Override
    public final void adjustAcTempUp(int value) {
        SafeRunner.runQuietly(new AcWindTempTask(value, 1, this, true));
    }

    @Override
    public final void adjustAcTempDown(int value) {
        SafeRunner.runQuietly(new AcWindTempTask(value, 0, this, true));
    }

    @Override
    public final void triggerAction4() {
        SafeRunner.runQuietly(new DeviceActionTask(this, 4));
    }

    @Override
    public final void triggerAction5() {
        SafeRunner.runQuietly(new DeviceActionTask(this, 5));
    }

    @Override
    public final void setAebState(int state) {
        BYDAutoADASDevice.getInstance(context).setAEBState(state);
    }

    @Override
    public final void setAcCycleMode(boolean enabled) {
        // The leading 0 is passed to both AC calls unchanged, and the boolean is encoded as 1 or
        // 0.
        BYDAutoAcDevice.getInstance(context).setAcCycleMode(0, enabled ? 1 : 0);
    }

    @Override
    public final void setAcDefrostState(int area, boolean enabled) {
        BYDAutoAcDevice.getInstance(context).setAcDefrostState(0, area, enabled ? 1 : 0);
    }

    @Override
    public final void setAllWindowState(int frontLeft, int frontRight, int rearLeft, int rearRight) {
        BYDAutoBodyworkDevice.getInstance(context).setAllWindowState(frontLeft, frontRight, rearLeft, rearRight);
    }

    @Override
    public final void setVoiceCtlBackDoor(int state) {
        BYDAutoSettingDevice.getInstance(context).voiceCtlBackDoor(state);
    }

    @Override
    public final void setBrakeFootSense(int state) {
        BYDAutoADASDevice.getInstance(context).setBrakeFootSenseState(state);
    }

    @Override
    public final void setRoofState(int state) {
        BYDAutoEventValue bydAutoEventValue = new BYDAutoEventValue();
        int intValue;
        // Maps 0 to 3, 1 to 2, and any other value to 1 before writing the roof event.
        if (state == 0) {
            intValue = 3;
        } else if (state == 1) {
            intValue = 2;
        } else {
            intValue = 1;
        }
        bydAutoEventValue.intValue = intValue;
        BYDAutoBodyworkDevice.getInstance(context).set(new int[] { EventIds.roofStateEventId }, bydAutoEventValue);
    }

    @Override
    public final void setSettingValue(int intValue) {
        final BYDAutoEventValue bydAutoEventValue = new BYDAutoEventValue();
        bydAutoEventValue.intValue = intValue;
        BYDAutoSettingDevice.getInstance(context).set(new int[] { EventIds.settingValueEventId }, bydAutoEventValue);
    }

    @Override
    public final void setEnergyFeedback(int level) {
        BYDAutoSettingDevice.getInstance(context).setEnergyFeedback(level);
    }

    @Override
    public final void setEnergyMode(int mode) {
        BYDAutoEnergyDevice.getInstance(context).setEnergyMode(mode);
    }

    @Override
    public final void setLightSwitch(int intValue) {
        BYDAutoEventValue bydAutoEventValue = new BYDAutoEventValue();
        bydAutoEventValue.intValue = intValue;
        BYDAutoLightDevice.getInstance(context).set(new int[] { EventIds.lightSwitchEventId }, bydAutoEventValue);
    }

    @Override
    public final void setLightPair(final boolean enabled) {
        BYDAutoEventValue bydAutoEventValue = new BYDAutoEventValue();
        // true is sent as 1 and false as 2. The same value object is written to the two event ids
        // in turn.
        bydAutoEventValue.intValue = (enabled ? 1 : 2);
        BYDAutoLightDevice.getInstance(context).set(new int[] { EventIds.lightPairFirstEventId }, bydAutoEventValue);
        BYDAutoLightDevice.getInstance(context).set(new int[] { EventIds.lightPairSecondEventId }, bydAutoEventValue);
    }

    @Override
    public final void setHeadlampLevel(int level) {
        BYDAutoSettingDevice.getInstance(context).setHeadlampLevel(level);
    }

    @Override
    public final void setBrightnessSunshade(int i) {
        SafeRunner.runQuietly(new BrightnessSunshadeTask(this, i, 1));
    }

    @Override
    public final void setMassageLevel(int level) {
        final BYDAutoSettingDevice instance = BYDAutoSettingDevice.getInstance(context);
        int type;
        // Levels above 3 switch to type 2 and are rebased: 5 becomes (2, 2), while 3 stays (1, 3).
        if (level > 3) {
            type = 2;
            level -= 3;
        } else {
            type = 1;
        }
        instance.setMassageLevel(type, level);
    }

    @Override
    public final void setMassageMode(int mode) {
        final BYDAutoSettingDevice instance = BYDAutoSettingDevice.getInstance(context);
        int style;
        // Modes above 6 switch to style 2 and are rebased: 8 becomes (2, 2), while 6 stays (1, 6).
        if (mode > 6) {
            style = 2;
            mode -= 6;
        } else {
            style = 1;
        }
        instance.setMassageMode(style, mode);
    }

    @Override
    public final void setOperationMode(int operationMode) {
        BYDAutoEnergyDevice.getInstance(context).setOperationMode(operationMode);
    }

}
