/*
 * Runnable that, when run, calls the listener's onEvent with the stored index, on whatever thread
 * executes it.
 */
package com.elreto.diplus.service;

public final class ServiceCallTask2 implements Runnable {
  public final P2000Service.VehicleDataListener owner;
  public final int index;

  public ServiceCallTask2(P2000Service.VehicleDataListener owner, int index, long when, long count, String countTag) {
    this.owner = owner;
    this.index = index;
  }

  @Override // java.lang.Runnable
  public void run() {
    this.owner.onEvent(this.index);
  }
}
