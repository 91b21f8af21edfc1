/*
 * Accepts every vehicle operation it overrides and does nothing with it, so it can stand wherever
 * a VehicleControlBase is expected without sending commands. setIntValue is the only override with
 * a result. The constructor still hands the context to the base class, so any setup done there
 * still happens.
 */
package app.byd;

import android.content.Context;

import com.elreto.diplus.safe.VehicleControlBase;

/**
 * Each override has an empty body, so no argument is validated, stored or forwarded, and callers
 * get no sign that a command went nowhere.
 */
public final class NoOpDataSink extends VehicleControlBase {
    public NoOpDataSink(Context context) { super(context); }

    /**
     * An out-of-range SOC is not rejected or clamped here; it is simply dropped.
     */
    @Override public void setSocTargetClamped(int soc) {}
    @Override public void setCommandA(int first, int second) {}
    @Override public void setCommandB(int first, int second) {}
    @Override public void setSocSaveMode(int soc) {}
    @Override public void setSteerAssist(int state) {}
    @Override public void setSteeringWheelHeating(int state) {}
    @Override public void setBrightnessSunshade(int value) {}
    @Override public void setLightSwitch(int intValue) {}
    /**
     * Window index, percent and direction are all ignored, as are the four per-window states in
     * setAllWindowState.
     */
    @Override public void openWindow(int windowIndex, int percent, boolean open) {}
    @Override public void triggerAction3() {}
    @Override public void setSocTargetDefault() {}
    @Override public void setSocTargetFromElec() {}
    @Override public void triggerAction0() {}
    @Override public void triggerAction2() {}
    /**
     * Any command and option pair is accepted without effect, including values no real
     * implementation would know.
     */
    @Override public void executeCommand(int command, int option) {}
    @Override public void triggerAction4() {}
    @Override public void triggerAction5() {}
    @Override public void setAebState(int state) {}
    @Override public void setAcControlMode(boolean enabled) {}
    @Override public void setAcCycleMode(boolean enabled) {}
    @Override public void setAcDefrostState(int area, boolean enabled) {}
    @Override public void setAllWindowState(int frontLeft, int frontRight, int rearLeft, int rearRight) {}
    @Override public void setVoiceCtlBackDoor(int state) {}
    @Override public void setBrakeFootSense(int state) {}
    /**
     * Always returns -1 and sets nothing.
     */
    @Override public int setIntValue(int first, int second, int third) {
        // Callers that check the result for -1 can tell this sink from one that applied the value.
        return -1;
    }

    @Override public void setRoofState(int state) {}
    @Override public void setAcControlModeAlt(boolean enabled) {}
    @Override public void setSettingValue(int intValue) {}
    @Override public void setEnergyFeedback(int level) {}
    @Override public void setEnergyMode(int mode) {}
    @Override public void setLightPair(boolean enabled) {}
    @Override public void setHeadlampLevel(int level) {}
    @Override public void setMassageLevel(int level) {}
    @Override public void setMassageMode(int mode) {}
    @Override public void setOperationMode(int operationMode) {}
    @Override public void adjustAcTempUp(int value) {}
    @Override public void adjustAcTempDown(int value) {}
}
