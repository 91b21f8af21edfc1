/*
 * Maps a fixed index to one field of owner.vehicleAccess.dataListener and returns it through
 * whichever of the double, int or boolean getters the caller uses. Values are read on each call,
 * never stored. Each getter has its own default, so every index yields some value from every
 * getter, and the meaning depends on the getter the index is used with: index 21 is flagA as a
 * boolean but indexedStatus5 as an int.
 */
package com.elreto.diplus.cmd;

public final class ParamFieldReader implements ConditionContext.DoubleValueSource, ConditionContext.IntValueSource, ConditionContext.BooleanSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final double getDoubleValue() {
        // Only index 0 has its own double; every other index, including the int ones, reads
        // batteryVoltage.
        switch (index) {
            case 0:
                return owner.vehicleAccess.dataListener.eventCodewValue;
            default:
                return owner.vehicleAccess.dataListener.batteryVoltage;
        }
    }

    @Override
    public final int getIntValue() {
        // Indexes 0, 2, 21 and 22 have no int case and, like anything above 28 or below 0, read
        // indexedStatus5.
        switch (index) {

            case 1:
                return owner.vehicleAccess.dataListener.identifier;
            // Indexes 3 to 10 are radarDistances 0 to 7, which must hold at least 8 elements.
            case 3:
                return owner.vehicleAccess.dataListener.radarDistances[0];
            case 4:
                return owner.vehicleAccess.dataListener.radarDistances[1];
            case 5:
                return owner.vehicleAccess.dataListener.radarDistances[2];
            case 6:
                return owner.vehicleAccess.dataListener.radarDistances[3];
            case 7:
                return owner.vehicleAccess.dataListener.radarDistances[4];
            case 8:
                return owner.vehicleAccess.dataListener.radarDistances[5];
            case 9:
                return owner.vehicleAccess.dataListener.radarDistances[6];
            case 10:
                return owner.vehicleAccess.dataListener.radarDistances[7];
            case 11:
                return owner.vehicleAccess.dataListener.updateCount;
            case 12:
                return owner.vehicleAccess.dataListener.engineSpeed;
            case 13:
                return owner.vehicleAccess.dataListener.dataSource;
            case 14:
                return owner.vehicleAccess.dataListener.eventCodeHValue;
            case 15:
                return owner.vehicleAccess.dataListener.eventCodeGValue;
            case 16:
                return owner.vehicleAccess.dataListener.gear;
            case 17:
                return owner.vehicleAccess.dataListener.levelA;
            case 18:
                return owner.vehicleAccess.dataListener.levelB;
            case 19:
                return owner.vehicleAccess.dataListener.levelC;
            case 20:
                return owner.vehicleAccess.dataListener.levelD;
            // 23 follows 20 here; 21 and 22 are the indexes that getBoolean serves.
            case 23:
                return owner.vehicleAccess.dataListener.count;
            case 24:
                return owner.vehicleAccess.dataListener.lfDoorLock;
            case 25:
                return owner.vehicleAccess.dataListener.indexedStatus1;
            case 26:
                return owner.vehicleAccess.dataListener.indexedStatus2;
            case 27:
                return owner.vehicleAccess.dataListener.indexedStatus3;
            case 28:
                return owner.vehicleAccess.dataListener.indexedStatus4;
            // indexedStatus5 is therefore both index 29 and the catch-all for every unlisted
            // index.
            default:
                return owner.vehicleAccess.dataListener.indexedStatus5;
        }
    }

    @Override
    public final boolean getBoolean() {
        switch (index) {

            case 21:
                // Only index 21 has its own boolean; every other index gives doorLock (index 22).
                return owner.vehicleAccess.dataListener.flagA;
            default:
                return owner.vehicleAccess.dataListener.doorLock;
        }
    }

    /**
     * The reader holds only owner and index, no copy of any value, so it keeps tracking the
     * listener as its fields change.
     */
    public ParamFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }

}
