package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntConsumer;

import app.dvr.config.DeviceSettings;

/**
 * Writes one setting through its setter, picked by index; any index outside 0 to 9 goes to
 * setSystemOption.
 */
public final class SettingsIntSetter implements IntConsumer {
        public final int index;
        public final DeviceSettings settings;

        public SettingsIntSetter(DeviceSettings deviceSettings, int index) {
            this.index = index;
            this.settings = deviceSettings;
        }

        @Override // java.util.function.IntConsumer
        public final void accept(int value) {
            // The index-to-field mapping differs from SettingsIntGetter, so a getter and setter
            // pair must not be assumed to share an index.
            switch (this.index) {
                case 0:
                    this.settings.setAutomationMode(value);
                    return;
                case 1:
                    this.settings.setAutomationTrigger(value);
                    return;
                case 2:
                    this.settings.setRecordingLimit(value);
                    return;
                case 3:
                    this.settings.setRecordingSpeed(value);
                    return;
                case 4:
                    this.settings.setRecordingSegment(value);
                    return;
                case 5:
                    this.settings.setRecordingLayout(value);
                    return;
                case 6:
                    this.settings.setRecordingChannel(value);
                    return;
                case 7:
                    this.settings.setSignTimerSec(value);
                    return;
                case 8:
                    this.settings.setRecordingVolume(value);
                    return;
                case 9:
                    this.settings.setRecordingPriority(value);
                    return;
                default:
                    this.settings.setSystemOption(value);
                    return;
            }
        }
    }
