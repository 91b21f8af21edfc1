/*
 * Window-host adapter for a sphere window's JS bridge. It refuses resizing and moving by returning
 * false, and reports -1 for size and position. Its only real action is onClose, which dismisses
 * the window's current dialog if there is one.
 */
package com.elreto.diplus.service;

import android.app.Dialog;

import app.bridge.JsBridge;

public final class ViewCallback implements JsBridge.WindowHost {
  public final FloatingWindowManager.SphereWindow owner;

  public ViewCallback(FloatingWindowManager.SphereWindow owner) {
    this.owner = owner;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public boolean setWidthHeight(int w, int h) {
    return false;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public int getWidth() {
    return -1;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public boolean setPosition(int x, int y) {
    return false;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public int getX2() {
    return -1;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public int getHeight() {
    return -1;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public int getY2() {
    return -1;
  }

  @Override // app.bridge.JsBridge.WindowHost
  public void onClose() {
    // The field is read once, so the null check and the dismiss act on the same dialog.
    Dialog dialog = this.owner.dialog;
    if (dialog != null) {
      dialog.dismiss();
    }
  }
}
