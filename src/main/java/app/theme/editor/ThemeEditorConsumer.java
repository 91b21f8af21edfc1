/*
 * Routes values from the theme editor's lists, pickers and preview into the editor fragment and
 * its model, choosing the action by kind. Kind 0 opens a clicked node. Kind 1 handles a layer-list
 * entry: it opens the entry's element, builds a layer edit dialog, opens the map region dialog or
 * clicks the background. Kinds 2 and 3 import a picked file through the model's task runner. Any
 * other kind pushes a set of names into the preview.
 */
package app.theme.editor;

import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;
import com.elreto.diplus.databinding.DialogKzbThemeEditorBinding;
import com.elreto.diplus.display.theme.DiPlusTheme;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.display.theme.LayerGrouping;
import com.elreto.diplus.display.theme.NodeTree;
import com.elreto.diplus.ui.setting.ThemeImportCallback;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;
import com.elreto.diplus.ui.theme.KzbEditorModel;

import java.io.File;
import java.util.Set;
import java.util.function.Consumer;

public final class ThemeEditorConsumer implements Consumer {
    public final KzbEditorDialogFragment fragment;
    public final int kind;

    @Override
public final void accept(Object value) {
        switch (kind) {
            case 0: {
                NodeTree.NodeWrapper node = (NodeTree.NodeWrapper) value;
                fragment.onNodeClicked(node);
                break;
            }
            case 1: {
                LayerGrouping.LayerEntry entry = (LayerGrouping.LayerEntry) value;
                // An entry backed by a node goes to element editing; the preview's layer highlight
                // is cleared first so no earlier layer stays selected.
                if (entry.node != null) {
                    fragment.binding.preview.setSelectedLayer(null);
                    fragment.onElementClicked(entry.node);
                } else {
                    KzbLayers.LayerItem layer = entry.layer;
                    if (layer != null) {
                  
                    // Highlight the selected layer in the preview.
                    fragment.binding.preview.setSelectedLayer(layer);
                    // The dialog is built in code on each click. It holds a note, the name field,
                    // a below/above plane choice, a visibility box, up and down buttons, an images
                    // button and six numeric fields.
                    LinearLayout dialogContent = new LinearLayout(fragment.requireContext());
                    dialogContent.setOrientation(LinearLayout.VERTICAL);
                    dialogContent.setPadding(fragment.dp(20), 0, fragment.dp(20), 0);
                    TextView description = new TextView(fragment.requireContext());
                    description.setText(R.string.theme_layer_note);
                    dialogContent.addView(description);
                    TextInputEditText nameInput = fragment.addLabeledInput(dialogContent, R.string.theme_layer_name, layer.name, false);
                    Spinner planeSpinner = new Spinner(fragment.requireContext());
                    planeSpinner.setAdapter(new ArrayAdapter<>(fragment.requireContext(), android.R.layout.simple_spinner_dropdown_item, new String[]{fragment.getString(R.string.theme_layer_below), fragment.getString(R.string.theme_layer_above)}));
                    // Index 1 is the "above" entry, which matches isOverlay being true; index 0 is
                    // "below".
                    planeSpinner.setSelection(layer.isOverlay ? 1 : 0);
                    planeSpinner.setContentDescription(fragment.getString(R.string.theme_layer_plane));
                    dialogContent.addView(planeSpinner);
                    MaterialCheckBox visibleCheck = new MaterialCheckBox(fragment.requireContext());
                    visibleCheck.setText(R.string.theme_visible);
                    visibleCheck.setChecked(layer.visible);
                    dialogContent.addView(visibleCheck);
                    LinearLayout orderRow = new LinearLayout(fragment.requireContext());
                    dialogContent.addView(orderRow);
                    MaterialButton moveUpButton = new MaterialButton(fragment.requireContext());
                    moveUpButton.setText(R.string.theme_layer_up);
                    // The up and down buttons share LayerToggleListener and differ only by the 0
                    // or 1 it receives.
                    moveUpButton.setOnClickListener(new LayerToggleListener(fragment, layer, 0));
                    orderRow.addView(moveUpButton);
                    MaterialButton moveDownButton = new MaterialButton(fragment.requireContext());
                    moveDownButton.setText(R.string.theme_layer_down);
                    moveDownButton.setOnClickListener(new LayerToggleListener(fragment, layer, 1));
                    orderRow.addView(moveDownButton);
                    MaterialButton assetsButton = new MaterialButton(fragment.requireContext());
                    assetsButton.setText(R.string.theme_images);
                    dialogContent.addView(assetsButton);
                    int[] labels = {R.string.theme_x, R.string.theme_y, R.string.theme_layer_width, R.string.theme_layer_height, R.string.theme_rotation, R.string.theme_layer_opacity};
                    float[] defaults = {layer.x, layer.y, layer.width, layer.height, layer.rotation, layer.opacity};
                    TextInputEditText[] geometry = new TextInputEditText[6];
                    // The six fields follow labels and defaults index for index: x, y, width,
                    // height, rotation, opacity. A default of 12.5f shows as "12.5".
                    for (int index = 0; index < 6; index++) geometry[index] = fragment.addLabeledInput(dialogContent, labels[index], Float.toString(defaults[index]), true);
                    ScrollView scroll = new ScrollView(fragment.requireContext());
                    scroll.addView(dialogContent);
                    AlertDialog dialog = new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle(R.string.theme_layer).setView(scroll).setNegativeButton(android.R.string.cancel, null).setNeutralButton(R.string.theme_layer_delete, new androidx.media3.ui.o_2(19, fragment, layer)).setPositiveButton(android.R.string.ok, null).create();
                    // The fragment keeps this as its active dialog. It is set before the images
                    // listener, which is also given the dialog, and before show.
                    fragment.activeDialog = dialog;
                    assetsButton.setOnClickListener(new AppearanceOptionListener(fragment, 3, dialog, layer));
                    // The show listener receives every input along with the dialog, the layer and
                    // the fragment, so everything needed to read the fields back is handed over
                    // once the dialog is on screen.
                    dialog.setOnShowListener(new EditorDialogShowListener(planeSpinner, dialog, visibleCheck, nameInput, layer, fragment, geometry));
                    dialog.show();
                    } else if (entry.name.equals("map")) {
                        fragment.showMapRegionDialog();
                    } else {
                        fragment.binding.background.performClick();

                    }
                }
                 break;
            }
case 2: {
                File imageFile = (File) value;
                KzbEditorModel model = fragment.model;
                Uri imageUri = Uri.fromFile(imageFile);
                // Nothing is imported while the model is busy or lacks a document or label. The
                // undo snapshot is recorded before the task starts, so it captures the state from
                // before the import.
                if (!model.busy && model.document != null && model.label != null) {
                    model.recordUndo();
                    // Label, pending layer and selected index are read now, so later selection
                    // changes do not affect the queued import.
                    String groupName = model.label;
                    DiPlusTheme.ThemeComponent source = model.pendingLayer;
                    int placement = model.selectedIndex;
                    model.runTask(new ThemeImportCallback(model, groupName, imageUri, placement, source), R.string.theme_image_done, R.string.theme_image_error);
                }
                break;
            }
            case 3: {
                File assetFile = (File) value;
                KzbEditorModel model = fragment.model;
                Uri assetUri = Uri.fromFile(assetFile);
                 
// Unlike the image import, this runs with no busy or document check. It passes -1 where the image
// import passes its success string.
model.runTask(new BodyworkListener(model, assetUri, 1), -1, R.string.theme_local_import_failed);
                 break;
            }
            default: {
                java.util.Set<String> selected = (java.util.Set<String>) value;
                DialogKzbThemeEditorBinding binding = fragment.binding;
                // Nothing happens when the binding is null. Otherwise the names go to the preview,
                // and deferred task 13 is posted to the preview's queue so it runs after the
                // current message.
                if (binding != null) {
                    binding.preview.setPreviewData(selected);
                    fragment.binding.preview.post(new EditorDeferredTask(fragment, 13));
                 }
            }
        }
    }

    public ThemeEditorConsumer(KzbEditorDialogFragment owner, int type) {
        this.fragment = owner;
        this.kind = type;
    }
}
