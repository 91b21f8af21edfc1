package com.elreto.diplus.host.persistent;

import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.os.SystemClock;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.P2000Service;
import config.ConfigHolder;
import screen.ParkedScreenController;
import app.util.AppUtils;
import app.util.PowerManagerHelper;
import wake.WakeSession;

/** Parked-screen wake lock, the ACC animation call and the remote agent's temporary screen hold. */
public final class WakeController implements ParkedScreenController.Host, WakeSession.Listener {
 public final P2000Service service; public final Handler handler; public final AgentRequestDispatcher telemetry;
 public final PowerManager powerManager; public final ParkedScreenController keepAlive; public final WakeSession wakeSession;
 public AgentCallback remote; public long deadlineMs, lastTag;
 public WakeController(P2000Service s, Handler h, AgentRequestDispatcher t, ConfigHolder c) {
  service = s; handler = h; telemetry = t; powerManager = s.context.getSystemService(PowerManager.class);
  keepAlive = new ParkedScreenController(c, this); wakeSession = new WakeSession(this, c);
 }
 /**
  * A remote wake request ended (its result, a timeout or a newer screen command): reported like a
  * finished local request.
  */
 @Override public final void onWakeResult(WakeSession.Request request, boolean success) { reportEvent(request.token); }
 /**
  * Any exception from the remote drops it and tells the user. The hold then fails until a new
  * remote is set.
  */
 @Override public final boolean renewRemote(long tag, long deadline) { try { return remote != null && remote.renewScreenHold(tag, deadline); }
  catch (Exception e) { remote = null; notifyUser("熄火亮屏：临时关屏阻止连接失效"); return false; } }
 /**
  * The backlight is changed only when the ACC state query returns 0. An error (-1) leaves it
  * unchanged.
  */
 @Override public final void setWakeLock(boolean active) { if (queryState() != 0) return;
  PowerManagerHelper.createBacklightHandler(active).perform(powerManager); }
 @Override public final void reportEvent(long when) { if (service.options.telemetryEnabled) telemetry.submitRequest(9, 22, 0, 0,
  when, 0.0, 0.0, null, null, null, null); }
 /**
  * The deadline includes 10 s of slack on top of the requested time. With no remote, the request
  * is refused while a process named "vankpl" is running.
  */
 @Override public final void releaseRemote(long tag) { if (lastTag != tag) return; deadlineMs = 0L; lastTag = 0L;
  if (remote != null) renewRemote(tag, 0L); }
 @Override public final boolean acquireRemote(int seconds, long tag) { long deadline = SystemClock.elapsedRealtime() + seconds * 1000L + 10_000L;
  if (remote != null && !remote.asBinder().isBinderAlive()) remote = null;
  if (remote == null) { if (AppUtils.findPidByName("vankpl") != null) return false; }
  else if (!renewRemote(tag, deadline)) return false;
  lastTag = tag; deadlineMs = deadline; return true; }
 /**
  * The state is checked again after the binder lookup, because it may change while the lookup
  * runs. This is a one-way call with no reply parcel.
  */
 @Override public final boolean queryAccAnimation() { if (queryState() != 0) return false; Parcel data = Parcel.obtain(); try { IBinder binder = ServiceManager.checkService("accanimation");
  if (binder == null || queryState() != 0) return false; data.writeInterfaceToken("android.os.IAccAnimation"); return binder.transact(3, data, null, 0); }
  catch (Exception e) { return false; } finally { data.recycle(); } }
 @Override public final void notifyUser(String text) { service.showMessage(text); }
 @Override public final int queryState() { return SafeRunner.callOrDefault(() -> service.getAccState(), -1); }
 @Override public final int getScreenState() { if (powerManager != null && PowerManagerHelper.ScreenStatus.screenStatusMethod != null) {
  return SafeRunner.callOrDefault(() -> (Integer) PowerManagerHelper.ScreenStatus.screenStatusMethod.invoke(powerManager), Integer.valueOf(-1)); }
  // Uses the reflective method when it is available, otherwise the fallback reader. Both give -1
  // when unavailable.
  return powerManager == null ? -1 : PowerManagerHelper.ScreenStatus.screenStatusReader.get(-1); }
}
