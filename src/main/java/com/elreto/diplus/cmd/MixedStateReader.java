/*
 * Reads the owner's vehicle state as a double, an int or a validity flag, with the index fixed at
 * construction choosing the field. The double and int getters map disjoint index sets, so asking
 * the getter that does not map an index returns that getter's fallback field. The boolean getter
 * ignores the index entirely and reports state.isValid().
 */
package com.elreto.diplus.cmd;

public final class MixedStateReader implements ConditionContext.IntValueSource, ConditionContext.DoubleValueSource, ConditionContext.BooleanSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final double getDoubleValue() {
        // Mapped here are 2 to 9, 11, 18, 19, 21, 23 to 25, 27 and 28. Any other index, such as 0
        // or 10, returns mixedStateDouble.
        switch (index) {
            case 2:
                return owner.vehicleAccess.state.mixedState2;
            case 3:
                // The cast comes before the division so the fraction survives: a stored
                // mixedState22 of 57 yields 5.7, whereas integer division would give 5.
                return (double) owner.vehicleAccess.state.mixedState22 / 10;
            case 4:
                return owner.vehicleAccess.state.mixedState4;
            case 5:
                return owner.vehicleAccess.state.mixedState5;
            case 6:
                return owner.vehicleAccess.state.mixedState6;
            case 7:
                return owner.vehicleAccess.state.mixedState7;
            case 8:
                return owner.vehicleAccess.state.mixedState8;
            case 9:
                return owner.vehicleAccess.state.mixedState9;
            case 11:
                return owner.vehicleAccess.state.mixedState11;
            case 18:
                return owner.vehicleAccess.state.mixedState18;
            case 19:
                return owner.vehicleAccess.state.mixedState19;
            case 21:
                return owner.vehicleAccess.state.mixedState21;
            case 23:
                return owner.vehicleAccess.state.mixedState23;
            case 24:
                return owner.vehicleAccess.state.mixedState24;
            case 25:
                return owner.vehicleAccess.state.mixedState25;
            case 27:
                return owner.vehicleAccess.state.mixedState27;
            case 28:
                return owner.vehicleAccess.state.mixedState28;
            default:
                return owner.vehicleAccess.state.mixedStateDouble;
        }
    }

    @Override
    public final int getIntValue() {
        // Mapped here are 0, 1, 12 to 17, 20 and 22; index 22 returns mixedState22 unscaled,
        // unlike index 3 in getDoubleValue. Every other index returns mixedStateInt.
        switch (index) {
            case 0:
                return owner.vehicleAccess.state.mixedState0;
            case 1:
                return owner.vehicleAccess.state.mixedState1;
            case 12:
                return owner.vehicleAccess.state.mixedState12;
            case 13:
                return owner.vehicleAccess.state.mixedState13;
            case 14:
                return owner.vehicleAccess.state.mixedState14;
            case 15:
                return owner.vehicleAccess.state.mixedState15;
            case 16:
                return owner.vehicleAccess.state.mixedState16;
            case 17:
                return owner.vehicleAccess.state.mixedState17;
            case 20:
                return owner.vehicleAccess.state.mixedState20;
            case 22:
                return owner.vehicleAccess.state.mixedState22;
            default:
                return owner.vehicleAccess.state.mixedStateInt;
        }
    }

    @Override
    public final boolean getBoolean() {
        return owner.vehicleAccess.state.isValid();
    }

    public MixedStateReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
