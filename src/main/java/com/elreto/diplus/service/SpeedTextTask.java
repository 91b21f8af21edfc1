/*
 * Shows the value in nowConView with one decimal, for example 12.345 becomes "12.3", or "-" for
 * NaN or infinity. String.format uses the default locale's decimal separator.
 */
package com.elreto.diplus.service;

public final class SpeedTextTask implements Runnable {
  public final FloatingWindowManager.AirConditionWindow view;
  public final double speed;

  public SpeedTextTask(FloatingWindowManager.AirConditionWindow view, double speed) {
    this.view = view;
    this.speed = speed;
  }

  @Override
  public void run() {
    this.view.nowConView.setText(Double.isNaN(this.speed) || Double.isInfinite(this.speed) ? "-" : String.format("%.1f", Double.valueOf(this.speed)));
    this.view.nowConView.invalidate();
  }
}
