/*
 * Installs the real save handler on an alert dialog's positive button once the dialog is shown.
 * getButton only returns a button after show, so the listener is attached here rather than when
 * the dialog is built. Replacing the button's click listener also stops the default
 * dismiss-on-click, so the dialog stays open until the handler closes it. The captured views,
 * layer and fragment are passed unchanged to a new LayerSaveClickListener.
 */
package app.theme.editor;

import android.content.DialogInterface;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.display.theme.KzbLayers;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class EditorDialogShowListener implements DialogInterface.OnShowListener {

    public final TextInputEditText[] fields;
    public final MaterialCheckBox checkBox;
    public final Spinner spinner;
    public final TextInputEditText nameInput;
    public final KzbLayers.LayerItem layer;
    public final AlertDialog dialog;
    public final KzbEditorDialogFragment fragment;

    public EditorDialogShowListener(Spinner spinner, AlertDialog alertDialog, MaterialCheckBox materialCheckBox, TextInputEditText textInputEditText, KzbLayers.LayerItem layerItem, KzbEditorDialogFragment fragment, TextInputEditText[] textInputEditTextArr) {
        this.fragment = fragment;
        this.dialog = alertDialog;
        this.layer = layerItem;
        this.nameInput = textInputEditText;
        this.spinner = spinner;
        this.checkBox = materialCheckBox;
        this.fields = textInputEditTextArr;
    }

    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        KzbLayers.LayerItem layer = this.layer;
        TextInputEditText nameInput = this.nameInput;
        Spinner spinner = this.spinner;
        MaterialCheckBox checkBox = this.checkBox;
        TextInputEditText[] fields = this.fields;
        KzbEditorDialogFragment fragment = this.fragment;
        fragment.getClass();
        // Button id -1 is the dialog's positive button.
        this.dialog.getButton(-1).setOnClickListener(new LayerSaveClickListener(spinner, this.dialog, checkBox, nameInput, layer, fragment, fields));

    }
}
