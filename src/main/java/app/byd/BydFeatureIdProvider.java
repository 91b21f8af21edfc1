/*
 * Maps a fixed index to a feature id, which is either a named constant from BYDAutoFeatureIds or
 * an integer literal. Indices 0 to 28 are listed, and any other index returns the default literal.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoFeatureIds;

/** Returns the feature id selected by {@code index}. */
public final class BydFeatureIdProvider implements EventIds.ValueSource {
    /**
     * Index set once in the constructor with no range check, so out-of-range values reach the
     * default.
     */
    public final int index; public BydFeatureIdProvider(int i){index=i;}

    @Override
    public final int getFeatureId(){
        // Several indices share an id, such as 1 and 2, 3 and 4, 10 and 11, and 19 and 20, so an
        // id alone cannot recover the index that produced it.
        return switch(index){
            case 0 -> 2;
            case 1 -> 1;
            case 2 -> 1;
            case 3 -> 321912848;
            case 4 -> 321912848;
            case 5 -> BYDAutoFeatureIds.Setting.SETTING_TARGET_Y_AXIS_02;
            case 6 -> 926949400;
            case 7 -> BYDAutoFeatureIds.ENGINE_FRONT_MOTOR_TORQUE;
            case 8 -> BYDAutoFeatureIds.Setting.SET_LEFT_LANE_LINE_TYPE;
            case 9 -> 883949576;
            case 10 -> 852492318;
            case 11 -> 852492318;
            case 12 -> BYDAutoFeatureIds.Setting.SET_RIGHT_LANE_LINE_TYPE;
            case 13 -> 883949578;
            case 14 -> BYDAutoFeatureIds.Ac.AC_TEMP_INSIDE;
            case 15 -> 1031798832;
            case 16 -> BYDAutoFeatureIds.Safety.SAFETY_BELT_RR_REMIND_STATUS;
            case 17 -> 1335885846;
            case 18 -> 1141899288;
            case 19 -> 304087110;
            case 20 -> 304087110;
            case 21 -> BYDAutoFeatureIds.Adas.ADAS_DOW_WARN_LEFT;
            case 22 -> 1098907680;
            case 23 -> BYDAutoFeatureIds.Adas.ADAS_DOW_WARN_RIGHT;
            case 24 -> 1098907682;
            case 25 -> BYDAutoFeatureIds.Adas.ADAS_RIGHT_RADAR_LCA_WARNINGLEFT;
            case 26 -> 1098907664;
            case 27 -> BYDAutoFeatureIds.Adas.ADAS_RIGHT_RADAR_LCA_WARNINGRIGHT;
            case 28 -> 1098907666;
            default -> 282066952;
        };
    }
}
