/*
 * Stores a loaded command library on the automation settings dialog and rebuilds the dialog's
 * content once a library load ends, whether it succeeded or failed. A rebuild happens only while
 * the dialog's view exists and the COMMANDS scope is the one on screen.
 */
package com.elreto.diplus.ui.modern.setting;

public final class AutomationCallbackAdapter
    implements ModernCommandLibrary.LibraryListener {
  public final ModernAutomationSettingsDialogFragment fragment;

  /**
   * The library is stored even when no rebuild follows, so it is already on the fragment the next
   * time the COMMANDS scope is built.
   */
  @Override
  public final void onLoaded(ModernCommandLibrary.CommandConfig keyLibraryData) {
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    modernAutomationSettingsDialogFragment.library = keyLibraryData;
    // A null binding means the dialog's view is gone, so nothing is rebuilt. Only the COMMANDS
    // scope is refreshed, and any other scope is left as it is.
    if (modernAutomationSettingsDialogFragment.binding != null
        && modernAutomationSettingsDialogFragment.scope
            == ModernAutomationSettingsDialogFragment.Scope.COMMANDS) {
      modernAutomationSettingsDialogFragment.rebuildScopeContent();
    }
  }

  /**
   * An error stores nothing. The COMMANDS scope is still rebuilt under the same conditions as
   * onLoaded, using whatever library the fragment already holds.
   */
  @Override
  public final void onError() {
    ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment = this.fragment;
    if (modernAutomationSettingsDialogFragment.binding != null
        && modernAutomationSettingsDialogFragment.scope
            == ModernAutomationSettingsDialogFragment.Scope.COMMANDS) {
      modernAutomationSettingsDialogFragment.rebuildScopeContent();
    }
  }

  public AutomationCallbackAdapter(
      ModernAutomationSettingsDialogFragment modernAutomationSettingsDialogFragment) {
    this.fragment = modernAutomationSettingsDialogFragment;
  }
}
