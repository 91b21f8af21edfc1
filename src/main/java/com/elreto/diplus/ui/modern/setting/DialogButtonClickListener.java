/*
 * Handles positive and neutral button clicks for text-entry dialogs in the automation and
 * interconnect settings, branching on the type fixed at construction. The show listener installs
 * it after the dialog is visible. On invalid input it shows an error on the input layout and
 * leaves the dialog open. Valid input is either handed to the fragment's executor for background
 * work or saved straight to the activity state. The target is the dialog for types 0 and 2 and the
 * clicked button for type 1.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;

import java.nio.charset.StandardCharsets;

public final class DialogButtonClickListener implements View.OnClickListener
{
	public final int type;
	public final DialogFragment fragment;
	public final TextInputEditText textInput;
	public final TextInputLayout inputLayout;
	public final KeyEvent.Callback target;

	public DialogButtonClickListener(DialogFragment fragment, TextInputEditText textInput, TextInputLayout inputLayout, KeyEvent.Callback target, int type) {
		this.type = type;
		this.fragment = fragment;
		this.textInput = textInput;
		this.inputLayout = inputLayout;
		this.target = target;
	}

	@Override  // android.view.View$OnClickListener
	public final void onClick(View view) {
		// The fields are copied to locals first so each branch can cast them to the concrete
		// fragment and target type it expects.
		final int classId = type;
		final DialogFragment dialogFragment = fragment;
		final TextInputEditText textInputEditText = textInput;
		final TextInputLayout textInputLayout = inputLayout;
		final KeyEvent.Callback arg3 = target;
		switch (classId) {
			case 0:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment2 = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final AlertDialog alertDialog2 = (AlertDialog) arg3;
				// readRequiredText returns null when the text is not accepted; in that case
				// nothing is stored, the dialog stays open, and that method is left to report the
				// problem.
				final String requiredText2 = modernAutomationSettingsDialogFragment2.readRequiredText(textInputEditText, textInputLayout);
				if (requiredText2 != null) {
					modernAutomationSettingsDialogFragment2.manualCommandText = requiredText2;
					final NaviActivity naviActivity2 = modernAutomationSettingsDialogFragment2.activity;
					// The command is sent by a type 4 update task on the executor, off the click
					// thread; the dialog is dismissed at once without waiting for the result.
					modernAutomationSettingsDialogFragment2.executor.execute(new DialogUpdateRunnable(modernAutomationSettingsDialogFragment2, naviActivity2, requiredText2, 4));
					alertDialog2.dismiss();
					break;
				}
				break;
			case 1:
				final ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = (ModernAutomationSettingsDialogFragment) dialogFragment;
				final View button = (Button) arg3;
				final String requiredText = modernAutomationSettingsDialogFragment.readRequiredText(textInputEditText, textInputLayout);
				if (requiredText != null) {
					modernAutomationSettingsDialogFragment.manualCommandText = requiredText;
					// The limit is 2000 UTF-8 bytes, not characters. For example, 700 Chinese
					// characters at 3 bytes each make 2100 bytes and are rejected, while 2000
					// ASCII characters pass.
					final int length = requiredText.getBytes(StandardCharsets.UTF_8).length;
					if (length > 2000) {
						textInputLayout.setError((CharSequence) modernAutomationSettingsDialogFragment.getString(R.string.modern_automation_manual_command_qr_too_long, new Object[] {length, 2000}));
					}
					else {
						textInputLayout.setError((CharSequence)null);
						// The button is disabled before the background task starts, so repeated
						// clicks cannot queue more tasks; the task receives the button, and
						// re-enabling it rests with the task.
						button.setEnabled(false);
						final NaviActivity naviActivity = modernAutomationSettingsDialogFragment.activity;
						modernAutomationSettingsDialogFragment.executor.execute(new ModernSettingsDialogTask(modernAutomationSettingsDialogFragment, requiredText, naviActivity, button, 1));
					}
					break;
				}
				break;
			default:
				final ModernInterconnectSettingsDialogFragment modernSettingsDialog = (ModernInterconnectSettingsDialogFragment) dialogFragment;
				final AlertDialog alertDialog = (AlertDialog) arg3;
				modernSettingsDialog.getClass();
				final String s = ModernInterconnectSettingsDialogFragment.textOf(textInputEditText).trim();
				// The trimmed value must be 1 to 128 characters long; blank or longer input only
				// sets the error text and keeps the dialog open.
				if (s.isEmpty() || s.length() > 128) {
					textInputLayout.setError((CharSequence)modernSettingsDialog.getString(R.string.modern_interconnect_api_custom_invalid));
					break;
				}
				// Saving to state comes before applyPendingSettings so the new authorization is
				// included when settings are applied; the scope views are refreshed last to show
				// it.
				modernSettingsDialog.activity.state.setApiAuthorization(s);
				modernSettingsDialog.activity.applyPendingSettings();
				modernSettingsDialog.showToast(R.string.modern_interconnect_api_custom_saved);
				alertDialog.dismiss();
				modernSettingsDialog.refreshScopeViews();
				break;
		}
	}
}
