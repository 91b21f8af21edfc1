/*
 * Saves changes to the key controls switches through the fragment, acting as a Consumer of the new
 * Boolean. Type 0 stores the value under keydown_panorama with selector 1, and any other type
 * stores it under keydown_enable with selector 0; saveBooleanSetting decides what the selector
 * means.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.Consumer;

public final class KeyControlsToggleConsumer implements Consumer
{
	public final int type;
	public final ModernKeyControlsDialogFragment fragment;

	public KeyControlsToggleConsumer(ModernKeyControlsDialogFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override  // java.util.function.Consumer
	public final void accept(Object obj) {
		switch (type) {
		    case 0:
		        final Boolean panorama = (Boolean) obj;
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr = ModernKeyControlsDialogFragment.KEYS;
		        fragment.getClass();
		        fragment.saveBooleanSetting(1, "keydown_panorama", panorama);
		        return;
		    default:
		        final Boolean enabled = (Boolean) obj;
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr2 = ModernKeyControlsDialogFragment.KEYS;
		        fragment.getClass();
		        fragment.saveBooleanSetting(0, "keydown_enable", enabled);
		        return;
		}
	}
}
