/*
 * Writes a number from the UI into the config field chosen by kind: 0 sets dpi, 1 sets fps, and
 * any other kind sets bitrate.
 */
package com.elreto.diplus.ui.setting;

import java.util.function.IntConsumer;

public final class DpiConsumer implements IntConsumer {
	public final int kind;
	public final InstrumentProjectionSettingsDialog dialog;

	@Override
	public final void accept(int value) {
		switch (kind) {
			case 0:
				dialog.config.dpi = value;
				break;
			case 1:
				dialog.config.fps = value;
				break;
			default:
				// Input is in thousands, so 4000 becomes 4,000,000. multiplyExact throws
				// ArithmeticException on int overflow, for example for 3,000,000.
				dialog.config.bitrate = Math.multiplyExact(value, 1000);
				break;
		}
	}

	public DpiConsumer(InstrumentProjectionSettingsDialog dialog, int kind) {
		this.kind = kind;
		this.dialog = dialog;
	}
}
