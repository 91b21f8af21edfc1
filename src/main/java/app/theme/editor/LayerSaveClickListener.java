/*
 * Applies the layer edit dialog's inputs to a layer in the open theme document. The original layer
 * is deep-copied through a Gson round trip, then overwritten with the name, overlay flag,
 * visibility and six numeric fields. The edited list is passed to KzbLayers.validateLayers on a
 * copy before the model is touched, so an exception up to that point leaves the document
 * unchanged. After that, undo is recorded, the layer is swapped in place, the change count grows,
 * the UI refreshes and the dialog closes. Any RuntimeException instead shows a long invalid-layer
 * toast and keeps the dialog open.
 */
package app.theme.editor;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.google.gson.Gson;
import com.elreto.diplus.R;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

import java.util.ArrayList;

public final class LayerSaveClickListener implements View.OnClickListener {
    public final KzbEditorDialogFragment fragment;
    public final MaterialCheckBox checkBox;
    public final AlertDialog dialog;
    public final TextInputEditText nameInput;
    public final KzbLayers.LayerItem layer;

    public final TextInputEditText[] fields;
    public final Spinner spinner;

    public LayerSaveClickListener(Spinner spinner, AlertDialog alertDialog, MaterialCheckBox materialCheckBox, TextInputEditText textInputEditText, KzbLayers.LayerItem layerItem, KzbEditorDialogFragment fragment, TextInputEditText[] textInputEditTextArr) {
      this.fragment = fragment;
      this.layer = layerItem;
      this.nameInput = textInputEditText;
      this.spinner = spinner;
      this.checkBox = materialCheckBox;
      this.fields = textInputEditTextArr;
      this.dialog = alertDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
      KzbLayers.LayerItem layer = this.layer;
      AppCompatEditText appCompatEditText = this.nameInput;
      AdapterView adapterView = this.spinner;
      MaterialCheckBox materialCheckBox = this.checkBox;
      TextInputEditText[] textInputEditTextArr = this.fields;
      AppCompatDialog appCompatDialog = this.dialog;
      KzbEditorDialogFragment fragment = this.fragment;
      fragment.getClass();
      try {
        Gson gson = fragment.model.gson;
        KzbLayers.LayerItem layerItem =
                gson.fromJson(gson.toJson(layer), KzbLayers.LayerItem.class);
        // imageBytes is assigned by reference after the round trip, so the copy shares the
        // original's byte array.
        layerItem.imageBytes = layer.imageBytes;
        layerItem.name = appCompatEditText.getText().toString();
        // Spinner position 1 means overlay. Any other position, including -1 when nothing is
        // selected, means not overlay.
        layerItem.isOverlay = adapterView.getSelectedItemPosition() == 1;
        layerItem.visible = materialCheckBox.isChecked();
        float[] fArr = new float[textInputEditTextArr.length];
        for (int i2 = 0; i2 < textInputEditTextArr.length; i2++) {

          // parseFloat throws NumberFormatException on empty or malformed text, and the catch
          // below turns that into the toast.
          fArr[i2] = Float.parseFloat(textInputEditTextArr[i2].getText().toString());

        }
        // Fields are read by position as x, y, width, height, rotation and opacity. Fewer than six
        // fields throws ArrayIndexOutOfBoundsException, which is also caught.
        layerItem.x = fArr[0];
        layerItem.y = fArr[1];
        layerItem.width = fArr[2];
        layerItem.height = fArr[3];
        layerItem.rotation = fArr[4];
        layerItem.opacity = fArr[5];
        ArrayList<KzbLayers.LayerItem> arrayList = new ArrayList<>(fragment.model.document.layers);
        // indexOf compares with equals. If the layer is no longer in the list it returns -1, and
        // set then throws into the catch.
        int indexOf = arrayList.indexOf(layer);
        arrayList.set(indexOf, layerItem);
        KzbLayers.validateLayers(arrayList);
        // Undo is recorded only after validation passes and before the real list changes.
        fragment.model.recordUndo();
        fragment.model.document.layers.set(indexOf, layerItem);
        fragment.model.document.changeCount++;
        fragment.refreshUi();
        fragment.binding.preview.setSelectedLayer(layerItem);
        appCompatDialog.dismiss();

      } catch (RuntimeException e) {

        Toast.makeText(fragment.requireContext(), R.string.theme_layer_invalid, 1).show();

      }
    }
}
