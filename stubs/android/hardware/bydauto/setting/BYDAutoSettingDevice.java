package android.hardware.bydauto.setting;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Setting device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoSettingDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1037;
    public static final int AUTO_EXTERNAL_REAR_MIRROR_FOLLOW_UP_SWITCH = 67981408;
    public static final int ENERGY_FEEDBACK = 68022800;
    public static final int HEADLAMP_LEVEL = 68006864;
    public static final int IALBRIGHTNESS = 67972848;
    public static final int MASSAGE_LEVEL = 68010976;
    public static final int MASSAGE_MODE = 68019840;
    public static final int SOCCONFIG = 67965776;
    public static final int SOCTARGET = 68011216;
    public static final int SEAT_HEATING_STATE = 68005504;
    public static final int SEAT_VENTILATING_STATE = 68013040;
    public static final int STEER_ASSIS = 67986736;
    public static final int STEERING_WHEEL_HEATING_STATE = 68023056;
    public static final int VOICE_CTL_BACK_DOOR = 68025664;
    private static BYDAutoSettingDevice instance;

    public static synchronized BYDAutoSettingDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoSettingDevice(context);
        return instance;
    }

    private BYDAutoSettingDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    /** One brightness for the stand-in: the code reads it with 1 and writes it with 3. */
    public int getIALBrightness(int p0) {
        return get(DEVICE_TYPE, IALBRIGHTNESS);
    }

    public int getSOCConfig() {
        return get(DEVICE_TYPE, SOCCONFIG);
    }

    public int getSOCTarget() {
        return get(DEVICE_TYPE, SOCTARGET);
    }

    public int setAutoExternalRearMirrorFollowUpSwitch(int p0) {
        return set(DEVICE_TYPE, AUTO_EXTERNAL_REAR_MIRROR_FOLLOW_UP_SWITCH, p0);
    }

    public int setEnergyFeedback(int p0) {
        return set(DEVICE_TYPE, ENERGY_FEEDBACK, p0);
    }

    public int setHeadlampLevel(int p0) {
        return set(DEVICE_TYPE, HEADLAMP_LEVEL, p0);
    }

    public int setIALBrightness(int p0, int p1, int p2) {
        return set(DEVICE_TYPE, IALBRIGHTNESS, p1);
    }

    public int setMassageLevel(int p0, int p1) {
        return set(DEVICE_TYPE, MASSAGE_LEVEL, p1);
    }

    public int setMassageMode(int p0, int p1) {
        return set(DEVICE_TYPE, MASSAGE_MODE, p1);
    }

    public int setSOCTarget(int p0) {
        return set(DEVICE_TYPE, SOCTARGET, p0);
    }

    public int setSeatHeatingState(int p0, int p1) {
        return set(DEVICE_TYPE, SEAT_HEATING_STATE, p1);
    }

    public int setSeatVentilatingState(int p0, int p1) {
        return set(DEVICE_TYPE, SEAT_VENTILATING_STATE, p1);
    }

    public int setSteerAssis(int p0) {
        return set(DEVICE_TYPE, STEER_ASSIS, p0);
    }

    public int setSteeringWheelHeatingState(int p0) {
        return set(DEVICE_TYPE, STEERING_WHEEL_HEATING_STATE, p0);
    }

    public int voiceCtlBackDoor(int p0) {
        return set(DEVICE_TYPE, VOICE_CTL_BACK_DOOR, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoSettingListener)) return;
        AbsBYDAutoSettingListener l = (AbsBYDAutoSettingListener) listener;
        if (featureId == SOCTARGET) l.onSOCTargetRangeChanged(v.intValue);
    }
}
