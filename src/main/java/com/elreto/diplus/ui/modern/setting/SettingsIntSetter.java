/*
 * Adapts the DeviceSettings setters to a single IntConsumer, so a settings control can write its
 * integer value without knowing which setter it feeds. The index fixed at construction selects the
 * setter on every accept call.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntConsumer;

import app.dvr.config.DeviceSettings;

/**
 * Writes one setting through its setter, picked by index; any index outside 2 to 10 goes to
 * setSentryAccuracyLevel.
 */
public final class SettingsIntSetter implements IntConsumer {
        /**
         * Set once in the constructor and final, so each instance always writes to the same
         * setting.
         */
        public final int index;
        public final DeviceSettings settings;

        public SettingsIntSetter(DeviceSettings deviceSettings, int index) {
            this.index = index;
            this.settings = deviceSettings;
        }

        @Override // java.util.function.IntConsumer
        public final void accept(int value) {
            switch (this.index) {
                case 2:
                    this.settings.setStallUsb(value);
                    return;
                case 3:
                    this.settings.setStallSentryN(value);
                    return;
                case 4:
                    this.settings.setTimeLapseResolution(value);
                    return;
                case 5:
                    this.settings.setStallSleep(value);
                    return;
                case 6:
                    this.settings.setStallWakeUpMcu(value);
                    return;
                case 7:
                    this.settings.setCdrPlayerMode(value);
                    return;
                case 8:
                    this.settings.setCameraFanoutRenderMode(value);
                    return;
                case 9:
                    this.settings.setCodecAb(value);
                    return;
                case 10:
                    this.settings.setExternalAudioPlaybackMode(value);
                    return;
                default:
                    this.settings.setSentryAccuracyLevel(value);
                    return;
            }
        }
}
