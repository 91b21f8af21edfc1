/*
 * Reads one integer field of a DeviceSettings object through IntSupplier, with the field fixed by
 * the index given at construction.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntSupplier;

import app.dvr.config.DeviceSettings;

/**
 * Reads one integer field of the device settings, picked by index; any index outside 3 to 11
 * returns sentryAccuracyLevel.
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
            // Each call reads the field again, so it sees later changes. For example, index 7
            // returns stallWakeUpMcu. Indexes here do not line up with SettingsIntSetter: stallUsb
            // is read at 8 but written at 2. Pair getters and setters by field, not by number.
            switch (this.index) {
                case 3:
                    return this.settings.panoramaCdrMode;
                case 4:
                    return this.settings.stallSentryN;
                case 5:
                    return this.settings.timeLapseResolution;
                case 6:
                    return this.settings.stallSleep;
                case 7:
                    return this.settings.stallWakeUpMcu;
                case 8:
                    return this.settings.stallUsb;
                case 9:
                    return this.settings.cdrPlayerMode;
                case 10:
                    return this.settings.cameraFanoutRenderMode;
                case 11:
                    return this.settings.codecAb;
                default:
                    return this.settings.sentryAccuracyLevel;
            }
        }
}
