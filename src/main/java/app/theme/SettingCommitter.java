package app.theme;

import app.dvr.config.DeviceSettings;

import java.util.function.Consumer;

/**
 * Puts one modern-UI choice into the live settings: kind 0 the theme, 1 the modern start page,
 * 2 the start UI mode.
 */
public final class SettingCommitter implements Consumer<DeviceSettings> {
    public final String value;
    public final int kind;

    public SettingCommitter(String value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void accept(DeviceSettings settings) {
        switch (kind) {
            case 0:
                settings.setModernUiTheme(value);
                break;
            case 1:
                settings.setModernStartPage(value);
                break;
            default:
                settings.setStartUiMode(value);
                break;
        }
    }
}
