package com.elreto.diplus.display.theme;

public final class AppearanceNames {
	/** Section group that holds the per-appearance (day and night) overrides. */
	public static final String APPEARANCE_GROUP = "appearance";

	public static String getAppearancePrefix(int appearance) {
		// Mode 1 gives "appearance/day/instrument", 2 the night form, anything else "instrument".
		return (appearance == 1 ? "appearance/day/" : appearance == 2 ? "appearance/night/" : "") + "instrument";
	}
}
