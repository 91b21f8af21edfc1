/*
 * Once an automation input dialog is shown, replaces its positive button's click handling with
 * AutomationSaveClickListener, passing the mode, dialog, text field, its layout and the fragment.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {

    public final int mode;
    public final AlertDialog dialog;
    public final TextInputEditText input;
    public final TextInputLayout inputLayout;
    public final ModernAutomationSettingsDialogFragment fragment;

    public InputDialogShowListener(int mode, AlertDialog dialog, TextInputEditText editor,
                            TextInputLayout inputLayout, ModernAutomationSettingsDialogFragment fragment) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.input = editor;
        this.inputLayout = inputLayout;
        this.mode = mode;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        var editor = input;
        TextInputLayout layout = inputLayout;
        int i = mode;
        AlertDialog dialog = this.dialog;
        // Buttons exist only after show, so this runs from onShow. Setting the listener directly
        // on the button bypasses the dialog's automatic dismiss, leaving the dialog open unless
        // the new listener closes it.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new AutomationSaveClickListener(i, dialog, editor, layout, fragment));
    }
}
