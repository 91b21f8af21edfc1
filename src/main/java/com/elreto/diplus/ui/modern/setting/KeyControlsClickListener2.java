/*
 * Routes clicks in the key controls dialog to the fragment. Type 0 dismisses the dialog. Types 1
 * to 3 switch to the SERVICE, OVERVIEW and SETUP scopes. Any other type switches to PANORAMA. One
 * class serves every button, so each button's listener must be created with the type that matches
 * its action.
 */
package com.elreto.diplus.ui.modern.setting;

import android.view.View;

public final class KeyControlsClickListener2 implements View.OnClickListener
{
	/**
	 * Fixed for each instance; any value outside 0 to 3 falls through to the PANORAMA scope, so
	 * type 7 behaves the same as any other default value.
	 */
	public final int type;
	public final ModernKeyControlsDialogFragment fragment;

	public KeyControlsClickListener2(ModernKeyControlsDialogFragment fragment, int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override  // android.view.View$OnClickListener
	public final void onClick(View view) {
		switch (type) {
		    case 0:
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr = ModernKeyControlsDialogFragment.KEYS;
		        fragment.dismiss();
		        return;
		    case 1:
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr2 = ModernKeyControlsDialogFragment.KEYS;
		        fragment.setScope(ModernKeyControlsDialogFragment.Scope.SERVICE);
		        return;
		    case 2:
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr3 = ModernKeyControlsDialogFragment.KEYS;
		        fragment.setScope(ModernKeyControlsDialogFragment.Scope.OVERVIEW);
		        return;
		    case 3:
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr4 = ModernKeyControlsDialogFragment.KEYS;
		        fragment.setScope(ModernKeyControlsDialogFragment.Scope.SETUP);
		        return;
		    default:
		        final ModernKeyControlsDialogFragment.ControlSlot[] controlSlotArr5 = ModernKeyControlsDialogFragment.KEYS;
		        fragment.setScope(ModernKeyControlsDialogFragment.Scope.PANORAMA);
		        return;
		}
	}
}
