package com.elreto.diplus.ui.theme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

    /** The map region dialog refuses a typed width that runs past the cluster's right edge. */
    @Test
    public void mapRegionDialogRefusesAWidthPastTheCluster() {
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric
                .buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        KzbEditorDialogFragment editor = new KzbEditorDialogFragment();
        editor.showNow(activity.getSupportFragmentManager(), "kzbThemeEditor");
        editor.showMapRegionDialog();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) editor.activeDialog;
        // The four fields x, y, width and height, in the dialog's order.
        java.util.ArrayList<android.widget.EditText> fields = new java.util.ArrayList<>();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View view = views.poll();
            if (view instanceof android.widget.EditText) fields.add((android.widget.EditText) view);
            else if (view instanceof android.view.ViewGroup group)
                for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
        }
        // x 100 with a width of 2147483647: the region would end far past x 1920.
        fields.get(0).setText("100");
        fields.get(2).setText("2147483647");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{0, 0, 1920, 720}, editor.model.mapRegion);
        assertEquals(activity.getString(com.elreto.diplus.R.string.theme_map_region_invalid),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The theme import browser lists the theme folder's directories first, then its themes, each by name. */
    @Test
    public void importBrowserListsFoldersFirstThenThemesByName() throws Exception {
        String root = app.util.AppUtils.rootDir;
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "root/vandiplus/dizb");
        for (String name : new String[]{"zeta", "alpha"}) assertTrue(new File(dir, name).mkdirs());
        for (String name : new String[]{"c.dizb", "a.dizb", "b.dizb"}) assertTrue(new File(dir, name).createNewFile());
        app.util.AppUtils.rootDir = dir.getParentFile().getParent();
        try {
            androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric
                    .buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
            KzbEditorDialogFragment editor = new KzbEditorDialogFragment();
            editor.showNow(activity.getSupportFragmentManager(), "kzbThemeEditor");
            editor.importTheme();
            android.widget.ListView list = null;
            java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
            views.add(editor.activeDialog.getWindow().getDecorView());
            while (list == null) {
                android.view.View view = views.poll();
                if (view instanceof android.widget.ListView found) list = found;
                else if (view instanceof android.view.ViewGroup group)
                    for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
            }
            for (long end = System.currentTimeMillis() + 10_000L; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            java.util.ArrayList<Object> labels = new java.util.ArrayList<>();
            for (int i = 1; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i));
            assertEquals(java.util.List.of("alpha/", "zeta/", "a.dizb", "b.dizb", "c.dizb"), labels);
        } finally {
            app.util.AppUtils.rootDir = root;
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void regionOutsideTheClusterIsNotSaved() throws Exception {
        KzbEditorModel model = new KzbEditorModel(RuntimeEnvironment.getApplication());
        model.mapRegion = new int[]{1800, 0, 400, 720};
        model.applyMapRegion(new ThemeFile().toBytes());
    }

    /**
     * The preview's simulated state dialog: the battery level slider's label shows the level it is
     * set to. Its button sits in the preview data dialog, which needs a loaded cluster theme; the
     * button's own listener is clicked, as that dialog builds it.
     */
    @Test
    public void simulatedBatteryLevelLabelShowsTheSliderValue() {
        androidx.appcompat.app.AppCompatActivity activity = org.robolectric.Robolectric
                .buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        KzbEditorDialogFragment editor = new KzbEditorDialogFragment();
        editor.showNow(activity.getSupportFragmentManager(), "kzbThemeEditor");
        new app.theme.editor.ThemeClickListener(new androidx.appcompat.app.AlertDialog[1], editor.requireContext(),
                editor.binding.preview, editor.binding.footerRow, 0).onClick(null);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog simulation = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(simulation.getWindow().getDecorView());
        android.widget.SeekBar battery = null;
        while (battery == null) {
            android.view.View view = views.poll();
            if (view instanceof android.widget.SeekBar bar) battery = bar;
            else if (view instanceof android.view.ViewGroup group)
                for (int i = 0; i < group.getChildCount(); i++) views.add(group.getChildAt(i));
        }
        battery.setProgress(37);
        android.view.ViewGroup panel = (android.view.ViewGroup) battery.getParent();
        String label = ((android.widget.TextView) panel.getChildAt(panel.indexOfChild(battery) - 1)).getText().toString();
        assertTrue(label, label.contains("37"));
    }
}
