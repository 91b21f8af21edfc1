package app.config;

/**
 * Pixel margins that the composite5 layout trims from the camera picture before it is laid out
 * (left, top, right, bottom); none by default.
 */
public final class Composite5Config {
    public static final int OFFSET_LEFT = 0;
    public static final int OFFSET_TOP = 0;
    public static final int OFFSET_RIGHT = 0;
    public static final int OFFSET_BOTTOM = 0;

    private Composite5Config() {
    }
}
