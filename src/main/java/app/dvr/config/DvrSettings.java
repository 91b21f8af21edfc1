/*
 * Holds the recorder's settings on top of DeviceSettings. It reads and writes them as a Java
 * properties file, and turns stored codes into frame rates, quality levels and resolution sizes
 * for each channel. Setters raise the inherited dirty flag only when a value changes.
 * persistIfOwner then saves only when dirty and only in a process flagged isOwner, raising
 * configVersion and notifying listener after a successful write. isValidConfig checks a properties
 * set before it is used, and toString and toPropertyMapJson give text and JSON forms of the same
 * data.
 */
package app.dvr.config;

import android.content.Context;
import android.system.Os;
import android.telephony.TelephonyManager;
import android.util.ArraySet;
import android.util.Size;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.EnergyListener;
import com.elreto.diplus.so.VanFacade;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

public final class DvrSettings extends DeviceSettings {
    /**
     * Keys left out of toPropertyMapJson; the static block fills the set once and the shown code
     * never changes it afterwards.
     */
    public static final ArraySet<String> EXCLUDED_KEYS;
    /**
     * Must be true before persistIfOwner or createDefaultFile is called, otherwise they throw
     * IllegalStateException; no shown code sets it.
     */
    public boolean isOwner;
    /** The properties file these settings are saved to. */
    public String mConfigFile;
    /**
     * Called with this object after each successful save in persistIfOwner or createDefaultFile;
     * may be null, which skips the notification.
     */
    public EnergyListener listener;
    /** The auth key and the status text that the host service last sent (kept in memory only). */
    public String authKey;
    public String message;
    /** The device serial that stands in for a missing SIM number at registration. */
    public final String serial = android.os.Build.SERIAL;
    /** The registration defaults that applyDefaultRegistration writes. */
    public String terminalIdSuffix;
    public int deviceType;
    public int regState;
    /** The device info that the data service last reported, and whether it was taken. */
    public String deviceId = "";
    public boolean verified;

    static {
        ArraySet<String> set = new ArraySet<>();
        for (String key : new String[]{"Sim", "C_mapSizes", "Server", "Port", "AuthorityID", "CityID", "ProvinceID", "CDeviceType", "RegState", "AutoModel", "CDeviceID", "minCalcSpeed", "CanJZPoint", "CanNetWkPoint", "PlateColor", "VOICE_NAME", "C_AVCodeType", "Mileage", "MakerID", "PlateName", "C_width", "C_height", "minDistance", "StallSentryN"}){
            set.add(key);
        }
        EXCLUDED_KEYS = set;
    }

    /**
     * Starts from an empty Properties, so each setting gets whatever load gives for a missing key;
     * mConfigFile stays null with this constructor.
     */
    public DvrSettings(Context context) {
        this.context = context;
        load(new Properties());
    }

    /**
     * Only the path is kept here; the file itself is not read, so the fields hold load's values
     * for an empty Properties.
     */
    public DvrSettings(Context context, File configFile) {
        mConfigFile = configFile.getPath();
        this.context = context;
        load(new Properties());
    }

    /**
     * Prefers the SIM number from AppUtils.vinProvider and asks TelephonyManager only when the
     * provider is missing or returns null or empty. The line-1 number loses "+86" and then any
     * other "+", so "+8612345678901" becomes "12345678901"; if both sources give nothing, setSim
     * receives null.
     */
    public void loadPhoneNumber() {
        String phoneNumber;
        Context context = this.context;
        VanFacade vinProvider = AppUtils.vinProvider;
        if (vinProvider == null || (phoneNumber = vinProvider.getSim()) == null || phoneNumber.length() <= 0) {
            String line1Number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            phoneNumber = line1Number != null ? line1Number.replace("+86", "").replace("+", "") : null;
        }
        setSim(phoneNumber);
    }

