/*
 * Groups the setting key names by the type their stored text must parse as, so
 * DvrSettings.isValidConfig can check a Properties set one group at a time. It also validates the
 * C_mapSizes value, a Base64 blob holding little-endian 32-bit integers.
 */
package app.dvr.config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;

public final class ConfigKeys {
    /**
     * Every key listed here must be present and non-blank for a config to be valid. "Port" is also
     * listed in INT_KEYS, so it must also parse as an int.
     */
    public static final String[] BASIC_KEYS = {"Server", "Port", "CDeviceType", "CDeviceID", "Sim"};
    public static final String[] DOUBLE_KEYS = {"Mileage", "SentryKeepGb", "CdrKeepGb", "SentryFileMb", "SentryMaxFolderGb", "CdrMaxFolderGb", "UsbKeepGb", "UsbMaxFolderGb"};
    public static final String[] FLOAT_KEYS = {"C_bitrate", "P_bitrate"};
    public static final String[] INT_KEYS = {"ExternalAudioPlaybackMode", "Port", "ProvinceID", "CityID", "PlateColor", "HeartSec", "GpsInterval", "PanoramaCdrMode", "StallUsb", "StallSentryN", "StallSentry", "DebugMode", "CameraFanoutRenderMode", "ResumeWindowMode", "XiaodiCommandDelayMillis", "C_width", "C_height", "C_fps", "P_fps", "C_I_FRAME_INTERVAL", "C_AVCodeType", "C_CameraType", "CodecAB", "StallWakeUpMcu", "StallSleep", "SentryFps", "SentryBackSec2", "SentryBackSec", "SentryDelaySec2", "SentryDelaySec", "AutoModel", "SentryAccuracyLevel", "SentryAccuracy", "CdrSplitSec", "StallSentryAiArea", "AiAlarmVal", "AlarmGyro", "AlarmGyroMax", "AlarmGSensor", "AlarmGSensorMax", "PanoramaResolution", "CdrPlayerMode", "TimeLapseResolution", "LowVoltage", "SentryLowBattery", "YM", "CarDistance"};
    public static final String[] SWITCH_KEYS = {"PowerBoot", "EnableSentry", "CanNetWkPoint", "CanJZPoint", "AutoBYDCodec", "PanoramaCdr", "RearCdr", "GOP5", "CdrAudio", "SentryAudio", "PanoramaRecord", "StallUsbOn", "EnableSphere", "PressingXiaodi", "PressingAutovoice1", "WatermarkCdr", "WatermarkRear", "EnableAi", "AutoSAdb", "UsbAon", "TriggerLog", "HdFisheyePreview", "FisheyeKeepAlive", "EnableStallLog", "BeltDeputy", "ExitAfterUninstall", "DipStream", "EnableRDD", "Logcat", "SentryTTS", "EnableTrigger", "ReverseOpenWindow", "VehiclePolicyConfigMigrated", "AutoDisableAutomaticEmergency", "AutomationConfigMigrated", "TtsPS14", "EnableGonc", "GoncCompatMode", "AutoReqUsb", "SentryMotionAlarm", "RecordGpsTrack"};

    /**
     * The layout is a group count, then for each group an unchecked int and a point count, then
     * that many pairs of ints. A null value counts as valid because the key is optional, but an
     * empty or all-whitespace value is invalid. Malformed Base64 makes the decoder throw
     * IllegalArgumentException, which isValidConfig catches.
     */
    public static boolean isValidMapSizes(String value) {
        if (value == null) {
            return true;
        }
        String valueBase64 = value.replaceAll("\\s", "");
        if (valueBase64.isEmpty()) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(Base64.getDecoder().decode(valueBase64)).order(ByteOrder.LITTLE_ENDIAN);
        if (buffer.remaining() < 4) {
            return false;
        }
        int resolutionGroupCount = buffer.getInt();
        // Each group needs at least 8 bytes, so this bound rejects negative or oversized counts
        // before looping. For example, 20 bytes left after the count allow at most 2 groups.
        if (resolutionGroupCount < 0 || resolutionGroupCount > buffer.remaining() / 8) {
            return false;
        }
        for (int groupIndex = 0; groupIndex < resolutionGroupCount; groupIndex++) {
            if (buffer.remaining() < 8) {
                return false;
            }
            buffer.getInt();
            int pointCount = buffer.getInt();
            // Each point pair takes 8 bytes, so the same remaining/8 bound applies to the point
            // count.
            if (pointCount < 0 || pointCount > buffer.remaining() / 8) {
                return false;
            }
            for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                if (buffer.remaining() < 8) {
                    return false;
                }
                // both values of each pair must be positive
                if (buffer.getInt() <= 0 || buffer.getInt() <= 0) {
                    return false;
                }
            }
        }
        // Trailing bytes make the value invalid, so the length must match exactly. One group with
        // one pair takes 4 + 8 + 8 = 20 bytes.
        return !buffer.hasRemaining();
    }
}
