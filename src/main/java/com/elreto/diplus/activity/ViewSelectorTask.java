/*
 * Runs one of several view-selector jobs, chosen by mode. Mode 0 and any unknown mode request a
 * load. Mode 1 releases the camera. Mode 2 builds the dewarp for the pending render request and
 * posts the result or the error to the UI thread.
 */
package com.elreto.diplus.activity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class ViewSelectorTask implements Runnable {
   public final FisheyeViewSelectorActivity activity;
   public final int mode;

   public ViewSelectorTask(FisheyeViewSelectorActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   public final void run() {
      int mode = this.mode;
      FisheyeViewSelectorActivity activity = this.activity;
      int[] cameraIds;
      switch(mode) {
      case 0:
         cameraIds = FisheyeViewSelectorActivity.cameraIds;
         activity.requestLoad();
         break;
      case 1:
         cameraIds = FisheyeViewSelectorActivity.cameraIds;
         activity.releaseCamera();
         break;
      case 2:
         AtomicReference<FisheyeViewSelectorActivity.RenderRequest> pendingRequest = activity.pendingRequest;
         // getAndSet(null) takes and clears the pending request in one step, so each request is
         // built at most once.
         FisheyeViewSelectorActivity.RenderRequest request = pendingRequest.getAndSet(null);
         if (request != null) {
            try {
               FisheyeViewSelectorActivity.DewarpResult result = activity.buildDewarp(request);
               // Both the result and the error are handed to the UI thread through runOnUiThread.
               activity.runOnUiThread(new FisheyeViewReadyRunnable(activity, request, result, 1));
            } catch (Throwable e) {
               activity.runOnUiThread(new UiTaskRunnable(activity, request, e, 3));
            }
         }

         AtomicBoolean renderBusy = activity.renderBusy;
         // The busy flag is cleared first and the queue checked afterwards. This way, a request
         // stored while the build was running is not left waiting. compareAndSet lets only one
         // caller queue the next build.
         renderBusy.set(false);
         if (pendingRequest.get() != null && renderBusy.compareAndSet(false, true)) {
            activity.executor.execute(new ViewSelectorTask(activity, 2));
         }
         break;
      default:
         cameraIds = FisheyeViewSelectorActivity.cameraIds;
         activity.requestLoad();
      }

   }
}
