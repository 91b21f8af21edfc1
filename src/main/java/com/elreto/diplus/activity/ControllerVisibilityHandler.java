/*
 * Reacts when the player controller becomes hidden. It cancels the queued show-controller task,
 * turns the controller off and hides the system UI.
 */
package com.elreto.diplus.activity;

import androidx.media3.ui.PlayerView;

public final class ControllerVisibilityHandler implements PlayerView.ControllerVisibilityListener {
   public final PlayerActivity activity;

   public ControllerVisibilityHandler(PlayerActivity activity) {
      this.activity = activity;
   }

   public final void onVisibilityChanged(int visibility) {
      PlayerActivity instance = PlayerActivity.instance;
      PlayerActivity activity = this.activity;
      // 8 is View.GONE. Any other visibility change does nothing.
      if (visibility == 8) {
         System.currentTimeMillis();
         activity.handler.removeCallbacks(activity.showControllerTask);
         activity.playerView.setUseController(false);
         activity.hideSystemUi();
      }

   }
}
