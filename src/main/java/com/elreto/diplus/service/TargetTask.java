/*
 * Runnable that stops the given AiAlarmController; every mode calls stop the same way.
 */
package com.elreto.diplus.service;

import app.calverel.AiAlarmController;

public final class TargetTask implements Runnable {
  public final int mode;
  public final AiAlarmController target;

  public TargetTask(AiAlarmController target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // java.lang.Runnable
  public void run() {
    switch (this.mode) {
      case 0:
        this.target.stop();
        return;
      default:
        this.target.stop();
        return;
    }
  }
}
