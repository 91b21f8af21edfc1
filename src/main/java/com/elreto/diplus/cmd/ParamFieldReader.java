/*
 * Reads parameters from the owner's vehicle state as a double, an int or a flag, with the index
 * chosen at construction picking the field. Each getter maps its own indices and sends every other
 * index to a fallback field of its type, so asking a getter that does not map the index returns
 * that fallback.
 */
package com.elreto.diplus.cmd;

public final class ParamFieldReader implements ConditionContext.DoubleValueSource, ConditionContext.IntValueSource, ConditionContext.BooleanSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final double getDoubleValue() {
        // Only index 0 has a double field of its own; every other index returns paramDouble.
        switch (index) {
            case 0:
                return owner.vehicleAccess.state.param0;
            default:
                return owner.vehicleAccess.state.paramDouble;
        }
    }

    @Override
    public final int getIntValue() {
        // Indices 3 to 10 map onto paramValues positions 0 to 7 (index minus 3, so index 6 reads
        // paramValues[3]). Indices 1, 11 to 20 and 23 to 28 read named fields. Indices 0, 2, 21,
        // 22 and anything outside 0 to 28 fall to paramInt.
        switch (index) {

            case 1:
                return owner.vehicleAccess.state.param1;
            case 3:
                return owner.vehicleAccess.state.paramValues[0];
            case 4:
                return owner.vehicleAccess.state.paramValues[1];
            case 5:
                return owner.vehicleAccess.state.paramValues[2];
            case 6:
                return owner.vehicleAccess.state.paramValues[3];
            case 7:
                return owner.vehicleAccess.state.paramValues[4];
            case 8:
                return owner.vehicleAccess.state.paramValues[5];
            case 9:
                return owner.vehicleAccess.state.paramValues[6];
            case 10:
                return owner.vehicleAccess.state.paramValues[7];
            case 11:
                return owner.vehicleAccess.state.param11;
            case 12:
                return owner.vehicleAccess.state.param12;
            case 13:
                return owner.vehicleAccess.state.param13;
            case 14:
                return owner.vehicleAccess.state.param14;
            case 15:
                return owner.vehicleAccess.state.param15;
            case 16:
                return owner.vehicleAccess.state.param16;
            case 17:
                return owner.vehicleAccess.state.param17;
            case 18:
                return owner.vehicleAccess.state.param18;
            case 19:
                return owner.vehicleAccess.state.param19;
            case 20:
                return owner.vehicleAccess.state.param20;
            case 23:
                return owner.vehicleAccess.state.param23;
            case 24:
                return owner.vehicleAccess.state.param24;
            case 25:
                return owner.vehicleAccess.state.param25;
            case 26:
                return owner.vehicleAccess.state.param26;
            case 27:
                return owner.vehicleAccess.state.param27;
            case 28:
                return owner.vehicleAccess.state.param28;
            default:
                return owner.vehicleAccess.state.paramInt;
        }
    }

    @Override
    public final boolean getBoolean() {
        // Only index 21 has a flag of its own; all others, including 0, return paramFlag.
        switch (index) {

            case 21:
                return owner.vehicleAccess.state.param21;
            default:
                return owner.vehicleAccess.state.paramFlag;
        }
    }

    public ParamFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
