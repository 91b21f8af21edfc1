package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntConsumer;

public final class AutomationIntSetter implements IntConsumer {
  // Selects which setting receives the value.
  public final int kind;
  public final ModernAutomationSettingsDialogFragment fragment;

  @Override
  public final void accept(int i) {
    int kind = this.kind;
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        modernAutomationSettingsDialogFragment.activity.state.setBluetoothPort(String.valueOf(i));
        break;
      default:
        modernAutomationSettingsDialogFragment.activity.state.setResumeWindowMode(Math.min(3, i));
        break;
    }
  }

  public AutomationIntSetter(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment,
      int i) {
    this.kind = i;
    this.fragment = modernAutomationSettingsDialogFragment;
  }
}
