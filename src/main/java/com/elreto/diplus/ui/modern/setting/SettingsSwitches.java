package com.elreto.diplus.ui.modern.setting;

import java.util.function.BooleanSupplier;

import app.dvr.config.DvrSettings;

/**
 * The getter and setter pair behind a settings switch. Both take the same index, so a switch
 * shows the value its setter writes: the setter is a BooleanSettingConsumer with that index, and
 * the getter reads the field that consumer's case writes.
 */
public final class SettingsSwitches {

    public static BooleanSettingConsumer setter(DvrSettings settings, DvrSettings target, int index) {
        return ModernSettingsHelpers.newCallback(settings, target, index);
    }

    public static BooleanSupplier getter(DvrSettings settings, DvrSettings source, int index) {
        java.util.Objects.requireNonNull(settings);
        return () -> read(source, index);
    }

    /** The field that BooleanSettingConsumer writes for index, read back. */
    public static boolean read(DvrSettings s, int index) {
        switch (index) {
            case 0: return s.autoReqUsb;
            case 1: return s.fisheyeKeepAlive;
            case 2: return s.enableTrigger;
            case 3: return s.autoDisableAutomaticEmergency;
            case 4: return s.reverseOpenWindow;
            case 5: return s.enableStallLog;
            case 6: return s.beltDeputy;
            case 7: return s.hdFisheyePreview;
            case 8: return s.ttsPs14;
            case 9: return s.interconnectEnabled;
            case 10: return s.cdrAudio;
            case 11: return s.watermarkRear;
            case 12: return s.watermarkCdr;
            case 13: return s.usbAon;
            case 14: return s.sentryAudio;
            case 15: return s.gop5;
            case 16: return s.enableStallLog;
            case 17: return s.sentryMotionAlarm;
            case 18: return s.panoramaRecord;
            case 19: return s.usbAon;
            case 20: return s.dipStream;
            case 21: return s.pressingAutovoice1;
            case 22: return s.recordGpsTrack;
            case 23: return s.enableRdd;
            case 24: return s.enableStallLog;
            case 25: return s.triggerLog;
            case 26: return s.logcat;
            case 27: return s.enableSphere;
            default: return s.pressingAutovoice1;
        }
    }
}
