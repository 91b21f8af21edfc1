/*
 * Serves three jobs on an untyped target whose real type depends on the entry point. run() mode 0
 * expects a P2000Service.VehicleDataListener, run() in any other mode expects a P2000Service, and
 * call() expects a DiplusDataService. A target of the wrong type throws ClassCastException at the
 * cast.
 */
package com.elreto.diplus.service;

import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class ServiceTask implements SafeRunner.VoidTask, SafeRunner.ResultTask {
  public final int mode;
  public final Object target;
  public final int value;
  public final boolean flag;

  public ServiceTask(Object target, int value, boolean flag, int mode) {
    this.mode = mode;
    this.target = target;
    this.value = value;
    this.flag = flag;
  }

  @Override
  public void run() {
    ModeAction action;
    switch (this.mode) {
      case 0:
        P2000Service self = ((P2000Service.VehicleDataListener)this.target).owner;
        // Maps the value onto a ModeAction kind: 6 to 0, 7 to 1, 3 to 2 and 1 to 3. Any other
        // value returns without notifying anyone.
        if (this.value == 6) {
          action = new ModeAction(this.flag, 0);
        } else if (this.value == 7) {
          action = new ModeAction(this.flag, 1);
        } else if (this.value == 3) {
          action = new ModeAction(this.flag, 2);
        } else if (this.value != 1) {
          return;
        } else {
          action = new ModeAction(this.flag, 3);
        }
        P2000Service.notifyClients(self, action);
        return;
      default:
        P2000Service svc = (P2000Service)this.target;
        // For value 1, the flag is compared against whether panoramaCdrMode is above zero; any
        // other value compares it against the rearCdr setting.
        boolean rearCdr = this.value == 1 ? svc.deviceSettings.panoramaCdrMode > 0 : svc.deviceSettings.rearCdr;
        // CDR is started or stopped only when the requested flag matches the setting. For example,
        // flag true with the setting on starts CDR for the value, flag false with the setting off
        // stops it, and a mismatch does nothing.
        if (rearCdr == this.flag) {
          if (this.flag) {
            svc.startCdr(this.value);
          } else {
            svc.stopCdr(this.value);
          }
        }
        return;
    }
  }

  @Override
  public Object call() throws RemoteException {
    // Passes value and flag straight to getCurve and returns its result.
    return ((DiplusDataService)this.target).getCurve(value, flag);
  }
}
