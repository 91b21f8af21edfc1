package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntSupplier;

import app.dvr.config.DeviceSettings;

/**
 * Reads one integer field of the device settings, picked by index; any index outside 0 to 11
 * returns cycleSec.
 */
public final class SettingsIntGetter implements IntSupplier {
        public final int index;
        public final DeviceSettings settings;

        public SettingsIntGetter(DeviceSettings deviceSettings, int index) {
            this.index = index;
            this.settings = deviceSettings;
        }

        @Override // java.util.function.IntSupplier
        public final int getAsInt() {
            // Index numbering here is independent of SettingsIntSetter, so the same index can name
            // a different field there.
            switch (this.index) {
                case 0:
                    return this.settings.automationInterval;
                case 1:
                    return this.settings.automationRepeatCount;
                case 2:
                    return this.settings.automationTimeout;
                case 3:
                    return this.settings.recordingBitrate;
                case 4:
                    return this.settings.recordingFrameRate;
                case 5:
                    return this.settings.recordingResolution;
                case 6:
                    return this.settings.recordingQuality;
                case 7:
                    return this.settings.signTimerSec;
                case 8:
                    return this.settings.recordingDuration;
                case 9:
                    return this.settings.radius;
                case 10:
                    return this.settings.cdrResMode;
                case 11:
                    return this.settings.recordingCodec;
                default:
                    return this.settings.cycleSec;
            }
        }
    }
