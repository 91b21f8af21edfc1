package com.elreto.diplus;

/**
 * Build constants, as the Android build would generate them; the values follow the manifest
 * (package, versionCode, versionName). OWN_VERSION marks the build that carries the own
 * instrument projection (OwnCastConnector, OwnInstrumentSettingsDialog), which this tree does.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.elreto.diplus";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean OWN_VERSION = true;

    private BuildConfig() {
    }
}
