package android.hardware.bydauto;

/**
 * Stand-in for the car's vehicle SDK (android.hardware.bydauto), which only the head unit has: the
 * feature ids the code names, each a distinct number under which a device keeps one value, and
 * whether the car's bus is CAN FD (this stand-in car's is).
 */
public final class BYDAutoFeatureIds {
    public static boolean isCanFD = true;

    public static final int CHARGING_CHARGE_BATTERY_VOLT = 2097152016;
    public static final int CHARGING_CHARGE_CURRENT = 2097152032;
    public static final int ENGINE_FRONT_MOTOR_SPEED = 2097152048;
    public static final int ENGINE_FRONT_MOTOR_TORQUE = 2097152064;
    public static final int ENGINE_POWER = 2097152080;
    public static final int PANORAMA_APA_OUTPUT_STATUS = 2097152096;
    public static final int PANORAMA_APA_OUTPUT_STATUS2 = 2097152112;
    public static final int PANORAMA_OUTPUT_STATE_SET = 2097152128;
    public static final int PANORAMA_ROTATION_SET = 2097152144;
    public static final int SAFETY_BELT_COMMAND_AREA_DEPUTY = 2097152160;
    public static final int SAFETY_BELT_COMMAND_AREA_MAIN = 2097152176;
    public static final int SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_LEFT = 2097152192;
    public static final int SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_MID = 2097152208;
    public static final int SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_RIGHT = 2097152224;

    public static final class Ac {
        public static final int AC_TEMP_INSIDE = 2097152240;
    }

    public static final class Adas {
        public static final int ADAS_DOW_WARN_LEFT = 2097152256;
        public static final int ADAS_DOW_WARN_RIGHT = 2097152272;
        public static final int ADAS_RIGHT_RADAR_LCA_WARNINGLEFT = 2097152288;
        public static final int ADAS_RIGHT_RADAR_LCA_WARNINGRIGHT = 2097152304;
        public static final int ADAS_RIGHT_RADAR_RCTA_WARNINGLEFT = 2097152320;
        public static final int ADAS_RIGHT_RADAR_RCTA_WARNINGRIGHT = 2097152336;
    }

    public static final class Light {
        public static final int LIGHT_FRONT_FOG_LIGHT_SET = 2097152352;
        public static final int LIGHT_REAR_FOG_LIGHT_SET = 2097152368;
        public static final int LIGHT_TURN_SIGNAL_LIGHT_SET = 2097152384;
    }

    public static final class Safety {
        public static final int SAFETY_BELT_RR_REMIND_STATUS = 2097152400;
    }

    public static final class Security {
        public static final int SECURITY_HIGH_RISK_DOUBLE_FLASH_WARNING_SET = 2097152416;
        public static final int SECURITY_HIGH_RISK_WHISTLE_WARNING_SET = 2097152432;
    }

    public static final class Setting {
        public static final int SETTING_FRONT_RAIN_WIPER_SPEED = 2097152448;
        public static final int SETTING_TARGET_Y_AXIS_02 = 2097152464;
        public static final int SET_LANE_LINE_CURVATURE = 2097152480;
        public static final int SET_LEFT_LANE_LINE_TYPE = 2097152496;
        public static final int SET_LEFT_LANE_LINE_Y_DISTANCE = 2097152512;
        public static final int SET_RIGHT_LANE_LINE_TYPE = 2097152528;
        public static final int SET_RIGHT_LANE_LINE_Y_DISTANCE = 2097152544;
    }

    public static final class Special {
        public static final int SPECIAL_SENTRY_MODE_NEED_409_SET = 2097152560;
        public static final int SPECIAL_SENTRY_MODE_VIDEO_STREAM_SOURCE_SET = 2097152576;
        public static final int SPECIAL_SENTRY_MODE_WAKEUP_INTELLIGENT_DRIVING_CONTROLER_SET = 2097152592;
    }
}
