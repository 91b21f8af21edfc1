package com.elreto.diplus.display.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The instrument theme editor loads a theme archive, replaces entries with its edits and saves it;
 * what is saved must load again with the edits and every untouched entry, and damage is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeArchiveRoundTripTest {

    /** An archive in the layout ThemeArchive reads: header, names, entry table, aligned data. */
    private static byte[] archive(String name, String[] paths, byte[][] contents) {
        int[] types = new int[paths.length];
        java.util.Arrays.fill(types, 7);
        return archive(name, paths, types, contents);
    }

    /** The same archive with each entry's type given (44: a prefab). */
    private static byte[] archive(String name, String[] paths, int[] types, byte[][] contents) {
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ThemeArchive.writeInt(header, 0x46425A4B);
        ThemeArchive.writeInt(header, 3);
        ThemeArchive.writeString(header, name);
        ThemeArchive.writeInt(header, paths.length);
        for (String path : paths) {
            byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
            header.write(bytes, 0, bytes.length);
            header.write(0);
        }
        ThemeArchive.writeInt(header, paths.length);
        int position = header.size() + paths.length * 24;
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        int[] offsets = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            position = (position + 3) & ~3;
            offsets[i] = position;
            ThemeArchive.writeInt(table, i);
            ThemeArchive.writeInt(table, types[i]);
            ThemeArchive.writeInt(table, position);
            ThemeArchive.writeInt(table, contents[i].length);
            ThemeArchive.writeInt(table, 0);
            ThemeArchive.writeInt(table, contents[i].length);
            position += contents[i].length;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header.toByteArray(), 0, header.size());
        out.write(table.toByteArray(), 0, table.size());
        for (int i = 0; i < paths.length; i++) {
            while (out.size() < offsets[i]) out.write(0);
            out.write(contents[i], 0, contents[i].length);
        }
        return out.toByteArray();
    }

    @Test
    public void savedArchiveLoadsBackWithTheEdit() throws Exception {
        byte[] texture = {9, 8, 7};
        byte[] layout = {1, 2, 3, 4, 5, 6};
        ThemeArchive loaded = new ThemeArchive(archive("Cluster",
                new String[]{"/Textures/Needle", "/DiPlus/LayerLayoutV1", "/Empty"},
                new byte[][]{texture, layout, new byte[0]}));
        assertEquals("Cluster", loaded.themeName);
        assertArrayEquals(layout, loaded.getResource("/DiPlus/LayerLayoutV1"));

        byte[] edited = {42, 43, 44, 45, 46};
        ThemeArchive copy = new ThemeArchive(loaded);
        copy.putOverride("/DiPlus/LayerLayoutV1", edited);
        assertArrayEquals(layout, loaded.getResource("/DiPlus/LayerLayoutV1"));
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        copy.writeTo(saved);

        ThemeArchive reloaded = new ThemeArchive(saved.toByteArray());
        assertEquals(copy.entries.keySet(), reloaded.entries.keySet());
        assertArrayEquals(texture, reloaded.getResource("/Textures/Needle"));
        assertArrayEquals(edited, reloaded.getResource("/DiPlus/LayerLayoutV1"));
        assertEquals(0, reloaded.getResource("/Empty").length);
        assertNotEquals(loaded.digest, reloaded.digest);

        ByteArrayOutputStream again = new ByteArrayOutputStream();
        reloaded.writeTo(again);
        assertArrayEquals(saved.toByteArray(), again.toByteArray());
    }

    @Test
    public void refusesDamagedArchivesAndUnknownEntries() {
        byte[] good = archive("Cluster", new String[]{"/DiPlus/LayerLayoutV1"}, new byte[][]{{1, 2, 3}});
        ThemeArchive loaded = new ThemeArchive(good);
        assertThrows(IllegalArgumentException.class, () -> loaded.putOverride("/DiPlus/Missing", new byte[]{1}));
        assertThrows(IllegalArgumentException.class, () -> loaded.openReader("/DiPlus/Missing"));

        byte[] badMagic = good.clone();
        badMagic[0] ^= 1;
        assertThrows(IllegalArgumentException.class, () -> new ThemeArchive(badMagic));
        byte[] cut = java.util.Arrays.copyOf(good, good.length - 1);
        assertThrows(IllegalArgumentException.class, () -> new ThemeArchive(cut));
    }

    /**
     * A brush node as the editor's texture import writes it (count, then name index and value per
     * property) reads back, and the node's flags..kind is that property list, the span it splices.
     */
    @Test
    public void brushNodeWrittenByTheEditorReadsBack() {
        byte[] names = "\1\0\0\0TextureBrush.RenderTexture\0".getBytes(StandardCharsets.UTF_8);
        ThemeDictionary dictionary = new ThemeDictionary(new ThemeArchive(archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types"},
                new byte[][]{new byte[4], names, new byte[4]})));
        ByteArrayOutputStream brush = new ByteArrayOutputStream();
        brush.write(new byte[8], 0, 8);
        ThemeArchive.writeInt(brush, 1);
        ThemeArchive.writeInt(brush, 0);
        byte[] value = ThemeDictionary.encodeValue("kzb://Cluster/DiPlus/Textures/A", "string");
        brush.write(value, 0, value.length);
        int end = brush.size();
        ThemeArchive.writeInt(brush, 0);
        ThemeArchive.ThemeReader reader = new ThemeArchive.ThemeReader(brush.toByteArray());
        reader.skip(8);
        ThemeDictionary.ThemeNode node = dictionary.readNode(reader);
        assertEquals("kzb://Cluster/DiPlus/Textures/A", node.findProperty("TextureBrush.RenderTexture").value);
        assertEquals(8, node.flags);
        assertEquals(end, node.kind);
        reader.assertFullyRead();
    }

    /**
     * A theme whose template (built before, with a background) has no components to place, with a
     * background and one layer as the editor adds them.
     */
    private static DiPlusTheme themeWithALayer() throws Exception {
        ThemeFile template = new ThemeFile();
        template.sections.put("options/hideOnProjection/layout/WT_Layout2/Prefab_ADAS", new java.util.LinkedHashMap<>());
        ByteArrayOutputStream map = new ByteArrayOutputStream();
        ThemeArchive.writeString(map, "/DiPlus/Images/Background");
        template.resources.add(new ThemeFile.ThemeResource("/DiPlus/Textures/Background", 2, map.toByteArray()));
        DiPlusTheme theme = new DiPlusTheme(archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types", "/Prefabs/Gauge", "/DiPlus/DizbV1"},
                new byte[][]{new byte[4], new byte[4], new byte[4], {1, 0, 0, 0}, template.toBytes()}));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        KzbLayers.LayerItem layer = new KzbLayers.LayerItem();
        layer.id = "00000000-0000-0000-0000-00000000000a";
        layer.imageBytes = png.toByteArray();
        theme.layers.add(layer);
        theme.setBackground(png.toByteArray());
        return theme;
    }

    /** The background picked in the editor stays when the root page is moved (its component's change committed). */
    @Test
    public void backgroundStaysWhenTheRootPageIsMoved() throws Exception {
        ByteArrayOutputStream strings = new ByteArrayOutputStream();
        ThemeArchive.writeInt(strings, 2);
        strings.write("Screen\0RootPage\0".getBytes(StandardCharsets.UTF_8));
        // The startup prefab: node Screen (string 0) with one child RootPage (string 1), neither with properties.
        ByteArrayOutputStream prefab = new ByteArrayOutputStream();
        for (int value : new int[]{0, 0, -1, -1, 0, 0, 1, 1, -1, -1, 0, 0, 0, 0, 0, -1, 0, 0, -1}) ThemeArchive.writeInt(prefab, value);
        DiPlusTheme theme = new DiPlusTheme(archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types", "/StartupPrefab"}, new int[]{7, 7, 7, 44},
                new byte[][]{strings.toByteArray(), new byte[4], new byte[4], prefab.toByteArray()}));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", png);
        theme.setBackground(png.toByteArray());
        DiPlusTheme.ThemeComponent rootPage = theme.components.stream()
                .filter(c -> c.key.equals("/StartupPrefab#Screen/RootPage")).findFirst().get();
        rootPage.translateX += 10;
        theme.commitChanges(rootPage);
        assertEquals("the root page's background brush", "kzb://Cluster/DiPlus/Brushes/Background",
                ((java.util.Map<?, ?>) theme.overrides.get(rootPage.key)).get("Node2D.BackgroundBrush"));
    }

    private static java.util.List<String> resourceNames(ThemeFile file) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (ThemeFile.ThemeResource resource : file.resources) names.add(resource.name);
        return names;
    }

    /**
     * A layer the editor adds to a theme is in the theme it builds for the cluster: the layer's
     * slot names its texture, so the texture and its bitmap must be in the built file.
     */
    @Test
    public void builtThemeKeepsTheAddedLayersImage() throws Exception {
        ThemeFile built = ThemeFile.parse(ThemeBuilder.buildPreview(themeWithALayer(), false));
        String id = "00000000-0000-0000-0000-00000000000a";
        assertEquals("@/DiPlus/Textures/Layer_" + id,
                built.sections.get("layout/DiPlusSlot_Below_0").get("Image2D.Image").value);
        java.util.List<String> names = resourceNames(built);
        assertTrue(names.toString(), names.contains("/DiPlus/Textures/Layer_" + id));
        assertTrue(names.toString(), names.contains("/DiPlus/Images/Layer_" + id));
    }

    /**
     * The editor's theme (its fonts folder set) builds with its layer table, which an import of
     * the exported file reads the layers back from.
     */
    @Test
    public void builtEditorThemeKeepsItsLayerTable() throws Exception {
        DiPlusTheme theme = themeWithALayer();
        theme.sourceFile = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "fonts");
        java.util.List<String> names = resourceNames(ThemeFile.parse(ThemeBuilder.buildPreview(theme, false)));
        assertTrue(names.toString(), names.contains("/DiPlus/LayerLayoutV1"));
    }

    /** A day background picked in the instrument theme editor and saved is the theme's background when the editor opens it again. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void savedBackgroundIsThereWhenTheEditorOpensTheThemeAgain() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        com.elreto.diplus.ui.theme.KzbEditorModel model = new com.elreto.diplus.ui.theme.KzbEditorModel(app);
        model.themeDir.mkdirs();
        com.elreto.diplus.ui.theme.KzbEditorModel.writeFileAtomic(new java.io.File(model.themeDir, "base.kzb"), archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types", "/Prefabs/Gauge"},
                new byte[][]{new byte[4], new byte[4], new byte[4], {1, 0, 0, 0}}));
        new app.theme.editor.EditorTaskRunner(model, 1).run();
        // The background chooser's day slot (scope 0) hands over the picked file; then the editor's save.
        java.io.File picked = new java.io.File(app.getCacheDir(), "day.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(4, 2, java.awt.image.BufferedImage.TYPE_INT_ARGB), "png", picked);
        com.elreto.diplus.ui.theme.KzbEditorDialogFragment editor = new com.elreto.diplus.ui.theme.KzbEditorDialogFragment();
        editor.model = model;
        new com.elreto.diplus.activity.ResultConsumer(0, 2, editor).accept(picked);
        for (int i = 0; i < 500 && model.busy; i++) Thread.sleep(10);
        byte[] background = model.document.backgroundImage;
        assertEquals(com.elreto.diplus.R.string.theme_background_done, model.statusResId);
        model.save();
        for (int i = 0; i < 500 && model.busy; i++) Thread.sleep(10);

        com.elreto.diplus.ui.theme.KzbEditorModel reopened = new com.elreto.diplus.ui.theme.KzbEditorModel(app);
        new app.theme.editor.EditorTaskRunner(reopened, 1).run();
        assertArrayEquals(background, reopened.document.backgroundImage);

        // The background dialog's remove, saved, stays removed on the next opening.
        editor.model = reopened;
        new com.elreto.diplus.ui.modern.setting.ItemRemoveClickListener(editor, 0, 0).onClick(null, 0);
        for (int i = 0; i < 500 && reopened.busy; i++) Thread.sleep(10);
        reopened.save();
        for (int i = 0; i < 500 && reopened.busy; i++) Thread.sleep(10);
        com.elreto.diplus.ui.theme.KzbEditorModel third = new com.elreto.diplus.ui.theme.KzbEditorModel(app);
        new app.theme.editor.EditorTaskRunner(third, 1).run();
        assertEquals(null, third.document.backgroundImage);
    }

    /**
     * A theme the editor exports with its fonts (fonts ticked) imports again with those fonts: the
     * export reads the font reference table of its template and the import reads back the font
     * pack the export writes into the theme file.
     */
    @Test
    public void themeExportedWithItsFontsImportsWithThem() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The smallest font the cache takes: an sfnt header (TrueType) with one empty table.
        byte[] font = new byte[28];
        font[1] = 1;
        font[5] = 1;
        java.io.File fonts = new java.io.File(app.getCacheDir(), "fonts");
        String path = new FontCache(fonts).storeFont("Clock.ttf", font);
        ThemeFile template = new ThemeFile();
        template.sections.put("options/hideOnProjection/layout/WT_Layout2/Prefab_ADAS", new java.util.LinkedHashMap<>());
        java.util.LinkedHashMap<String, ThemeFile.ThemeProperty> text = new java.util.LinkedHashMap<>();
        text.put("Node.Font", new ThemeFile.ThemeProperty("string", path));
        template.sections.put("layout/Clock", text);
        // The theme read back from the cluster after an upload with that font edited carries the
        // font reference table as ThemeBuilder writes it.
        ByteArrayOutputStream references = new ByteArrayOutputStream();
        ThemeArchive.writeInt(references, 0x31524644);
        ThemeArchive.writeInt(references, 1);
        ThemeArchive.writeString(references, FontCache.fileName(path));
        ThemeArchive.writeString(references, "Clock.ttf");
        template.resources.add(new ThemeFile.ThemeResource("/DiPlus/FontReferencesV1", 4, references.toByteArray()));
        DiPlusTheme theme = new DiPlusTheme(archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types", "/Prefabs/Gauge", "/DiPlus/DizbV1"},
                new byte[][]{new byte[4], new byte[4], new byte[4], {1, 0, 0, 0}, template.toBytes()}));
        theme.sourceFile = fonts;
        java.io.File exported = new java.io.File(app.getCacheDir(), "exported.dizb");
        com.elreto.diplus.ui.theme.KzbEditorModel.writeFileAtomic(exported, ThemeBuilder.buildPreview(theme, true));

        com.elreto.diplus.ui.theme.KzbEditorModel model = new com.elreto.diplus.ui.theme.KzbEditorModel(app);
        new app.theme.editor.BodyworkListener(model, android.net.Uri.fromFile(exported), 1).run();
        assertTrue(new FontCache(new java.io.File(model.themeDir, "fonts")).isFontCached(FontCache.sha256Hex(font)));
    }

    /** The theme editor shown in an activity, with base.kzb (a small cluster theme) loaded. */
    private static com.elreto.diplus.ui.theme.KzbEditorDialogFragment openEditorOnABaseTheme() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The editor's model comes from the view-model factory, which keeps the application it was first made for.
        java.io.File themeDir = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(app)
                .create(com.elreto.diplus.ui.theme.KzbEditorModel.class).themeDir;
        themeDir.mkdirs();
        com.elreto.diplus.ui.theme.KzbEditorModel.writeFileAtomic(new java.io.File(themeDir, "base.kzb"), archive("Cluster",
                new String[]{"/$strings", "/$property_dictionary", "/$property_types", "/Prefabs/Gauge"},
                new byte[][]{new byte[4], new byte[4], new byte[4], {1, 0, 0, 0}}));
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric
                .buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        com.elreto.diplus.ui.theme.KzbEditorDialogFragment editor = new com.elreto.diplus.ui.theme.KzbEditorDialogFragment();
        editor.showNow(activity.getSupportFragmentManager(), "kzbThemeEditor");
        for (int i = 0; i < 500 && (editor.model.busy || editor.model.document == null); i++) Thread.sleep(10);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * The preview data dialog's simulated state (the mileage shown: trip A) is what the editor's
     * preview draws after the editor's reset reloads the theme, as the dialog's item choices are.
     */
    @Test
    public void simulatedMileageStaysAfterTheEditorsReset() throws Exception {
        com.elreto.diplus.ui.theme.KzbEditorDialogFragment editor = openEditorOnABaseTheme();
        com.elreto.diplus.ui.theme.KzbPreviewView preview = editor.binding.preview;
        // The simulated state's mileage spinner, as the preview data dialog builds it, set to trip A.
        new app.theme.editor.PreviewStateIntConsumer(preview.previewState.copy(), preview, 1).accept(1);
        preview.refreshIfChanged();
        assertEquals(1, preview.layout.globalValues.get("General.ComDisODOBool"));
        // The reset's confirm button reloads the theme from base.kzb.
        new app.theme.editor.EditorDialogClickListener(editor, 5).onClick(null, android.content.DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 500 && editor.model.busy; i++) Thread.sleep(10);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        preview.refreshIfChanged();
        assertEquals(1, preview.layout.globalValues.get("General.ComDisODOBool"));
    }

    /**
     * Box selection hides the property panel and reports its count in the selection status, so the
     * status shows while the panel is hidden.
     */
    @Test
    public void boxSelectionHintShowsWhileThePropertyPanelIsHidden() throws Exception {
        com.elreto.diplus.ui.theme.KzbEditorDialogFragment editor = openEditorOnABaseTheme();
        assertTrue("the theme loads", editor.binding.boxSelect.isEnabled());
        editor.binding.boxSelect.performClick();
        android.widget.TextView status = editor.binding.selectionStatus;
        assertEquals(editor.getString(com.elreto.diplus.R.string.theme_box_select_hint), status.getText().toString());
        for (android.view.View view = status; view != editor.binding.getRoot(); view = (android.view.View) view.getParent()) {
            assertEquals("hidden at " + view, android.view.View.VISIBLE, view.getVisibility());
        }
    }
}
