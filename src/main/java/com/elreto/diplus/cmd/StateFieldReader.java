/*
 * Reads fields of the owner's vehicle state as a flag, an int or a double, with the index fixed at
 * construction picking the field. Each getter covers its own index set and sends every other index
 * to a fallback field of its type, so asking a getter for an index it does not map returns that
 * getter's fallback.
 */
package com.elreto.diplus.cmd;

public final class StateFieldReader implements ConditionContext.IntValueSource, ConditionContext.BooleanSource, ConditionContext.DoubleValueSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final boolean getBoolean() {
        // Indices 1 to 6 are flags; 0 and every other index return stateFieldFlag.
        switch (index) {
            case 1:
                return owner.vehicleAccess.state.stateField1;
            case 2:
                return owner.vehicleAccess.state.stateField2;
            case 3:
                return owner.vehicleAccess.state.stateField3;
            case 4:
                return owner.vehicleAccess.state.stateField4;
            case 5:
                return owner.vehicleAccess.state.stateField5;
            case 6:
                return owner.vehicleAccess.state.stateField6;
            default:
                return owner.vehicleAccess.state.stateFieldFlag;
        }
    }

    @Override
    public final int getIntValue() {
        // The int indices are 0, 7 to 10, 12 to 16, 22 to 25 and 28. Everything else, including
        // the double indices, returns stateFieldInt.
        switch (index) {
            case 0:
                return owner.vehicleAccess.state.stateField0;
            case 7:
                return owner.vehicleAccess.state.stateField7;
            case 8:
                return owner.vehicleAccess.state.stateField8;
            case 9:
                return owner.vehicleAccess.state.stateField9;
            case 10:
                return owner.vehicleAccess.state.stateField10;
            case 12:
                return owner.vehicleAccess.state.stateField12;
            case 13:
                return owner.vehicleAccess.state.stateField13;
            case 14:
                return owner.vehicleAccess.state.stateField14;
            case 15:
                return owner.vehicleAccess.state.stateField15;
            case 16:
                return owner.vehicleAccess.state.stateField16;
            case 22:
                return owner.vehicleAccess.state.stateField22;
            case 23:
                return owner.vehicleAccess.state.stateField23;
            case 24:
                return owner.vehicleAccess.state.stateField24;
            case 25:
                return owner.vehicleAccess.state.stateField25;
            case 28:
                return owner.vehicleAccess.state.stateField28;
            default:
                return owner.vehicleAccess.state.stateFieldInt;
        }
    }

    @Override
    public final double getDoubleValue() {
        // The double indices are 11, 17, 18, 20, 21 and 26, and all others return
        // stateFieldDouble. Indices 19 and 27 are mapped by none of the three getters, so they
        // only ever read fallbacks.
        switch (index) {
            case 11:
                return owner.vehicleAccess.state.stateField11;
            case 17:
                return owner.vehicleAccess.state.stateField17;
            case 18:
                return owner.vehicleAccess.state.stateField18;
            case 20:
                return owner.vehicleAccess.state.stateField20;
            case 21:
                return owner.vehicleAccess.state.stateField21;
            case 26:
                return owner.vehicleAccess.state.stateField26;
            default:
                return owner.vehicleAccess.state.stateFieldDouble;
        }
    }

    public StateFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
