/*
 * Parses four integer fields from the map region dialog and hands them to the fragment. If the
 * fragment accepts them, it stores the selected orientation, saves the model and switches the
 * preview into map mode. The Boolean argument decides whether map editing starts at once, and it
 * also picks the map-region button label.
 */
package app.theme.editor;

import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.util.function.Consumer;

/**
 * Consumer that handles map region apply action.
 */
public final class MapRegionConsumer implements Consumer {
    public final KzbEditorDialogFragment fragment;
    public final TextInputEditText[] inputs;
    public final RadioGroup group;
    public final AlertDialog dialog;

    public MapRegionConsumer(KzbEditorDialogFragment fragment, TextInputEditText[] inputs,
            RadioGroup group, AlertDialog dialog) {
        this.fragment = fragment;
        this.inputs = inputs;
        this.group = group;
        this.dialog = dialog;
    }

    @Override
    public final void accept(Object value) {
        KzbEditorDialogFragment fragment = this.fragment;
        TextInputEditText[] inputs = this.inputs;
        RadioGroup group = this.group;
        AppCompatDialog dlg = this.dialog;
        Boolean startEditing = (Boolean) value;
        int[] values = new int[4];
        int i = 0;
        // The index advances only after a successful parse, so the first blank or non-numeric
        // field shows a long toast and aborts with the dialog still open.
        while (i < 4) {
            try {
                values[i] = Integer.parseInt(inputs[i].getText().toString().trim());
                i++;
            } catch (RuntimeException e) {
                Toast.makeText(fragment.requireContext(), R.string.theme_map_region_invalid, 1).show();
                return;
            }
        }
        if (fragment.applyMapRegion(values)) {
            // Orientation is the checked button's position among the group's children; with
            // nothing checked, the id is -1, findViewById returns null and indexOfChild gives -1.
            int orientation = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
            fragment.model.orientation = orientation;
            fragment.model.save();
            fragment.binding.preview.setMapMode(fragment.model.orientation);
            // Map mode turns canvas panning off: the pan toggle is unchecked and relabelled, and
            // the map-preview toggle is checked.
            fragment.binding.preview.setCanvasPanning(false);
            fragment.binding.panCanvas.setChecked(false);
            fragment.binding.panCanvas.setText(R.string.theme_pan_canvas);
            fragment.binding.mapPreview.setChecked(true);
            fragment.binding.preview.setMapEditing(startEditing);
            fragment.binding.mapRegion.setText(startEditing ? R.string.theme_map_done : R.string.theme_map_region);
            // Dismisses only after a successful apply; a rejected region leaves the dialog open.
            dlg.dismiss();
        }
    }
}
