package android.hardware.bydauto.engine;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Engine device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoEngineDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1013;
    public static final int ENGINE_SPEED = 66399856;
    public static final int ENGINE_VOICE_SIMULATOR_STATE = 66394064;
    private static BYDAutoEngineDevice instance;

    public static synchronized BYDAutoEngineDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoEngineDevice(context);
        return instance;
    }

    private BYDAutoEngineDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getEngineSpeed() {
        return get(DEVICE_TYPE, ENGINE_SPEED);
    }

    public int setEngineVoiceSimulatorState(int p0) {
        return set(DEVICE_TYPE, ENGINE_VOICE_SIMULATOR_STATE, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoEngineListener)) return;
        AbsBYDAutoEngineListener l = (AbsBYDAutoEngineListener) listener;
        if (featureId == ENGINE_SPEED) l.onEngineSpeedChanged(v.intValue);
    }
}
