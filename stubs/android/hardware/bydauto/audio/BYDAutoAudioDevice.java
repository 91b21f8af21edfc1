package android.hardware.bydauto.audio;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Audio device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoAudioDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1003;
    public static final int MUTE_STATE = 65765328;
    private static BYDAutoAudioDevice instance;

    public static synchronized BYDAutoAudioDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoAudioDevice(context);
        return instance;
    }

    private BYDAutoAudioDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getMuteState() {
        return get(DEVICE_TYPE, MUTE_STATE);
    }

    public int setMuteState(int p0) {
        return set(DEVICE_TYPE, MUTE_STATE, p0);
    }

}
