/*
 * Runs the two steps of loading an automation config. Mode 0 calls
 * AutomationPanoHelper.prepareLensCorrection with the activity's service and then posts mode 1 to
 * the activity's handler. Any other mode installs the config into the activity and refreshes its
 * views, hiding the loading state, binding, reporting the change and updating the preview.
 */
package com.elreto.diplus.activity;

import com.elreto.logic.automation.FisheyeAutomationConfig;

public final class AutomationRunnable implements Runnable {
   public final FisheyeAutomationActivity activity;
   public final FisheyeAutomationConfig config;
   public final int mode;

   public AutomationRunnable(FisheyeAutomationActivity activity, FisheyeAutomationConfig config, int mode) {
      this.mode = mode;
      this.activity = activity;
      this.config = config;
   }

   public final void run() {
      int mode = this.mode;
      FisheyeAutomationConfig config = this.config;
      FisheyeAutomationActivity activity = this.activity;
      switch(mode) {
      case 0:
         int itemCount = FisheyeAutomationActivity.itemCount;
         AutomationPanoHelper.prepareLensCorrection(activity, activity.service, config);
         // Posting to the handler runs the view updates on the handler's thread, after lens
         // preparation has finished.
         activity.handler.post(new AutomationRunnable(activity, config, 1));
         break;
      default:
         int count = FisheyeAutomationActivity.itemCount;
         // The posted step can arrive after the activity has closed. In that case it is dropped,
         // and the config is never installed.
         if (activity.isDestroyed()) {
            ;
         } else if (activity.isFinishing()) {
            ;
         } else {
            activity.config = config;
            activity.showLoading(false);
            activity.bindConfig();
            activity.onConfigChanged();
            activity.updatePreview();
         }
      }

   }
}
