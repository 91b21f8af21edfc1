package config;

/**
 * Switches for data the car may or may not report. A platform that reports the second indexed value
 * turns secondValueSupported on; until then that value is not tracked.
 */
public final class FeatureConfig {
    public static volatile boolean secondValueSupported;

    private FeatureConfig() {
    }
}
