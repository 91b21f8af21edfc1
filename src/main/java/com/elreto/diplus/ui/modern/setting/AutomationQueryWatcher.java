/*
 * Keeps the automation settings dialog's search query in step with a text field and re-filters the
 * dialog after every edit.
 */
package com.elreto.diplus.ui.modern.setting;

import android.text.Editable;
import android.text.TextWatcher;

public final class AutomationQueryWatcher implements TextWatcher {
  public final ModernAutomationSettingsDialogFragment fragment;

  @Override
  public final void afterTextChanged(Editable editable) {}

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

  /**
   * A null sequence becomes an empty query. The query is assigned before applySearchFilter runs,
   * so the filter sees the text that was just typed.
   */
  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    String string;
    if (charSequence == null) {
      string = "";
    } else {
      string = charSequence.toString();
    }
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    modernAutomationSettingsDialogFragment.searchQuery = string;
    modernAutomationSettingsDialogFragment.applySearchFilter();
  }

  public AutomationQueryWatcher(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment) {
    this.fragment = modernAutomationSettingsDialogFragment;
  }
}
