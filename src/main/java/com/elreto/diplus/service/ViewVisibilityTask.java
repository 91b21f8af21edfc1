package com.elreto.diplus.service;

import android.view.View;

public final class ViewVisibilityTask implements Runnable {
  public final int mode;
  public final FloatingWindowManager.AirConditionWindow view;

  public ViewVisibilityTask(FloatingWindowManager.AirConditionWindow view, int mode) {
    this.view = view;
    this.mode = mode;
  }

  @Override // java.lang.Runnable
  public void run() {
    switch (this.mode) {
      case 0:
        this.view.updateTemperature();
        return;
      default:
        // Any mode other than 0 shows nowConView when the owner's showNowCondition is set, and
        // otherwise uses GONE. A GONE view takes no layout space, unlike INVISIBLE.
        this.view.nowConView.setVisibility(this.view.owner.showNowCondition ? View.VISIBLE : View.GONE);
        return;
    }
  }
}
