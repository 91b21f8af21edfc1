/*
 * Detaches the calibration activity's surface from the service and releases it. The activity's
 * fields are cleared first, so a second run finds nothing to release. The service is told only
 * when it exists and the id is positive. The finally block releases the surface even if that
 * remote call throws, and the RemoteException still reaches the caller.
 */
package com.elreto.diplus.activity;

import android.os.RemoteException;
import android.view.Surface;

import com.elreto.diplus.safe.SafeRunner;

public final class SurfaceReleaseCallback implements FisheyeCalibrationActivity.CalibrationView.CalibrationCallback, SafeRunner.VoidTask {
   public final FisheyeCalibrationActivity activity;

   public SurfaceReleaseCallback(FisheyeCalibrationActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() throws RemoteException {
      FisheyeCalibrationActivity activity = this.activity;
      Surface surface = activity.surface;
      int surfaceId = activity.surfaceId;
      activity.surfaceId = 0;
      activity.surface = null;
      try {
         if (activity.service != null && surfaceId > 0 && surface != null) {
            activity.service.updateSurface(surfaceId, null);
         }
      } finally {
         if (surface != null) {
            surface.release();
         }
      }

   }
}
