/*
 * Holds the recorder's whole settings set as public fields, reads it from a java.util.Properties
 * and writes it back to one, and reports each effective change. load maps every key it knows to a
 * field with a default, folds several older keys and sentinel values into their newer form,
 * decodes the Base64 Parcel stored under C_mapSizes, and clears dirty as its last step.
 * toProperties writes the fields back, including the same Parcel layout. Each setter first
 * normalizes its input and returns early when the result equals the current value; otherwise it
 * stores it, sets dirty and, when changeListeners is non-null, passes a numeric code and the value
 * on. drainChanges hands over the collected list under the same lock load holds.
 */
package app.dvr.config;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;

import com.elreto.diplus.common.CommonState;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.service.ChangeSettingItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import app.util.AppUtils;

public class DeviceSettings {
    public boolean beltDeputy;
    public boolean exitAfterUninstall;
    /**
     * Maps an integer key to a list of sizes. toProperties packs it into the C_mapSizes Parcel and
     * load unpacks it. After load the map is never empty, because an empty map gets a single
     * 1280x720 size under key 0 from ensureDefaultSizes.
     */
    public HashMap<Integer, List<Size>> mapSizes;
    public double cdrKeepGb;
    /**
     * Size in MB, returned unchanged by getSentryFileMb. load resets a stored value of exactly 500
     * to 100, but only on the branch where C_bitrate was missing or -1.
     */
    public double sentryFileMb;
    public boolean gop5;
    public double sentryKeepGb;
    /**
     * Holds the raw value load read. getCdrSplitSec and toProperties both apply a 60-second floor,
     * so a stored 30 is written back as 60.
     */
    public int cdrSplitSec;
    public boolean sentryAudio;
    public int provinceId;
    public int cityId;
    /**
     * The initializer 25 only lasts until load runs: load uses -1 when P_fps is absent, so after
     * load a missing key shows as -1, not 25.
     */
    public int pFps = 25;
    /**
     * -1 marks an unset bitrate. When load ends up with -1, which is also its default for a
     * missing C_bitrate, it calls applyPreset(4, 0), and that stores 0.3 through setCBitrate.
     */
    public float cBitrate = -1;
    public float pBitrate = -1.0F;
    public Context context;
    public boolean canNetWkPoint = false;
    public boolean enableRdd;
    public String voiceName = "xiaoyan";
    public int debugMode;
    public double mileage = 0;
    /**
     * The initializer matches load's default for C_AVCodeType. setCAvCodeType reports a change of
     * this field under code 28.
     */
    public int cAvCodeType = 98;
    public boolean canJZPoint = false;
    public String plateName;
    public int codecAb = 0;
    public String bootCmd;
    public int plateColor;
    public int timeLapseResolution;
    public boolean autoReqUsb;
    public String authorityId;
    public String startUiMode;
    public int aiAlarmVal;
    public boolean hdFisheyePreview;
    public double sentryMaxFolderGb;
    public String modernUiTheme;
    public boolean usbAon;
    public boolean fisheyeKeepAlive;
    public int stallUsb;
    public double cdrMaxFolderGb;
    /**
     * Also load's default for C_I_FRAME_INTERVAL. No setter in this class changes it, so only load
     * and direct field writes alter it.
     */
    public int cIFrameInterval = 2;
    public int alarmGyroMax;
    public int gpsInterval;
    /**
     * setInstrumentProjection stores InstrumentProjectionConfig.parse(value).toJson() here, so
     * values set through it are normalized JSON. load stores the InstrumentProjection key exactly
     * as read, so the empty default stays empty until the setter runs.
     */
    public String instrumentProjection = "";
    /**
     * Holds only 0 or 1 when set through setCameraFanoutRenderMode or parseRenderMode, because
     * both turn every value other than 1 into 0.
     */
    public int cameraFanoutRenderMode;
    public boolean powerBoot = true;
    public int sentryFps = 10;
    public boolean registered = false;
    public int stallSentryN;
    public int lowVoltage;
    public boolean recordGpsTrack;
    public boolean enableAi;
    public String sim;
    public int sentryAccuracyLevel;// 哨兵静止误差级别
    public int stallSentryAiArea;
    public boolean watermarkRear;
    public int heartSec;
    public boolean reverseOpenWindow;
    /**
     * Kept in 0..3 by both load and setResumeWindowMode. For example, 7 becomes 3 and -2 becomes
     * 0.
     */
    public int resumeWindowMode;
    public boolean ttsPs14;
    /**
     * The setter clamps this to 0..2. load takes PanoramaCdrMode as read and, when that key is
     * absent or -1, falls back to the boolean PanoramaCdr, giving 1 for true and 0 for false.
     */
    public int panoramaCdrMode;
    public String ttsModel = "xf";
    public String rssiType;
    public boolean reportLocation;
    public boolean interconnectEnabled;
    /** Set once the first 2+9 (and 3+10) window pair has been applied; later pairs are ignored. */
    public boolean primaryPairInitialized;
    public boolean secondaryPairInitialized;
    public int option51;
    /**
     * The initializer is 0, but load's default for a missing StallSleep is 1, so a freshly loaded
     * file without the key holds 1.
     */
    public int stallSleep = 0;
    public String cdrStoragePriority;
    public long configVersion;
    public boolean rearCdr;
    public boolean enableSphere;
    public boolean triggerLog;
    public String stallSentryStoragePriority;
    public int panoramaResolution;
    // 默认关闭滞留哨兵
    public boolean enableSentry = false;
    public boolean watermarkCdr;
    public int width = 1280;
    public int yM;
    public int alarmGSensorMax;
    public int carDistance;
    /**
     * Initializer 5 is replaced by load. A missing SentryBackSec2 falls back to the legacy
     * SentryBackSec with a floor of 15; a present SentryBackSec2 is used with no floor.
     */
    public int sentryBackSec = 5;
    /**
     * Same scheme as sentryBackSec, but the legacy SentryDelaySec key has a default and floor of
     * 40.
     */
    public int sentryDelaySec = 15;
    public boolean sentryTts;
    public String sentryCloseScreenCmd;
    public String sentryAuth;
    public int unusedCount = 0;
    public double usbKeepGb;
    public double usbMaxFolderGb;
    public int alarmGyro;
    /**
     * Like pFps, load replaces the initializer 25 with -1 when C_fps is absent. setFps changes
     * this field and reports it under code 23.
     */
    public int cFps = 25;
    public boolean enableStallLog = false;
    public String sentryStopCmd;
    public String goncKey;
    public int alarmGSensor;
    public int autoModel = 0;
    /**
     * Two comma-separated parts. setBluetoothHost edits the first and setBluetoothPort the second,
     * both through getBluetoothParts and setBluetoothParts. load's default ",0" has an empty first
     * part and "0" as the second.
     */
    public String bluetooth;
    public boolean autoDisableAutomaticEmergency;
    /**
     * Declared volatile, so a write from one thread is visible to reads in other threads. Both
     * load and setExternalAudioPlaybackMode keep it to 0, 1 or 2.
     */
    public volatile int externalAudioPlaybackMode = 0;
    public boolean pressingXiaodi;
    public boolean dipStream;
    /**
     * Kept in 0..5000 by both load and setXiaodiCommandDelayMillis, with a default of 1500 in both
     * places. For example, 9000 is stored as 5000.
     */
    public int xiaodiCommandDelayMillis = 1500;
    public boolean autoSAdb;
    public boolean logcat;
    public int stallWakeUpMcu = 0;
    /**
     * load stores the raw number. getSentryLowBattery and toProperties see it clamped, so a stored
     * 130 is written back as 100. The setter clamps before storing.
     */
    public int sentryLowBattery;
    public boolean enableGonc;
    public String apiAuthorization;
    public String sentryStartCmd;
    public boolean automationConfigMigrated;
    public boolean pressingAutovoice1;
    public boolean sentryMotionAlarm;
    public String cDeviceId;
    public String modernDisplayMode;
    public int height = 720;
    public boolean autoBydCodec = true;
    public String sentryStartedCmd;
    public String server;
    public String makerId;
    public int cdrPlayerMode;
    public String ttsEngine = "BYD";
    public String modernStartPage;
    public String legacyText;
    public boolean goncCompatMode;
    public int port;
    public boolean vehiclePolicyConfigMigrated;
    public String cDeviceType;
    public boolean panoramaRecord = true;
    public boolean enableTrigger;
    public int cCameraType = 0;
    public boolean cdrAudio;

