/*
 * Writes an integer picked in the setup assistant into one fragment field chosen by kind. Kind 3
 * shifts the value by one, and a storage choice of 0 for kind 1 restarts SD detection.
 */
package com.elreto.diplus.ui.modern.setting;

import java.util.function.IntConsumer;

public final class SetupAssistantIntSetter implements IntConsumer {
  // Selects which setup field receives the value.
  public final int kind;
  public final ModernSetupAssistantDialogFragment fragment;

  @Override
  public final void accept(int i) {
    int kind = this.kind;
    ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        // The SENTRY page rejects advancing while this is negative.
        modernSetupAssistantDialogFragment.vehicleType = i;
        break;
      case 1:
        modernSetupAssistantDialogFragment.sentryStorage = i;
        // Choice 0 clears sdFileSystem before startSdDetection, so no earlier detection result is
        // left in place while the new detection runs.
        if (i == 0) {
          modernSetupAssistantDialogFragment.sdFileSystem = null;
          modernSetupAssistantDialogFragment.startSdDetection();
        }
        break;
      case 2:
        modernSetupAssistantDialogFragment.sentryArea = i;
        break;
      case 3:
        // cdrMode is stored one above the picked index: index 0 gives mode 1 and index 2 gives
        // mode 3.
        modernSetupAssistantDialogFragment.cdrMode = i + 1;
        break;
      case 4:
        modernSetupAssistantDialogFragment.cdrStorage = i;
        break;
      default:
        modernSetupAssistantDialogFragment.cdrQuality = i;
        break;
    }
  }

  public SetupAssistantIntSetter(
      ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment,
      int i) {
    this.kind = i;
    this.fragment = modernSetupAssistantDialogFragment;
  }
}
