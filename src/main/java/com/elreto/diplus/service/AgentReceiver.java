/*
 * Tries to hand each received broadcast to the main service's remote host. If the host is absent
 * or does not take the intent, it logs that the service is unavailable. That log is limited to
 * once per 30 seconds, using the service's lastWifiCheck field as the shared timestamp.
 */
package com.elreto.diplus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.util.AppUtils;
import app.util.DispatchTask;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;

public final class AgentReceiver extends BroadcastReceiver {
  public final MainService service;

  public AgentReceiver(MainService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      String action = intent.getAction();
      MainService svc = this.service;
      boolean forwarded = false;
      DiplusDataService remote = svc.getRemoteHost();
      if (remote != null) {
        // FALSE is the default given to callOrDefault, so only an explicit TRUE from the dispatch
        // stops the fallback below.
        forwarded = ((Boolean) SafeRunner.callOrDefault(new DispatchTask(22, remote, intent), Boolean.FALSE)).booleanValue();
      }
      if (forwarded) {
        AppUtils.logMessage("[AgentReceiver] forwarded action=" + action);
        return;
      }
      long now = SystemClock.elapsedRealtime();
      long retryStart = svc.lastWifiCheck;
      // A negative mark counts as never logged. With a last log at 100000 ms, a broadcast at
      // 120000 stays silent (20000 < 30000), while one at 130000 logs and moves the mark.
      if (retryStart < 0 || now - retryStart >= 30000) {
        svc.lastWifiCheck = now;
        AppUtils.logMessage("[AgentReceiver] P2000 unavailable action=" + action);
      }
    }
  }
}
