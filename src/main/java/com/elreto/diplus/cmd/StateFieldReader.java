/*
 * Returns one field of owner.vehicleAccess.dataListener per index, split across a boolean getter
 * for indexes 1 to 6, a double getter for 11, 17, 18, 20, 21 and 26, and an int getter for the
 * other listed indexes. Each call reads the current field, so the value tracks the listener. Every
 * getter ends in a default, so indexes 19, 27 and any above 28 read socPrecise,
 * eventCodeUpperRValue or weight depending on the getter used.
 */
package com.elreto.diplus.cmd;

public final class StateFieldReader implements ConditionContext.IntValueSource, ConditionContext.BooleanSource, ConditionContext.DoubleValueSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final boolean getBoolean() {
        // Index 0 and every index outside 1 to 6 fall to socPrecise here.
        switch (index) {
            case 1:
                return owner.vehicleAccess.dataListener.toggle1;
            case 2:
                return owner.vehicleAccess.dataListener.toggle2;
            case 3:
                return owner.vehicleAccess.dataListener.toggle3;
            // Indexes 4 to 6 map to toggle6 to toggle8, not toggle4 to toggle6, so the index is
            // not the toggle number.
            case 4:
                return owner.vehicleAccess.dataListener.toggle6;
            case 5:
                return owner.vehicleAccess.dataListener.toggle7;
            case 6:
                return owner.vehicleAccess.dataListener.toggle8;
            default:
                return owner.vehicleAccess.dataListener.socPrecise;
        }
    }

    @Override
    public final int getIntValue() {
        // Boolean indexes 1 to 6 and double indexes such as 11 have no case here and read
        // eventCodeUpperRValue.
        switch (index) {
            case 0:
                return owner.vehicleAccess.dataListener.gaugeValue;
            case 7:
                return owner.vehicleAccess.dataListener.dayTimeLight;
            case 8:
                return owner.vehicleAccess.dataListener.waterTemperature;
            case 9:
                return owner.vehicleAccess.dataListener.bodyworkIntValue;
            case 10:
                return owner.vehicleAccess.dataListener.slopeAngle;
            case 12:
                return owner.vehicleAccess.dataListener.sensorEventValue;
            case 13:
                return owner.vehicleAccess.dataListener.indexedValue2;
            case 14:
                return owner.vehicleAccess.dataListener.socTarget;
            case 15:
                return owner.vehicleAccess.dataListener.mode;
            case 16:
                return owner.vehicleAccess.dataListener.speedUnit;
            case 22:
                return owner.vehicleAccess.dataListener.drive;
            case 23:
                return owner.vehicleAccess.dataListener.voltage;
            case 24:
                return owner.vehicleAccess.dataListener.hint;
            case 25:
                return owner.vehicleAccess.dataListener.code;
            case 28:
                return owner.vehicleAccess.dataListener.eventCodeQValue;
            default:
                return owner.vehicleAccess.dataListener.eventCodeUpperRValue;
        }
    }

    @Override
    public final double getDoubleValue() {
        // Only six indexes have their own double; any other, including int index 0, reads weight.
        switch (index) {
            case 11:
                return owner.vehicleAccess.dataListener.engineNegatedReading;
            case 17:
                return owner.vehicleAccess.dataListener.peak;
            case 18:
                return owner.vehicleAccess.dataListener.average;
            case 20:
                return owner.vehicleAccess.dataListener.state;
            case 21:
                return owner.vehicleAccess.dataListener.axis;
            case 26:
                return owner.vehicleAccess.dataListener.sensor;
            default:
                return owner.vehicleAccess.dataListener.weight;
        }
    }

    /**
     * The index is fixed for the reader's lifetime, as both fields are final.
     */
    public StateFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
