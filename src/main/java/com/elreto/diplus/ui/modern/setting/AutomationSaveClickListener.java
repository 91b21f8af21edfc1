/*
 * Validates and saves one edited boot-action entry from a dialog's text field. The field is parsed
 * into a list; an empty result puts an error on the input layout and keeps the dialog open.
 * Otherwise the parsed items take the place of the entry at index in the fragment's current
 * boot-action list, the updated list goes to onDataUpdated, and the dialog is dismissed.
 */
package com.elreto.diplus.ui.modern.setting;

import android.text.Editable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;

import java.util.ArrayList;

public final class AutomationSaveClickListener implements View.OnClickListener {
    public final ModernAutomationSettingsDialogFragment fragment;
    public final TextInputEditText input;
    public final TextInputLayout inputLayout;
    public final int index;
    public final AlertDialog dialog;

    @Override
    public final void onClick(View view) {
        ModernAutomationSettingsDialogFragment fragment = this.fragment;
        TextInputEditText input = this.input;
        Editable text = input.getText();
        // A null Editable is treated as an empty string, so an unset field counts as empty.
        boolean empty = TextListParser.parseList(text == null ? "" : input.getText().toString()).isEmpty();
        TextInputLayout inputLayout = this.inputLayout;
        if (empty) {
            inputLayout.setError(fragment.getString(R.string.modern_automation_boot_empty));
        } else {
            // Clearing the error removes any message left from an earlier empty attempt.
            inputLayout.setError(null);
            CharSequence currentText = input.getText();
            ArrayList<String> entries = TextListParser.parseList(currentText != null ? currentText.toString() : "");
            if (entries.isEmpty()) {
                fragment.showToast(R.string.modern_automation_boot_empty);
            } else {
                ArrayList<String> actions = TextListParser.parseList(fragment.getBootActions());
                int size = actions.size();
                int index = this.index;
                // Replace the edited entry with the parsed ones at the same position.
                if (index < size) {
                    actions.remove(index);
                }
                // Example: actions [a,b,c], index 1 and entries [x,y] give [a,x,y,c]; with index 5
                // nothing is removed and min(5,3)=3 appends, giving [a,b,c,x,y].
                actions.addAll(Math.min(index, actions.size()), entries);
                fragment.onDataUpdated(actions);
            }
            dialog.dismiss();
        }
    }

    public AutomationSaveClickListener(int index, AlertDialog dialog, TextInputEditText input, TextInputLayout inputLayout,
            ModernAutomationSettingsDialogFragment fragment) {
        this.fragment = fragment;
        this.input = input;
        this.inputLayout = inputLayout;
        this.index = index;
        this.dialog = dialog;
    }
}
