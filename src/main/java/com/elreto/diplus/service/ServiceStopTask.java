/*
 * Runnable with two actions on the main service reached through its binder. Mode 0 stops the agent
 * and then the service itself. Any other mode runs CloseOrRefreshTask mode 2 on the voice
 * controller inside SafeRunner.runQuietly.
 */
package com.elreto.diplus.service;

import agent.TtsController;

import com.elreto.diplus.safe.SafeRunner;

import java.util.Objects;

public final class ServiceStopTask implements Runnable {
  public final int mode;
  public final MainService.MainServiceBinder target;

  public ServiceStopTask(MainService.MainServiceBinder target, int mode) {
    this.mode = mode;
    this.target = target;
  }

  @Override // java.lang.Runnable
  public void run() {
    switch (this.mode) {
      case 0:
        MainService mainService = this.target.owner;
        mainService.stopAgent();
        mainService.stopSelf();
        return;
      default:
        TtsController controller = this.target.owner.voiceController;
        // A missing controller throws NullPointerException here, on the running thread, before the
        // guarded task is created.
        Objects.requireNonNull(controller);
        SafeRunner.runQuietly(new CloseOrRefreshTask(controller, 2));
        return;
    }
  }
}
