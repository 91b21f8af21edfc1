package com.elreto.diplus.ui.modern.setting;

import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class SwitchCheckListener implements CompoundButton.OnCheckedChangeListener {
  // 0 for the automation settings dialog, otherwise the recording settings dialog.
  public final int kind;
  public final DialogFragment fragment;
  public final Consumer listener;
  public final BooleanSupplier getter;

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    int kind = this.kind;
    BooleanSupplier booleanSupplier = this.getter;
    Consumer consumer = this.listener;
    DialogFragment dialogFragment = this.fragment;
    switch (kind) {
      case 0:
        {
          ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment =
              (ModernAutomationSettingsDialogFragment) dialogFragment;
          consumer.accept(Boolean.valueOf(z));
          modernAutomationSettingsDialogFragment.activity.applyPendingSettings();
          // Revert the switch if the value was not accepted.
          if (booleanSupplier.getAsBoolean() != z) {
            compoundButton.setChecked(booleanSupplier.getAsBoolean());
          }
          break;
        }
      default:
        {
          ModernRecordingSettingsDialogFragment modernRecordingSettingsDialogFragment =
              (ModernRecordingSettingsDialogFragment) dialogFragment;
          consumer.accept(Boolean.valueOf(z));
          modernRecordingSettingsDialogFragment.activity.applyPendingSettings();
          if (booleanSupplier.getAsBoolean() != z) {
            compoundButton.setChecked(booleanSupplier.getAsBoolean());
          }
          break;
        }
    }
  }

  public SwitchCheckListener(
      DialogFragment dialogFragment,
      Consumer consumer,
      BooleanSupplier booleanSupplier,
      int i) {
    this.kind = i;
    this.fragment = dialogFragment;
    this.listener = consumer;
    this.getter = booleanSupplier;
  }
}
