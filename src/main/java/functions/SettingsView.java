package functions;

import app.dvr.config.DeviceSettings;

import java.util.function.Supplier;

/** Reads one text setting live, so a changed setting is seen without reinstalling the reader. */
public final class SettingsView implements Supplier<String> {
    /** The HTTP API's authorization token. */
    public static final int API_AUTHORIZATION = 2;

    public final DeviceSettings settings;
    public final int kind;

    public SettingsView(DeviceSettings settings, int kind) {
        if (kind != API_AUTHORIZATION) {
            throw new IllegalArgumentException("unknown setting kind " + kind);
        }
        this.settings = settings;
        this.kind = kind;
    }

    @Override
    public final String get() {
        return settings.apiAuthorization;
    }
}
