/*
 * Handles a change of target radio button on the automation screen. It sets meterMode on the
 * current item's command, when the checked id is targetMeter, and drops the command's window
 * bounds. The command is written back, the views are refreshed and the change is reported. While a
 * preview is active, the preview refresh is delayed.
 */
package com.elreto.diplus.activity;

import android.widget.RadioGroup;

import app.tordedex.FisheyeCommand;
import com.elreto.diplus.R;
import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class FisheyeRadioListener implements RadioGroup.OnCheckedChangeListener {
   public final FisheyeAutomationActivity activity;

   public FisheyeRadioListener(FisheyeAutomationActivity activity) {
      this.activity = activity;
   }

   public final void onCheckedChanged(RadioGroup group, int checkedId) {
      FisheyeAutomationActivity activity = this.activity;
      // Changes made while the activity updates its own views, or before a config exists, are
      // ignored.
      if (activity.updatingViews) {
         ;
      } else if (activity.config == null) {
         ;
      } else {
         FisheyeCommand.ParsedCommand command = activity.currentCommand();
         boolean meterMode;
         if (checkedId == R.id.targetMeter) {
            meterMode = true;
         } else {
            meterMode = false;
         }

         command.meterMode = meterMode;
         // Clearing the bounds along with the pending flag stops
         // AutomationPanoHelper.prepareLensCorrection from applying its default crop to this item,
         // because it only places items still marked pending.
         command.windowBounds = null;
         activity.currentItem().defaultPositionPending = false;
         activity.currentItem().openCommand = FisheyeAutomationConfig.command(command);
         activity.updateTargetViews();
         activity.onConfigChanged();
         // Removing the queued runnable before posting again means that quick successive switches
         // lead to a single preview refresh, 150 ms after the last one.
         if (activity.previewActive) {
            activity.handler.removeCallbacks(activity.previewRunnable);
            activity.handler.postDelayed(activity.previewRunnable, 150L);
         }

      }
   }
}
