/*
 * Int source returning time-related values by index. Most come from the owner's vehicle state,
 * while indices 3 and 5 to 8 are read from the system clock through Calendar.getInstance() at the
 * moment of the call.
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
                return owner.vehicleAccess.state.timeField0;
            case 1:
                return owner.vehicleAccess.state.timeField1;
            case 2:
                return owner.vehicleAccess.state.timeField2;
            case 3: {
                // Calendar field 2 is MONTH, which counts from 0, so adding 1 gives 1 for January
                // through 12 for December. Calendar.getInstance() uses the default time zone and
                // locale.
                return Calendar.getInstance().get(2) + 1;
            }
            case 4:
                return owner.vehicleAccess.state.timeField4;
            case 5: {
                // Field 5 is DAY_OF_MONTH, ranging from 1 to 31.
                return Calendar.getInstance().get(5);
            }
            case 6: {
                // Field 11 is HOUR_OF_DAY, on the 24-hour clock from 0 to 23. Fields 12 and 13
                // below are MINUTE and SECOND, each from 0 to 59.
                return Calendar.getInstance().get(11);
            }
            case 7: {
                return Calendar.getInstance().get(12);
            }
            case 8: {
                return Calendar.getInstance().get(13);
            }
            case 9:
                return owner.vehicleAccess.state.timeField9;
            case 10:
                return owner.vehicleAccess.state.timeField10;
            case 11:
                return owner.vehicleAccess.state.timeField11;
            case 12:
                return owner.vehicleAccess.state.timeField12;
            case 13:
                return owner.vehicleAccess.state.timeField13;
            case 14:
                return owner.vehicleAccess.state.timeField14;
            case 15:
                return owner.vehicleAccess.state.timeField15;
            case 16:
                return owner.vehicleAccess.state.timeField16;
            case 17:
                return owner.vehicleAccess.state.timeField17;
            case 18:
                return owner.vehicleAccess.state.timeField18;
            case 19:
                return owner.vehicleAccess.state.timeField19;
            case 20:
                return owner.vehicleAccess.state.timeField20;
            case 21:
                return owner.vehicleAccess.state.timeField21;
            case 22:
                return owner.vehicleAccess.state.timeField22;
            case 23:
                return owner.vehicleAccess.state.timeField23;
            case 24:
                return owner.vehicleAccess.state.timeField24;
            case 25:
                return owner.vehicleAccess.state.timeField25;
            case 26:
                return owner.vehicleAccess.state.timeField26;
            case 27:
                return owner.vehicleAccess.state.timeField27;
            case 28:
                return owner.vehicleAccess.state.timeField28;
            default:
                // Every index from 0 to 28 has a case, so this fallback is reached only for
                // negative indices or indices above 28.
                return owner.vehicleAccess.state.timeFieldDefault;
        }
    }

    public TimeFieldReader(ConditionContext owner, int index) {
        this.index = index;
        this.owner = owner;
    }
}
