package com.elreto.diplus.host.persistent;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;
import app.support.LazySupplier;
import app.dispatch2.LiveVideoSource;
import app.http.server.HostApi;
import telemetryapi.DiplusTelemetryService;
import jalmerio.DatabaseHolder;
import worker.BackgroundWorker;

import java.io.File;

/**
 * Adapts the live-video host interface to the persistent logic host and the service.
 */
public final class PersistentServiceHost extends LiveVideoSource implements HostApi {
 public final P2000Service service;
 public final PersistentLogicHost host;
 public final BackgroundWorker worker;
 public PersistentServiceHost(PersistentLogicHost host, P2000Service s) { super(s.context, s.hostConfig, s.storagePaths, s.storageManager);
  service = s; this.host = host; worker = new BackgroundWorker(new LazySupplier(this, 1)); }
 @Override public final DatabaseHolder getDatabaseHolder() { return host.databaseHolder; }
 @Override public final DiplusTelemetryService getLocationService() { return host.locationService; }
 /**
  * Commands pass through unchanged while the logic host is not running.
  */
 public final String transformCommand(String s) { return host.running ? host.commandHost.resolveVariables(s) : s; }
 /**
  * Exceptions from the service are turned into a fixed failure JSON instead of propagating.
  */
 @Override public final String executeJson(String s) { return SafeRunner.callOrDefault(() -> service.handleJsonRequest(s), "{\"success\":false}"); }
 @Override public final boolean sendCommand(String s) { return host.postCommand(s, false); }
 @Override public final void close() { worker.close(); }
 /**
  * What the background worker is built from, asked once on its first task: kind 0 the factory of
  * its thread.
  */
 public final Object lookup(int kind) { return (java.util.concurrent.ThreadFactory) task -> new Thread(task, "HostApiWorker"); }
 public final String threadDumpPath(long id) { String name = "thread-dump-" + id + ".txt";
  // Locks storagePaths so the session directory is read consistently with other users of that
  // object.
  synchronized (service.storagePaths) { return new File(service.storagePaths.getSessionDir(), name).getPath(); } }
 public final boolean queryBooleanOption(String s, boolean p) { return host.queryBooleanOption(s, p); }
 public final boolean readBooleanSetting(String s, boolean p) { return host.queryBooleanFlag(s, p); }
 public final boolean queryBooleanStatus(String s, boolean p) { return host.queryBooleanStatus(s, p); }
 @Override public final String getStringValue(String s, boolean p) { return host.getStringValue(s, p); }
 /**
  * Any failure is reported as false.
  */
 public final boolean postMessage(long id, String message) { return SafeRunner.callOrDefault(() -> service.postMessage(id, message), Boolean.FALSE); }
 public final boolean applyServerToken(String server, String token) { return service.applyServerToken(server, token); }
}
