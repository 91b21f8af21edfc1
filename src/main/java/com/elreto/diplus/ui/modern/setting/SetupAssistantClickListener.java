package com.elreto.diplus.ui.modern.setting;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.elreto.diplus.R;
import com.elreto.diplus.logic.client.ClientHelper;
import com.elreto.diplus.ui.modern.ModernShellFragment;

import java.io.File;
import java.util.ArrayList;

import app.util.DeviceFeatures;

public final class SetupAssistantClickListener implements View.OnClickListener {
  // 0 closes, 1 goes back a page, any other value goes forward or applies.
  public final int kind;
  public final ModernSetupAssistantDialogFragment fragment;

  @Override
  public final void onClick(View view) {
    Fragment grandParent;
    int i = this.kind;
    ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment = this.fragment;
    switch (i) {
      case 0:
        {
          modernSetupAssistantDialogFragment.dismiss();
          break;
        }
      case 1:
        {
          ArrayList<ModernSetupAssistantDialogFragment.Page> pages =
              modernSetupAssistantDialogFragment.buildPageList(false);
          int index = pages.indexOf(modernSetupAssistantDialogFragment.page);
          if (index > 0) {
            modernSetupAssistantDialogFragment.page = pages.get(index - 1);
            modernSetupAssistantDialogFragment.rebuildPage();
          }
          break;
        }
      default:
        ModernSetupAssistantDialogFragment.Page page = modernSetupAssistantDialogFragment.page;
        ModernSetupAssistantDialogFragment.Page donePage =
            ModernSetupAssistantDialogFragment.Page.DONE;
        if (page == donePage) {
          modernSetupAssistantDialogFragment.dismiss();
          break;
        } else if (page == ModernSetupAssistantDialogFragment.Page.SELECT
            && !modernSetupAssistantDialogFragment.sentryEnabled
            && !modernSetupAssistantDialogFragment.cdrEnabled
            && !modernSetupAssistantDialogFragment.qlyEnabled) {
          modernSetupAssistantDialogFragment.showErrorHint(
              R.string.modern_setup_select_error);
          break;
        } else {
          ModernSetupAssistantDialogFragment.Page sentryPage =
              ModernSetupAssistantDialogFragment.Page.SENTRY;
          if (page == sentryPage) {
            if (ModernAdbState.getLevel(
                    modernSetupAssistantDialogFragment.requireContext(),
                    modernSetupAssistantDialogFragment.activity)
                != ModernAdbState.Level.READY) {
              modernSetupAssistantDialogFragment.showErrorHint(
                  R.string.modern_setup_adb_required_error);
              if (DeviceFeatures.isAdbSetupEnabled()) {
                Fragment parentFragment = modernSetupAssistantDialogFragment.getParentFragment();
                if (parentFragment == null) {
                  grandParent = null;
                } else {
                  grandParent = parentFragment.getParentFragment();
                }
                if (grandParent instanceof ModernShellFragment) {
                  ((ModernShellFragment) grandParent).showAdbSetupDialog();
                }
              }
              return;
            }
            if (modernSetupAssistantDialogFragment.vehicleType < 0) {
              modernSetupAssistantDialogFragment.showErrorHint(
                  R.string.modern_setup_vehicle_error);
              return;
            }
          }
          if (modernSetupAssistantDialogFragment.page
                  == ModernSetupAssistantDialogFragment.Page.QLY
              && modernSetupAssistantDialogFragment.qlyAfterPowerOff
              && !modernSetupAssistantDialogFragment.hasTrialOverSixDays()) {
            modernSetupAssistantDialogFragment.showErrorHint(
                R.string.modern_setup_qly_validity_error);
          } else {
            if (modernSetupAssistantDialogFragment.page
                == ModernSetupAssistantDialogFragment.Page.REVIEW) {
              if (modernSetupAssistantDialogFragment.applying) {
                return;
              }
              if (ModernAdbState.getLevel(
                      modernSetupAssistantDialogFragment.requireContext(),
                      modernSetupAssistantDialogFragment.activity)
                  != ModernAdbState.Level.READY) {
                modernSetupAssistantDialogFragment.showErrorHint(
                    R.string.modern_setup_adb_required_error);
                if (DeviceFeatures.isAdbSetupEnabled()) {
                  Fragment parentFragment =
                      modernSetupAssistantDialogFragment.getParentFragment();
                  if (parentFragment != null) {
                    grandParent = parentFragment.getParentFragment();
                  } else {
                    grandParent = null;
                  }
                  if (grandParent instanceof ModernShellFragment) {
                    ((ModernShellFragment) grandParent).showAdbSetupDialog();
                    return;
                  }
                }
                return;
              }
              if (((modernSetupAssistantDialogFragment.sentryEnabled
                              && modernSetupAssistantDialogFragment.alwaysSentryAudio)
                          || (modernSetupAssistantDialogFragment.qlyEnabled
                              && modernSetupAssistantDialogFragment.qlyAfterPowerOff))
                      && !modernSetupAssistantDialogFragment.hasTrialOverSixDays()) {
                modernSetupAssistantDialogFragment.showErrorHint(
                    R.string.modern_setup_validity_changed_error);
                return;
              }
              if (modernSetupAssistantDialogFragment.cdrEnabled
                  && modernSetupAssistantDialogFragment.pressXiaodi
                  && !modernSetupAssistantDialogFragment.isTrialActive()) {
                modernSetupAssistantDialogFragment.showErrorHint(
                    R.string.modern_setup_press_xiaodi_error);
                return;
              }
              // Sentry needs the AI model; download it first when it is missing.
              if (modernSetupAssistantDialogFragment.sentryEnabled
                  && !ClientHelper.isServiceReady()) {
                modernSetupAssistantDialogFragment.beginApplying(
                    R.string.modern_setup_ai_downloading);
                new AiModelDownloadCallback(
                        modernSetupAssistantDialogFragment,
                        modernSetupAssistantDialogFragment.activity,
                        new File(
                                modernSetupAssistantDialogFragment.activity.getCacheDir(),
                                "ai-model-yvc3.zip")
                            .getPath())
                    .download("http://downloads.example:852/Update/ai/yvc3.zip");
                return;
              }
              modernSetupAssistantDialogFragment.applySettings();
              return;
            }
            ArrayList<ModernSetupAssistantDialogFragment.Page> pages =
                modernSetupAssistantDialogFragment.buildPageList(false);
            int index = pages.indexOf(modernSetupAssistantDialogFragment.page);
            if (index >= 0 && index + 1 < pages.size()) {
              modernSetupAssistantDialogFragment.page = pages.get(index + 1);
              modernSetupAssistantDialogFragment.rebuildPage();
            }
          }
        }
        break;
    }
  }

  public SetupAssistantClickListener(
      ModernSetupAssistantDialogFragment modernSetupAssistantDialogFragment,
      int i) {
    this.kind = i;
    this.fragment = modernSetupAssistantDialogFragment;
  }
}
