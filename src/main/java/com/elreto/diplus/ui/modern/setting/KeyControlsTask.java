/*
 * Main-thread step of the key controls dialog, picked by kind: kind 0 consumes a polled
 * key-capture result, kind 1 highlights a tagged view, and any other kind switches the overview
 * tab. Kind 0 closes a polling loop. ServiceCallback reads the service state and posts this task
 * with the result, and this task either takes the captured code or schedules ServiceCallback kind
 * 0 again.
 */
package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.databinding.ModernKeyControlsDialogBinding;

public final class KeyControlsTask implements Runnable {
  // Selects which action run() performs.
  public final int kind;
  public final ModernKeyControlsDialogFragment fragment;
  /**
   * Holds the polled state for kind 0, where a negative value means nothing was captured yet. For
   * kind 1 it is the tag to highlight, and for other kinds it is a tab index.
   */
  public final int stateOrTabIndex;

  @Override
  public final void run() {
    int kind = this.kind;
    ModernKeyControlsDialogFragment modernKeyControlsDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        // loadQueued is cleared on every kind 0 run, even when listening has already stopped.
        modernKeyControlsDialogFragment.loadQueued = false;
        // Polling continues only while the view exists and listening is true, so closing the view
        // or finishing a capture ends the loop.
        if (modernKeyControlsDialogFragment.binding != null
            && modernKeyControlsDialogFragment.listening) {
          int code = this.stateOrTabIndex;
          // A code of 0 or more ends the capture: it is stored with the key that findKeyByCode
          // returns for it, listening is switched off and the UI is refreshed. For example, a
          // state of 24 selects the key matched to 24.
          if (code >= 0) {
            modernKeyControlsDialogFragment.selectedCode = code;
            modernKeyControlsDialogFragment.selectedKey =
                modernKeyControlsDialogFragment.findKeyByCode(code);
            modernKeyControlsDialogFragment.listening = false;
            modernKeyControlsDialogFragment.refreshUi();
            break;
          } else {
            // No key captured yet; poll again shortly.
            modernKeyControlsDialogFragment.mainHandler.postDelayed(
                new ServiceCallback(modernKeyControlsDialogFragment, 0), 120L);
          }
        }
        break;
      case 1:
        ModernKeyControlsDialogBinding modernKeyControlsDialogBinding =
            modernKeyControlsDialogFragment.binding;
        // pendingTargetTitle is cleared only after a successful highlight, so a target that was
        // not found stays pending.
        if (modernKeyControlsDialogBinding != null
            && ModernSettingsUtils.highlightTaggedView(
                modernKeyControlsDialogBinding.root,
                this.stateOrTabIndex,
                modernKeyControlsDialogFragment.accentColor,
                modernKeyControlsDialogFragment.dp(2))) {
          modernKeyControlsDialogFragment.pendingTargetTitle = 0;
          break;
        }
        break;
      default:
        // The tab is stored before refreshUi, so the refresh shows it.
        modernKeyControlsDialogFragment.overviewTab = this.stateOrTabIndex;
        modernKeyControlsDialogFragment.refreshUi();
        break;
    }
  }

  /**
   * The constructor takes the state or tab index before the kind, so new KeyControlsTask(f, 2, 5)
   * selects overview tab 2.
   */
  public KeyControlsTask(
      ModernKeyControlsDialogFragment modernKeyControlsDialogFragment,
      int i,
      int i2) {
    this.kind = i2;
    this.fragment = modernKeyControlsDialogFragment;
    this.stateOrTabIndex = i;
  }
}
