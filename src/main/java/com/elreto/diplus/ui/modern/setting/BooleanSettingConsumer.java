/*
 * Maps an integer index, fixed when the consumer is built, to one setter on a DvrSettings object,
 * so a single class can serve as the change handler for many boolean switches. Each accept call
 * unboxes the incoming value and passes it to exactly one setter, and nothing is read back.
 * Several indices share a setter, and any index outside 0 to 27 falls to the default branch.
 */
package com.elreto.diplus.ui.modern.setting;

import app.dvr.config.DvrSettings;

import java.util.function.Consumer;

/** 按 index 将布尔开关值写入对应配置项。 */
public final class BooleanSettingConsumer implements Consumer {
    /**
     * Chosen at construction; for example an index of 7 sends every later value to
     * setHdFisheyePreview, and an index of 40 sends it to setPressingAutovoice1 through the
     * default branch.
     */
    public final int index;
    /**
     * Must be non-null, since every branch calls a setter on it.
     */
    public final DvrSettings target;

    public BooleanSettingConsumer(DvrSettings target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        // value must be a non-null Boolean in every branch: a null fails with NullPointerException
        // on unboxing, and any other type fails with ClassCastException.
        switch (index) {
            case 0: {
                Boolean val = (Boolean) value;
                // The poller reads in the system cases are never used; they only touch the owning
                // dialog class.
                target.setAutoReqUsb(val.booleanValue());
                break;
            }
            case 1: {
                Boolean val = (Boolean) value;
                target.setFisheyeKeepAlive(val.booleanValue());
                break;
            }
            case 2: {
                Boolean val = (Boolean) value;
                target.setEnableTrigger(val.booleanValue());
                break;
            }
            case 3: {
                Boolean val = (Boolean) value;
                target.setAutoDisableAutomaticEmergency(val.booleanValue());
                break;
            }
            case 4: {
                Boolean val = (Boolean) value;
                target.setReverseOpenWindow(val.booleanValue());
                break;
            }
            // Indices 16 and 24 call this same setter as well, so three different indices drive
            // the one stall-log flag.
            case 5: {
                Boolean val = (Boolean) value;
                target.setEnableStallLog(val.booleanValue());
                break;
            }
            case 6: {
                Boolean val = (Boolean) value;
                target.setBeltDeputy(val.booleanValue());
                break;
            }
            case 7: {
                Boolean val = (Boolean) value;
                target.setHdFisheyePreview(val.booleanValue());
                break;
            }
            case 8: {
                Boolean val = (Boolean) value;
                target.setTtsPs14(val.booleanValue());
                break;
            }
            case 9: {
                Boolean val = (Boolean) value;
                target.setInterconnectEnabled(val.booleanValue());
                break;
            }
            case 10: {
                Boolean val = (Boolean) value;
                target.setCdrAudio(val.booleanValue());
                break;
            }
            case 11: {
                Boolean val = (Boolean) value;
                target.setWatermarkRear(val.booleanValue());
                break;
            }
            case 12: {
                Boolean val = (Boolean) value;
                target.setWatermarkCdr(val.booleanValue());
                break;
            }
            // Index 19 also calls setUsbAon, so indices 13 and 19 have the same effect.
            case 13: {
                Boolean val = (Boolean) value;
                target.setUsbAon(val.booleanValue());
                break;
            }
            case 14: {
                Boolean val = (Boolean) value;
                target.setSentryAudio(val.booleanValue());
                break;
            }
            case 15: {
                Boolean val = (Boolean) value;
                target.setGop5(val.booleanValue());
                break;
            }
            case 16: {
                Boolean val = (Boolean) value;
                target.setEnableStallLog(val.booleanValue());
                break;
            }
            case 17: {
                Boolean val = (Boolean) value;
                target.setSentryMotionAlarm(val.booleanValue());
                break;
            }
            case 18: {
                Boolean val = (Boolean) value;
                target.setPanoramaRecord(val.booleanValue());
                break;
            }
            case 19: {
                Boolean val = (Boolean) value;
                target.setUsbAon(val.booleanValue());
                break;
            }
            case 20: {
                Boolean val = (Boolean) value;
                target.setDipStream(val.booleanValue());
                break;
            }
            // The default branch uses the same setter, so index 21 and any unmatched index behave
            // alike.
            case 21: {
                Boolean val = (Boolean) value;
                target.setPressingAutovoice1(val.booleanValue());
                break;
            }
            case 22: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setRecordGpsTrack(val.booleanValue());
                break;
            }
            case 23: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setEnableRdd(val.booleanValue());
                break;
            }
            // Index 24 writes the same setting as 16.
            case 24: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setEnableStallLog(val.booleanValue());
                break;
            }
            case 25: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setTriggerLog(val.booleanValue());
                break;
            }
            case 26: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setLogcat(val.booleanValue());
                break;
            }
            case 27: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setEnableSphere(val.booleanValue());
                break;
            }
            // Reached for any index without a case, such as 28 or -1; the value is then written
            // with setPressingAutovoice1 and no error is raised.
            default: {
                Boolean val = (Boolean) value;
                ModernSystemSettingsDialogFragment.StatusPoller scopeIdx = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
                target.setPressingAutovoice1(val.booleanValue());
                break;
            }
        }
    }
}
