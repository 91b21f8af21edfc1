/*
 * Checks and reads per-property float values for theme geometry: isValid rejects non-finite
 * numbers and bounds each property, and getValue maps each property to one ThemeComponent field.
 */
package com.elreto.diplus.display.theme;

public final class KzbGeometry {
    public static boolean isValid(Property prop, float value) {
        if (!Float.isFinite(value)) return false;
        return switch (prop) {
            case X, Y -> Math.abs(value) <= 10000f;
            // Scales must be non-zero and within ±10, so 0 or -12.5 fails while -0.5 passes;
            // ROTATION only needs to be finite.
            case SCALE_X, SCALE_Y -> value != 0f && Math.abs(value) <= 10f;
            default -> true;
        };
    }

    public static float getValue(DiPlusTheme.ThemeComponent component, Property prop) {
        switch (prop) {
            case X: return component.translateX;
            case Y: return component.translateY;
            case SCALE_X: return component.scaleX;
            case SCALE_Y: return component.skewY;
            case ROTATION: return component.skewX;
        }

        return 0f;
    }

    public enum Property { X, Y, SCALE_X, SCALE_Y, ROTATION }
}
