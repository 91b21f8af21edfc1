package com.elreto.diplus.display.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The theme file the instrument theme editor writes into a theme: what it saves must load back to
 * the same sections, values and resources, and what it could not have written is refused.
 */
public class ThemeFileRoundTripTest {

    private static ThemeFile editedTheme() {
        ThemeFile file = new ThemeFile();
        Map<String, ThemeFile.ThemeProperty> text = new LinkedHashMap<>();
        text.put("Node.Visible", new ThemeFile.ThemeProperty("int", 1));
        text.put("TextBlockConcept.FontSize", new ThemeFile.ThemeProperty("float", new float[]{28f}));
        text.put("TextBlockConcept.FontColor", new ThemeFile.ThemeProperty("rgba", new float[]{1f, 0.5f, 0f, 1f}));
        text.put("Node.Font", new ThemeFile.ThemeProperty("string", "font:Sans"));
        file.sections.put("layout/UI_Layout1/Speed_Text", text);
        Map<String, ThemeFile.ThemeProperty> region = new LinkedHashMap<>();
        region.put("Node.Width", new ThemeFile.ThemeProperty("float", new float[]{640f}));
        region.put("Node.Height", new ThemeFile.ThemeProperty("float", new float[]{360f}));
        region.put("Node2D.RenderTransformation", new ThemeFile.ThemeProperty("5f", new float[]{1f, 1f, 0f, 100f, 40f}));
        file.sections.put("options/mapRegion", region);
        file.resources.add(new ThemeFile.ThemeResource("/DiPlus/Images/Background", 1, new byte[]{1, 2, 3, 4, 5}));
        return file;
    }

    @Test
    public void savedThemeLoadsBackWithEveryEdit() throws Exception {
        byte[] saved = editedTheme().toBytes();
        ThemeFile theme = ThemeFile.parse(saved);
        assertEquals(editedTheme().sections.keySet(), theme.sections.keySet());
        Map<String, ThemeFile.ThemeProperty> text = theme.sections.get("layout/UI_Layout1/Speed_Text");
        assertEquals(1, text.get("Node.Visible").value);
        assertArrayEquals(new float[]{28f}, (float[]) text.get("TextBlockConcept.FontSize").value, 0f);
        assertArrayEquals(new float[]{1f, 0.5f, 0f, 1f}, (float[]) text.get("TextBlockConcept.FontColor").value, 0f);
        assertEquals("font:Sans", text.get("Node.Font").value);
        assertArrayEquals(new int[]{100, 40, 640, 360}, MapRegionReader.readMapRegion(theme));
        assertEquals("/DiPlus/Images/Background", theme.resources.get(0).name);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, theme.resources.get(0).data);
        assertArrayEquals(saved, theme.toBytes());
    }

    @Test
    public void refusesWhatTheEditorCouldNotHaveWritten() throws Exception {
        byte[] good = editedTheme().toBytes();
        byte[] trailing = java.util.Arrays.copyOf(good, good.length + 1);
        assertThrows(IllegalArgumentException.class, () -> ThemeFile.parse(trailing));

        ThemeFile unsupported = editedTheme();
        unsupported.sections.get("layout/UI_Layout1/Speed_Text").put("Node.Depth", new ThemeFile.ThemeProperty("float", new float[]{1f}));
        assertThrows(IllegalArgumentException.class, unsupported::toBytes);

        ThemeFile badRegion = editedTheme();
        badRegion.sections.get("options/mapRegion").put("Node2D.RenderTransformation",
                new ThemeFile.ThemeProperty("5f", new float[]{2f, 1f, 0f, 100f, 40f}));
        assertThrows(IllegalArgumentException.class, badRegion::toBytes);
    }
}
