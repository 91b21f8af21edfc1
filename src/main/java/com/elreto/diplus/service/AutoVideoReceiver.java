/*
 * Mirrors a broadcast's auto-video extra into the shared AppUtils.debugFlag and sends message 1001
 * to the service only when that value actually changes.
 */
package com.elreto.diplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

public final class AutoVideoReceiver extends BroadcastReceiver {
  public final MainService service;

  public AutoVideoReceiver(MainService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent, a missing extra or any value other than 1 counts as off, so repeated
    // identical broadcasts send nothing.
    boolean on = intent != null && intent.getIntExtra("byd.intent.extra.auto_video_on", 0) == 1;
    if (AppUtils.debugFlag == on) {
      return;
    }
    AppUtils.debugFlag = on;
    service.sendMessage(1001);
  }
}
