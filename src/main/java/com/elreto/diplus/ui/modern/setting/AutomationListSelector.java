package com.elreto.diplus.ui.modern.setting;

import java.util.ArrayList;
import java.util.function.IntConsumer;

public final class AutomationListSelector implements IntConsumer {
  // Selects which setting receives the chosen list value.
  public final int kind;
  public final ModernAutomationSettingsDialogFragment fragment;
  public final ArrayList values;

  @Override
  public final void accept(int i) {
    int kind = this.kind;
    ArrayList arrayList = this.values;
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        modernAutomationSettingsDialogFragment.activity.state.setBluetoothHost(
            (String) arrayList.get(i));
        break;
      default:
        modernAutomationSettingsDialogFragment.activity.state.setBluetoothPort(
            (String) arrayList.get(i));
        break;
    }
  }

  public AutomationListSelector(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment,
      ArrayList arrayList,
      int i) {
    this.kind = i;
    this.fragment = modernAutomationSettingsDialogFragment;
    this.values = arrayList;
  }
}
