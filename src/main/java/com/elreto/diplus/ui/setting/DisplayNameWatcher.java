/*
 * Keeps the dialog's display name in step with its text field and flags invalid names on the
 * field's layout.
 */
package com.elreto.diplus.ui.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;
import com.elreto.diplus.R;
import com.elreto.diplus.display.InstrumentProjectionConfig;

public final class DisplayNameWatcher implements TextWatcher {
	public final InstrumentProjectionSettingsDialog dialog;
	public final TextInputLayout layout;

	public DisplayNameWatcher(InstrumentProjectionSettingsDialog dialog, TextInputLayout layout) {
		this.dialog = dialog;
		this.layout = layout;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The raw text is stored even when it is invalid. normalizeDisplayName is called only to
		// test it, and its result is not kept.
		dialog.config.displayName = s.toString();
		try {
			InstrumentProjectionConfig.normalizeDisplayName(dialog.config.displayName);
			// Passing null clears an earlier error once the name is accepted.
			layout.setError(null);
		} catch (IllegalArgumentException e) {
			layout.setError(dialog.getString(R.string.instrument_display_name_invalid));
		}
	}
}
