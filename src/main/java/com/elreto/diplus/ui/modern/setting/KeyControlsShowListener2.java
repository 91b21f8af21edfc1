/*
 * Wires the key-command dialog's positive button once the dialog is shown. The button's default
 * click handling is replaced with a KeyControlsClickListener carrying the same dialog, slot,
 * gesture, text, list and flag holder.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

public final class KeyControlsShowListener2 implements DialogInterface.OnShowListener {
    public final ModernKeyControlsDialogFragment.Gesture gesture;
    public final ModernKeyControlsDialogFragment fragment;
    public final AlertDialog alertDialog;
    public final ModernKeyControlsDialogFragment.ControlSlot controlSlot;
    public final boolean[] flags;
    /**
     * The list and flags are passed on by reference, so later edits to them are what the click
     * listener sees.
     */
    public final ArrayList list;
    public final String s;

    public KeyControlsShowListener2(final AlertDialog alertDialog, final ModernKeyControlsDialogFragment.Gesture gesture, final ModernKeyControlsDialogFragment.ControlSlot controlSlot, final ModernKeyControlsDialogFragment fragment, final String s, final ArrayList list, final boolean[] flags) {
        this.fragment = fragment;
        this.alertDialog = alertDialog;
        this.flags = flags;
        this.list = list;
        this.s = s;
        this.controlSlot = controlSlot;
        this.gesture = gesture;
    }

    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        final boolean[] flags = this.flags;
        final ArrayList list = this.list;
        final String s = this.s;
        final ModernKeyControlsDialogFragment.ControlSlot controlSlot = this.controlSlot;
        final ModernKeyControlsDialogFragment.Gesture gesture = this.gesture;
        final ModernKeyControlsDialogFragment fragment = this.fragment;
        fragment.getClass();
        // Button -1 is DialogInterface.BUTTON_POSITIVE, and getButton only returns it once the
        // dialog has been shown, which is why this runs in onShow. Setting the view's listener
        // directly bypasses the dialog's automatic dismiss, so closing depends on the save result.
        this.alertDialog.getButton(-1).setOnClickListener((View.OnClickListener)new KeyControlsClickListener(this.alertDialog, gesture, controlSlot, fragment, s, list, flags));
    }
}
