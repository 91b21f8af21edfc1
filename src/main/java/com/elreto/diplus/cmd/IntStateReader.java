/*
 * Int source that maps a fixed index to one integer field of the owner's vehicle state, read on
 * each call.
 */
package com.elreto.diplus.cmd;

public final class IntStateReader implements ConditionContext.IntValueSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final int getIntValue() {
        // Index 0 reads intState0 and indices 1 to 6 read the same position of intStates. Any
        // other index, negative or above 6, falls back to intStateDefault, so intStates[0] is
        // never read here.
        switch (index) {
            case 0:
                return owner.vehicleAccess.state.intState0;
            case 1:
                return owner.vehicleAccess.state.intStates[1];
            case 2:
                return owner.vehicleAccess.state.intStates[2];
            case 3:
                return owner.vehicleAccess.state.intStates[3];
            case 4:
                return owner.vehicleAccess.state.intStates[4];
            case 5:
                return owner.vehicleAccess.state.intStates[5];
            case 6:
                return owner.vehicleAccess.state.intStates[6];
            default:
                return owner.vehicleAccess.state.intStateDefault;
        }
    }

    public IntStateReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
