package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

public final class GestureConfirmListener implements View.OnClickListener {
  public final AlertDialog dialog;
  public final TextInputEditText input;
  public final ModernKeyControlsDialogFragment.Gesture gesture;
  public final ModernKeyControlsDialogFragment fragment;
  public final ModernKeyControlsDialogFragment.ControlSlot key;

  @Override
  public final void onClick(View view) {
    ModernKeyControlsDialogFragment.ControlSlot[] keys = ModernKeyControlsDialogFragment.KEYS;
    ModernKeyControlsDialogFragment.ControlSlot controlSlot = key;
    ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = this.fragment;
    if (modernKeyControlsDialogFragment.saveKeyBinding(
        controlSlot, gesture, String.valueOf(input.getText()).trim())) {
      dialog.dismiss();
    }
  }

  public GestureConfirmListener(
      AlertDialog alertDialog,
      TextInputEditText textInputEditText,
      ModernKeyControlsDialogFragment.Gesture gesture,
      ModernKeyControlsDialogFragment.ControlSlot controlSlot,
      ModernKeyControlsDialogFragment modernKeyControlsDialogFragment) {
    this.fragment = modernKeyControlsDialogFragment;
    this.key = controlSlot;
    this.gesture = gesture;
    this.input = textInputEditText;
    this.dialog = alertDialog;
  }
}
