package config;

/**
 * Switches for data the car may or may not report. The passenger belt's data adaptation setting
 * (BeltDeputy) turns secondValueSupported on; until then the second indexed value (the passenger
 * belt) is not tracked.
 */
public final class FeatureConfig {
    public static volatile boolean secondValueSupported;

    private FeatureConfig() {
    }
}
