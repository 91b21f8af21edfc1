/*
 * Wires custom click handling into an AlertDialog once it is shown, because AlertDialog buttons
 * only exist after show. Replacing the default button listener also stops the automatic dismiss,
 * so DialogButtonClickListener can keep the dialog open on invalid input. Type 0 serves the
 * automation manual-command dialog, which also gets its window sized. Any other type serves the
 * interconnect authorization dialog.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogShowListener2 implements DialogInterface.OnShowListener
{
	public final int type;
	public final DialogFragment fragment;
	public final AlertDialog dialog;
	public final TextInputEditText textInput;
	public final TextInputLayout inputLayout;

	public DialogShowListener2(DialogFragment fragment, AlertDialog dialog, TextInputEditText textInput, TextInputLayout inputLayout, int type) {
		this.type = type;
		this.fragment = fragment;
		this.dialog = dialog;
		this.textInput = textInput;
		this.inputLayout = inputLayout;
	}

	@Override  // android.content.DialogInterface$OnShowListener
	public final void onShow(DialogInterface dialogInterface) {
		switch (type) {
		    case 0:
		        final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) fragment;
		        final AlertDialog alertDialog = dialog;
		        final TextInputEditText textInputEditText = textInput;
		        final TextInputLayout textInputLayout = inputLayout;
		        modernAutomationSettingsDialogFragment.getClass();
		        final Window window = alertDialog.getWindow();
		        if (window != null) {
		            // The width is the smaller of 760 dp and 72% of the screen width. On a 1920 px
		            // wide screen at density 2, 760 dp is 1520 px and 72% is 1382 px, so 1382 px
		            // wins. The height of -2 is WRAP_CONTENT.
		            final int min = Math.min(modernAutomationSettingsDialogFragment.dpToPx(760), (int) (modernAutomationSettingsDialogFragment.getResources().getDisplayMetrics().widthPixels * 0.72f));
		            window.setLayout(min, -2);
		            window.setSoftInputMode(3);
		        }
		        // Button -1 is the positive button; its handler gets the dialog so it can dismiss
		        // it after a successful send.
		        alertDialog.getButton(-1).setOnClickListener(new DialogButtonClickListener(modernAutomationSettingsDialogFragment, textInputEditText, textInputLayout, alertDialog, 0));
		        final View neutralButton = alertDialog.getButton(-3);
		        // Button -3 is the neutral button; its handler gets the button itself so it can
		        // disable it while its background task runs.
		        neutralButton.setOnClickListener(new DialogButtonClickListener(modernAutomationSettingsDialogFragment, textInputEditText, textInputLayout, neutralButton, 1));
		        return;
		    default:
		        final ModernInterconnectSettingsDialogFragment modernSettingsDialog = (ModernInterconnectSettingsDialogFragment) fragment;
		        final AlertDialog alertDialog2 = dialog;
		        final TextInputEditText textInputEditText2 = textInput;
		        final TextInputLayout textInputLayout2 = inputLayout;
		        modernSettingsDialog.getClass();
		        // Only the positive button is taken over here; the others keep their default
		        // dialog behaviour.
		        alertDialog2.getButton(-1).setOnClickListener(new DialogButtonClickListener(modernSettingsDialog, textInputEditText2, textInputLayout2, alertDialog2, 2));
		        return;
		}
	}
}
