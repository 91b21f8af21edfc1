package com.elreto.diplus.service;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Kind 0 is the binder's stopTask, run on the service's main thread: the floating camera window on
 * channel index is closed and released, as an agent action of type 2 does for one channel.
 */
public final class AssetLoadTask implements SafeRunner.VoidTask {
  public final MainService.MainServiceBinder binder;
  public final int index;
  public final int kind;

  public AssetLoadTask(MainService.MainServiceBinder binder, int index, int kind) {
    this.binder = binder;
    this.index = index;
    this.kind = kind;
  }

  @Override
  public void run() {
    this.binder.owner.floatingManager.removeWindow(this.index);
  }
}
