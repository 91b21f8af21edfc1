/*
 * Handles clicks in the instrument projection settings dialog, with kind picking the action:
 * switching between the USB and non-USB pages, opening the theme editor, closing, or saving.
 * Saving turns off the own instrument, validates the config, writes its JSON into the activity
 * state and applies pending settings before dismissing.
 */
package com.elreto.diplus.ui.setting;

import android.view.View;
import android.widget.Toast;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.ui.theme.KzbEditorDialogFragment;

public final class DialogClickListener implements View.OnClickListener {
	public final int kind;
	public final InstrumentProjectionSettingsDialog dialog;

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0:
				// A page switch flips the flag, rebuilds the content, scrolls back to the top so
				// the new page starts at its beginning, then re-checks the connection with -1.
				dialog.usbPage = false;
				dialog.rebuildContent();
				dialog.binding.scrollView.scrollTo(0, 0);
				dialog.checkConnection(-1);
				break;
			case 1:
				dialog.usbPage = true;
				dialog.rebuildContent();
				dialog.binding.scrollView.scrollTo(0, 0);
				dialog.checkConnection(-1);
				break;
			case 2:
				new KzbEditorDialogFragment().show(dialog.getParentFragmentManager(), "kzbThemeEditor");
				break;
			case 3:
				dialog.dismiss();
				break;
			default:
				// If validate or any later step throws a RuntimeException, the dialog stays open
				// and a long toast reports invalid input, but ownEnabled has already been set to
				// false on the shared config.
				try {
					InstrumentProjectionConfig config = dialog.config;
					config.ownEnabled = false;
					config.validate();
					NaviActivity activity = (NaviActivity) dialog.requireActivity();
					activity.state.setInstrumentProjection(dialog.config.toJson());
					activity.applyPendingSettings();
					dialog.dismiss();
				} catch (RuntimeException e) {
					Toast.makeText(dialog.requireContext(), R.string.instrument_invalid, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	public DialogClickListener(InstrumentProjectionSettingsDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}
}
