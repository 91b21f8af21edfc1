/*
 * VehicleControlBase whose overridden command and lifecycle methods all do nothing, so callers can
 * use it in place of a working control without any effect. The constructor only passes the context
 * to the superclass. schedule reports -1 and every other method returns at once.
 */
package app.byd;

import android.content.Context;

import com.elreto.diplus.safe.VehicleControlBase;

public final class NoOpDataSink extends VehicleControlBase {
    public NoOpDataSink(Context context) { super(context); }

    /**
     * Release and connect hold no state, so calling them in any order, or repeatedly, changes
     * nothing.
     */
    @Override public void release() {}
    @Override public void connect() {}

    /**
     * Returns -1 for any seconds, cycle and count, and schedules nothing.
     */
    @Override public int schedule(int seconds, int cycle, int count) {
        return -1;
    }

    /**
     * State, code and the persist flag are all ignored, and nothing is stored.
     */
    @Override public void applyStateCode(int state, int code, boolean persist) {}
    @Override public void setOption(int value) {}
    @Override public void setStateValue(int state, int value) {}
    @Override public void setStateLevel(int state, int value) {}
    @Override public void setLevel(int value) {}
    @Override public void setMode(int value) {}
    @Override public void setState(int value) {}
    @Override public void setTarget(int value) {}
    @Override public void setPosition(int value) {}
    @Override public void start() {}
    @Override public void stop() {}
    @Override public void pause() {}
    @Override public void resume() {}
    @Override public void refresh() {}
    @Override public void setValue(int value) {}
    @Override public void setIndex(int value) {}
    @Override public void sendCodeValue(int code, int value) {}
    @Override public void setStep(int value) {}
    @Override public void setActive(boolean value) {}
    @Override public void setCodeEnabled(int code, boolean enabled) {}
    /**
     * The four window states are discarded, like the values passed to every setter below through
     * setEnabled.
     */
    @Override public void setWindowStates(int left, int right, int front, int rear) {}
    @Override public void setChannel(int value) {}
    @Override public void sendCode(int code) {}
    @Override public void setProfile(int value) {}
    @Override public void setLocked(boolean value) {}
    @Override public void setPreset(int value) {}
    @Override public void setSource(int value) {}
    @Override public void sendKeyCode(int code) {}
    @Override public void setSilent(boolean value) {}
    @Override public void setPercent(int value) {}
    @Override public void setLimit(int value) {}
    @Override public void sendActionCode(int code) {}
    @Override public void setDuration(int value) {}
    @Override public void setEnabled(boolean enabled) {}
}
