/*
 * Reacts to a system settings switch. Changes that need confirmation are reverted and handed to a
 * confirmation dialog, while other changes are saved at once through saveListener. guard is a
 * one-element array shared by reference, so a flag set here is seen when setChecked fires this
 * same listener again. After saving, pending settings are applied unless this is the ADB mode
 * switch. The GPS track switch also resets and refreshes the status poller.
 */
package com.elreto.diplus.ui.modern.setting;

import android.widget.CompoundButton;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.TaskDispatchRunnable;

import java.util.function.Consumer;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	public final ModernSystemSettingsDialogFragment fragment;
	public final boolean[] guard;
	/**
	 * A value of 0 means confirmation is never asked.
	 */
	public final int confirmStringRes;
	public final boolean confirmValue;
	public final Consumer saveListener;
	public final int titleStringRes;

	public SwitchCheckedListener(ModernSystemSettingsDialogFragment fragment, boolean[] guard, int confirmStringRes, boolean confirmValue, Consumer saveListener, int titleStringRes) {
		this.fragment = fragment;
		this.guard = guard;
		this.confirmStringRes = confirmStringRes;
		this.confirmValue = confirmValue;
		this.saveListener = saveListener;
		this.titleStringRes = titleStringRes;
	}

	@Override  // android.widget.CompoundButton$OnCheckedChangeListener
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		final ModernSystemSettingsDialogFragment dialogFragment = fragment;
		final ModernSystemSettingsDialogFragment.StatusPoller statusPoller = ModernSystemSettingsDialogFragment.EMPTY_POLLER;
		dialogFragment.getClass();
		// the guard ignores the change caused by reverting the switch below
		if (!guard[0]) {
			// Confirmation applies only to the direction equal to confirmValue; with confirmValue
			// true, switching on asks first, while switching off saves right away.
			if (confirmStringRes != 0 && isChecked == confirmValue) {
				guard[0] = true;
				compoundButton.setChecked(!isChecked);
				guard[0] = false;
				// TaskDispatchRunnable receives the requested value and the save listener, so the
				// change is handed to it instead of being saved here.
				dialogFragment.showConfirmDialog(dialogFragment.getString(confirmStringRes), new TaskDispatchRunnable(dialogFragment, saveListener, isChecked, titleStringRes));
				return;
			}
			saveListener.accept(isChecked);
			if (titleStringRes != R.string.allow_adb_mode) {
				dialogFragment.activity.applyPendingSettings();
			}
			if (titleStringRes == R.string.modern_system_gps_track && dialogFragment.statusPoller != null) {
				// Clearing the cached result and zeroing the last poll time before refresh(true)
				// discards the previous poll; this path rebuilds the content and returns without
				// calling bindHeader.
				dialogFragment.statusPoller.result = null;
				dialogFragment.statusPoller.lastPollMillis = 0L;
				dialogFragment.statusPoller.refresh(true);
				dialogFragment.rebuildContent();
				return;
			}
			// binding can be null, so the header is rebound only while a binding exists.
			if (dialogFragment.binding != null) {
				dialogFragment.bindHeader();
			}
		}
	}
}
