/*
 * Handles clicks, chosen by mode. Mode 0 finishes the player. Mode 1 shares the current item. Mode
 * 2 saves a screenshot. Any other mode runs the target as a Runnable.
 */
package com.elreto.diplus.activity;

import android.view.View;

import com.elreto.diplus.safe.SafeRunner;

public final class PlayerClickListener implements View.OnClickListener {
   public final int mode;
   public final Object target;

   public PlayerClickListener(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   public final void onClick(View view) {
      int mode = this.mode;
      Object target = this.target;
      switch(mode) {
      case 0:
         PlayerActivity finishInstance = PlayerActivity.instance;
         ((PlayerActivity)target).finish();
         break;
      case 1:
         PlayerActivity shareInstance = PlayerActivity.instance;
         // Note the mapping: click mode 1 uses PlayerActionTask mode 1, the share, while click
         // mode 2 uses task mode 0, the screenshot. Both go through SafeRunner.runQuietly.
         SafeRunner.runQuietly(new PlayerActionTask((PlayerActivity)target, 1));
         break;
      case 2:
         PlayerActivity screenshotInstance = PlayerActivity.instance;
         SafeRunner.runQuietly(new PlayerActionTask((PlayerActivity)target, 0));
         break;
      default:
         ((Runnable)target).run();
      }

   }
}
