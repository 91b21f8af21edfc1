/*
 * Serves one field of the listener reached through owner.vehicleAccess.dataListener as a double,
 * int or boolean source, with the index fixed at construction choosing the field. Every getter
 * reads the field at call time, so callers see the listener's latest value rather than a copy. The
 * double and int getters accept disjoint index sets, and each has a default, so an index read
 * through the wrong getter still returns something: getIntValue with index 2 gives fuelPercentage,
 * not percent.
 */
package com.elreto.diplus.cmd;

public final class MixedStateReader implements ConditionContext.IntValueSource, ConditionContext.DoubleValueSource, ConditionContext.BooleanSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final double getDoubleValue() {
        // Indexes not listed here, such as 10, 26 or anything above 28, read eventCodevValue.
        switch (index) {
            case 2:
                return owner.vehicleAccess.dataListener.percent;
            case 3:
                // Index 3 is totalMileage (index 22) scaled down by ten, e.g. 253 becomes 25.3; the cast
                // keeps the fraction.
                return (double) owner.vehicleAccess.dataListener.totalMileage / 10;
            case 4:
                return owner.vehicleAccess.dataListener.firstTemperature;
            case 5:
                return owner.vehicleAccess.dataListener.secondTemperature;
            case 6:
                return owner.vehicleAccess.dataListener.thirdTemperature;
            case 7:
                return owner.vehicleAccess.dataListener.firstScaledValue;
            case 8:
                return owner.vehicleAccess.dataListener.secondScaledValue;
            case 9:
                return owner.vehicleAccess.dataListener.lastUpdateTime;
            case 11:
                return owner.vehicleAccess.dataListener.currentSpeed;
            case 18:
                return owner.vehicleAccess.dataListener.batteryPowerHev;
            case 19:
                return owner.vehicleAccess.dataListener.bodyworkDoubleValue;
            case 21:
                return owner.vehicleAccess.dataListener.totalElecCon;
            case 23:
                return owner.vehicleAccess.dataListener.dutyCycle;
            case 24:
                return owner.vehicleAccess.dataListener.elecPercentage;
            case 25:
                return owner.vehicleAccess.dataListener.pressure;
            case 27:
                return owner.vehicleAccess.dataListener.totalFuelCon;
            case 28:
                return owner.vehicleAccess.dataListener.eventCodeAValue;
            default:
                return owner.vehicleAccess.dataListener.eventCodevValue;
        }
    }

    @Override
    public final int getIntValue() {
        // Unlisted indexes, including every double index such as 3, read fuelPercentage.
        switch (index) {
            case 0:
                return owner.vehicleAccess.dataListener.eventCodeNValue;
            case 1:
                return owner.vehicleAccess.dataListener.eventCodePValue;
            case 12:
                return owner.vehicleAccess.dataListener.indexedValue1;
            case 13:
                return owner.vehicleAccess.dataListener.smartVoiceLimit;
            case 14:
                return owner.vehicleAccess.dataListener.brake;
            case 15:
                return owner.vehicleAccess.dataListener.acTemperatureZone4;
            case 16:
                return owner.vehicleAccess.dataListener.acTemperatureZone1;
            case 17:
                return owner.vehicleAccess.dataListener.temperatureUnit;
            case 20:
                return owner.vehicleAccess.dataListener.bodyworkRangeValue;
            // Index 22 gives the raw value that index 3 divides by ten, so a threshold on 22 must
            // be ten times one on 3.
            case 22:
                return owner.vehicleAccess.dataListener.totalMileage;
            default:
                return owner.vehicleAccess.dataListener.fuelPercentage;
        }
    }

    @Override
    public final boolean getBoolean() {
        // The index plays no part here; every instance reports the listener's isValid() result.
        return owner.vehicleAccess.dataListener.isValid();
    }

    /**
     * Both fields are final, so one reader serves exactly one field for its whole lifetime.
     */
    public MixedStateReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
