/*
 * Maps a small integer type to either a vehicle feature id or a camera name string. getFeatureId
 * serves the value-source interface and call serves SafeRunner's result task. The two are
 * independent and both read only the final type.
 */
package app.calverel;

import android.hardware.BmmCameraInfo;
import android.hardware.bydauto.BYDAutoFeatureIds;

import app.byd.EventIds;

import com.elreto.diplus.safe.SafeRunner;

import app.util.SystemConstants;

public final class CameraTypeFeature implements SafeRunner.ResultTask, EventIds.ValueSource {
    public final int type;

    public CameraTypeFeature(int i) {
        this.type = i;
    }

    @Override
    public final int getFeatureId() {
        // Types 3 through 28 each return a fixed id, some as named constants and some as raw
        // numbers. Several types share an id, such as 10 and 11, or 14 and 25. Types 0 to 2 and
        // any out-of-range value fall to the default, the same id as 28.
        switch (type) {
            case 3: return BYDAutoFeatureIds.ENGINE_POWER;
            case 4: return BYDAutoFeatureIds.SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_LEFT;
            case 5: return 1832;
            case 6: return BYDAutoFeatureIds.SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_RIGHT;
            case 7: return 1196425242;
            case 8: return BYDAutoFeatureIds.SAFETY_BELT_COMMAND_AREA_SECOND_ROW_SEAT_MID;
            case 9: return 1833;
            case 10: return 555745336;
            case 11: return 555745336;
            case 12: return BYDAutoFeatureIds.Light.LIGHT_TURN_SIGNAL_LIGHT_SET;
            case 13: return 871366669;
            case 14: return 300941320;
            case 15: return BYDAutoFeatureIds.Light.LIGHT_REAR_FOG_LIGHT_SET;
            case 16: return 871366667;
            case 17: return BYDAutoFeatureIds.Light.LIGHT_FRONT_FOG_LIGHT_SET;
            case 18: return 871366675;
            case 19: return BYDAutoFeatureIds.Security.SECURITY_HIGH_RISK_DOUBLE_FLASH_WARNING_SET;
            case 20: return 850464784;
            case 21: return BYDAutoFeatureIds.Security.SECURITY_HIGH_RISK_WHISTLE_WARNING_SET;
            case 22: return 850464786;
            case 23: return BYDAutoFeatureIds.Special.SPECIAL_SENTRY_MODE_WAKEUP_INTELLIGENT_DRIVING_CONTROLER_SET;
            case 24: return 348127240;
            case 25: return 300941320;
            case 26: return BYDAutoFeatureIds.Special.SPECIAL_SENTRY_MODE_VIDEO_STREAM_SOURCE_SET;
            case 27: return 633339928;
            case 28: return -1728053215;
            default: return -1728053215;
        }
    }

    @Override
    public final Object call() {
        // Type 0 reads the rear camera name constant and type 1 the front one. Every other type,
        // including those mapped in getFeatureId, reads the DMS constant. Each value is read from
        // BmmCameraInfo by field name through SystemConstants.readStaticField.
        int i = type;
        return i == 0 ? (String) SystemConstants.readStaticField("rear", BmmCameraInfo.class, "CAMERA_CAR_REAR")
                : i == 1 ? (String) SystemConstants.readStaticField("front", BmmCameraInfo.class, "CAMERA_CAR_FRONT")
                : (String) SystemConstants.readStaticField("dms", BmmCameraInfo.class, "CAMERA_CAR_DMS");
    }
}