    /**
     * A missing or unreadable file is not reported to the caller: it gets an empty Properties, or
     * whatever was read before the failure.
     */
    public static Properties loadProperties(String path) {
        Properties properties;
        properties = new Properties();
        try (FileInputStream inputStream = new FileInputStream(path)) {
            properties.load(inputStream);
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return properties;
    }

    /**
     * Any failure, including a parent directory that cannot be created, returns false, and the
     * temp file is deleted if it was made.
     */
    public static boolean saveProperties(String path, Properties properties) {
        File tempFile = null;
        try {
            File file = new File(path);
            File parentDir = file.getParentFile();
            if (parentDir != null && !parentDir.exists() && !parentDir.mkdirs()) {
                return false;
            }
            // write to a temporary file first, then atomically rename it over the target
            tempFile = new File(path + ".tmp." + android.os.Process.myPid());
            try (FileOutputStream outputStream = new FileOutputStream(tempFile, false)) {
                properties.store(outputStream, "");
                outputStream.flush();
                // Forces the bytes to storage before the rename, so the file that replaces the
                // target is already complete.
                outputStream.getFD().sync();
            }
            Os.rename(tempFile.getPath(), file.getPath());
            return true;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
        return false;
    }

    /**
     * Does nothing when dirty is clear. configVersion is raised before toProperties builds the
     * data to save; if the write fails it goes back to the old number and dirty stays set, so a
     * later call tries again.
     */
    public synchronized void persistIfOwner() {
        if (!isOwner) {
            throw new IllegalStateException("\u5f53\u524d\u8fdb\u7a0b\u4e0d\u662f\u914d\u7f6e\u6587\u4ef6 owner");
        }
        if (dirty) {
            long previousVersion = configVersion;
            configVersion++;
            if (saveProperties(mConfigFile, toProperties())) {
                dirty = false;
                if (listener != null) {
                    listener.accept(this);
                }
            } else {
                configVersion = previousVersion;
            }
        }
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Takes the device info that the data service reported; false for an empty one. */
    public boolean applyResponse(String response) {
        if (response.isEmpty()) {
            return false;
        }
        deviceId = response;
        return true;
    }

    public void markVerified() {
        verified = true;
    }

    /**
     * These setters mark dirty only on a real change, so setting the same value again causes no
     * write; TextUtils.equals treats two nulls as equal.
     */
    public void setTerminalIdSuffix(String value) {
        if (!android.text.TextUtils.equals(terminalIdSuffix, value)) {
            terminalIdSuffix = value;
            dirty = true;
        }
    }

    public void setDeviceType(int value) {
        if (deviceType != value) {
            deviceType = value;
            dirty = true;
        }
    }

    public void setRegState(int value) {
        if (regState != value) {
            regState = value;
            dirty = true;
        }
    }

    /**
     * Expects "WIDTHxHEIGHT", e.g. "1920x1080" gives width 1920 and height 1080; a string without
     * "x" or with non-numeric parts throws before any field changes.
     */
    public void setResolution(String resolution) {
        String[] parts = resolution.split("x");
        int width = Integer.parseInt(parts[0]);
        int height = Integer.parseInt(parts[1]);
        this.width = width;
        this.height = height;
        // The list is read into a local once, so the null check and the call use the same
        // reference; the raw resolution string is passed on with it.
        ArrayList<ChangeSettingItem> snapshot = changeListeners;
        if (snapshot != null) {
            android.support.v4.media.a.z(11, -2, 0, resolution, snapshot);
        }
    }

    /**
     * Creates the file only when none exists and returns false if one is already there. Fields are
     * reset through load, the version starts at 1 and drops back to 0 if the write fails; on
     * success dirty is cleared and the listener is told.
     */
    public synchronized boolean createDefaultFile() {
        if (!isOwner) {
            throw new IllegalStateException("\u5f53\u524d\u8fdb\u7a0b\u4e0d\u662f\u914d\u7f6e\u6587\u4ef6 owner");
        }
        if (new File(mConfigFile).exists()) {
            return false;
        }
        try {
            load(new Properties());
            configVersion = 1;
            if (!saveProperties(mConfigFile, toProperties())) {
                configVersion = 0;
                return false;
            }
            dirty = false;
            if (listener != null) {
                listener.accept(this);
            }
            return true;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        return false;
    }

    /**
     * Acts only when sim equals "111111111111"; otherwise it returns false and changes nothing.
     * The terminal id is the last seven characters of idSource, e.g. "ABC1234567" gives "1234567",
     * or "1111111" when idSource is null or shorter. Its suffix drops the first character, giving
     * "234567". The device type is set to 94 and the registration state to 2.
     */
    public boolean applyDefaultRegistration(int mileageValue, String idSource, String simValue) {
        if (!"111111111111".equals(sim)) {
            return false;
        }
        String terminalId;
        if (idSource != null && idSource.length() >= 7) {
            terminalId = idSource.substring(idSource.length() - 7);
        } else {
            terminalId = "1111111";
        }
        setCDeviceId(terminalId);
        setTerminalIdSuffix(terminalId.substring(1));
        // Steps through the string by code point, so a supplementary character is skipped whole;
        // null, empty or all-whitespace input counts as blank.
        boolean blank = true;
        if (simValue != null) {
            for (int i = 0; i < simValue.length(); ) {
                int codePoint = simValue.codePointAt(i);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                i += Character.charCount(codePoint);
            }
        }
        if (blank) {
            // no SIM given: use the hex form of the serial bytes instead
            byte[] bytes = serial.getBytes(StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder(bytes.length * 2);
            // Each byte is appended as Integer.toHexString of its int value, without padding, so
            // byte 0x0A gives "a" and 0x41 gives "41".
            for (byte value : bytes) {
                builder.append(Integer.toHexString(value));
            }
            simValue = builder.toString();
        }
        setSim(simValue);
        setDeviceType(94);
        // Negative mileage is clamped to zero before scaling, so 12 becomes 1200.0 and -5 becomes
        // 0.0; the field is set in place and dirty is raised only on a change.
        double scaledMileage = Math.max(0, mileageValue) * 100.0;
        if (mileage != scaledMileage) {
            mileage = scaledMileage;
            dirty = true;
        }
        setRegState(2);
        return true;
    }

    /**
     * An empty set fails, as does any basic key that is missing or all whitespace. After that, a
     * key that is absent passes its check. A switch key that is present must be true or false in
     * any case. Int keys must parse as int, with CameraFanoutRenderMode trimmed first, and
     * ConfigVersion must parse as a long. A NumberFormatException from any of these ends in false
     * through the RuntimeException catch.
     */
    public static boolean isValidConfig(Properties props) {
        if (props.isEmpty()) {
            return false;
        }
        for (String key : ConfigKeys.BASIC_KEYS) {
            String value = props.getProperty(key);
            if (value == null) {
                return false;
            }
            boolean blank = true;
            for (int i = 0; i < value.length(); ) {
                int codePoint = value.codePointAt(i);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                i += Character.charCount(codePoint);
            }
            if (blank) {
                return false;
            }
        }
        try {
            for (String key : ConfigKeys.SWITCH_KEYS) {
                String value = props.getProperty(key);
                if (value != null && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
                    throw new IllegalArgumentException(key);
                }
            }
            for (String key : ConfigKeys.INT_KEYS) {
                String value = props.getProperty(key);
                if (value != null) {
                    if ("CameraFanoutRenderMode".equals(key)) {
                        value = value.trim();
                    }
                    Integer.parseInt(value);
                }
            }
            String configVersionValue = props.getProperty("ConfigVersion");
            if (configVersionValue != null) {
                Long.parseLong(configVersionValue);
            }
            for (String key : ConfigKeys.DOUBLE_KEYS) {
                String value = props.getProperty(key);
                // Double.parseDouble accepts "NaN" and "Infinity", so the isFinite test is what
                // rejects them; the float loop below does the same.
                if (value != null && !Double.isFinite(Double.parseDouble(value))) {
                    throw new IllegalArgumentException(key);
                }
            }
            for (String key : ConfigKeys.FLOAT_KEYS) {
                String mapValue = props.getProperty(key);
                if (mapValue != null && !Float.isFinite(Float.parseFloat(mapValue))) {
                    throw new IllegalArgumentException(key);
                }
            }
            // A missing InstrumentProjection is parsed as an empty string; after that the answer
            // rests on ConfigKeys.isValidMapSizes for C_mapSizes.
            InstrumentProjectionConfig.parse(props.getProperty("InstrumentProjection", ""));
            return ConfigKeys.isValidMapSizes(props.getProperty("C_mapSizes"));
        } catch (RuntimeException ignore) {
        }
        return false;
    }

    /**
     * Clears dirty without saving and drops all change listeners, so edits made before the reset
     * are not written by persistIfOwner.
     */
    public synchronized void reset() {
        dirty = false;
        if (changeListeners != null) {
            changeListeners.clear();
        }
    }

    /**
     * Reads properties text, one key=value pair per line, and hands the result to load; only an
     * IOException while reading gives false.
     */
    public boolean loadFromString(String config) {
        try (StringReader reader = new StringReader(config)) {
            Properties props = new Properties();
            props.load(reader);
            load(props);
        } catch (IOException ignore) {
            return false;
        }
        return true;
    }

    @Override
    @NonNull
    public String toString() {
        Properties props = toProperties();
        try (ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
            props.store(stream, "");
            return stream.toString("UTF-8");
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
        return "";
    }

    /**
     * Returns every property except EXCLUDED_KEYS as a flat JSON object of strings; it is built
     * from a HashMap, so key order in the output is not fixed.
     */
    public String toPropertyMapJson() {
        Properties props = toProperties();
        HashMap<String, String> properties = new HashMap<>();
        for (String key : props.stringPropertyNames()) {
            if (EXCLUDED_KEYS.contains(key)) {
                continue;
            }
            properties.put(key, props.getProperty(key));
        }
        return GsonFactory.getInstance().toJson(properties);
    }

    /**
     * Channel 1 gives stallSentryAiArea minus 2, e.g. 5 gives 3; any other channel gives
     * sentryAccuracyLevel minus 5.
     */
    public int getRecordLength(int i) {
        if (i == 1) {
            return stallSentryAiArea - 2;
        }
        return sentryAccuracyLevel - 5;
    }

    /**
     * A stored rate of 1 to 30 is returned as is. Zero, a negative rate or one above 30 falls back
     * by quality level: level 3 gives 15, level 4 gives 10 and any other level gives 25. Channel 0
     * reads cFps and every other channel reads pFps.
     */
    public int getFrameRate(int i) {
        int frameRate;
        if (i == 0) {
            frameRate = this.cFps;
        } else {
            frameRate = this.pFps;
        }
        if (frameRate > 0 && frameRate <= 30) {
            return frameRate;
        }
        int level = getQualityLevel(i);
        if (level == 3) {
            return 15;
        }
        if (level != 4) {
            return 25;
        }
        return 10;
    }

    /**
     * Maps a stored rate of 1 to 30 onto an index of 30 down to 1 as 31 minus the rate, so 25 fps
     * gives 6; a rate outside that range gives 0.
     */
    public int getFrameRateIndex(int channel) {
        int frameRate = (channel == 0) ? cFps : pFps;
        return (frameRate > 0 && frameRate <= 30) ? 31 - frameRate : 0;
    }

    /**
     * Thresholds on the bitrate factor: above 1.5 gives 0, above 1.0 gives 1, exactly 1.0 or a
     * negative value gives 2, above 0.3 gives 3 and the rest give 4. So 1.2 gives 1, 0.5 gives 3,
     * and 0.2 or 0 gives 4.
     */
    public int getQualityLevel(int channel) {
        float quality;
        if (channel == 0) {
            quality = cBitrate;
        } else {
            quality = pBitrate;
        }
        if (quality > 1.5f) {
            return 0;
        }
        if (quality > 1.0f) {
            return 1;
        }
        if (quality < 0.0f || quality == 1.0f) {
            return 2;
        }
        if (quality > 0.3f) {
            return 3;
        }
        return 4;
    }

    /**
     * Codes 1 to 3 are 16:9 sizes and codes 4 to 6 are 4:3 sizes. Any other code gives null on
     * channel 0 and 1280x720 on other channels, so channel 0 callers must handle null.
     */
    public Size getResolution(int channel) {
        int resolution;
        if (channel == 0) {
            resolution = panoramaResolution;
        } else {
            resolution = timeLapseResolution;
        }
        switch (resolution) {
            case 1:
                return new Size(1280, 720);
            case 2:
                return new Size(1920, 1080);
            case 3:
                return new Size(2560, 1440);
            case 4:
                return new Size(1280, 960);
            case 5:
                return new Size(1920, 1440);
            case 6:
                return new Size(2560, 1920);
            default:
                if (channel == 0) {
                    return null;
                }
                return new Size(1280, 720);
        }
    }

    public void setFrameRate(int index, int channel) {
        // Reverses getFrameRateIndex: index 6 stores 25, while index 0 stores -1, which
        // getFrameRate treats as out of range and replaces with a quality-based rate.
        int i = index == 0 ? -1 : 31 - index;
        if (channel == 0) {
            setFps(i);
        } else {
            setPFps(i);
        }
    }

    /**
     * A value above 1024 is taken as a finished size and returned truncated. Otherwise a negative
     * value becomes 1 and one above 10 becomes 10, then max*min*value is truncated. For example,
     * (4, 3, 2.5f) gives 30 and (4, 3, -1f) gives 12.
     */
    public static int scaleSize(int max, int min, float value) {
        if (value > 1024.0f) {
            return (int) value;
        }
        if (value < 0.0f) {
            value = 1.0f;
        } else if (value > 10.0f) {
            value = 10.0f;
        }
        return (int) (max * min * value);
    }

    public String getSafeString(String str) {
        // The input string is passed as the default value to SafeRunner.callOrDefault, together
        // with a call object built from this settings object and the same string.
        return (String) com.elreto.diplus.safe.SafeRunner.callOrDefault(new androidx.camera.camera2.interop.e(16, this, str), (Object) str);
    }
}
