package com.elreto.diplus.service;

import app.util.CallbackThread;

import com.elreto.diplus.safe.SafeRunner;

public final class SpeedUpdateTask implements SafeRunner.VoidTask {
  public final P2000Service.VehicleDataListener service;
  public final double speed;

  public SpeedUpdateTask(P2000Service.VehicleDataListener service, double speed) {
    this.service = service;
    this.speed = speed;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.VoidTask
  public void run() {
    P2000Service.notifyClients(this.service.owner, new SpeedFormatConsumer(this.speed));
    CallbackThread handler = this.service.owner.callbackThread;
    // Each speed cancels a pending zero-speed runnable (else it would put 0 back over a new speed);
    // zero speed schedules it again after 2 s, a non-zero speed posts a stop to the AI alarm
    // controller when a distance monitor exists.
    handler.cancelCallback(this.service.owner.zeroSpeedRunnable);
    if (this.speed == 0.0d) {
      handler.postDelayed(this.service.owner.zeroSpeedRunnable, 2000L);
    } else if (this.service.owner.aiAlarmController.distanceMonitor != null) {
      handler.post2(new TargetTask(this.service.owner.aiAlarmController, 1));
    }
  }
}
