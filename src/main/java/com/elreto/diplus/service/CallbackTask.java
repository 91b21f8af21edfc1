/*
 * Runs teardown steps for a camera window. Mode 0 runs mode 1 (detach the surface), then mode 2
 * (release the GL view), then closes the window, all while holding the window's paramLock. Other
 * code synchronized on that lock cannot run in between these steps.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.SafeRunner;

public final class CallbackTask implements SafeRunner.VoidTask {
  public final int mode;
  public final FloatingWindowManager.CameraWindow target;

  public CallbackTask(FloatingWindowManager.CameraWindow target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
  public void run() throws RemoteException {
    switch (this.mode) {
      case 0:
        synchronized (this.target.paramLock) {
          // Each step runs as its own quiet task, in a fixed order: detach first, then release,
          // then close.
          SafeRunner.runQuietly(new CallbackTask(this.target, 1));
          SafeRunner.runQuietly(new CallbackTask(this.target, 2));
          this.target.close();
        }
        return;
      case 1:
        FloatingWindowManager.CameraWindow cameraWindow = this.target;
        // The surface is detached (a null surface for its handle) only once; clearing displayId and
        // surface afterwards makes a repeat call do nothing.
        if (cameraWindow.displayId > 0 && cameraWindow.surface != null) {
          this.target.owner.service.getRemoteHost().attachSurface(this.target.displayId, null);
          this.target.displayId = 0;
          this.target.surface = null;
          return;
        }
        return;
      // Any mode other than 0 and 1 releases the GL view.
      default:
        this.target.glView.release();
        return;
    }
  }
}
