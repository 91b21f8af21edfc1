/*
 * Opens a number input dialog in the settings dialog's child fragment manager. Tag serves both as
 * the fragment tag and as the first argument, and the stored int and double are passed as the
 * other arguments.
 */
package com.elreto.diplus.ui.setting;

import android.view.View;

import com.elreto.diplus.ui.modern.setting.ModernNumberInputDialogFragment;

public final class OpenNumberInputClickListener implements View.OnClickListener {
	public final InstrumentProjectionSettingsDialog dialog;
	public final String tag;
	public final int value;
	public final double doubleValue;

	@Override
	public final void onClick(View v) {
		// Opening is skipped while a fragment with this tag is already showing, so a double tap
		// yields one dialog.
		if (dialog.getChildFragmentManager().findFragmentByTag(tag) == null) {
			ModernNumberInputDialogFragment.newInstance(tag, value, doubleValue, false).show(dialog.getChildFragmentManager(), tag);
		}
	}

	public OpenNumberInputClickListener(InstrumentProjectionSettingsDialog dialog, String tag, int value, double doubleValue) {
		this.dialog = dialog;
		this.tag = tag;
		this.value = value;
		this.doubleValue = doubleValue;
	}
}
