/*
 * Consumer applied to a DiplusStateSync client that sets its speed text to the speed rounded to a
 * whole number with a km/h suffix; %.0f rounds half up, so 42.6 becomes "43km/h".
 */
package com.elreto.diplus.service;

import app.vehicle.DiplusStateSync;

import java.util.function.Consumer;

public final class SpeedFormatConsumer implements Consumer {
  public final double speed;

  public SpeedFormatConsumer(double speed) {
    this.speed = speed;
  }

  @Override // java.util.function.Consumer
  public void accept(Object obj) {
    ((DiplusStateSync)obj).setSpeedText(String.format("%.0fkm/h", Double.valueOf(this.speed)));
  }
}