    /**
     * While this is null, setters still update their field and dirty but record nothing.
     * drainChanges returns the current list and installs a new empty one, which also turns
     * recording on if the list was null.
     */
    public ArrayList<ChangeSettingItem> changeListeners;
    /**
     * Set to true by any setter whose normalized value differs from the stored one. load sets it
     * to false as its last step, so changes made inside load, such as applyPreset or
     * clearRegistered, do not leave it set.
     */
    public boolean dirty;

    /**
     * Splits bluetooth at commas and always returns exactly two parts, using "" for a missing
     * first part and "0" for a missing second. String.split drops trailing empty strings, so
     * "dev," gives ["dev", "0"] and ",0" gives ["", "0"]. Parts after the second are dropped.
     * bluetooth must be non-null here, or split throws.
     */
    public final String[] getBluetoothParts() {
        String[] parts = bluetooth.split(",");
        CommonState commonState = AppUtils.commonState;
        return new String[]{parts.length > 0 ? parts[0] : "", parts.length > 1 ? parts[1] : "0"};
    }

    /**
     * Joins only args[0] and args[1] with a comma, so args needs at least two entries and any
     * later ones are ignored. The result goes through setBluetooth, so an unchanged string reports
     * nothing.
     */
    public final void setBluetoothParts(String[] args) {
        this.setBluetooth(args[0] + "," + args[1]);
    }

    /**
     * Chooses the keep threshold by storage kind. An SD-card path uses cdrKeepGb, a USB path uses
     * usbKeepGb, and any other path, such as internal storage, uses sentryKeepGb. The SD-card test
     * runs first, so a path both helpers accept resolves to cdrKeepGb.
     */
    public final double getKeepGb(String path) {
        if (AppUtils.isSdcardPath(path)) {
            return this.cdrKeepGb;
        } else {
            return AppUtils.isUsbPath(path) ? this.usbKeepGb : this.sentryKeepGb;
        }
    }

    /**
     * Uses the same path dispatch as getKeepGb, here over the max-folder sizes. load defaults all
     * three of them to 0.
     */
    public final double getMaxFolderGb(String path) {
        if (AppUtils.isSdcardPath(path)) {
            return this.cdrMaxFolderGb;
        } else {
            return AppUtils.isUsbPath(path) ? this.usbMaxFolderGb : this.sentryMaxFolderGb;
        }
    }

    public final double getSentryFileMb() {
        return this.sentryFileMb;
    }

    /** 哨兵低电量阈值，限定在0-100。 */
    public final int getSentryLowBattery() {
        // For example, a stored -5 reads as 0, 130 reads as 100 and 15 stays 15.
        return Math.max(0, Math.min(this.sentryLowBattery, 100));
    }

    /** 分段时长，不少于60秒。 */
    public final int getCdrSplitSec() {
        // For example, a stored 30 reads as 60 and 120 stays 120.
        return Math.max(this.cdrSplitSec, 60);
    }

