package android.hardware.bydauto.instrument;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Instrument device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoInstrumentDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1017;
    public static final int F_2IN1_FAULT_FRONT_FOG_LIGHT_INDICATOR = 66652528;
    public static final int BACKLIGHT_BRIGHTNESS = 66691888;
    public static final int EXTERNAL_CHARGING_POWER = 66708304;
    public static final int SEND_NEXT_PATH_NAME = 66675392;
    private static BYDAutoInstrumentDevice instance;

    public static synchronized BYDAutoInstrumentDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoInstrumentDevice(context);
        return instance;
    }

    private BYDAutoInstrumentDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int get2in1FaultFrontFogLightIndicator() {
        return get(DEVICE_TYPE, F_2IN1_FAULT_FRONT_FOG_LIGHT_INDICATOR);
    }

    public int getBacklightBrightness() {
        return get(DEVICE_TYPE, BACKLIGHT_BRIGHTNESS);
    }

    public double getExternalChargingPower() {
        return getDouble(DEVICE_TYPE, EXTERNAL_CHARGING_POWER);
    }

    public int sendNextPathName(String p0) {
        return set(DEVICE_TYPE, SEND_NEXT_PATH_NAME, p0.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public int setBacklightBrightness(int p0) {
        return set(DEVICE_TYPE, BACKLIGHT_BRIGHTNESS, p0);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoInstrumentListener)) return;
        AbsBYDAutoInstrumentListener l = (AbsBYDAutoInstrumentListener) listener;
        if (featureId == F_2IN1_FAULT_FRONT_FOG_LIGHT_INDICATOR) l.on2in1FaultFrontFogLightIndicatorChanged(v.intValue);
        if (featureId == EXTERNAL_CHARGING_POWER) l.onExternalChargingPowerChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
    }
}
