/*
 * Receives the bound service and acts by mode. Mode 0 refreshes a NaviActivity listener proxy's
 * data. Any other mode hands the service to a BindActivity and calls its onServiceReady.
 */
package com.elreto.diplus.activity;

import callback.EventListener2;
import com.elreto.diplus.service.IMainService;

public final class BindCallback implements EventListener2 {
   public final int mode;
   public final Object target;

   public BindCallback(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void onServiceReady(IMainService service) {
      int mode = this.mode;
      Object target = this.target;
      switch(mode) {
      case 0:
         ((NaviActivity.ListenerProxy)target).refreshData();
         break;
      default:
         // A callback that arrives after the activity is finishing or destroyed is ignored, so the
         // service is never stored on it.
         if (((BindActivity)target).isFinishing() || ((BindActivity)target).isDestroyed()) {
            return;
         }
         ((BindActivity)target).service = service;
         ((BindActivity)target).onServiceReady();
      }
   }
}
