/*
 * Click handler for the shortcut toggles: mode 0 flips stall sentry and any other mode flips
 * panorama recording. Each sends the new value through the shared state provider, and the
 * ControlButtons flag and labels change only if the send succeeds.
 */
package com.elreto.diplus.service;

import android.view.View;

public final class ControlClickListener implements View.OnClickListener {
	public final int mode;
	public final FloatingWindowManager.ControlButtons controls;

	public ControlClickListener(FloatingWindowManager.ControlButtons controls, int mode) {
		this.mode = mode;
		this.controls = controls;
	}

	@Override
	public final void onClick(View view) {
		int mode = this.mode;
		FloatingWindowManager.ControlButtons controls = this.controls;
		switch (mode) {
			case 0: {
				// Turning on sends "3" and turning off sends "0".
				boolean z = !controls.stallOn;
				String command = z ? "3" : "0";
				if (controls.stateProvider.sendCommand("StallSentry", command)) {
					controls.stallOn = z;
					controls.refreshLabels();
				}
				return;
			}
			default: {
				boolean z = !controls.cdrOn;
				// Turning on sends the remembered cdrMode, for example 2 gives "2"; turning off
				// always sends "0".
				String commandValue = Integer.toString(z ? controls.cdrMode : 0);
				if (controls.stateProvider.sendCommand("PanoramaCdrMode", commandValue)) {
					controls.cdrOn = z;
					controls.refreshLabels();
				}
				return;
			}
		}
	}
}
