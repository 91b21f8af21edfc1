/*
 * Starts fast playback on a long press. It first cancels the queued show-controller task. If
 * scrollStartX is 0, it marks a scroll as started and sets the speed from the activity's
 * unusedCounter.
 */
package com.elreto.diplus.activity;

import android.view.View;

public final class FastForwardLongClickListener implements View.OnLongClickListener {
   public final PlayerActivity activity;

   public FastForwardLongClickListener(PlayerActivity activity) {
      this.activity = activity;
   }

   public final boolean onLongClick(View view) {
      PlayerActivity activity = this.activity;
      activity.handler.removeCallbacks(activity.showControllerTask);
      if (activity.scrollStartX == 0.0F) {
         activity.scrollStarted = true;
         int speedLevel = activity.unusedCounter;
         float speed;
         // Level 1 gives 2x and level 2 gives 4x. Any other value, including 0, gives 8x.
         if (speedLevel == 1) {
            speed = 2.0F;
         } else if (speedLevel == 2) {
            speed = 4.0F;
         } else {
            speed = 8.0F;
         }

         activity.player.setPlaybackSpeed(speed);
      }

      // Returning false reports the long click as not consumed.
      return false;
   }
}
