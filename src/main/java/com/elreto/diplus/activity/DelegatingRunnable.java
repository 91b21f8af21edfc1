/*
 * Runs one of several actions, chosen by mode. Mode 0 refreshes NaviActivity listener proxy data.
 * Mode 1 passes the calibration activity and its preview SurfaceTexture to a task run through
 * SafeRunner.runQuietly. Mode 2 releases a ClientExecutor's client. Any other mode refreshes the
 * owning NaviActivity's state.
 */
package com.elreto.diplus.activity;

import android.graphics.SurfaceTexture;

import com.elreto.diplus.safe.SafeRunner;

public final class DelegatingRunnable implements Runnable {
   public final int mode;
   public final Object target;

   public DelegatingRunnable(Object target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   public final void run() {
      int mode = this.mode;
      Object target = this.target;
      switch(mode) {
      case 0:
         ((NaviActivity.ListenerProxy)target).refreshData();
         break;
      case 1:
         FisheyeCalibrationActivity activity = (FisheyeCalibrationActivity)target;
         SurfaceTexture surfaceTexture = activity.previewTexture.getSurfaceTexture();
         SafeRunner.runQuietly(new androidx.camera.camera2.interop.e(17, activity, surfaceTexture));
         break;
      // ClientExecutor.close queues this mode on its executor, so the release runs on that
      // executor's thread.
      case 2:
         ((ClientExecutor)target).releaseClient();
         break;
      default:
         NaviActivity naviActivity = ((NaviActivity.ServiceListener)target).owner;
         // The state refresh is skipped once the activity is finishing or destroyed.
         if (!naviActivity.isFinishing() && !naviActivity.isDestroyed()) {
            naviActivity.refreshState(null);
         }
      }
   }
}
