package com.elreto.diplus.ui.modern.setting;

import com.elreto.diplus.R;

import java.util.function.Consumer;

public final class SetupAssistantFlagConsumer implements Consumer {
  // Selects which setup flag receives the value.
  public final int kind;
  public final ModernSetupAssistantDialogFragment fragment;

  @Override
  public final void accept(Object obj) {
    int kind = this.kind;
    ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment = this.fragment;
    switch (kind) {
      case 0:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.filterLight = value;
          break;
        }
      case 1:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.sentryAudio = value;
          if (!value && modernSetupAssistantDialogFragment.alwaysSentryAudio) {
            modernSetupAssistantDialogFragment.alwaysSentryAudio = false;
            modernSetupAssistantDialogFragment.rebuildPage();
          }
          break;
        }
      case 2:
        {
          boolean value = ((Boolean) obj).booleanValue();
          if (value && !modernSetupAssistantDialogFragment.hasTrialOverSixDays()) {
            modernSetupAssistantDialogFragment.alwaysSentryAudio = false;
            modernSetupAssistantDialogFragment.showErrorHint(
                R.string.modern_setup_sentry_audio_always_error);
            modernSetupAssistantDialogFragment.rebuildPage();
          } else {
            modernSetupAssistantDialogFragment.alwaysSentryAudio = value;
            if (value) {
              modernSetupAssistantDialogFragment.sentryAudio = true;
            }
          }
          break;
        }
      case 3:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.qlyAfterPowerOff = value;
          break;
        }
      case 4:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.sentryEnabled = value;
          break;
        }
      case 5:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.cdrEnabled = value;
          break;
        }
      case 6:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.qlyEnabled = value;
          break;
        }
      case 7:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.disableOem = value;
          break;
        }
      case 8:
        {
          boolean value = ((Boolean) obj).booleanValue();
          if (value && !modernSetupAssistantDialogFragment.isTrialActive()) {
            modernSetupAssistantDialogFragment.pressXiaodi = false;
            modernSetupAssistantDialogFragment.showErrorHint(
                R.string.modern_setup_press_xiaodi_error);
            modernSetupAssistantDialogFragment.rebuildPage();
          } else {
            modernSetupAssistantDialogFragment.pressXiaodi = value;
          }
          break;
        }
      default:
        {
          boolean value = ((Boolean) obj).booleanValue();
          modernSetupAssistantDialogFragment.cdrAudio = value;
          break;
        }
    }
  }

  public SetupAssistantFlagConsumer(
      ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment,
      int i) {
    this.kind = i;
    this.fragment = modernSetupAssistantDialogFragment;
  }
}
