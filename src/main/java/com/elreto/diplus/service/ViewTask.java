/*
 * Runs one of three view actions chosen by mode. Mode 0 refreshes an air-condition window's
 * temperature and sets its root visibility to value. Mode 1 sets a sphere view's edge to value.
 * Any other mode quietly runs an AssetLoadTask for the binder with value. The constructor takes
 * value before mode.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

public final class ViewTask implements Runnable {
  public final int mode;
  public final Object target;
  public final int value;

  public ViewTask(int value, int mode, Object target) {
    this.mode = mode;
    this.target = target;
    this.value = value;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0:
        ((FloatingWindowManager.AirConditionWindow)this.target).updateTemperature();
        ((FloatingWindowManager.AirConditionWindow)this.target).rootView.setVisibility(this.value);
        return;
      case 1:
        ((FloatingWindowManager.SphereWindow)this.target).sphereView.setEdge(this.value);
        return;
      default:
        MainService.MainServiceBinder binder = (MainService.MainServiceBinder)this.target;
        SafeRunner.runQuietly(new AssetLoadTask(binder, this.value, 0));
        return;
    }
  }
}
