/*
 * Checks, filters and orders the image layers of a theme. validateLayers walks the list once and
 * throws at the first layer that breaks a rule. The rules cover the id and name, finite
 * coordinates within bounds, at most 16 layers of each kind, PNG image bytes, and a running pixel
 * total read from each PNG header. filterByFlag and sort order layers by their overlay flag and
 * sequence, and getImagePath builds a device path from a layer id.
 */
package com.elreto.diplus.display.theme;

import app.support.IntKeyExtractor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public final class KzbLayers {

    /**
     * An empty list passes. A repeated id fails because ids.add returns false for an id already
     * seen.
     */
    public static void validateLayers(List<LayerItem> layers) {
        HashSet<String> ids = new HashSet<>();
        long totalPixels = 0;
        int normal = 0, overlay = 0;

        for (LayerItem layer : layers) {
            // The id must be exactly 36 characters of lowercase hex digits and hyphens, the shape
            // of a UUID string. Rotation only has to be finite. Width and height must lie in (0,
            // 4096].
            boolean invalid = layer.id == null ||
                    !layer.id.matches("[0-9a-f-]{36}") ||
                    !ids.add(layer.id) ||
                    layer.name == null ||
                    layer.name.length() > 120 ||
                    !Float.isFinite(layer.x) ||
                    !Float.isFinite(layer.y) ||
                    !Float.isFinite(layer.width) ||
                    !Float.isFinite(layer.height) ||
                    !Float.isFinite(layer.rotation) ||
                    !Float.isFinite(layer.opacity) ||
                    Math.abs(layer.x) > 10000f ||
                    Math.abs(layer.y) > 10000f ||
                    layer.width <= 0 || layer.height <= 0 || layer.width > 4096 || layer.height > 4096 ||
                    layer.opacity < 0 || layer.opacity > 1;

            if (invalid)
                throw ThemeArchive.invalidThemeError();

            if (layer.isOverlay)
                overlay++;
            else
                normal++;

            // The counters add up across the whole list, so the 17th layer of either kind throws.
            if (overlay > 16 || normal > 16)
                throw ThemeArchive.invalidThemeError();

            if (layer.imageBytes == null)
                throw ThemeArchive.invalidThemeError();

            DiPlusTheme.validatePng(layer.imageBytes);

            // width and height from the PNG IHDR chunk
            ByteBuffer buffer = ByteBuffer.wrap(layer.imageBytes).order(ByteOrder.BIG_ENDIAN);
            // The offsets skip the 8-byte PNG signature and the IHDR length and type fields. This
            // size comes from the image itself, not from layer.width or layer.height. The long
            // cast stops int overflow. Six 1920×720 images total 8,294,400 pixels and pass; a
            // seventh makes 9,676,800 and throws.
            totalPixels += (long) buffer.getInt(16) * buffer.getInt(20);

            if (totalPixels > 8_388_608L)
                throw new IllegalArgumentException("图片图层像素总量过大");
        }
    }

    public static String getImagePath(LayerItem l) {
        return "/DiPlus/Images/Layer_" + l.id;
    }

    public static ArrayList<LayerItem> filterByFlag(List<LayerItem> layers, boolean overlay) {
        ArrayList<LayerItem> result = new ArrayList<>();
        for (LayerItem layer : layers)
            if (layer.isOverlay == overlay)
                result.add(layer);

        result.sort(Comparator.comparingInt(new IntKeyExtractor(2)));
        return result;
    }

    /** Base layers first, then overlay layers, each in sequence order. */
    public static void sort(List<LayerItem> layers) {
        // Boolean ordering puts false (base) before true (overlay). List.sort is stable, so layers
        // with equal sequence keep their input order.
        layers.sort(Comparator.comparing((LayerItem l) -> l.isOverlay).thenComparingInt(l -> l.sequence));
    }

    public static final class LayerItem {
        /**
         * The default id is a fresh random UUID, which passes the id pattern in validateLayers.
         */
        public String id = UUID.randomUUID().toString();
        public String name = "";
        public float x, y, width = 1920, height = 720, rotation, opacity = 1f;
        public boolean visible = true, isOverlay;
        public int sequence;
        /**
         * Excluded from default serialization; it must be set before validateLayers, which throws
         * on null.
         */
        public transient byte[] imageBytes;
    }

    public static final class TemplateRequired extends IllegalArgumentException {
        public TemplateRequired() {
            super("仪表模板需要更新后才能上传图片图层");
        }
    }
}
