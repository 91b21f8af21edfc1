package com.elreto.diplus.host.persistent;

import app.dvr.config.DeviceSettings;

import java.util.function.BooleanSupplier;

/**
 * Reads a switch of the settings live, so a changed setting takes effect without rebuilding the
 * host: kind 1 whether triggers are enabled, kind 0 whether the fisheye view is kept alive.
 */
public final class SettingSupplier implements BooleanSupplier {
    public final DeviceSettings settings;
    public final int kind;

    public SettingSupplier(DeviceSettings settings, int kind) {
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final boolean getAsBoolean() {
        return kind == 1 ? settings.enableTrigger : settings.fisheyeKeepAlive;
    }
}
