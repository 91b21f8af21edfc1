package com.elreto.diplus.service;

import android.os.PowerManager;

import com.elreto.diplus.safe.SafeRunner;

import app.util.PowerManagerHelper;

/**
 * Kind 0: sends the device to sleep through the power service binder, the path a privileged
 * (shell, system or root) process takes once the sleep countdown was cancelled.
 */
public final class ServiceStartTask implements SafeRunner.VoidTask {
  public final P2000Service.SleepTimer timer;
  public final int kind;

  public ServiceStartTask(P2000Service.SleepTimer timer, int kind) {
    this.timer = timer;
    this.kind = kind;
  }

  @Override
  public void run() {
    switch (this.kind) {
      default:
        PowerManagerHelper.goToSleep(this.timer.service.context.getSystemService(PowerManager.class));
    }
  }
}
