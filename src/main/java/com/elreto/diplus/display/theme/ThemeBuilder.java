/*
 * Builds a preview theme file from the "/DiPlus/DizbV1" template held in the theme archive and
 * returns it serialized. buildPreview parses the template into sections, which are property maps
 * keyed by layout path, and a resource list, then rewrites both in a fixed order: property edits,
 * ADAS and projection options, pending images, layers, appearance images, backgrounds and fonts.
 * Resources refer to each other by name: a texture's data is a bitmap path string, and a brush's
 * data is a texture path. replaceEntry keeps one resource per name in the parsed file, while
 * putEntry registers data in the archive itself.
 */
package com.elreto.diplus.display.theme;

import app.support.AppearanceFilter;
import app.support.ThemeItemFilter;
import app.util.DeviceFeatures;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ThemeBuilder {
    /**
     * When embedFonts is true, a font that cannot be resolved throws instead of being left as a
     * plain font reference, and the flag is also passed on to FontCache.embedFonts.
     */
    public static byte[] buildPreview(DiPlusTheme theme, boolean embedFonts) throws IOException {
        // The template must already exist in the archive entries; otherwise an IOException is
        // thrown before anything is parsed.
        if (!theme.archive.entries.containsKey("/DiPlus/DizbV1")) throw new IOException("请先读取一次仪表主题以取得预览模板");
        ThemeArchive archive = theme.archive;
        ThemeFile file = ThemeFile.parse(archive.getResource("/DiPlus/DizbV1"));
        ThemeBuilder2 index = theme.getComponentIndex();
        Map<String, Map<String, Object>> edits = theme.getMergedOverrides();
        // Properties that ThemeRules marks as ignored are first stripped from the template's
        // existing sections, so template values for those keys cannot survive into the preview.
        for (ThemeBuilder2.ViewNode node : index.nodes)
            if (ThemeRules.isRootPageElement(node)) {
                Map<String, ThemeFile.ThemeProperty> section = file.sections.get(ThemeRules.toLayoutPath(node.path));
                if (section != null) section.entrySet().removeIf(e -> ThemeRules.isIgnoredProperty(node, e.getKey(), e.getValue().value));
            }
        for (ThemeBuilder2.ViewNode node : index.nodes) {
            if (!ThemeRules.isRootPageElement(node)) continue;
            Map<String, Object> props = edits.get(node.instanceKey);
            if (props == null) continue;
            // Sections created here and below are access-ordered LinkedHashMaps (third argument
            // true), so reading an entry moves it to the end of the iteration order.
            Map<String, ThemeFile.ThemeProperty> section = file.sections.computeIfAbsent(ThemeRules.toLayoutPath(node.path), k -> new LinkedHashMap<>(16, .75f, true));
            for (var property : props.entrySet()) {
                String propertyType = theme.properties.propertyTypes.get(property.getKey());
                // A key is written only when it is supported and has a known property type; the
                // type comes from the theme's type table, not from the value.
                if (!ThemeRules.isSupportedProperty(property.getKey()) || propertyType == null) continue;
                if (ThemeRules.isIgnoredProperty(node, property.getKey(), property.getValue())) continue;
                Object value = property.getValue();
                if (value instanceof String stringValue) {
                    if (stringValue.startsWith("kzb://")) {
                        int bodyStart = stringValue.indexOf('/', 6);
                        if (bodyStart < 0) continue;
                        String imagePath = stringValue.substring(bodyStart);
                        if (!imagePath.startsWith("/DiPlus/") && !imagePath.equals("/Brushes/Color Brush_Dyn")) continue;
                        value = "@" + imagePath;
                    } else if (stringValue.startsWith("/")) continue;
                }
                section.put(property.getKey(), new ThemeFile.ThemeProperty(propertyType, value));
            }
        }
        Map<String, ThemeFile.ThemeProperty> adasSection = file.sections.get("layout/WT_Layout2/Prefab_ADAS");
        // The ACCSys prefab gets the same transform object as Prefab_ADAS, so both are placed
        // identically.
        if (adasSection != null && adasSection.containsKey("Node2D.RenderTransformation"))
            file.sections.computeIfAbsent("layout/WT_Layout2/Prefab_ADAS_2D_ACCSys", k -> new LinkedHashMap<>(16, .75f, true)).put("Node2D.RenderTransformation", adasSection.get("Node2D.RenderTransformation"));
        file.sections.remove("options/information/showAfterConfirm");
        Map<String, ThemeFile.ThemeProperty> adasProperties = file.sections.computeIfAbsent("options/adas", k -> new LinkedHashMap<>(16, .75f, true));
        adasProperties.put("Node.Visible", new ThemeFile.ThemeProperty("int", theme.adasEnabled ? 1 : 0));
        for (DiPlusTheme.ThemeComponent component : theme.components) {
            // Components classified as 0 are skipped. Classes 4 and 5 map to fixed ADAS sections,
            // and any other class uses the component's own layout path.
            if (DeviceFeatures.classifyNode(component.nodePath) == 0) continue;
            String layoutPath = switch (DeviceFeatures.classifyNode(component.nodePath)) {
                case 4 -> "layout/WT_Layout2/Prefab_ADAS";
                case 5 -> "layout/UI_Layout3/Prefab_ADAS_2D_ACCSys_Small";
                default -> ThemeRules.toLayoutPath(component.nodePath);
            };
            file.sections.computeIfAbsent(layoutPath, k -> new LinkedHashMap<>(16, .75f, true));
            // Each component gets a layout section, possibly empty, and a projection-hiding flag.
            // Components that share a layout path overwrite each other's flag, and the last one
            // wins.
            file.sections.computeIfAbsent("options/hideOnProjection/" + layoutPath, k -> new LinkedHashMap<>(16, .75f, true)).put("Node.Visible", new ThemeFile.ThemeProperty("int", component.adasHidden ? 1 : 0));
        }
        file.sections.computeIfAbsent("layout/WT_Layout2/Prefab_ADAS_2D_ACCSys", k -> new LinkedHashMap<>(16, .75f, true));
        Map<String, ThemeFile.ThemeProperty> hiddenVisible = file.sections.get("options/hideOnProjection/layout/WT_Layout2/Prefab_ADAS");
        // The ACCSys prefab takes a copy of Prefab_ADAS's projection-hiding settings, so later
        // changes to either do not affect the other.
        file.sections.put("options/hideOnProjection/layout/WT_Layout2/Prefab_ADAS_2D_ACCSys", new LinkedHashMap<>(hiddenVisible));
        Set<String> pendingBitmaps = new HashSet<>();
        // A copy of pendingImages is iterated. Appearance images are skipped here because the
        // appearance pass further down writes them.
        for (var image : new LinkedHashMap<>(theme.pendingImages).entrySet()) {
            if (image.getKey().startsWith("/DiPlus/Images/Appearance_")) continue;
            // A name-based UUID of the image key gives a stable texture name, so the same image
            // path always maps to the same bitmap path.
            String textureName = UUID.nameUUIDFromBytes(image.getKey().getBytes(StandardCharsets.UTF_8)).toString();
            String bitmapPath = "/DiPlus/Images/" + textureName;
            replaceEntry(file, bitmapPath, 1, theme.readImage(image.getKey()));
            pendingBitmaps.add(bitmapPath);
            for (var use : index.textures.entrySet()) {
                if (!use.getValue().equals(image.getKey())) continue;
                // One texture is created per using key, with the key's hash in hex appended, so a
                // single bitmap can back several textures.
                String texturePath = "/DiPlus/Textures/" + textureName + "-" + Integer.toHexString(use.getKey().hashCode());
                ByteArrayOutputStream mapData = new ByteArrayOutputStream();
                ThemeArchive.writeString(mapData, bitmapPath);
                replaceEntry(file, texturePath, 2, mapData.toByteArray());
                // Each root-page node whose Image2D.Image equals the use key, after the index
                // prefix is stripped, is repointed at the new texture.
                for (ThemeBuilder2.ViewNode node : index.nodes)
                    if (ThemeRules.isRootPageElement(node) && index.stripPrefix(node.getString("Image2D.Image")).equals(use.getKey()))
                        file.sections.computeIfAbsent(ThemeRules.toLayoutPath(node.path), k -> new LinkedHashMap<>(16, .75f, true))
                                .put("Image2D.Image", new ThemeFile.ThemeProperty("string", "@" + texturePath));
            }
        }
        List<KzbLayers.LayerItem> layers = theme.layers;
        KzbLayers.validateLayers(layers);
        List<ThemeFile.ThemeResource> resources = file.resources;
        // All bitmaps except those just added for pending images are dropped here. Later steps
        // re-add only those still needed, and appearance
        // bitmaps survive only if the template already references them.
        resources.removeIf(item -> item.kind == ThemeArchive.TYPE_BITMAP && !pendingBitmaps.contains(item.name));
        ByteArrayOutputStream layersData = new ByteArrayOutputStream();
        // layer table header
        ThemeArchive.writeInt(layersData, 0x31564c44);
        ThemeArchive.writeInt(layersData, layers.size());
        for (KzbLayers.LayerItem layer : layers) {
            // Every layer gets its own bitmap and a texture named Layer_<id> that points at it.
            // The slots below reference that texture.
            String bitmapPath = KzbLayers.getImagePath(layer), texturePath = "/DiPlus/Textures/Layer_" + layer.id;
            replaceEntry(file, bitmapPath, 1, layer.imageBytes);
            ByteArrayOutputStream mapData = new ByteArrayOutputStream();
            ThemeArchive.writeString(mapData, bitmapPath);
            replaceEntry(file, texturePath, 2, mapData.toByteArray());
            ThemeArchive.writeString(layersData, layer.id);
            ThemeArchive.writeString(layersData, layer.name);
            ThemeArchive.writeInt(layersData, layer.isOverlay ? 1 : 0);
            ThemeArchive.writeInt(layersData, layer.visible ? 1 : 0);
            ThemeArchive.writeInt(layersData, layer.sequence);
            for (float value : new float[]{layer.x, layer.y, layer.width, layer.height, layer.rotation, layer.opacity}) ThemeArchive.writeInt(layersData, Float.floatToIntBits(value));
        }
        // Below-layers (false) are filled first, then above-layers (true), each into 16 fixed
        // slots, so a group's layers past the sixteenth get no slot.
        for (boolean aboveLayer : new boolean[]{false, true}) {
            List<KzbLayers.LayerItem> slotLayers = KzbLayers.filterByFlag(layers, aboveLayer);
            for (int i = 0; i < 16; i++) {
                Map<String, ThemeFile.ThemeProperty> slot = file.sections.computeIfAbsent("layout/DiPlusSlot_" + (aboveLayer ? "Above_" : "Below_") + i, k -> new LinkedHashMap<>(16, .75f, true));
                // A slot is shown only when it holds a visible layer. Unused slots lose their
                // image, but their other properties from the template are left unchanged.
                slot.put("Node.Visible", new ThemeFile.ThemeProperty("int", i < slotLayers.size() && slotLayers.get(i).visible ? 1 : 0));
                if (i >= slotLayers.size()) {
                    slot.remove("Image2D.Image");
                    continue;
                }
                KzbLayers.LayerItem layer = slotLayers.get(i);
                slot.put("Image2D.Image", new ThemeFile.ThemeProperty("string", "@/DiPlus/Textures/Layer_" + layer.id));
                slot.put("Node.Width", new ThemeFile.ThemeProperty("float", new float[]{layer.width}));
                slot.put("Node.Height", new ThemeFile.ThemeProperty("float", new float[]{layer.height}));
                slot.put("Node.Opacity", new ThemeFile.ThemeProperty("float", new float[]{layer.opacity}));
                // The transform uses unit scale, followed by rotation and position, matching the
                // {scaleX, scaleY, rotation, x, y} layout.
                slot.put("Node2D.RenderTransformation", new ThemeFile.ThemeProperty("5f", new float[]{1f, 1f, layer.rotation, layer.x, layer.y}));
            }
        }
        replaceEntry(file, "/DiPlus/LayerLayoutV1", 4, layersData.toByteArray());
        Map<String, DiPlusTheme.ThemeComponent> components = new HashMap<>();
        // Components are indexed by key; if two components share a key, the later one replaces the
        // earlier.
        for (DiPlusTheme.ThemeComponent component : theme.components) components.put(component.key, component);
        Set<String> appearanceSections = new HashSet<>();
        for (ThemeBuilder2.ViewNode node : theme.getComponentIndex().nodes)
            if (ThemeRules.isRootPageElement(node) && components.containsKey(node.instanceKey)) {
                appearanceSections.add("appearance/day/" + ThemeRules.toLayoutPath(node.path));
                appearanceSections.add("appearance/night/" + ThemeRules.toLayoutPath(node.path));
            }
        file.sections.keySet().removeIf(key -> key.startsWith(AppearanceNames.APPEARANCE_GROUP + "/") && !appearanceSections.contains(key));
        for (ThemeBuilder2.ViewNode node : theme.getComponentIndex().nodes) {
            if (!ThemeRules.isRootPageElement(node)) continue;
            DiPlusTheme.ThemeComponent component = components.get(node.instanceKey);
            if (component == null) continue;
            // Index 1 is the day appearance and index 2 the night one. A section is rebuilt from
            // scratch, replacing any template section, unless the override is null or has no
            // visible, fontColor or image value.
            for (int appearanceIndex = 1; appearanceIndex <= 2; appearanceIndex++) {
                ThemeOverrides.Override appearanceValue = appearanceIndex == 1 ? component.appearanceImage1 : component.appearanceImage2;
                String appearancePrefix = appearanceIndex == 1 ? "appearance/day/" : "appearance/night/";
                if (appearanceValue == null || (appearanceValue.visible == null && appearanceValue.fontColor == null && appearanceValue.image == null)) continue;
                Map<String, ThemeFile.ThemeProperty> values = new LinkedHashMap<>();
                for (var property : ThemeOverrides.toProperties(appearanceValue, archive.themeName).entrySet()) {
                    Object value = property.getValue();
                    // Any string-valued property becomes a texture reference built from the image
                    // path, e.g. "/DiPlus/Images/Appearance_X" becomes
                    // "@/DiPlus/Textures/Appearance_X".
                    if (value instanceof String) value = "@" + appearanceValue.image.replace("/Images/", "/Textures/");
                    values.put(property.getKey(), new ThemeFile.ThemeProperty(theme.properties.propertyTypes.get(property.getKey()), value));
                }
                file.sections.put(appearancePrefix + ThemeRules.toLayoutPath(node.path), values);
                String source = appearanceValue.image;
                if (source == null) continue;
                // The bitmap is stored under the image path itself, and a texture under the
                // /Textures/ form of that path points back to it.
                replaceEntry(file, source, 1, theme.readImage(source));
                ByteArrayOutputStream map = new ByteArrayOutputStream();
                ThemeArchive.writeString(map, source);
                replaceEntry(file, source.replace("/Images/", "/Textures/"), 2, map.toByteArray());
            }
        }
        HashSet<String> usedAppearance = new HashSet<>();
        for (Map<String, ThemeFile.ThemeProperty> section : file.sections.values()) {
            ThemeFile.ThemeProperty image = section.get("Image2D.Image");
            // Appearance textures still referenced anywhere keep both their texture and their
            // bitmap. Other appearance bitmaps and textures are removed on the next line.
            if (!(image != null && image.value instanceof String value && value.startsWith("@/DiPlus/Textures/Appearance_"))) continue;
            String texture = value.substring(1);
            usedAppearance.add(texture);
            usedAppearance.add(texture.replace("/Textures/", "/Images/"));
        }
        resources.removeIf(new AppearanceFilter(usedAppearance, 1));
        resources.removeIf(new ThemeItemFilter(4));
        // Background indices are 0 (no suffix), 1 (Day) and 2 (Night). For indices 1 and 2, an
        // earlier brush is removed first, and a section left empty is dropped.
        for (int appearanceIndex = 0; appearanceIndex < 3; appearanceIndex++) {
            if (appearanceIndex != 0) {
                Map<String, ThemeFile.ThemeProperty> section = file.sections.get(AppearanceNames.getAppearancePrefix(appearanceIndex));
                if (section != null) {
                    section.remove("Node2D.BackgroundBrush");
                    if (section.isEmpty()) file.sections.remove(AppearanceNames.getAppearancePrefix(appearanceIndex));
                }
            }
            byte[] background = theme.getBackgroundImage(appearanceIndex);
            Map<String, ThemeFile.ThemeProperty> section;
            ThemeFile.ThemeProperty brush;
            if (background != null) {
                // reuse the resources of an earlier identical background
                int sourceIndex = appearanceIndex;
                // If the same bytes were already used by a lower index, that index's brush is
                // reused and no new resources are added. For example, if the night image equals
                // the base image, sourceIndex becomes 0 and the night section points at
                // "@/DiPlus/Brushes/Background".
                for (int candidate = 0; candidate < appearanceIndex; candidate++)
                    if (Arrays.equals(background, theme.getBackgroundImage(candidate))) {
                        sourceIndex = candidate;
                        break;
                    }
                if (sourceIndex == appearanceIndex) {
                    String suffix = appearanceIndex == 1 ? "Day" : appearanceIndex == 2 ? "Night" : "";
                    // A new background adds a bitmap, a texture naming that bitmap, and a brush
                    // naming that texture.
                    resources.add(new ThemeFile.ThemeResource("/DiPlus/Images/Background" + suffix, 1, background));
                    String texture = "/DiPlus/Textures/Background" + suffix;
                    ByteArrayOutputStream map = new ByteArrayOutputStream();
                    ThemeArchive.writeString(map, "/DiPlus/Images/Background" + suffix);
                    resources.add(new ThemeFile.ThemeResource(texture, 2, map.toByteArray()));
                    String brushPath = "/DiPlus/Brushes/Background" + suffix;
                    ByteArrayOutputStream brushData = new ByteArrayOutputStream();
                    ThemeArchive.writeString(brushData, texture);
                    resources.add(new ThemeFile.ThemeResource(brushPath, 3, brushData.toByteArray()));
                }
                section = file.sections.computeIfAbsent(AppearanceNames.getAppearancePrefix(appearanceIndex), k -> new LinkedHashMap<>(16, .75f, true));
                brush = new ThemeFile.ThemeProperty("string", "@/DiPlus/Brushes/Background" + (sourceIndex == 1 ? "Day" : sourceIndex == 2 ? "Night" : ""));
            } else if (appearanceIndex != 0 || !(theme.noBackground || theme.getBackgroundImage(1) != null || theme.getBackgroundImage(2) != null)) continue;
            else {
                section = file.sections.computeIfAbsent(AppearanceNames.getAppearancePrefix(0), k -> new LinkedHashMap<>(16, .75f, true));
                brush = new ThemeFile.ThemeProperty("string", "@/Brushes/Color Brush_Dyn");
            }
            section.put("Node2D.BackgroundBrush", brush);
        }
        // Font handling runs only when the theme has a source file. A separate ThemeBuilder2
        // computes node values so each node's effective Node.Font can be read.
        if (theme.sourceFile != null) {
            FontCache cache = new FontCache(theme.sourceFile);
            ThemeBuilder2 texts = new ThemeBuilder2(archive, theme.properties, theme.prefabComponents, theme.layoutNodes);
            texts.computeValues(theme.components, theme.getMergedOverrides(), Collections.emptyMap(), false);
            Map<String, FontCache.FontReference> references = FontCache.readFontReferences(file);
            Map<String, FontCache.FontReference> usedFonts = new LinkedHashMap<>();
            for (ThemeBuilder2.ViewNode node : texts.nodes) {
                // Only root-page nodes whose bound text was edited and whose font is non-empty are
                // considered.
                if (!ThemeRules.isRootPageElement(node) || node.binding == null || !node.binding.textEdited) continue;
                String font = node.getString("Node.Font");
                if (font.isEmpty()) continue;
                File archiveFont = cache.resolveAlias(font, theme.cache);
                // When the font cannot be resolved, embedding fails with an IOException; otherwise
                // the original font string is written back unchanged.
                if (archiveFont == null) {
                    if (embedFonts) throw new IOException("请先从仪表获取字库：" + FontCache.fileName(font));
                    file.sections.computeIfAbsent(ThemeRules.toLayoutPath(node.path), k -> new LinkedHashMap<>(16, .75f, true)).put("Node.Font", new ThemeFile.ThemeProperty("string", font));
                    continue;
                }
                String fileName = archiveFont.getName();
                FontCache.FontReference reference = references.get(fileName);
                // An existing reference from the template's table is reused. Otherwise the alias
                // is the cache's alias key for "df-" names with 64 hex digits, or the plain file
                // name for any other name.
                if (reference == null) reference = new FontCache.FontReference(fileName, FontCache.fileName(font).matches("df-[0-9a-f]{64}\\.ttf") ? cache.findAliasKey(font) : FontCache.fileName(font));
                // Fonts are keyed by archive file name, and the first reference recorded for a
                // name wins.
                usedFonts.putIfAbsent(fileName, reference);
                file.sections.computeIfAbsent(ThemeRules.toLayoutPath(node.path), k -> new LinkedHashMap<>(16, .75f, true)).put("Node.Font", new ThemeFile.ThemeProperty("string", "file://./Resource_Font/" + fileName));
            }
            resources.removeIf(new ThemeItemFilter(8));
            if (!usedFonts.isEmpty()) {
                // More than 64 distinct fonts aborts the build with an IOException.
                if (usedFonts.size() > 64) throw new IOException("字库过多");
                ByteArrayOutputStream table = new ByteArrayOutputStream();
                // font reference table header
                ThemeArchive.writeInt(table, 0x31524644);
                ThemeArchive.writeInt(table, usedFonts.size());
                for (var font : usedFonts.values()) {
                    ThemeArchive.writeString(table, font.fileName);
                    ThemeArchive.writeString(table, font.alias);
                }
                resources.add(new ThemeFile.ThemeResource("/DiPlus/FontReferencesV1", 4, table.toByteArray()));
            }
            cache.embedFonts(file, embedFonts);
        } else if (!embedFonts) {
            resources.removeIf(item -> item.kind == ThemeArchive.TYPE_FONT);
        }
        return file.toBytes();
    }

    /**
     * Registers data in the archive rather than in a parsed file. A name that already exists
     * receives an override, and a new name must lie under "/DiPlus/" and is added both as an entry
     * and as override data.
     */
    public static void putEntry(ThemeArchive archive, String name, int type, byte[] data) {
        if (archive.entries.containsKey(name)) {
            archive.putOverride(name, data);
            return;
        }
        if (!name.startsWith("/DiPlus/") || archive.entries.containsKey(name)) throw ThemeArchive.invalidThemeError();
        archive.entries.put(name, new ThemeArchive.ThemeEntry(name, type, 0, data.length, 0, data.length));
        archive.overrides.put(name, data);
    }

    /**
     * Removes every resource with this name and appends the new one, so each name appears at most
     * once and the replaced resource ends up last in the list.
     */
    public static void replaceEntry(ThemeFile file, String name, int type, byte[] data) {
        List<ThemeFile.ThemeResource> resources = file.resources;
        resources.removeIf(resource -> resource.name.equals(name));
        resources.add(new ThemeFile.ThemeResource(name, type, data));
    }

}
