/*
 * Supplies one int per index, mostly fields of owner.vehicleAccess.dataListener read at call time,
 * plus five indexes that read the current date or time from a fresh Calendar in the default time
 * zone. Index 3 gives the month as 1 to 12, 5 the day of month, 6 the hour of day from 0 to 23, 7
 * the minute and 8 the second. Indexes above 28 or below 0 read eventCodeOValue.
 */
package com.elreto.diplus.cmd;

import java.util.Calendar;

public final class TimeFieldReader implements ConditionContext.IntValueSource {
    public final ConditionContext owner;
    public final int index;

    @Override
    public final int getIntValue() {
        switch (index) {
            case 0:
                return owner.vehicleAccess.dataListener.indexedStatus6;
            case 1:
                return owner.vehicleAccess.dataListener.energyMode;
            case 2:
                return owner.vehicleAccess.dataListener.operationMode;
            case 3: {
                // Calendar.MONTH counts from 0, so adding one turns January's 0 into 1.
                return Calendar.getInstance().get(2) + 1;
            }
            case 4:
                return owner.vehicleAccess.dataListener.acceleratorDepth;
            case 5: {
                return Calendar.getInstance().get(5);
            }
            case 6: {
                // Each time index builds its own Calendar, so hour and minute read by two readers
                // can straddle a boundary: hour read at 10:59:59.999 gives 10, then minute read
                // just after gives 0.
                return Calendar.getInstance().get(11);
            }
            case 7: {
                return Calendar.getInstance().get(12);
            }
            case 8: {
                return Calendar.getInstance().get(13);
            }
            case 9:
                return owner.vehicleAccess.dataListener.safetyBeltState;
            case 10:
                return owner.vehicleAccess.dataListener.indexedValue3;
            case 11:
                return owner.vehicleAccess.dataListener.indexedValue4;
            case 12:
                return owner.vehicleAccess.dataListener.indexedValue5;
            case 13:
                return owner.vehicleAccess.dataListener.range;
            case 14:
                return owner.vehicleAccess.dataListener.acWindLevel;
            case 15:
                return owner.vehicleAccess.dataListener.engineNegatedValue;
            case 16:
                return owner.vehicleAccess.dataListener.acCycleMode;
            case 17:
                return owner.vehicleAccess.dataListener.acWindMode;
            case 18:
                return owner.vehicleAccess.dataListener.temperatureA;
            case 19:
                return owner.vehicleAccess.dataListener.temperatureB;
            case 20:
                return owner.vehicleAccess.dataListener.temperatureC;
            case 21:
                return owner.vehicleAccess.dataListener.temperatureD;
            case 22:
                return owner.vehicleAccess.dataListener.temperatureE;
            case 23:
                return owner.vehicleAccess.dataListener.temperatureF;
            case 24:
                return owner.vehicleAccess.dataListener.temperatureG;
            case 25:
                return owner.vehicleAccess.dataListener.eventCodeLValue;
            case 26:
                return owner.vehicleAccess.dataListener.engineLevel;
            case 27:
                return owner.vehicleAccess.dataListener.eventCodeKValue;
            case 28:
                return owner.vehicleAccess.dataListener.eventCodeMValue;
            default:
                return owner.vehicleAccess.dataListener.eventCodeOValue;
        }
    }

    /**
     * Nothing is cached, so the time indexes change between calls even when the listener does not.
     */
    public TimeFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
