/*
 * Reports one boolean flag from a DeviceSettings object on demand: kind 0 reads triggerLog, 1
 * logcat, 2 enableSphere, and any other kind pressingAutovoice1.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.BooleanSupplier;

import app.dvr.config.DeviceSettings;


public final class ConfigBooleanSupplier implements BooleanSupplier {
    // Selects which setting this instance reports.
    public final int kind;
    public final DeviceSettings settings;

    @Override
    public final boolean getAsBoolean() {
        int kind = this.kind;
        DeviceSettings settings = this.settings;
        switch (kind) {
            case 0:
                // Fields are read at each call rather than captured at construction, so later
                // changes to the settings object are seen.
                return settings.triggerLog;
            case 1:
                return settings.logcat;
            case 2:
                return settings.enableSphere;
            default:
                return settings.pressingAutovoice1;
        }
    }

    public ConfigBooleanSupplier(DeviceSettings settings, int kind) {
        this.kind = kind;
        this.settings = settings;
    }
}
