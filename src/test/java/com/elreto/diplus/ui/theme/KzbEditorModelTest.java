package com.elreto.diplus.ui.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elreto.diplus.display.theme.ThemeFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import app.theme.editor.EditorTaskRunner;

/** The theme editor's load-edit-save round trip of a standalone theme through KzbEditorModel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class KzbEditorModelTest {

    @Test
    public void editedMapRegionSurvivesSaveAndReload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KzbEditorModel model = new KzbEditorModel(app);
        model.themeDir.mkdirs();
        KzbEditorModel.writeFileAtomic(new File(model.themeDir, "standalone.dizb"), new ThemeFile().toBytes());

        new EditorTaskRunner(model, 0).run();
        assertArrayEquals(new int[]{0, 0, 1920, 720}, model.mapRegion);

        model.mapRegion = new int[]{100, 40, 800, 400};
        model.orientation = 1;
        new EditorTaskRunner(model, 2).run();

        KzbEditorModel reloaded = new KzbEditorModel(app);
        new EditorTaskRunner(reloaded, 0).run();
        assertArrayEquals(new int[]{100, 40, 800, 400}, reloaded.mapRegion);
        assertEquals(1, reloaded.orientation);
    }

    /** The editor's colour field: a tap on its swatch opens the picker, whose OK writes the colour's hex. */
    @Test
    public void swatchOpensThePickerAndOkWritesTheColour() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        activity.setTheme(com.elreto.diplus.R.style.Theme_DiPlus);
        com.google.android.material.textfield.TextInputEditText input = new com.google.android.material.textfield.TextInputEditText(activity);
        app.theme.editor.ColorPickerView picker = new app.theme.editor.ColorPickerView(activity, input);
        picker.swatch.color = 0xFF112233;
        picker.swatch.performClick();
        picker.dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.theme.editor.ColorPickerView.toHexString(0xFF112233), input.getText().toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void regionOutsideTheClusterIsNotSaved() throws Exception {
        KzbEditorModel model = new KzbEditorModel(RuntimeEnvironment.getApplication());
        model.mapRegion = new int[]{1800, 0, 400, 720};
        model.applyMapRegion(new ThemeFile().toBytes());
    }
}
