/*
 * Sends an update to the clients of the listener's P2000Service, with the kind chosen by mode.
 * Mode 0 sends PickerShowListener kind 1, mode 1 sends kind 0, mode 3 sends kind 3, and any other
 * mode sends kind 2. Mode 2 sends an AuthCheck built from the listener instead. The value is
 * passed along unchanged.
 */
package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

public final class ModeTask implements SafeRunner.VoidTask {
  public final int mode;
  public final P2000Service.VehicleDataListener owner;
  public final int value;

  public ModeTask(P2000Service.VehicleDataListener owner, int value, int mode) {
    this.mode = mode;
    this.owner = owner;
    this.value = value;
  }

  @Override
  public void run() {
    switch (this.mode) {
      case 0:
        P2000Service.notifyClients(this.owner.owner, new PickerShowListener(this.value, 1));
        return;
      case 1:
        // Mode 1 forwards only values 1 to 6, so 0 or 7, for example, sends nothing.
        if (this.value > 0 && this.value <= 6) {
          P2000Service.notifyClients(this.owner.owner, new PickerShowListener(this.value, 0));
          return;
        }
        return;
      case 2:
        P2000Service.notifyClients(this.owner.owner,  new AuthCheck(this.owner, this.value));
        return;
      case 3:
        P2000Service.notifyClients(this.owner.owner, new PickerShowListener(this.value, 3));
        return;
      default:
        P2000Service.notifyClients(this.owner.owner, new PickerShowListener(this.value, 2));
        return;
    }
  }
}
