/*
 * Copies every edit of a text field into the dialog's manualCommandText and clears any error shown
 * on the given TextInputLayout.
 */
package com.elreto.diplus.ui.modern.setting;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

public final class ErrorClearingWatcher implements TextWatcher {
  public final ModernAutomationSettingsDialogFragment fragment;
  public final TextInputLayout layout;

  @Override
  public final void afterTextChanged(Editable editable) {}

  @Override
  public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {}

  /**
   * A null sequence is stored as an empty string. The stored text always matches the field after
   * each keystroke.
   */
  @Override
  public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    String string;
    if (charSequence == null) {
      string = "";
    } else {
      string = charSequence.toString();
    }
    this.fragment.manualCommandText = string;
    // Passing null removes the error message, so a hint from an earlier rejected entry disappears
    // as soon as the user starts typing again.
    this.layout.setError(null);
  }

  public ErrorClearingWatcher(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment,
      TextInputLayout textInputLayout) {
    this.fragment = modernAutomationSettingsDialogFragment;
    this.layout = textInputLayout;
  }
}
