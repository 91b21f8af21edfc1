package com.elreto.diplus.service;

import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import agent.TtsController;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class ServiceTask implements SafeRunner.VoidTask, SafeRunner.ResultTask {
  public final int mode;
  public final Object target;
  public final int value;
  public final boolean flag;
  /** The second object of kinds 15, 20 and 21: the text, the error, a key's commands. */
  public final Object argument;

  public ServiceTask(Object target, int value, boolean flag, int mode) {
    this.mode = mode;
    this.target = target;
    this.value = value;
    this.flag = flag;
    this.argument = null;
  }

  /** Kind 15: the car's own voice (engine "BYD") speaks text for the speaker. */
  public ServiceTask(TtsController speaker, String text, int mode) {
    this.mode = mode;
    this.target = speaker;
    this.value = 0;
    this.flag = false;
    this.argument = text;
  }

  /** Kind 20: the error that reached the service's uncaught handler; kind 21: a key's commands for the data service. */
  public ServiceTask(int mode, Object target, Object argument) {
    this.mode = mode;
    this.target = target;
    this.value = 0;
    this.flag = false;
    this.argument = argument;
  }

  @Override
  public void run() {
    ModeAction action;
    switch (this.mode) {
      case 15: {
        // The car speaks the text as a screen voice prompt, after the running one is finished.
        TtsController speaker = (TtsController) this.target;
        speaker.host.sendFinishBroadcast(false);
        Intent intent = new Intent("com.intent.action.Voice_self_From_Screen");
        intent.putExtra("Scrren_ViewText", (String) this.argument);
        speaker.host.context.sendBroadcast(intent);
        return;
      }
      case 20:
        Log.e("diplus", "uncaughtException", (Throwable) this.argument);
        return;
      case 0:
        // Maps source values 6, 7, 3 and 1 to ModeAction kinds 0 to 3; any other value notifies
        // nobody.
        P2000Service self = ((P2000Service.VehicleDataListener)this.target).owner;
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
        // Value 1 checks the panorama CDR mode, any other value the rear CDR setting; CDR starts
        // or stops only when that setting equals flag.
        boolean rearCdr = this.value == 1 ? svc.deviceSettings.panoramaCdrMode > 0 : svc.deviceSettings.rearCdr;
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
  @SuppressWarnings("unchecked")
  public Object call() throws RemoteException {
    if (this.mode == 21) {
      // A key's commands go to the data service in one call; it answers whether it took them.
      java.util.Collection<String> packages = (java.util.Collection<String>) this.argument;
      return Boolean.valueOf(((DiplusDataService) this.target).applyAll(packages.toArray(new String[0])));
    }
    // Used as a result task to read the curve for value and flag.
    return ((DiplusDataService)this.target).getCurve(value, flag);
  }
}