    public final void ensureDefaultSizes() {
        try {
            // Only an empty map gets the default, so calling this more than once adds nothing. Any
            // Throwable here is printed and swallowed, so the method never throws.
            if (this.mapSizes.isEmpty()) {
                List<Size> sizes = new ArrayList<>(1);
                sizes.add(new Size(1280, 720));
                this.mapSizes.put(0, sizes);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * 清空并返回变更列表。
     */
    public final synchronized ArrayList<ChangeSettingItem> drainChanges() {
        // Swaps the list in one synchronized step, so each recorded entry is handed out once. The
        // return value is null if no list was ever installed. Afterwards setters add to the new,
        // empty list.
        ArrayList<ChangeSettingItem> old = this.changeListeners;
        this.changeListeners = new ArrayList<>();
        return old;
    }

    public final void setApiAuthorization(String value) {
        // TextUtils.equals treats two nulls as equal and null against a string as different, so
        // setting null over null reports nothing.
        if (!TextUtils.equals(this.apiAuthorization, value)) {
            this.apiAuthorization = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                // String-valued setters pass 0 in the int slot and the string in the string slot,
                // with 11 as the first argument and 73 as this setting's code.
                android.support.v4.media.a.z(11, 73, 0, value, l);
            }
        }
    }

    public final void setPlateColor(int value) {
        if (this.plateColor != value) {
            this.plateColor = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                // Int-valued setters pass the new value in the int slot and null as the string,
                // here under code 8.
                android.support.v4.media.a.z(11, 8, value, null, l);
            }
        }
    }

    public final void setPlateName(String value) {
        if (!TextUtils.equals(this.plateName, value)) {
            this.plateName = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 9, 0, value, l);
            }
        }
    }

    public final void setAuthorityId(String value) {
        if (!TextUtils.equals(this.authorityId, value)) {
            this.authorityId = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 2, 0, value, l);
            }
        }
    }

    /**
     * The passenger belt's data adaptation: the vehicle data tracks the passenger belt (seat 2)
     * while it is on. The global flag is updated before the field, and only when the value
     * actually changes.
     */
    public final void setBeltDeputy(boolean value) {
        if (this.beltDeputy != value) {
            config.FeatureConfig.secondValueSupported = value;
            this.beltDeputy = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                // A boolean is passed as 1 for true and 0 for false, in the int slot, under code
                // 82.
                android.support.v4.media.a.z(11, 82, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setReverseOpenWindow(boolean value) {
        if (this.reverseOpenWindow != value) {
            this.reverseOpenWindow = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 108, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setExitAfterUninstall(boolean value) {
        if (this.exitAfterUninstall != value) {
            this.exitAfterUninstall = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 83, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setPowerBoot(boolean value) {
        if (this.powerBoot != value) {
            this.powerBoot = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 14, value ? 1 : 0, null, l);
            }
        }
    }

    /**
     * The early return means calling this with the current value neither sets dirty nor records a
     * change. The same holds for every setter in this class.
     */
    public final void setEnableSentry(boolean value) {
        if (this.enableSentry != value) {
            this.enableSentry = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 15, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setCodecAb(int value) {
        if (this.codecAb != value) {
            this.codecAb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 30, value, null, l);
            }
        }
    }

    public final void setCAvCodeType(int value) {
        if (this.cAvCodeType != value) {
            this.cAvCodeType = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 28, value, null, l);
            }
        }
    }

    public final void setEnableRdd(boolean value) {
        if (this.enableRdd != value) {
            this.enableRdd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 62, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setLogcat(boolean value) {
        if (this.logcat != value) {
            this.logcat = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 63, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setDebugMode(int value) {
        if (this.debugMode != value) {
            this.debugMode = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 64, value, null, l);
            }
        }
    }

    public final void setEnableSphere(boolean value) {
        if (this.enableSphere != value) {
            this.enableSphere = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 65, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setYm(int value) {
        if (this.yM != value) {
            this.yM = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 74, value, null, l);
            }
        }
    }

    public final void setEnableGonc(boolean value) {
        if (this.enableGonc != value) {
            this.enableGonc = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 89, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setTriggerLog(boolean value) {
        if (this.triggerLog != value) {
            this.triggerLog = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 77, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setHdFisheyePreview(boolean value) {
        if (this.hdFisheyePreview != value) {
            this.hdFisheyePreview = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 101, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setUsbAon(boolean value) {
        if (this.usbAon != value) {
            this.usbAon = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 75, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setFisheyeKeepAlive(boolean value) {
        if (this.fisheyeKeepAlive != value) {
            this.fisheyeKeepAlive = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 118, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setInstrumentProjection(String value) {
        String normalized = InstrumentProjectionConfig.parse(value).toJson();
        // Compares the normalized JSON, not the raw input. Two texts that parse to the same
        // configuration count as no change, and the string reported on a change is the normalized
        // one.
        if (!normalized.equals(this.instrumentProjection)) {
            this.instrumentProjection = normalized;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 119, 0, normalized, l);
            }
        }
    }

    public final void setExternalAudioPlaybackMode(int value) {
        // Anything other than 1 or 2 becomes 0. For example, 3 or -1 store 0. load applies the
        // same rule to ExternalAudioPlaybackMode.
        int mode = value == 1 || value == 2 ? value : 0;
        if (this.externalAudioPlaybackMode != mode) {
            this.externalAudioPlaybackMode = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 117, mode, null, l);
            }
        }
    }

    public final void setCameraFanoutRenderMode(int value) {
        // 1 stays 1 and every other value, including 2 or -1, stores 0. This matches
        // parseRenderMode.
        int mode = value == 1 ? 1 : 0;
        if (this.cameraFanoutRenderMode != mode) {
            this.cameraFanoutRenderMode = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 105, mode, null, l);
            }
        }
    }

    public final void setEnableStallLog(boolean value) {
        if (this.enableStallLog != value) {
            this.enableStallLog = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 61, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setAutoBydCodec(boolean value) {
        if (this.autoBydCodec != value) {
            this.autoBydCodec = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 52, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setRearCdr(boolean value) {
        if (this.rearCdr != value) {
            this.rearCdr = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 53, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setAutoReqUsb(boolean value) {
        if (this.autoReqUsb != value) {
            this.autoReqUsb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 92, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setGoncCompatMode(boolean value) {
        if (this.goncCompatMode != value) {
            this.goncCompatMode = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 104, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setStallUsb(int value) {
        // Clamps to 0..2 before comparing, so 5 stores 2 and -3 stores 0. A repeated out-of-range
        // call therefore reports nothing after the first. load applies the same clamp.
        int mode = Math.max(0, Math.min(value, 2));
        if (this.stallUsb != mode) {
            this.stallUsb = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 55, mode, null, l);
            }
        }
    }

    public final void setGop5(boolean value) {
        if (this.gop5 != value) {
            this.gop5 = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 54, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setPanoramaCdrMode(int value) {
        // Clamps to 0..2, so 3 stores 2. The comparison and the reported value both use the
        // clamped mode.
        int mode = Math.max(0, Math.min(2, value));
        if (this.panoramaCdrMode != mode) {
            this.panoramaCdrMode = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 56, mode, null, l);
            }
        }
    }

    public final void setCdrAudio(boolean value) {
        if (this.cdrAudio != value) {
            this.cdrAudio = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 57, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setSentryAudio(boolean value) {
        if (this.sentryAudio != value) {
            this.sentryAudio = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 76, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setPanoramaRecord(boolean value) {
        if (this.panoramaRecord != value) {
            this.panoramaRecord = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 58, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setStallSentryN(int value) {
        // Stored without a range check, unlike load's legacy path, which turns a StallSentry value
        // of 2 into 3.
        if (this.stallSentryN != value) {
            this.stallSentryN = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 59, value, null, l);
            }
        }
    }

    public final void setStallWakeUpMcu(int mode) {
        if (this.stallWakeUpMcu != mode) {
            this.stallWakeUpMcu = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 31, mode, null, l);
            }
        }
    }

    public final void setStallSleep(int sleep) {
        if (this.stallSleep != sleep) {
            this.stallSleep = sleep;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 32, sleep, null, l);
            }
        }
    }

    public final void setWatermarkCdr(boolean value) {
        if (this.watermarkCdr != value) {
            this.watermarkCdr = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 68, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setWatermarkRear(boolean value) {
        if (this.watermarkRear != value) {
            this.watermarkRear = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 69, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setPressingAutovoice1(boolean pressingAutovoice1) {
        if (this.pressingAutovoice1 != pressingAutovoice1) {
            this.pressingAutovoice1 = pressingAutovoice1;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 67, pressingAutovoice1 ? 1 : 0, null, l);
            }
        }
    }

    public final void setPressingXiaodi(boolean pressingXiaodi) {
        if (this.pressingXiaodi != pressingXiaodi) {
            this.pressingXiaodi = pressingXiaodi;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 66, pressingXiaodi ? 1 : 0, null, l);
            }
        }
    }

    public final void setEnableAi(boolean value) {
        if (this.enableAi != value) {
            this.enableAi = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 70, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setAutoModel(int model) {
        if (this.autoModel != model) {
            this.autoModel = model;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 50, model, null, l);
            }
        }
    }

    public final void setSentryAccuracyLevel(int level) {
        if (this.sentryAccuracyLevel != level) {
            this.sentryAccuracyLevel = level;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 33, level, null, l);
            }
        }
    }

    public final void setSentryTts(boolean value) {
        if (this.sentryTts != value) {
            this.sentryTts = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 47, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setSentryFileMb(double value) {
        if (this.sentryFileMb != value) {
            this.sentryFileMb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                // Double setters do not use a.z. They add a ChangeSettingItem with the code, 46
                // here, and the double value directly. The != test compares exact doubles, so
                // values that differ only in the last digit still count as a change.
                l.add(new ChangeSettingItem(46, value));
            }
        }
    }

    public final void setGoncKey(String value) {
        if (!TextUtils.equals(this.goncKey, value)) {
            this.goncKey = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 90, 0, value, l);
            }
        }
    }

    public final void setCDeviceId(String value) {
        if (!TextUtils.equals(this.cDeviceId, value)) {
            this.cDeviceId = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 7, 0, value, l);
            }
        }
    }

    public final void setSim(String value) {
        if (!TextUtils.equals(this.sim, value)) {
            this.sim = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 10, 0, value, l);
            }
        }
    }

    public final void setSentryAuth(String value) {
        if (!TextUtils.equals(this.sentryAuth, value)) {
            this.sentryAuth = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 37, 0, value, l);
            }
        }
    }

    public final void setSentryStartCmd(String value) {
        if (!TextUtils.equals(this.sentryStartCmd, value)) {
            this.sentryStartCmd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 38, 0, value, l);
            }
        }
    }

    public final void setSentryStartedCmd(String value) {
        if (!TextUtils.equals(this.sentryStartedCmd, value)) {
            this.sentryStartedCmd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 39, 0, value, l);
            }
        }
    }

    public final void setSentryStopCmd(String value) {
        if (!TextUtils.equals(this.sentryStopCmd, value)) {
            this.sentryStopCmd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 40, 0, value, l);
            }
        }
    }

    public final void setSentryCloseScreenCmd(String value) {
        if (!TextUtils.equals(this.sentryCloseScreenCmd, value)) {
            this.sentryCloseScreenCmd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 41, 0, value, l);
            }
        }
    }

    public final void setRssiType(String value) {
        // This setter only marks dirty and records no change entry, so a consumer of drainChanges
        // never learns of it. setInterconnectEnabled does the same.
        if (!TextUtils.equals(this.rssiType, value)) {
            this.rssiType = value;
            this.dirty = true;
        }
    }

    public final void setInterconnectEnabled(boolean value) {
        if (this.interconnectEnabled != value) {
            this.interconnectEnabled = value;
            this.dirty = true;
        }
    }

    public final void setBootCmd(String value) {
        if (!TextUtils.equals(this.bootCmd, value)) {
            this.bootCmd = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 49, 0, value, l);
            }
        }
    }

    public final void setRegistered(boolean value) {
        if (this.registered != value) {
            this.registered = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                // Reports code 11 with 1 or 0. clearRegistered goes through this method, so load
                // records an entry when registered was true.
                android.support.v4.media.a.z(11, 11, value ? 1 : 0, null, l);
            }
        }
    }

    /**
     * Goes through setRegistered, so it does nothing when registered is already false, and
     * otherwise sets dirty and records code 11 with 0.
     */
    public final void clearRegistered() {
        this.setRegistered(false);
    }

    public final void setEnableTrigger(boolean value) {
        if (this.enableTrigger != value) {
            this.enableTrigger = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 48, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setBluetooth(String value) {
        // Calls equals on the argument, so value must be non-null. The stored bluetooth may be
        // null beforehand, and then any non-null value counts as a change. Changes are reported
        // under code 93.
        if (!value.equals(this.bluetooth)) {
            this.bluetooth = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 93, 0, value, l);
            }
        }
    }

    public final void setDipStream(boolean value) {
        if (this.dipStream != value) {
            this.dipStream = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 84, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setAutoSAdb(boolean value) {
        if (this.autoSAdb != value) {
            this.autoSAdb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 71, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setAutoDisableAutomaticEmergency(boolean value) {
        if (this.autoDisableAutomaticEmergency != value) {
            this.autoDisableAutomaticEmergency = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 114, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setSentryMotionAlarm(boolean value) {
        if (this.sentryMotionAlarm != value) {
            this.sentryMotionAlarm = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 106, value ? 1 : 0, null, l);
            }
        }
    }

    public final void setCdrPlayerMode(int value) {
        // Clamps to 0..1, so 2 stores 1 and -1 stores 0.
        int mode = Math.max(0, Math.min(1, value));
        if (this.cdrPlayerMode != mode) {
            this.cdrPlayerMode = mode;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 98, mode, null, l);
            }
        }
    }

    public final void setStallSentryAiArea(int value) {
        if (this.stallSentryAiArea != value) {
            this.stallSentryAiArea = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 72, value, null, l);
            }
        }
    }

    public final void setAiAlarmVal(int value) {
        // Raises anything under 20 to 20 before comparing, so 10 stores 20 and 45 stays 45. load
        // applies the same floor to AiAlarmVal.
        if (value < 20) {
            value = 20;
        }
        if (this.aiAlarmVal != value) {
            this.aiAlarmVal = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 79, value, null, l);
            }
        }
    }

    public final void setAlarmGyro(int value) {
        if (this.alarmGyro != value) {
            this.alarmGyro = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 80, value, null, l);
            }
        }
    }

    public final void setAlarmGSensor(int value) {
        if (this.alarmGSensor != value) {
            this.alarmGSensor = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 81, value, null, l);
            }
        }
    }

    public final void setAlarmGyroMax(int value) {
        if (this.alarmGyroMax != value) {
            this.alarmGyroMax = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 85, value, null, l);
            }
        }
    }

    public final void setAlarmGSensorMax(int value) {
        if (this.alarmGSensorMax != value) {
            this.alarmGSensorMax = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 86, value, null, l);
            }
        }
    }

    public final void setPanoramaResolution(int value) {
        if (this.panoramaResolution != value) {
            this.panoramaResolution = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 87, value, null, l);
            }
        }
    }

    /**
     * Returns an empty list for null or "" input. Otherwise it splits at commas, trims each item,
     * maps the two internal-storage aliases to AppUtils.rootDir and drops empty items. For
     * example, " /sdcard , ,/storage/usbotg" gives [rootDir, "/storage/usbotg"]. Duplicates and
     * order are kept.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList parsePaths(String raw) {
        ArrayList ret = new ArrayList();
        if (raw != null && !raw.isEmpty()) {
            String[] items = raw.split(",");

            for (int index = 0; index < items.length; ++index) {
                String pathItem = items[index].trim();
                // Only whole items equal to an alias are mapped. "/storage/sdcard" contains
                // "/sdcard" but stays as it is.
                if ("/storage/emulated/0".equals(pathItem) || "/sdcard".equals(pathItem)) {
                    pathItem = AppUtils.rootDir;
                }

                if (!pathItem.isEmpty()) {
                    ret.add(pathItem);
                }
            }
        }

        return ret;
    }

    public static String normalizeStoragePaths(String paths) {
        // The test uses substring contains, so a string holding "/storage/sdcard" also goes
        // through parsePaths. It comes back trimmed, with empty items dropped and aliases
        // replaced, but otherwise unchanged. A null input, or one without either substring, is
        // returned as given.
        return paths != null && (paths.contains("/storage/emulated/0") || paths.contains("/sdcard")) ? TextUtils.join(",", parsePaths(paths)) : paths;
    }

    // 旧版 SentryAccuracy 数值换算为误差级别
    public static int accuracyToLevel(int accuracy) {
        // Thresholds are checked from the highest down, so the first that holds decides. 250 gives
        // 3, 160 gives 4, 130 gives 5, 100 gives 0, 50 (load's default) gives 1, and anything
        // under 50, including negatives, gives 2.
        if (accuracy >= 200) {
            return 3;
        } else if (accuracy >= 150) {
            return 4;
        } else if (accuracy >= 120) {
            return 5;
        } else if (accuracy >= 100) {
            return 0;
        } else if (accuracy >= 50) {
            return 1;
        }
        return 2;
    }

    /**
     * Replaces every field it reads from p, using a default for each missing key, under this
     * object's lock like drainChanges. A malformed number makes parseInt, parseLong, parseFloat or
     * parseDouble throw NumberFormatException out of load, with earlier fields already replaced
     * and dirty unchanged. Boolean.parseBoolean never throws: any text other than "true", ignoring
     * case, reads as false.
     */
    @SuppressWarnings("unchecked")
    public final synchronized void load(Properties p) {
        this.sentryAuth = p.getProperty("SentryAuth", "");
        this.sentryStartCmd = p.getProperty("SentryStartCmd", "迪+关空调,一键关窗,关闭导航,关闭音乐,睡觉模式");
        this.sentryStartedCmd = p.getProperty("SentryStartedCmd", "");
        this.sentryStopCmd = p.getProperty("SentryStopCmd", "迪+切全景");
        this.sentryCloseScreenCmd = p.getProperty("SentryCloseScreenCmd", "屏幕关闭");
        this.bootCmd = p.getProperty("BootCmd", "");
        String rootDir = AppUtils.rootDir;
        // By default this comma list holds the SD card, the USB OTG path and AppUtils.rootDir, in
        // that order. A stored value is kept as read and is not passed through
        // normalizeStoragePaths.
        this.cdrStoragePriority = p.getProperty("CdrStoragePriority", "/storage/sdcard,/storage/usbotg," + rootDir);
        this.stallSentryStoragePriority = p.getProperty("StallSentryStoragePriority", "/storage/sdcard,/storage/usbotg," + rootDir);
        this.server = p.getProperty("Server", "platform.example");
        this.port = Integer.parseInt(p.getProperty("Port", "15000"));
        this.authorityId = p.getProperty("AuthorityID", "");
        this.provinceId = Integer.parseInt(p.getProperty("ProvinceID", "31"));
        this.cityId = Integer.parseInt(p.getProperty("CityID", "114"));
        this.makerId = p.getProperty("MakerID", "71801");
        this.cDeviceType = p.getProperty("CDeviceType", "rtvsdev.A");
        this.cDeviceId = p.getProperty("CDeviceID", "9000000");
        this.plateColor = Integer.parseInt(p.getProperty("PlateColor", "1"));
        this.plateName = p.getProperty("PlateName", "安Z00001");
        this.sim = p.getProperty("Sim", "111111111111");
        this.apiAuthorization = p.getProperty("ApiAuthorization", "");
        this.heartSec = Integer.parseInt(p.getProperty("HeartSec", "35"));
        this.gpsInterval = Integer.parseInt(p.getProperty("GpsInterval", "30"));
        this.recordGpsTrack = Boolean.parseBoolean(p.getProperty("RecordGpsTrack", "false"));
        int playbackMode = Integer.parseInt(p.getProperty("ExternalAudioPlaybackMode", "0"));
        // Applies the same 1-or-2-else-0 rule as the setter. For example, a stored 7 loads as 0.
        this.externalAudioPlaybackMode = playbackMode == 1 || playbackMode == 2 ? playbackMode : 0;
        this.powerBoot = Boolean.parseBoolean(p.getProperty("PowerBoot", "true"));
        this.enableSentry = Boolean.parseBoolean(p.getProperty("EnableSentry", "false"));
        this.canNetWkPoint = Boolean.parseBoolean(p.getProperty("CanNetWkPoint", "false"));
        this.canJZPoint = Boolean.parseBoolean(p.getProperty("CanJZPoint", "false"));
        this.autoBydCodec = Boolean.parseBoolean(p.getProperty("AutoBYDCodec", "true"));
        this.panoramaCdrMode = Integer.parseInt(p.getProperty("PanoramaCdrMode", "-1"));
        // -1 is the marker for "newer key absent", so files carrying only the legacy PanoramaCdr
        // boolean still load. toProperties writes only PanoramaCdrMode, so after one save the
        // fallback is no longer taken.
        if (this.panoramaCdrMode == -1) {
            this.panoramaCdrMode = Boolean.parseBoolean(p.getProperty("PanoramaCdr", "false")) ? 1 : 0;
        }

        this.rearCdr = Boolean.parseBoolean(p.getProperty("RearCdr", "false"));
        this.gop5 = Boolean.parseBoolean(p.getProperty("GOP5", "true"));
        this.cdrAudio = Boolean.parseBoolean(p.getProperty("CdrAudio", "false"));
        this.sentryAudio = Boolean.parseBoolean(p.getProperty("SentryAudio", "false"));
        this.panoramaRecord = Boolean.parseBoolean(p.getProperty("PanoramaRecord", "false"));
        int stallUsbValue = Integer.parseInt(p.getProperty("StallUsb", "-1"));
        // Without StallUsb, the legacy boolean StallUsbOn gives 1 or 0. The result is then clamped
        // to 0..2, so StallUsbOn=true loads as 1 and StallUsb=9 loads as 2.
        if (stallUsbValue == -1) {
            stallUsbValue = Boolean.parseBoolean(p.getProperty("StallUsbOn", "false")) ? 1 : 0;
        }
        this.stallUsb = Math.max(0, Math.min(stallUsbValue, 2));
        int stallSentryN = Integer.parseInt(p.getProperty("StallSentryN", "-1"));
        // Without StallSentryN, the legacy StallSentry key is read with default 3, and a legacy 2
        // is turned into 3. toProperties writes both keys with the same number.
        if (stallSentryN == -1) {
            stallSentryN = Integer.parseInt(p.getProperty("StallSentry", "3"));
            if (stallSentryN == 2) {
                stallSentryN = 3;
            }
        }
        this.stallSentryN = stallSentryN;
        this.enableSphere = Boolean.parseBoolean(p.getProperty("EnableSphere", "true"));
        this.pressingXiaodi = Boolean.parseBoolean(p.getProperty("PressingXiaodi", "false"));
        this.pressingAutovoice1 = Boolean.parseBoolean(p.getProperty("PressingAutovoice1", "false"));
        this.watermarkCdr = Boolean.parseBoolean(p.getProperty("WatermarkCdr", "true"));
        this.watermarkRear = Boolean.parseBoolean(p.getProperty("WatermarkRear", "false"));
        this.enableAi = Boolean.parseBoolean(p.getProperty("EnableAi", "false"));
        // The default depends on the platform check: "false" when AppUtils.isSdkAtLeast32() holds,
        // otherwise "true". A stored value always wins.
        this.autoSAdb = Boolean.parseBoolean(p.getProperty("AutoSAdb", AppUtils.isSdkAtLeast32() ? "false" : "true"));
        this.usbAon = Boolean.parseBoolean(p.getProperty("UsbAon", "false"));
        this.debugMode = Integer.parseInt(p.getProperty("DebugMode", "0"));
        this.triggerLog = Boolean.parseBoolean(p.getProperty("TriggerLog", "false"));
        this.hdFisheyePreview = Boolean.parseBoolean(p.getProperty("HdFisheyePreview", "false"));
        this.fisheyeKeepAlive = Boolean.parseBoolean(p.getProperty("FisheyeKeepAlive", "false"));
        this.instrumentProjection = p.getProperty("InstrumentProjection", "");
        // The default "1" gives render mode 1. A stored non-numeric value makes parseRenderMode
        // throw NumberFormatException.
        this.cameraFanoutRenderMode = parseRenderMode(p.getProperty("CameraFanoutRenderMode", "1"));
        this.enableStallLog = Boolean.parseBoolean(p.getProperty("EnableStallLog", "false"));
        this.beltDeputy = Boolean.parseBoolean(p.getProperty("BeltDeputy", "false"));
        // This keeps the passenger belt's tracking flag in step with beltDeputy, as setBeltDeputy does.
        config.FeatureConfig.secondValueSupported = this.beltDeputy;
        this.exitAfterUninstall = Boolean.parseBoolean(p.getProperty("ExitAfterUninstall", "true"));
        this.dipStream = Boolean.parseBoolean(p.getProperty("DipStream", "true"));
        this.enableRdd = Boolean.parseBoolean(p.getProperty("EnableRDD", "true"));
        this.logcat = Boolean.parseBoolean(p.getProperty("Logcat", "false"));
        this.sentryTts = Boolean.parseBoolean(p.getProperty("SentryTTS", "true"));
        this.enableTrigger = Boolean.parseBoolean(p.getProperty("EnableTrigger", "true"));
        this.reverseOpenWindow = Boolean.parseBoolean(p.getProperty("ReverseOpenWindow", "false"));
        // The clamp runs after parsing, so a stored 4 loads as 3. A non-numeric value still
        // throws.
        this.resumeWindowMode = Math.max(0, Math.min(Integer.parseInt(p.getProperty("ResumeWindowMode", "0")), 3));
        this.vehiclePolicyConfigMigrated = Boolean.parseBoolean(p.getProperty("VehiclePolicyConfigMigrated", "false"));
        this.autoDisableAutomaticEmergency = Boolean.parseBoolean(p.getProperty("AutoDisableAutomaticEmergency", "false"));
        this.xiaodiCommandDelayMillis = Math.max(0, Math.min(Integer.parseInt(p.getProperty("XiaodiCommandDelayMillis", "1500")), 5000));
        this.automationConfigMigrated = Boolean.parseBoolean(p.getProperty("AutomationConfigMigrated", "false"));
        this.startUiMode = p.getProperty("StartUiMode", "modern");
        this.modernStartPage = p.getProperty("ModernStartPage", "usage");
        this.modernUiTheme = p.getProperty("ModernUiTheme", "blue");
        this.modernDisplayMode = p.getProperty("ModernDisplayMode", "light");
        this.configVersion = Long.parseLong(p.getProperty("ConfigVersion", "0"));
        this.ttsPs14 = Boolean.parseBoolean(p.getProperty("TtsPS14", "true"));
        this.mileage = Double.parseDouble(p.getProperty("Mileage", "0"));
        this.voiceName = p.getProperty("VOICE_NAME", "xiaoyan");
        this.ttsEngine = p.getProperty("TtsEngine2", "BYD");
        this.width = Integer.parseInt(p.getProperty("C_width", "1280"));
        this.height = Integer.parseInt(p.getProperty("C_height", "720"));
        // The -1 default here, and for P_fps, overrides the field initializer of 25 when the key
        // is missing.
        this.cFps = Integer.parseInt(p.getProperty("C_fps", "-1"));
        this.cBitrate = Float.parseFloat(p.getProperty("C_bitrate", "-1"));
        this.pFps = Integer.parseInt(p.getProperty("P_fps", "-1"));
        this.pBitrate = Float.parseFloat(p.getProperty("P_bitrate", "1.5"));
        this.cIFrameInterval = Integer.parseInt(p.getProperty("C_I_FRAME_INTERVAL", "2"));
        this.cAvCodeType = Integer.parseInt(p.getProperty("C_AVCodeType", "98"));
        this.cCameraType = Integer.parseInt(p.getProperty("C_CameraType", "0"));
        this.codecAb = Integer.parseInt(p.getProperty("CodecAB", "0"));
        this.stallWakeUpMcu = Integer.parseInt(p.getProperty("StallWakeUpMcu", "0"));
        this.stallSleep = Integer.parseInt(p.getProperty("StallSleep", "1"));
        this.sentryFps = Integer.parseInt(p.getProperty("SentryFps", "10"));
        this.enableGonc = Boolean.parseBoolean(p.getProperty("EnableGonc", "false"));
        this.goncCompatMode = Boolean.parseBoolean(p.getProperty("GoncCompatMode", "true"));
        this.autoReqUsb = Boolean.parseBoolean(p.getProperty("AutoReqUsb", "false"));
        this.goncKey = p.getProperty("GoncKey", "");
        // A missing or empty GoncKey is replaced by a fresh AppUtils.randomToken() on each such
        // load.
        if (this.goncKey.isEmpty()) {
            this.goncKey = AppUtils.randomToken();
        }

        this.bluetooth = p.getProperty("Bluetooth", ",0");
        int sentryBackSec = Integer.parseInt(p.getProperty("SentryBackSec2", "-1"));
        // SentryBackSec2 wins whenever it is 0 or more, with no floor. Otherwise the legacy
        // SentryBackSec is raised to at least 15, so a legacy 5 loads as 15 while SentryBackSec2=5
        // loads as 5.
        if (sentryBackSec < 0) {
            sentryBackSec = Integer.parseInt(p.getProperty("SentryBackSec", "15"));
            if (sentryBackSec < 15) {
                sentryBackSec = 15;
            }
        }
        this.sentryBackSec = sentryBackSec;

        int sentryDelaySec = Integer.parseInt(p.getProperty("SentryDelaySec2", "-1"));
        // The same fallback with a floor of 40. For example, a legacy SentryDelaySec=20 loads as
        // 40, and SentryDelaySec2=20 loads as 20.
        if (sentryDelaySec < 0) {
            sentryDelaySec = Integer.parseInt(p.getProperty("SentryDelaySec", "40"));
            if (sentryDelaySec < 40) {
                sentryDelaySec = 40;
            }
        }
        this.sentryDelaySec = sentryDelaySec;

        this.autoModel = Integer.parseInt(p.getProperty("AutoModel", "0"));
        int sentryAccuracyLevel = Integer.parseInt(p.getProperty("SentryAccuracyLevel", "-100"));
        // -100 marks a missing SentryAccuracyLevel. The legacy SentryAccuracy number is then
        // converted by accuracyToLevel, so with neither key present the level becomes
        // accuracyToLevel(50), which is 1.
        if (sentryAccuracyLevel == -100) {
            sentryAccuracyLevel = accuracyToLevel(Integer.parseInt(p.getProperty("SentryAccuracy", "50")));
        }
        this.sentryAccuracyLevel = sentryAccuracyLevel;
        this.sentryKeepGb = Double.parseDouble(p.getProperty("SentryKeepGb", "10"));
        // AppUtils.scaleFactor is the floor, the same one setSentryKeepGb applies, so a stored
        // value below it loads as the floor.
        if (this.sentryKeepGb < AppUtils.scaleFactor) {
            this.sentryKeepGb = AppUtils.scaleFactor;
        }

        this.cdrKeepGb = Double.parseDouble(p.getProperty("CdrKeepGb", "1"));
        this.sentryFileMb = Double.parseDouble(p.getProperty("SentryFileMb", "100"));
        this.cdrSplitSec = Integer.parseInt(p.getProperty("CdrSplitSec", "120"));
        this.sentryMaxFolderGb = Double.parseDouble(p.getProperty("SentryMaxFolderGb", "0"));
        this.cdrMaxFolderGb = Double.parseDouble(p.getProperty("CdrMaxFolderGb", "0"));
        this.usbKeepGb = Double.parseDouble(p.getProperty("UsbKeepGb", "1"));
        this.usbMaxFolderGb = Double.parseDouble(p.getProperty("UsbMaxFolderGb", "0"));
        this.stallSentryAiArea = Integer.parseInt(p.getProperty("StallSentryAiArea", "1"));
        this.aiAlarmVal = Integer.parseInt(p.getProperty("AiAlarmVal", "45"));
        // Same floor of 20 as setAiAlarmVal. For example, a stored 5 loads as 20.
        if (aiAlarmVal < 20) {
            this.aiAlarmVal = 20;
        }

        this.alarmGyro = Integer.parseInt(p.getProperty("AlarmGyro", "3"));
        this.alarmGyroMax = Integer.parseInt(p.getProperty("AlarmGyroMax", "750"));
        this.alarmGSensor = Integer.parseInt(p.getProperty("AlarmGSensor", "2"));
        this.alarmGSensorMax = Integer.parseInt(p.getProperty("AlarmGSensorMax", "65530"));
        this.sentryMotionAlarm = Boolean.parseBoolean(p.getProperty("SentryMotionAlarm", "false"));
        this.panoramaResolution = Integer.parseInt(p.getProperty("PanoramaResolution", "0"));
        this.cdrPlayerMode = Integer.parseInt(p.getProperty("CdrPlayerMode", "0"));
        this.timeLapseResolution = Integer.parseInt(p.getProperty("TimeLapseResolution", "0"));
        this.lowVoltage = Integer.parseInt(p.getProperty("LowVoltage", "10"));
        this.sentryLowBattery = Integer.parseInt(p.getProperty("SentryLowBattery", "15"));
        this.yM = Integer.parseInt(p.getProperty("YM", "0"));
        this.carDistance = Integer.parseInt(p.getProperty("CarDistance", "0"));

        // Only a missing or -1 C_bitrate takes this branch. applyPreset(4, 0) stores 0.3 through
        // setCBitrate, and the 500-to-100 reset of sentryFileMb applies only here.
        if (this.cBitrate == -1.0F) {
            this.applyPreset(4, 0);
            if (this.sentryFileMb == 500.0) {
                this.sentryFileMb = 100.0;
            }
        }

        String encodedSizes = p.getProperty("C_mapSizes", "");
        if (encodedSizes != null && !encodedSizes.isEmpty()) {
            Parcel parcel = Parcel.obtain();
            try {
                // Base64.decode throws IllegalArgumentException on bad input. The catch below then
                // prints it, and mapSizes keeps its previous contents because the new map is not
                // yet created.
                byte[] bytes = Base64.decode(encodedSizes, Base64.DEFAULT);
                parcel.unmarshall(bytes, 0, bytes.length);
                parcel.setDataPosition(0);
                // The map is replaced before reading. If reading fails partway, the entries read
                // so far stay and the rest are lost, and load carries on after printing the error.
                this.mapSizes = new HashMap<>();
                Integer keyCount = parcel.readInt();

                while (keyCount > 0) {
                    --keyCount;
                    // The layout per key is the key, then the number of sizes, then that many
                    // width-height int pairs, mirroring what toProperties writes. The second
                    // readInt reuses the key variable as the size count.
                    Integer orientation = parcel.readInt();
                    ArrayList sizeList = new ArrayList();
                    this.mapSizes.put(orientation, sizeList);
                    orientation = parcel.readInt();

                    while (orientation > 0) {
                        --orientation;
                        Integer Width = parcel.readInt();
                        Integer Height = parcel.readInt();
                        sizeList.add(new Size(Width, Height));
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // Runs on success and on failure, so the obtained Parcel is always handed back.
                parcel.recycle();
            }
        }

        p.getProperty("RegState", "未注册");
        // registered always ends false after load, whatever the file held.
        this.clearRegistered();
        // Covers a first load with no C_mapSizes. A map left from an earlier load is kept when the
        // key is empty.
        if (this.mapSizes == null) {
            this.mapSizes = new HashMap<>();
        }

        if (this.mapSizes.isEmpty()) {
            this.ensureDefaultSizes();
        }

        // Runs last, so changes made by applyPreset and clearRegistered inside load do not leave
        // dirty set.
        this.dirty = false;
    }

    public static int parseRenderMode(String raw) {
        // null gives 0. Otherwise the trimmed text must parse as an int, or NumberFormatException
        // is thrown, and only 1 maps to 1. For example, " 1 " gives 1 and "2" gives 0.
        return raw == null ? 0 : Integer.parseInt(raw.trim()) == 1 ? 1 : 0;
    }

    /**
     * Properties is a Hashtable, so put throws NullPointerException for a null value. Every String
     * field written here must be non-null, which load ensures for the keys it reads with defaults.
     * mapSizes must be non-null too. For migrated settings only the newer key is written, so a
     * reload skips the legacy fallbacks.
     */
    public final Properties toProperties() {
        Properties p = new Properties();
        p.put("Server", this.server);
        p.put("SentryAuth", this.sentryAuth);
        p.put("SentryStartCmd", this.sentryStartCmd);
        p.put("SentryStartedCmd", this.sentryStartedCmd);
        p.put("SentryStopCmd", this.sentryStopCmd);
        p.put("SentryCloseScreenCmd", this.sentryCloseScreenCmd);
        p.put("BootCmd", this.bootCmd);
        p.put("GoncKey", this.goncKey);
        p.put("Bluetooth", this.bluetooth);
        p.put("CdrStoragePriority", this.cdrStoragePriority);
        p.put("StallSentryStoragePriority", this.stallSentryStoragePriority);
        p.put("Port", String.valueOf(this.port));
        p.put("AuthorityID", this.authorityId);
        p.put("ProvinceID", String.valueOf(this.provinceId));
        p.put("CityID", String.valueOf(this.cityId));
        p.put("MakerID", this.makerId);
        p.put("PlateColor", String.valueOf(this.plateColor));
        p.put("PlateName", this.plateName);
        p.put("CDeviceType", this.cDeviceType);
        p.put("CDeviceID", this.cDeviceId);
        p.put("Sim", this.sim);
        p.put("ApiAuthorization", this.apiAuthorization);
        p.put("RegState", this.registered ? "已注册" : "未注册");
        // Written under HeartSec, the key load reads (the host's applySetting takes it as HeartInterval).
        p.put("HeartSec", String.valueOf(this.heartSec));
        p.put("GpsInterval", String.valueOf(this.gpsInterval));
        p.put("RecordGpsTrack", String.valueOf(this.recordGpsTrack));
        p.put("ExternalAudioPlaybackMode", String.valueOf(this.externalAudioPlaybackMode));
        p.put("PowerBoot", String.valueOf(this.powerBoot));
        p.put("EnableSentry", String.valueOf(this.enableSentry));
        p.put("CanNetWkPoint", String.valueOf(this.canNetWkPoint));
        p.put("CanJZPoint", String.valueOf(this.canJZPoint));
        p.put("AutoBYDCodec", String.valueOf(this.autoBydCodec));
        p.put("RearCdr", String.valueOf(this.rearCdr));
        p.put("GOP5", String.valueOf(this.gop5));
        p.put("StallUsb", String.valueOf(this.stallUsb));
        p.put("PanoramaCdrMode", String.valueOf(this.panoramaCdrMode));
        p.put("CdrAudio", String.valueOf(this.cdrAudio));
        p.put("SentryAudio", String.valueOf(this.sentryAudio));
        p.put("PanoramaRecord", String.valueOf(this.panoramaRecord));
        p.put("StallSentryN", String.valueOf(this.stallSentryN));
        // The legacy key is written with the same number, so readers of StallSentry see the
        // current value.
        p.put("StallSentry", String.valueOf(this.stallSentryN));
        p.put("EnableSphere", String.valueOf(this.enableSphere));
        p.put("PressingXiaodi", String.valueOf(this.pressingXiaodi));
        p.put("PressingAutovoice1", String.valueOf(this.pressingAutovoice1));
        p.put("WatermarkCdr", String.valueOf(this.watermarkCdr));
        p.put("WatermarkRear", String.valueOf(this.watermarkRear));
        p.put("EnableAi", String.valueOf(this.enableAi));
        p.put("AutoSAdb", String.valueOf(this.autoSAdb));
        p.put("UsbAon", String.valueOf(this.usbAon));
        p.put("DebugMode", String.valueOf(this.debugMode));
        p.put("TriggerLog", String.valueOf(this.triggerLog));
        p.put("HdFisheyePreview", String.valueOf(this.hdFisheyePreview));
        p.put("FisheyeKeepAlive", String.valueOf(this.fisheyeKeepAlive));
        p.put("InstrumentProjection", this.instrumentProjection);
        p.put("CameraFanoutRenderMode", String.valueOf(this.cameraFanoutRenderMode));
        p.put("EnableStallLog", String.valueOf(this.enableStallLog));
        p.put("BeltDeputy", String.valueOf(this.beltDeputy));
        p.put("ExitAfterUninstall", String.valueOf(this.exitAfterUninstall));
        p.put("DipStream", String.valueOf(this.dipStream));
        p.put("EnableGonc", String.valueOf(this.enableGonc));
        p.put("GoncCompatMode", String.valueOf(this.goncCompatMode));
        p.put("AutoReqUsb", String.valueOf(this.autoReqUsb));
        p.put("EnableRDD", String.valueOf(this.enableRdd));
        p.put("Logcat", String.valueOf(this.logcat));
        p.put("SentryTTS", String.valueOf(this.sentryTts));
        p.put("EnableTrigger", String.valueOf(this.enableTrigger));
        p.put("ReverseOpenWindow", String.valueOf(this.reverseOpenWindow));
        p.put("ResumeWindowMode", String.valueOf(this.resumeWindowMode));
        p.put("VehiclePolicyConfigMigrated", String.valueOf(this.vehiclePolicyConfigMigrated));
        p.put("AutoDisableAutomaticEmergency", String.valueOf(this.autoDisableAutomaticEmergency));
        p.put("XiaodiCommandDelayMillis", String.valueOf(this.xiaodiCommandDelayMillis));
        p.put("AutomationConfigMigrated", String.valueOf(this.automationConfigMigrated));
        p.put("StartUiMode", this.startUiMode);
        p.put("ModernStartPage", this.modernStartPage);
        p.put("ModernUiTheme", this.modernUiTheme);
        p.put("ModernDisplayMode", this.modernDisplayMode);
        p.put("ConfigVersion", String.valueOf(this.configVersion));
        p.put("TtsPS14", String.valueOf(this.ttsPs14));
        p.put("Mileage", String.valueOf(this.mileage));
        // These two keys are written as fixed values, not taken from any field.
        p.put("minDistance", String.valueOf(0.0F));
        p.put("minCalcSpeed", String.valueOf(100.0F));
        p.put("VOICE_NAME", this.voiceName);
        p.put("TtsEngine2", this.ttsEngine);
        p.put("C_width", String.valueOf(this.width));
        p.put("C_height", String.valueOf(this.height));
        p.put("C_fps", String.valueOf(this.cFps));
        p.put("P_fps", String.valueOf(this.pFps));
        p.put("P_bitrate", String.valueOf(this.pBitrate));
        p.put("C_bitrate", String.valueOf(this.cBitrate));
        p.put("C_I_FRAME_INTERVAL", String.valueOf(this.cIFrameInterval));
        p.put("C_AVCodeType", String.valueOf(this.cAvCodeType));
        p.put("C_CameraType", String.valueOf(this.cCameraType));
        p.put("CodecAB", String.valueOf(this.codecAb));
        p.put("StallWakeUpMcu", String.valueOf(this.stallWakeUpMcu));
        p.put("StallSleep", String.valueOf(this.stallSleep));
        p.put("SentryFps", String.valueOf(this.sentryFps));
        // Only the "2" keys are written, so values below the legacy floors survive a round trip.
        // For example, sentryBackSec 5 is saved as SentryBackSec2=5 and reloads as 5.
        p.put("SentryBackSec2", String.valueOf(this.sentryBackSec));
        p.put("SentryDelaySec2", String.valueOf(this.sentryDelaySec));
        p.put("AutoModel", String.valueOf(this.autoModel));
        p.put("SentryAccuracyLevel", String.valueOf(this.sentryAccuracyLevel));
        p.put("SentryKeepGb", String.valueOf(this.sentryKeepGb));
        p.put("CdrKeepGb", String.valueOf(this.cdrKeepGb));
        p.put("SentryFileMb", String.valueOf(this.sentryFileMb));
        // Writes through the getter, so the 60-second floor applies even when the field holds
        // less.
        p.put("CdrSplitSec", String.valueOf(this.getCdrSplitSec()));
        p.put("SentryMaxFolderGb", String.valueOf(this.sentryMaxFolderGb));
        p.put("CdrMaxFolderGb", String.valueOf(this.cdrMaxFolderGb));
        p.put("UsbKeepGb", String.valueOf(this.usbKeepGb));
        p.put("UsbMaxFolderGb", String.valueOf(this.usbMaxFolderGb));
        p.put("StallSentryAiArea", String.valueOf(this.stallSentryAiArea));
        p.put("AiAlarmVal", String.valueOf(this.aiAlarmVal));
        p.put("AlarmGyro", String.valueOf(this.alarmGyro));
        p.put("AlarmGyroMax", String.valueOf(this.alarmGyroMax));
        p.put("AlarmGSensor", String.valueOf(this.alarmGSensor));
        p.put("AlarmGSensorMax", String.valueOf(this.alarmGSensorMax));
        p.put("SentryMotionAlarm", String.valueOf(this.sentryMotionAlarm));
        p.put("PanoramaResolution", String.valueOf(this.panoramaResolution));
        p.put("CdrPlayerMode", String.valueOf(this.cdrPlayerMode));
        p.put("TimeLapseResolution", String.valueOf(this.timeLapseResolution));
        p.put("LowVoltage", String.valueOf(this.lowVoltage));
        // Writes through the getter, so the stored value is always within 0..100.
        p.put("SentryLowBattery", String.valueOf(this.getSentryLowBattery()));
        p.put("YM", String.valueOf(this.yM));
        p.put("CarDistance", String.valueOf(this.carDistance));
        Parcel parcel = Parcel.obtain();
        // Writes the count, then per key the key, the size count and width-height pairs, the order
        // load reads back. For example, {0: [1280x720]} becomes the ints 1, 0, 1, 1280, 720.
        // HashMap iteration order does not matter, because each key carries its own sizes.
        parcel.writeInt(this.mapSizes.size());

        for (Integer id : this.mapSizes.keySet()) {
            parcel.writeInt(id);
            List<Size> sizeList = this.mapSizes.get(id);
            parcel.writeInt(sizeList.size());

            for (Size size : sizeList) {
                parcel.writeInt(size.getWidth());
                parcel.writeInt(size.getHeight());
            }
        }

        // The Parcel is recycled after marshalling.
        p.put("C_mapSizes", Base64.encodeToString(parcel.marshall(), Base64.DEFAULT));
        parcel.recycle();
        return p;
    }

    public final void setResumeWindowMode(int mode) {
        // Clamps to 0..3 before comparing and reports the clamped value under code 109.
        int normalized = Math.max(0, Math.min(mode, 3));
        if (this.resumeWindowMode != normalized) {
            this.resumeWindowMode = normalized;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 109, normalized, null, l);
            }
        }
    }

    public final void setUsbKeepGb(double value) {
        // Raises anything below 1.0 to 1.0, so 0.5 stores 1.0. A change is recorded as a
        // ChangeSettingItem with code 99.
        if (value < 1.0) {
            value = 1.0;
        }
        if (this.usbKeepGb != value) {
            this.usbKeepGb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(99, value));
            }
        }
    }

    public final void setCdrStoragePriority(String value) {
        // Stored exactly as given. Alias paths are not rewritten here; normalizeStoragePaths is a
        // separate static step.
        if (!TextUtils.equals(this.cdrStoragePriority, value)) {
            this.cdrStoragePriority = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 94, 0, value, l);
            }
        }
    }

    public final void setStallSentryStoragePriority(String value) {
        if (!TextUtils.equals(this.stallSentryStoragePriority, value)) {
            this.stallSentryStoragePriority = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 95, 0, value, l);
            }
        }
    }

    public final void setSentryKeepGb(double value) {
        // Uses the same AppUtils.scaleFactor floor as load, so values set here and values loaded
        // obey one minimum. Changes are reported under code 44.
        if (value < AppUtils.scaleFactor) {
            value = AppUtils.scaleFactor;
        }
        if (this.sentryKeepGb != value) {
            this.sentryKeepGb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(44, value));
            }
        }
    }

    public final void setCdrKeepGb(double value) {
        // Floor of 1.0 with code 45, like setUsbKeepGb.
        if (value < 1.0) {
            value = 1.0;
        }
        if (this.cdrKeepGb != value) {
            this.cdrKeepGb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(45, value));
            }
        }
    }

    public final void setTimeLapseResolution(int value) {
        if (this.timeLapseResolution != value) {
            this.timeLapseResolution = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 91, value, null, l);
            }
        }
    }

    public final void setTtsPs14(boolean ttsPs14) {
        if (this.ttsPs14 != ttsPs14) {
            this.ttsPs14 = ttsPs14;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 22, ttsPs14 ? 1 : 0, null, l);
            }
        }
    }

    public final void setTtsEngine(String value) {
        if (!TextUtils.equals(this.ttsEngine, value)) {
            this.ttsEngine = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 21, 0, value, l);
            }
        }
    }

    public final void setBluetoothHost(String host) {
        // Reads the two parts, replaces only the first and rejoins them. For example, bluetooth
        // "dev" with host "x" becomes "x,0", since getBluetoothParts fills the missing second
        // part.
        String[] parts = this.getBluetoothParts();
        if (!parts[0].equals(host)) {
            parts[0] = host;
            this.setBluetoothParts(parts);
        }
    }

    public final void setBluetoothPort(String port) {
        // Mirrors setBluetoothHost for the second part. For example, ",0" with port "5" becomes
        // ",5".
        String[] parts = this.getBluetoothParts();
        if (!parts[1].equals(port)) {
            parts[1] = port;
            this.setBluetoothParts(parts);
        }
    }

    public final void setUsbMaxFolderGb(double value) {
        if (this.usbMaxFolderGb != value) {
            this.usbMaxFolderGb = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(100, value));
            }
        }
    }

    public final void setStartUiMode(String startUiMode) {
        // Any value other than "classic", null included, becomes "modern". The change goes through
        // notifyChange with code 110.
        String mode = "classic".equals(startUiMode) ? "classic" : "modern";
        if (!TextUtils.equals(this.startUiMode, mode)) {
            this.startUiMode = mode;
            this.dirty = true;
            this.notifyChange(110, mode);
        }
    }

    public final void setRecordGpsTrack(boolean recordGpsTrack) {
        if (this.recordGpsTrack != recordGpsTrack) {
            this.recordGpsTrack = recordGpsTrack;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 116, recordGpsTrack ? 1 : 0, null, l);
            }
        }
    }

    public final void setXiaodiCommandDelayMillis(int value) {
        // Clamps to 0..5000, the range load uses. For example, -10 stores 0 and 6000 stores 5000.
        int normalized = Math.max(0, Math.min(value, 5000));
        if (this.xiaodiCommandDelayMillis != normalized) {
            this.xiaodiCommandDelayMillis = normalized;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 115, normalized, null, l);
            }
        }
    }

    public final void setModernStartPage(String page) {
        // Only "video" is kept; everything else, null included, becomes "usage". Changes are
        // reported under code 111.
        String value = "video".equals(page) ? "video" : "usage";
        if (!TextUtils.equals(this.modernStartPage, value)) {
            this.modernStartPage = value;
            this.dirty = true;
            this.notifyChange(111, value);
        }
    }

    public final void setModernUiTheme(String theme) {
        String value;
        // A switch on a null String throws NullPointerException, so null is first turned into ""
        // and then falls through to "blue".
        String s = theme == null ? "" : theme;
        switch (s) {
            case "orange":
            case "purple":
            case "green":
                value = s;
                break;
            default:
                value = "blue";
                break;
        }
        if (!TextUtils.equals(this.modernUiTheme, value)) {
            this.modernUiTheme = value;
            this.dirty = true;
            this.notifyChange(112, value);
        }
    }

    public final void setModernDisplayMode(String mode) {
        // value is never null, so calling equals on it cannot throw even when modernDisplayMode is
        // null. "dark" and "system" are kept and everything else becomes "light".
        String value = "dark".equals(mode) || "system".equals(mode) ? mode : "light";
        if (!value.equals(this.modernDisplayMode)) {
            this.modernDisplayMode = value;
            this.dirty = true;
            this.notifyChange(113, value);
        }
    }

    /**
     * This is the shared path for the string-valued UI settings, codes 110 to 113. It passes 0 in
     * the int slot, like the other string setters.
     */
    public final void notifyChange(int group, String value) {
        ArrayList<ChangeSettingItem> l = this.changeListeners;
        if (l != null) {
            android.support.v4.media.a.z(11, group, 0, value, l);
        }
    }

    public final void setFps(int value) {
        // Writes cFps, the same field load fills from C_fps, and reports it under code 23. setPFps
        // is its counterpart for pFps under code 25.
        if (this.cFps != value) {
            this.cFps = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 23, value, null, l);
            }
        }
    }

    public final void setPFps(int value) {
        if (this.pFps != value) {
            this.pFps = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 25, value, null, l);
            }
        }
    }

    public final void setCBitrate(float value) {
        // Compares exact floats and adds a ChangeSettingItem with code 24 directly. applyPreset
        // with a second argument of 0 ends here.
        if (this.cBitrate != value) {
            this.cBitrate = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(24, value));
            }
        }
    }

    public final void setPBitrate(float value) {
        if (this.pBitrate != value) {
            this.pBitrate = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                l.add(new ChangeSettingItem(26, value));
            }
        }
    }

    public final void setSentryDelaySec(int value) {
        // Stores the value with no floor. The 40-second floor exists only on load's legacy path.
        if (this.sentryDelaySec != value) {
            this.sentryDelaySec = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 36, value, null, l);
            }
        }
    }

    public final void setSentryBackSec(int value) {
        if (this.sentryBackSec != value) {
            this.sentryBackSec = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 35, value, null, l);
            }
        }
    }

    public final void setSentryFps(int value) {
        if (this.sentryFps != value) {
            this.sentryFps = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 34, value, null, l);
            }
        }
    }

    public final void setCdrSplitSec(int value) {
        // Applies the same 60-second floor as the getter, so 45 stores 60, and reports the floored
        // value under code 102.
        int normalized = Math.max(value, 60);
        if (this.cdrSplitSec != normalized) {
            this.cdrSplitSec = normalized;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 102, normalized, null, l);
            }
        }
    }

    public final void setSentryLowBattery(int value) {
        // Clamps to 0..100 before comparing, so 150 stores 100. The getter's clamp then changes
        // nothing.
        int clamped = Math.max(0, Math.min(value, 100));
        if (this.sentryLowBattery != clamped) {
            this.sentryLowBattery = clamped;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 103, clamped, null, l);
            }
        }
    }

    public final void setCarDistance(int value) {
        if (this.carDistance != value) {
            this.carDistance = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 78, value, null, l);
            }
        }
    }

    public final void setLowVoltage(int value) {
        if (this.lowVoltage != value) {
            this.lowVoltage = value;
            this.dirty = true;
            ArrayList<ChangeSettingItem> l = this.changeListeners;
            if (l != null) {
                android.support.v4.media.a.z(11, 88, value, null, l);
            }
        }
    }

    // 按档位设置码率：value 为 0 时设置 C_bitrate，否则设置 P_bitrate；未知档位不做处理
    public final void applyPreset(int preset, int value) {
        // Preset 0 gives 2.0, 1 gives 1.5, 2 gives 1.0, 3 gives 0.5, and 4 or 5 give 0.3. For
        // example, applyPreset(1, 1) stores 1.5 in pBitrate. The write goes through setCBitrate or
        // setPBitrate, so dirty and the change entry follow their rules.
        float bitrate;
        switch (preset) {
            case 0:
                bitrate = 2.0F;
                break;
            case 1:
                bitrate = 1.5F;
                break;
            case 2:
                bitrate = 1.0F;
                break;
            case 3:
                bitrate = 0.5F;
                break;
            case 4:
            case 5:
                bitrate = 0.3F;
                break;
            default:
                return;
        }
        if (value == 0) {
            this.setCBitrate(bitrate);
        } else {
            this.setPBitrate(bitrate);
        }
    }
}
