/*
 * Finishes setup of the interconnect device dialog once it is shown and its buttons exist. The
 * positive button gets a save handler that receives the three text inputs, the seven switches, the
 * device being edited and the dialog. The neutral button gets an extra action only for a type 1
 * target device. Taking over the button listeners after show keeps the dialog from closing
 * automatically, so the handlers decide when it closes.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.elreto.diplus.castremote.common.Device;

public final class InterconnectDialogShowListener implements DialogInterface.OnShowListener
{
	public final ModernInterconnectSettingsDialogFragment fragment;
	public final AlertDialog dialog;
	public final TextInputEditText firstInput;
	/**
	 * The device passed to the save handler; targetDevice is kept separately and only decides the
	 * neutral button's action.
	 */
	public final Device device;
	public final TextInputEditText secondInput;
	public final TextInputEditText thirdInput;
	public final SwitchMaterial firstSwitch;
	public final SwitchMaterial secondSwitch;
	public final SwitchMaterial thirdSwitch;
	public final SwitchMaterial fourthSwitch;
	public final SwitchMaterial fifthSwitch;
	public final SwitchMaterial sixthSwitch;
	public final SwitchMaterial seventhSwitch;
	public final Device targetDevice;

	public InterconnectDialogShowListener(ModernInterconnectSettingsDialogFragment fragment, AlertDialog dialog, TextInputEditText firstInput, Device device, TextInputEditText secondInput, TextInputEditText thirdInput, SwitchMaterial firstSwitch, SwitchMaterial secondSwitch, SwitchMaterial thirdSwitch, SwitchMaterial fourthSwitch, SwitchMaterial fifthSwitch, SwitchMaterial sixthSwitch, SwitchMaterial seventhSwitch, Device targetDevice) {
		this.fragment = fragment;
		this.dialog = dialog;
		this.firstInput = firstInput;
		this.device = device;
		this.secondInput = secondInput;
		this.thirdInput = thirdInput;
		this.firstSwitch = firstSwitch;
		this.secondSwitch = secondSwitch;
		this.thirdSwitch = thirdSwitch;
		this.fourthSwitch = fourthSwitch;
		this.fifthSwitch = fifthSwitch;
		this.sixthSwitch = sixthSwitch;
		this.seventhSwitch = seventhSwitch;
		this.targetDevice = targetDevice;
	}

	@Override  // android.content.DialogInterface$OnShowListener
	public final void onShow(DialogInterface dialogInterface) {
		fragment.getClass();
		// Button -1 is the positive button; the save handler reads all the inputs and switches
		// when it is clicked.
		dialog.getButton(-1).setOnClickListener(new InterconnectSaveClickListener(fragment, firstInput, device, secondInput, thirdInput, firstSwitch, secondSwitch, thirdSwitch, fourthSwitch, fifthSwitch, sixthSwitch, seventhSwitch, dialog));
		// the neutral button only has an action for devices of type 1
		if (targetDevice != null && targetDevice.type == 1) {
			// When the target is null or not type 1, the neutral button keeps its default
			// behaviour.
			dialog.getButton(-3).setOnClickListener(new DialogClickListener(fragment, 2, dialog, targetDevice));
		}
	}
}
