/*
 * Receives results and switch changes from the interconnect settings screen and applies them to
 * the activity state, chosen by the type fixed at construction. Type 0 ignores the value it is
 * given and only schedules a type 3 interconnect action task on the UI thread. Type 1 turns the
 * gonc feature on or off, and the remaining type turns the power-boot setting on or off. Each
 * state change is preceded by the step it depends on.
 */
package com.elreto.diplus.ui.modern.setting;

import android.text.TextUtils;

import app.dvr.config.DvrSettings;
import app.util.AppUtils;

import java.util.function.Consumer;

public final class InterconnectResultConsumer implements Consumer
{
	public final int type;
	public final ModernInterconnectSettingsDialogFragment fragment;

	public InterconnectResultConsumer(ModernInterconnectSettingsDialogFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override  // java.util.function.Consumer
	public final void accept(Object obj) {
		final ModernInterconnectSettingsDialogFragment modernSettingsDialog = fragment;
		switch (type) {
			case 0:
				// The DvrSettings value is cast but not used; its arrival is only the trigger for
				// the UI-thread refresh.
				final DvrSettings dvrSettings = (DvrSettings)obj;
				modernSettingsDialog.activity.runOnUiThread((Runnable)new InterconnectSettingsActionTask(modernSettingsDialog, 3));
				return;
			case 1:
				final boolean gonc = (boolean)(Boolean)obj;
				modernSettingsDialog.getClass();
				// enabling gonc needs a key; generate one if none is set yet
				if (gonc && TextUtils.isEmpty((CharSequence)modernSettingsDialog.activity.state.goncKey)) {
					// The key is stored before the enable flag, so gonc is never on with an empty
					// key. Turning it off leaves any existing key in place.
					modernSettingsDialog.activity.state.setGoncKey(AppUtils.randomToken());
				}
				modernSettingsDialog.activity.state.setEnableGonc(gonc);
				return;
			default:
				final boolean powerBoot = (boolean)(Boolean)obj;
				modernSettingsDialog.getClass();
				if (powerBoot) {
					// Secure settings are requested only when power boot is being turned on and
					// before the flag is stored; turning it off only stores false.
					modernSettingsDialog.activity.requestSecureSettings(true);
				}
				modernSettingsDialog.activity.state.setPowerBoot(powerBoot);
				return;
		}
	}
}
