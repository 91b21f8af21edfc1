package android.hardware.bydauto.statistic;

import android.content.Context;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has:
 * the Statistic device. Its getters read, and its setters store (telling the listeners), values in the
 * shared store under its own device type; a value taken per area or index sits at its feature id plus that number.
 */
public final class BYDAutoStatisticDevice extends AbsBYDAutoDevice {
    public static final int DEVICE_TYPE = 1041;
    public static final int EVMILEAGE = 68277664;
    public static final int ELEC_PERCENTAGE = 68272144;
    public static final int FUEL_PERCENTAGE = 68286464;
    public static final int MILEAGE_NUMBER = 68240400;
    public static final int REMAINING_BATTERY_POWER = 68264880;
    public static final int TOTAL_ELEC_CON = 68268208;
    public static final int TOTAL_FUEL_CON = 68266976;
    public static final int TOTAL_MILEAGE = 68276976;
    public static final int WATER_TEMPERATURE = 68229408;
    private static BYDAutoStatisticDevice instance;

    public static synchronized BYDAutoStatisticDevice getInstance(Context context) {
        if (instance == null) instance = new BYDAutoStatisticDevice(context);
        return instance;
    }

    private BYDAutoStatisticDevice(Context context) {
        super(context, DEVICE_TYPE);
    }

    public int getEVMileageValue() {
        return get(DEVICE_TYPE, EVMILEAGE);
    }

    public double getElecPercentageValue() {
        return getDouble(DEVICE_TYPE, ELEC_PERCENTAGE);
    }

    public int getFuelPercentageValue() {
        return get(DEVICE_TYPE, FUEL_PERCENTAGE);
    }

    public int getMileageNumber(int p0) {
        return get(DEVICE_TYPE, MILEAGE_NUMBER + p0);
    }

    public double getTotalElecConValue() {
        return getDouble(DEVICE_TYPE, TOTAL_ELEC_CON);
    }

    public double getTotalFuelConValue() {
        return getDouble(DEVICE_TYPE, TOTAL_FUEL_CON);
    }

    public int getTotalMileageValue() {
        return get(DEVICE_TYPE, TOTAL_MILEAGE);
    }

    public int getWaterTemperature() {
        return get(DEVICE_TYPE, WATER_TEMPERATURE);
    }

    @Override
    protected void dispatchNamed(android.hardware.IBYDAutoListener listener, int featureId, BYDAutoEventValue v) {
        if (!(listener instanceof AbsBYDAutoStatisticListener)) return;
        AbsBYDAutoStatisticListener l = (AbsBYDAutoStatisticListener) listener;
        if (featureId == EVMILEAGE) l.onEVMileageValueChanged(v.intValue);
        if (featureId == ELEC_PERCENTAGE) l.onElecPercentageChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == FUEL_PERCENTAGE) l.onFuelPercentageChanged(v.intValue);
        if (featureId > MILEAGE_NUMBER && featureId < MILEAGE_NUMBER + 16) l.onMileageNumberChanged(featureId - MILEAGE_NUMBER, v.intValue);
        if (featureId == REMAINING_BATTERY_POWER) l.onRemainingBatteryPowerChanged(v.intValue);
        if (featureId == TOTAL_ELEC_CON) l.onTotalElecConChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == TOTAL_FUEL_CON) l.onTotalFuelConChanged((v.doubleValue != NO_VALUE ? v.doubleValue : v.intValue));
        if (featureId == TOTAL_MILEAGE) l.onTotalMileageValueChanged(v.intValue);
        if (featureId == WATER_TEMPERATURE) l.onWaterTemperatureChanged(v.intValue);
    }
}
