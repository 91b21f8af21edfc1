/*
 * A mode-selected task run through SafeRunner. In call(), mode 0 formats the condition item for a
 * key, and other modes ask the main service to enable or disable itself. In run(), mode 1 sets
 * power save on the data service, and mode 2 pauses the main service. Other run() modes unregister
 * the service's persistent callback, optionally stop sentry, then update state. The target's type
 * must match the mode, otherwise the cast throws ClassCastException.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.host.persistent.PersistentCallback;

public final class SessionTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
  public final int mode;
  public final Object target;
  public final boolean flag;

  public SessionTask(int mode, Object target, boolean flag) {
    this.mode = mode;
    this.target = target;
    this.flag = flag;
  }

  @Override
  public Object call() throws RemoteException {
    switch (this.mode) {
      case 0:
        String key = (String) this.target;
        return ConditionContext.getInstance().items.formatValue(key, this.flag);
      default:
        IMainService mainService = ((P2000Service.ServiceBinder) this.target).owner.getMainService();
        // The && short-circuits: with no main service the result is FALSE and setEnabled is never
        // called.
        return Boolean.valueOf(mainService != null && mainService.setEnabled(this.flag));
    }
  }

  @Override
  public void run() throws RemoteException {
    switch (this.mode) {
      case 1:
        ((DiplusDataService) this.target).setPowerSave(this.flag);
        return;
      case 2:
        ((IMainService) this.target).setPaused(this.flag);
        return;
      default:
        Object obj = this.target;
        PersistentCallback callback = ((P2000Service) obj).persistentCallback;
        ((P2000Service) obj).persistentHost.unregister(callback);
        // Only a true flag marks the sentry manager stopped, shuts its recorder if one exists, and
        // stops sentry. updateState runs in both cases.
        if (this.flag) {
          ((P2000Service) this.target).sentryManager.stopped = true;
          if (((P2000Service) this.target).sentryManager.recorder != null) {
            ((P2000Service) this.target).sentryManager.recorder.shutdown();
          }
          ((P2000Service) this.target).sentryManager.stopSentry();
        }
        ((P2000Service) this.target).updateState();
        return;
    }
  }
}
