/*
 * Reads the optional "options/mapRegion" section of a parsed theme file and returns it as whole
 * pixels {x, y, width, height}, or null when the section is absent. The section may hold only
 * Width, Height, RenderTransformation and an optional Opacity. The transform must have unit scale
 * and zero rotation. Every coordinate must be a whole number from 0 to 1920, and any other shape
 * throws the theme-invalid error.
 */
package com.elreto.diplus.display.theme;

import app.util.DeviceFeatures;
import java.util.Map;

public final class MapRegionReader {
    public static int[] readMapRegion(ThemeFile file) {
        Map<String, ThemeFile.ThemeProperty> section = file.sections.get("options/mapRegion"); if (section == null) return null;
        // Counting keys rejects any extra property. A missing expected key is caught by
        // checkFloats, which receives null for it.
        if (section.size() != (section.containsKey("Node.Opacity") ? 4 : 3)) throw ThemeArchive.invalidThemeError();
        float[] size = checkFloats(section.get("Node.Width"), "float", 1), height = checkFloats(section.get("Node.Height"), "float", 1);
        float[] transform = checkFloats(section.get("Node2D.RenderTransformation"), "5f", 5);
        // The transform is laid out as {scaleX, scaleY, rotation, x, y}, the same order
        // ThemeBuilder writes for layer slots.
        if (transform[0] != 1f || transform[1] != 1f || transform[2] != 0f) throw ThemeArchive.invalidThemeError();
        int[] region = new int[]{toPixel(transform[3]), toPixel(transform[4]), toPixel(size[0]), toPixel(height[0])};
        DeviceFeatures.validateRegion(region[0], region[1], region[2], region[3]);
        // The opacity value is read here only so that a bad value throws; the result is discarded.
        readOpacity(file);
        return region;
    }

    public static float[] checkFloats(ThemeFile.ThemeProperty property, String type, int length) {
        if (property == null || !type.equals(property.type) || !(property.value instanceof float[] values) || values.length != length) throw ThemeArchive.invalidThemeError();
        return values;
    }

    public static int toPixel(float value) {
        // Non-whole values fail the cast comparison, e.g. 12.5 casts to 12, so 12.5 is rejected,
        // while 1920.0 is accepted.
        if (!Float.isFinite(value) || value < 0f || value > 1920f || (int) value != value) throw ThemeArchive.invalidThemeError();
        return (int) value;
    }

    public static int readOpacity(ThemeFile file) {
        Map<String, ThemeFile.ThemeProperty> section = file.sections.get("options/mapRegion"); if (section == null || !section.containsKey("Node.Opacity")) return 0;
        // Going through toPixel first means only 0 or 1 can pass; 0.5 already fails as a non-whole
        // number.
        int opacity = toPixel(checkFloats(section.get("Node.Opacity"), "float", 1)[0]); if (opacity > 1) throw ThemeArchive.invalidThemeError();
        return opacity;
    }

}
