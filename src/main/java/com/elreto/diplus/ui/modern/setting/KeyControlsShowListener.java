/*
 * Attaches the confirm handling of a gesture dialog once it is shown. It passes the dialog, the
 * input field, the gesture, the control slot and the fragment on to a GestureConfirmListener.
 */
package com.elreto.diplus.ui.modern.setting;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

public final class KeyControlsShowListener implements DialogInterface.OnShowListener {
        public final ModernKeyControlsDialogFragment fragment;
        public final AlertDialog alertDialog;
        public final ModernKeyControlsDialogFragment.ControlSlot entry;
        public final ModernKeyControlsDialogFragment.Gesture gesture;
        public final TextInputEditText inputField;

        public KeyControlsShowListener(AlertDialog alertDialog, TextInputEditText textInputEditText, ModernKeyControlsDialogFragment.Gesture gesture, ModernKeyControlsDialogFragment.ControlSlot keyControlItem, ModernKeyControlsDialogFragment modernKeyControlsDialogFragment) {
            this.fragment = modernKeyControlsDialogFragment;
            this.alertDialog = alertDialog;
            this.entry = keyControlItem;
            this.gesture = gesture;
            this.inputField = textInputEditText;
        }

        @Override // android.content.DialogInterface.OnShowListener
        public final void onShow(DialogInterface dialogInterface) {
            // The positive button (-1) is available only after the dialog is shown, which is why
            // this runs in onShow. Setting the button's own click listener replaces the built-in
            // handler, so pressing it no longer dismisses the dialog automatically.
            this.alertDialog.getButton(-1).setOnClickListener(new GestureConfirmListener(this.alertDialog, this.inputField, this.gesture, this.entry, this.fragment));
        }
    }
