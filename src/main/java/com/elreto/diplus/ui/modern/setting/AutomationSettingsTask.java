package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.databinding.ModernAutomationSettingsDialogBinding;

public final class AutomationSettingsTask implements Runnable {
  // Selects which action run() performs.
  public final int kind;
  public final ModernAutomationSettingsDialogFragment fragment;
  public final int value;

  @Override
  public final void run() {
    int kind = this.kind;
    int value = this.value;
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        ModernAutomationSettingsDialogBinding modernAutomationSettingsDialogBinding =
            modernAutomationSettingsDialogFragment.binding;
        if (modernAutomationSettingsDialogBinding != null
            && ModernSettingsUtils.highlightTaggedView(
                modernAutomationSettingsDialogBinding.root,
                value,
                modernAutomationSettingsDialogFragment.accentColor,
                modernAutomationSettingsDialogFragment.dpToPx(2))) {
          modernAutomationSettingsDialogFragment.searchTargetTitle = 0;
          break;
        }
        break;
      case 1:
        modernAutomationSettingsDialogFragment.section = value;
        modernAutomationSettingsDialogFragment.rebuildScopeContent();
        break;
      case 2:
        modernAutomationSettingsDialogFragment.activity.state.setXiaodiCommandDelayMillis(
            Math.max(0, Math.min(5000, value)));
        // Sent to the host and shown again, as the boot command list is (onDataUpdated).
        modernAutomationSettingsDialogFragment.activity.applyPendingSettings();
        modernAutomationSettingsDialogFragment.rebuildScopeContent();
        break;
      case 3:
        {
          modernAutomationSettingsDialogFragment.openFisheyeActivity(value, true);
          break;
        }
      default:
        {
          modernAutomationSettingsDialogFragment.showBootPickerDialog(value);
          break;
        }
    }
  }

  public AutomationSettingsTask(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment,
      int i,
      int i2) {
    this.kind = i2;
    this.fragment = modernAutomationSettingsDialogFragment;
    this.value = i;
  }
}
