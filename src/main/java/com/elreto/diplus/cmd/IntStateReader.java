package com.elreto.diplus.cmd;

/**
 * Reads one of the int fields of the vehicle data chosen by index; 0 uses eventCodeSValue, 1 to 6 use
 * array at the same position, anything else total. Each field is the one whose setter announces the
 * change id of the item this index is registered for in ConditionContext.
 */
public final class IntStateReader implements ConditionContext.IntValueSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final int getIntValue() {
        switch (index) {
            case 0:
                return owner.vehicleAccess.dataListener.eventCodeSValue;
            case 1:
                // array must hold at least 7 elements for indexes 1 to 6 to be read.
                return owner.vehicleAccess.dataListener.array[1];
            case 2:
                return owner.vehicleAccess.dataListener.array[2];
            case 3:
                return owner.vehicleAccess.dataListener.array[3];
            case 4:
                return owner.vehicleAccess.dataListener.array[4];
            case 5:
                return owner.vehicleAccess.dataListener.array[5];
            case 6:
                return owner.vehicleAccess.dataListener.array[6];
            default:
                return owner.vehicleAccess.dataListener.total;
        }
    }

    public IntStateReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
