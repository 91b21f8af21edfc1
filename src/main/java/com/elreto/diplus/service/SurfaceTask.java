/*
 * Guarded result task that asks DiplusDataService to draw a frame into the given surface at the
 * given size and flags, and returns whatever drawFrame returns.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;
import android.view.Surface;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class SurfaceTask implements SafeRunner.ResultTask {
  public final DiplusDataService manager;
  public final int width;
  public final int height;
  public final Surface surface;
  public final int flags;

  public SurfaceTask(DiplusDataService manager, int width, int height, Surface surface, int flags) {
    this.manager = manager;
    this.width = width;
    this.height = height;
    this.surface = surface;
    this.flags = flags;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.ResultTask
  public Object call() throws RemoteException {
    // drawFrame takes the surface first and then width, height and flags, an order that differs
    // from the constructor's.
    return this.manager.drawFrame(this.surface, this.width, this.height, this.flags);
  }
}
