/*
 * Runs one of many small deferred jobs picked by kind, reading owner and argument as whatever
 * types that case needs, so one Runnable class can be handed to executors, handlers and binder
 * death callbacks. The jobs range from caching input sources, probing a device shell and storing
 * GPS chunks to merging signal batches, encoding video previews and moving floating windows. The
 * larger jobs live in private helpers: applySettings for kind 20, and the voltage, history and
 * temperature reads for kinds 23 to 25. Those reads and the probe in kind 22 share the token, lock
 * and session fields of the owning P2000Service, so a newer request makes an older in-flight one
 * discard itself.
 */
package dispatch;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.elreto.diplus.R;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.castremote.helper.YcsBroadcastReceiver;
import com.elreto.diplus.host.HostDispatcher;
import com.elreto.diplus.host.LogicHostCoordinator;
import com.elreto.diplus.host.persistent.GpsTrackRecorder;
import com.elreto.diplus.host.persistent.PersistentCommandHost;
import com.elreto.diplus.host.persistent.PersistentEventDispatcher;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.host.persistent.PersistentWriteTask;
import com.elreto.diplus.host.persistent.WakeController;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.logic.AgentSubscription;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.FloatingWindowManager;
import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;
import com.elreto.diplus.safe.DiplusDataService;

import adb.ShellResult;
import app.byd.BigDataSession;
import app.byd.BigDataSubscription;
import app.byd.DiagnosticSession;
import callback.ResultCallback;
import agent.BluetoothStateReceiver;
import agent.TtsController;
import agent.CarLinkManager;
import agent.RuntimeSettingsHolder;
import agent.SignalSubscriber;
import agent.ConnectionTask;
import agent.VolumeReceiver;
import agent.WifiStateReceiver;
import app.cpumonitor.CpuMonitorController;
import app.cpumonitor.ProcessListAdapter;
import app.trackdb.GpsPoint;
import app.dispatch.FanoutRenderer;
import app.dispatch2.AppendCache;
import app.handlers.FloatingWindowBase;
import preview.EncoderHelper;
import preview.VideoPreviewCache;
import probe.ProbeCallback;
import routing.RouteTable;
import shell.ShellExecutor;
import shell.TimeoutWatchdog;
import signal.Optional;
import signal.SignalIndex;
import app.audio.AlertSound;
import sync.SessionHandle;
import app.camera.encoder.MultiTaskRunner;
import app.gps.chunks.GpsChunk;
import castsync.CastRegistry;
import castdevices.DeviceTable;
import ui.Toaster;
import app.util.AppUtils;
import app.util.DispatchTask;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * Holds a fixed kind, owner and argument. Any kind without its own case in run falls to the
 * default branch. That covers 3, 4, negatives and anything above 28, and it treats owner as a
 * floating window and posts argument on it.
 */
public final class ButtonClickListener implements Runnable {

    /**
     * Target of the job. Its runtime type must match what the case for kind expects, or the cast
     * in run throws ClassCastException.
     */
    public final Object owner;

    /**
     * Payload of the job. Only a few paths accept null, such as the batch in kind 10 and the rect
     * in kind 28; most cases dereference it directly.
     */
    public final Object argument;

    /**
     * Selects the case in run. It is fixed at construction, so one instance always does the same
     * job.
     */
    public final int kind;

    /**
     * Stores the three values as given with no check that owner and argument fit kind; a mismatch
     * only shows up when run executes.
     */
    public ButtonClickListener(int kind, Object owner, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    /**
     * Accepts new settings only if four things hold: the agent id is non-blank, it equals the
     * holder's device address, the epoch equals the holder's timestamp, and the settings are not
     * older than the current ones. Once accepted, the settings update global flags, reconfigure
     * the voice controller, refresh or open the car link, then notify the service. Every non-null
     * settings object is reported to the data service along with whether it was accepted.
     */
    private final void applySettings() {
        final com.elreto.diplus.service.MainService service = ((com.elreto.diplus.service.MainService) owner);
        final com.elreto.diplus.logic.AgentRuntimeSettings settings = ((com.elreto.diplus.logic.AgentRuntimeSettings) argument);
        // prev keeps the settings that were in force before this call; the car link step later
        // compares against it to decide whether its session must be reset.
        com.elreto.diplus.logic.AgentRuntimeSettings prev = service.settingsHolder.settings;
        RuntimeSettingsHolder holder = service.settingsHolder;
        // changed gates every side effect below. It becomes true only when the holder swap
        // actually happens under the lock.
        boolean changed = false;
        // The checks and the swap share the holder monitor, so two concurrent updates cannot both
        // pass the staleness test against the same current value.
        synchronized (holder) {
            if (settings != null && settings.agentId != null) {
                String id = settings.agentId;
                // An id made only of whitespace code points is treated as missing.
                boolean blank = true;
                int length = id.length();
                // Steps by code point rather than char, so a surrogate pair is tested for
                // whitespace as one character.
                for (int pos = 0; pos < length; ) {
                    int codePoint = id.codePointAt(pos);
                    if (!Character.isWhitespace(codePoint)) {
                        blank = false;
                        break;
                    }
                    pos += Character.charCount(codePoint);
                }
                // The id must also equal holder.deviceAddress and the epoch must equal
                // holder.timestamp exactly; a matching id with another epoch is dropped.
                if (!blank && holder.deviceAddress.equals(settings.agentId) && holder.timestamp == settings.epoch) {
                    AgentRuntimeSettings current = holder.settings;
                    // Settings from an older epoch or revision never replace the current ones.
                    boolean stale = current != null
                            && (settings.epoch < current.epoch
                            || settings.epoch == current.epoch && settings.revision < current.revision);
                    // Example with current epoch 5, revision 3: incoming 5/2 is dropped, while 5/3
                    // and 5/9 replace it, so an equal revision still wins. When there is no
                    // current value, anything that passed the id checks is accepted.
                    if (!stale) {
                        holder.settings = settings;
                        changed = true;
                    }
                }
            }
        }
        if (changed) {
            // These are static flags shared by the whole process. wirelessAdbEnabled also decides
            // whether errors swallowed elsewhere in this class get logged.
            AppUtils.verbose = settings.verbose;
            AppUtils.wirelessAdbEnabled = settings.logLevel > 0;
            // The xiaodi command delay (retryCount) spaces the commands the car voice is given.
            com.elreto.diplus.safe.SpeechQueue.delayMillis = settings.retryCount;
            // Voice changes are made under the controller's monitor, so the engine swap and the
            // reset of pending state are seen together.
            TtsController cs = service.voiceController;
            synchronized (cs) {
                String nm = settings.hostName;
                // sw is true when either the engine name or the secure flag differs from what the
                // controller currently holds.
                boolean sw = !cs.engineName.equals(nm) || cs.initialized != settings.secure;
                cs.engineName = nm;
                cs.initialized = settings.secure;
                // A switch cancels the timeout and retry tasks and clears the retry count and
                // pending utterance before TTS is shut down. Without this, nothing would stop work
                // queued for the old engine from running on the new one.
                if (sw) {
                    android.os.Handler h = cs.handler;
                    h.removeCallbacks(cs.timeoutTask);
                    h.removeCallbacks(cs.retryTask);
                    cs.retryPending = false;
                    cs.retryCount = 0;
                    cs.pendingText = null;
                    cs.pendingSpeakId = -1;
                    cs.shutdownTts();
                }
                // Runs on every accepted update, not only on a switch. It passes true only for the
                // literal engine name compared here, and only on a vehicle where
                // AppUtils.isDiVehicle is set.
                cs.setServiceRunning("BYD".equals(cs.engineName) && AppUtils.isDiVehicle, false);
                // Any other engine name gets a local TTS started, unless one already exists or is
                // starting.
                if (!"BYD".equals(cs.engineName)
                        && cs.tts == null
                        && !cs.starting) {
                    cs.initTts();
                }
            }
            {
                CarLinkManager cl = service.carLink;
                synchronized (cl) {
                    // Only an already open link is refreshed here; a closed link is handled by the
                    // next block.
                    if (cl.open) {
                        boolean geoChanged = true;
                        // The session is kept only when previous settings exist and the agent id,
                        // epoch, server URL and token are all unchanged. Any other case, including
                        // no previous settings, resets the session and runs DispatchTask kind 12
                        // with the new settings.
                        if (prev != null &&
                                prev.agentId.equals(settings.agentId) &&
                                prev.epoch == settings.epoch &&
                                prev.serverUrl.equals(settings.serverUrl) &&
                                prev.token.equals(settings.token)) {
                            geoChanged = false;
                        }
                        if (geoChanged) {
                            cl.resetSession();
                            com.elreto.diplus.safe.SafeRunner.runQuietly(
                                    new DispatchTask(12, cl, settings));
                        }
                    }
                    if (cl.open) {
                        // Message 1002 goes to the link's service whenever the link is open at
                        // this point.
                        cl.service.sendMessage(1002);
                    }
                }
            }
            {
                CarLinkManager cl = service.carLink;
                synchronized (cl) {
                    // Opening happens once. open is set before the receivers are registered, so a
                    // later update takes the refresh path and does not register them again.
                    if (!cl.open) {
                        // The link opens only when its own settings holder already has settings;
                        // otherwise it stays closed until a later accepted update.
                        boolean cellStatus = cl.settingsHolder.settings != null;
                        if (cellStatus) {
                            cl.open = true;
                            // The Wi-Fi, Bluetooth and volume receivers are kept in the link's
                            // fields as well as being registered on the link's service context.
                            WifiStateReceiver wifiReceiver = cl.wifiReceiver = new WifiStateReceiver(cl);
                            android.content.IntentFilter iw = new android.content.IntentFilter(
                                    "android.net.wifi.STATE_CHANGE");
                            Context context = cl.service;
                            context.registerReceiver(wifiReceiver, iw);
                            com.elreto.diplus.safe.SafeRunner.runQuietly(
                                    new DispatchTask(13, cl, context));

                            cl.btReceiver = new BluetoothStateReceiver(cl);
                            android.content.IntentFilter ib = new android.content.IntentFilter();
                            ib.addAction("android.bluetooth.device.action.ACL_CONNECTED");
                            ib.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
                            ib.addAction("android.bluetooth.device.action.DEVICE_INFO_CHANGED");
                            cl.service.registerReceiver(cl.btReceiver, ib);

                            VolumeReceiver volumeReceiver = cl.volumeReceiver = new VolumeReceiver(cl);
                            android.content.IntentFilter iv = new android.content.IntentFilter(
                                    "android.media.VOLUME_CHANGED_ACTION");
                            cl.service.registerReceiver(volumeReceiver, iv);

                            // After the receivers come the display monitor and the sensors. Then
                            // ConnectionTask mode 2 runs, only when a location manager exists,
                            // followed by mode 1, and finally the alert sound is loaded.
                            cl.displayMonitor.start();
                            cl.attachSensors(cl.service);
                            if (cl.locationManager != null) {
                                com.elreto.diplus.safe.SafeRunner.runQuietly(
                                        new ConnectionTask(cl, 2));
                            }
                            com.elreto.diplus.safe.SafeRunner.runQuietly(
                                    new ConnectionTask(cl, 1));
                            AlertSound.loadAlert(cl.service);
                        }
                    }
                }
            }
            // These service callbacks run outside every lock, in this order, and only for accepted
            // settings.
            service.onSettingsChanged(prev, settings);
            service.onFirstSettings(settings);
            service.reconnect();
        }
        // Reporting also happens for rejected settings, with changed false. A failure inside the
        // data service is swallowed and logged only when wirelessAdbEnabled is set.
        if (settings != null) {
            com.elreto.diplus.safe.DiplusDataService dds = service.dataService();
            if (dds != null) {
                try {
                    dds.recordEvent(settings.epoch, settings.revision, settings.agentId, changed);
                } catch (Throwable ex) {
                    if (AppUtils.wirelessAdbEnabled) {
                        android.util.Log.i("diplus", "NoRet", ex);
                    }
                }
            }
        }
    }

    /**
     * Starts a cell-voltage read on the vehicle data service for a remote listener. It ends every
     * other battery read and the probe, and fails fast with an error string when the vehicle
     * service is not ready. Otherwise it takes a new voltage token, builds a session whose two
     * listeners carry that token, publishes it, starts it and schedules a 75 000 ms timeout task.
     * If the token has moved on by the time the session is built, a newer request has won and this
     * session is closed unused.
     */
    private final void readBatteryVoltage() {
        final com.elreto.diplus.service.P2000Service service = ((com.elreto.diplus.service.P2000Service) owner);
        final com.elreto.diplus.safe.SecondaryListener binder = ((com.elreto.diplus.safe.SecondaryListener) argument);
        // Each read calls all five finish methods first and clears its own kind last, so only one
        // battery read or probe is left in flight.
        service.finishProbe(null);
        service.finishHistoryRead(null, -1L);
        service.finishTemperatureRead(null);
        service.finishCellRead(null);
        service.finishVoltageRead(null);
        if (!service.vehicleServiceReady) {
            try {
                // The message says the vehicle data service is not ready yet. An exception thrown
                // by the remote callback is swallowed.
                binder.onError("车辆数据服务尚未就绪");
            } catch (Throwable ex) {
                if (AppUtils.wirelessAdbEnabled) {
                    android.util.Log.i("diplus", "NoRet", ex);
                }
            }
            return;
        }
        // listener is what the failure path hands to DispatchTask2 kind 2 together with the
        // exception.
        com.elreto.diplus.safe.SecondaryListener listener = null;
        try {
            listener = binder;
            android.os.IBinder key = binder.asBinder();
            long tk;
            synchronized (service.voltageLock) {
                // Incremented under voltageLock so each request gets a distinct token, which is
                // passed to both listeners and to the timeout task.
                tk = ++service.voltageToken;
            }
            com.elreto.diplus.service.AppContext ctx = service.context;
            String uid = service.identity.callerId;
            // Both listeners share the service, key, token and binder; the trailing 0 and 1 are
            // the only difference between them.
            com.elreto.diplus.service.EngineListener successCb = new com.elreto.diplus.service.EngineListener(service, key, tk, binder, 0);
            com.elreto.diplus.service.EngineListener errorCb = new com.elreto.diplus.service.EngineListener(service, key, tk, binder, 1);
            BigDataSession sess = new BigDataSession(ctx, uid, successCb, errorCb);
            // Checked again under the lock. If another request incremented the token while this
            // session was being built, this one is closed and never stored.
            synchronized (service.voltageLock) {
                if (service.voltageToken != tk) {
                    try {
                        sess.close();
                    } catch (Throwable ex) {
                        listener = binder;
                        if (AppUtils.wirelessAdbEnabled) {
                            android.util.Log.i("diplus", "NoRet", ex);
                        }
                    }
                    return;
                }
                service.voltageSession = sess;
                service.voltageBinder = key;
            }
            // The session starts only after it and its binder are stored on the service, and the
            // timeout is scheduled after start returns.
            sess.start();
            service.timeoutScheduler.schedule(
                    new androidx.camera.core.d_2(service, binder, key, tk, 9),
                    75_000L);
        } catch (Throwable ex) {
            // Any failure finishes the voltage read and reports the exception through
            // DispatchTask2 kind 2, run quietly so a failing report does not escape.
            service.finishVoltageRead(null);
            android.util.Log.w("BatteryRead", "电芯电压读取失败", ex);
            com.elreto.diplus.safe.SafeRunner.runQuietly(new com.elreto.diplus.service.DispatchTask2(2, listener, ex));
        }
    }

    /**
     * Starts a battery history diagnostic read for an event sink, using the same cancel-then-token
     * pattern as the voltage read. It differs in three ways: it uses a diagnostic session, it
     * links a death recipient to the sink's binder, and its 120 000 ms timeout task is also stored
     * on the service. The binder and token are taken before the try block.
     */
    private final void readBatteryHistory() {
        final com.elreto.diplus.service.P2000Service service = ((com.elreto.diplus.service.P2000Service) owner);
        final com.elreto.diplus.safe.EventSink listener = ((com.elreto.diplus.safe.EventSink) argument);
        service.finishProbe(null);
        service.finishVoltageRead(null);
        service.finishTemperatureRead(null);
        service.finishCellRead(null);
        service.finishHistoryRead(null, -1L);
        if (!service.vehicleServiceReady) {
            try {
                listener.onError("车辆数据服务尚未就绪");
            } catch (Throwable ex) {
                if (AppUtils.wirelessAdbEnabled) {
                    android.util.Log.i("diplus", "NoRet", ex);
                }
            }
            return;
        }
        android.os.IBinder key = listener.asBinder();
        long tk;
        synchronized (service.historyLock) {
            tk = ++service.historyToken;
        }
        try {
            // The final constructor flag is false here, while the probe in kind 22 passes true.
            DiagnosticSession sess =
                    new DiagnosticSession(
                            service.context, service.identity.callerId,
                            new com.elreto.diplus.service.CommandTextWatcher(service, key, tk, listener, 2),
                            new com.elreto.diplus.service.AutomationSettingsSync(service, listener, key, tk, 0),
                            false);
            com.elreto.diplus.service.HistoryDeathRecipient dr = new com.elreto.diplus.service.HistoryDeathRecipient(service, key, tk);
            DiagnosticSession started;
            synchronized (service.historyLock) {
                if (service.historyToken != tk) {
                    sess.close();
                    return;
                }
                started = service.historySession = sess;
                service.historyBinder = key;
                service.historyDeathRecipient = dr;
            }
            // Linking happens after the session is published and outside the lock. If the sink's
            // process is already dead, linkToDeath throws and the catch block finishes the read.
            key.linkToDeath(dr, 0);
            started.start();
            com.elreto.diplus.service.AutomationSettingsSync to = new com.elreto.diplus.service.AutomationSettingsSync(service, listener, key, tk, 1);
            // The timeout task is stored in historyTimeout before being scheduled, so the service
            // holds a reference to it.
            service.historyTimeout = to;
            service.timeoutScheduler.schedule(to, 120_000L);
        } catch (Throwable ex) {
            // On failure the sink gets the same not-ready message as the early return, not the
            // exception itself.
            service.finishHistoryRead(null, -1L);
            android.util.Log.w("BatteryRead", "电池历史诊断读取失败", ex);
            try {
                listener.onError("车辆数据服务尚未就绪");
            } catch (Throwable rex) {
                if (AppUtils.wirelessAdbEnabled) {
                    android.util.Log.i("diplus", "NoRet", rex);
                }
            }
        }
    }

    /**
     * Starts a battery temperature read for a remote listener, mirroring the voltage read. It
     * differs in using the temperature lock, token and fields, and in opening a subscription
     * rather than starting a session. Its 75 000 ms timeout task passes 8 instead of 9, and
     * failures are reported through DispatchTask2 kind 1.
     */
    private final void readBatteryTemperature() {
        final com.elreto.diplus.service.P2000Service service = ((com.elreto.diplus.service.P2000Service) owner);
        final com.elreto.diplus.safe.ControlListener binder = ((com.elreto.diplus.safe.ControlListener) argument);
        service.finishProbe(null);
        service.finishHistoryRead(null, -1L);
        service.finishVoltageRead(null);
        service.finishCellRead(null);
        service.finishTemperatureRead(null);
        if (!service.vehicleServiceReady) {
            try {
                binder.onError("车辆数据服务尚未就绪");
            } catch (Throwable ex) {
                if (AppUtils.wirelessAdbEnabled) {
                    android.util.Log.i("diplus", "NoRet", ex);
                }
            }
            return;
        }
        com.elreto.diplus.safe.ControlListener listener = null;
        try {
            listener = binder;
            android.os.IBinder key = binder.asBinder();
            long tk;
            synchronized (service.temperatureLock) {
                // A fresh token per request; the watchers and the timeout task are built with it.
                tk = ++service.temperatureToken;
            }
            com.elreto.diplus.service.AppContext ctx = service.context;
            String uid = service.identity.callerId;
            com.elreto.diplus.service.CommandTextWatcher successCb = new com.elreto.diplus.service.CommandTextWatcher(service, key, tk, binder, 0);
            com.elreto.diplus.service.CommandTextWatcher errorCb = new com.elreto.diplus.service.CommandTextWatcher(service, key, tk, binder, 1);
            BigDataSubscription sub = new BigDataSubscription(ctx, uid, successCb, errorCb);
            synchronized (service.temperatureLock) {
                // A token that moved on means a newer temperature request replaced this one, so
                // the subscription is closed and not stored.
                if (service.temperatureToken != tk) {
                    try {
                        sub.close();
                    } catch (Throwable ex) {
                        listener = binder;
                        if (AppUtils.wirelessAdbEnabled) {
                            android.util.Log.i("diplus", "NoRet", ex);
                        }
                    }
                    return;
                }
                service.temperatureSession = sub;
                service.temperatureBinder = key;
            }
            // open is called only after the subscription and its binder are stored on the service.
            sub.open();
            service.timeoutScheduler.schedule(
                    new androidx.camera.core.d_2(service, binder, key, tk, 8),
                    75_000L);
        } catch (Throwable ex) {
            service.finishTemperatureRead(null);
            android.util.Log.w("BatteryRead", "电池温度读取失败", ex);
            com.elreto.diplus.safe.SafeRunner.runQuietly(new com.elreto.diplus.service.DispatchTask2(1, listener, ex));
        }
    }

    /**
     * Casts owner and argument for the chosen kind and does one job. Every case ends in break,
     * except that case 5 returns from inside its lock when the dead binder is not the current one.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                FanoutRenderer fr = (FanoutRenderer) owner;
                FanoutRenderer.InputSource src = (FanoutRenderer.InputSource) argument;
                // putIfAbsent keeps the first source registered under a name; a later source with
                // the same name is ignored.
                fr.inputsByName.putIfAbsent(src.name, src);
                break;
            }
            case 1: {
                Device cd = (Device) owner;
                ResultCallback cb = (ResultCallback) argument;
                try {
                    // Delivers true only when the port property output lacks "5555" and the
                    // shell's output then contains "restarting". A port containing "5555" gives
                    // false, and so does any exception.
                    ShellResult sr = ShellExecutor.open(cd);
                    Boolean adbTcp = !sr.run("getprop service.adb.tcp.port").contains("5555")
                        ? Boolean.valueOf(sr.output().contains("restarting")) : Boolean.FALSE;
                    cb.deliver(adbTcp);
                } catch (Exception e) {
                    cb.deliver(Boolean.FALSE);
                }
                break;
            }
            case 2: {
                TimeoutWatchdog tw = (TimeoutWatchdog) owner;
                ResultCallback cb = (ResultCallback) argument;
                try {
                    // Sleeps 15 seconds on the calling thread. An interrupt during the sleep skips
                    // the toast, the false result and the worker interrupt.
                    Thread.sleep(15000);
                    Toaster.show(R.string.ycs_timeout);
                    cb.deliver(Boolean.FALSE);
                    // The worker is interrupted only after the false result has been delivered.
                    Thread worker = tw.worker;
                    if (worker != null) { worker.interrupt(); }
                } catch (InterruptedException e) {
                    // interrupted before the timeout elapsed
                }
                break;
            }
            case 5: {
                LogicHostCoordinator lhc = (LogicHostCoordinator) owner;
                IBinder deadBinder = (IBinder) argument;
                // Only the binder still held by the coordinator is handled. A death notice for an
                // older or already cleared binder returns without any change.
                synchronized (lhc.lock) {
                    IBinder cur = lhc.binder;
                    if (cur == null || !cur.equals(deadBinder)) return;
                    lhc.unlinkService();
                }
                // After unlinking, the legacy timeout is removed, launch state is reset and an
                // error status saying the P2000 logic service exited is published. The retry
                // counter is then cleared, so the ADB relaunch counts from zero.
                lhc.handler.removeCallbacks(lhc.legacyTimeoutTask);
                lhc.resetLaunchState();
                lhc.status = LogicHostCoordinator.errorStatus("P2000逻辑服务已退出");
                lhc.notifyStatus();
                lhc.retryCount = 0;
                lhc.tryLaunchViaAdb();
                break;
            }
            case 6: {
                HostDispatcher hd = (HostDispatcher) owner;
                IBinder deadBinder = (IBinder) argument;
                // Compares by identity with the remote's binder; nothing happens if remote is null
                // or has already been replaced.
                if (hd.remote != null && hd.remote.asBinder() == deadBinder) {
                    hd.logWarning("签名业务服务已退出");
                    hd.disconnect();
                    hd.release();
                }
                break;
            }
            case 7: {
                PersistentCommandHost.Port port = (PersistentCommandHost.Port) owner;
                Intent intent = (Intent) argument;
                // The action is set on the passed intent itself, which is then broadcast from the
                // service context.
                intent.setAction("com.byd.smartcharge.plan_upload");
                port.service.context.sendBroadcast(intent);
                break;
            }
            case 8: {
                GpsTrackRecorder recorder = (GpsTrackRecorder) owner;
                List chunks = (List) argument;
                // Inserts every chunk in list order without touching the session or notifying;
                // kind 9 is the single-chunk path that does both.
                for (GpsChunk chunk : (List<GpsChunk>) chunks) {
                    recorder.chunkDao.insertChunk(chunk);
                }
                break;
            }
            case 9: {
                GpsTrackRecorder recorder = (GpsTrackRecorder) owner;
                GpsChunk chunk = (GpsChunk) argument;
                recorder.chunkDao.insertChunk(chunk);
                recorder.sessionDao.updateTrack(recorder.currentSession);
                recorder.notifyState();
                break;
            }
            case 10: {
                PersistentLogicHost host = (PersistentLogicHost) owner;
                AgentSignalBatch batch = (AgentSignalBatch) argument;
                // A stopped host ignores the batch entirely, including the location check at the
                // end of this case.
                if (!host.running) break;
                SignalIndex index = host.dataCache;
                PersistentEventDispatcher dispatcher = new PersistentEventDispatcher(host, 1);
                // A null or inconsistent batch stores nothing, but it can still reach the location
                // check below.
                if (batch != null && batch.isConsistent()) {
                    // 0: keep nothing, 1: store and notify each signal, 2: store the full snapshot silently
                    int outcome = 0;
                    synchronized (index) {
                        // The slot for a batch id is created on first sight. A different startTime
                        // marks a new stream, so lastSeq resets to -1, the slot becomes visible
                        // and inactive, and index.unbind runs for the id.
                        SignalIndex.Slot entry = (SignalIndex.Slot) index.entries.b(batch.batchId);
                        if (entry == null) {
                            entry = new SignalIndex.Slot();
                            index.entries.e(batch.batchId, entry);
                        }
                        if (entry.startSeq != batch.startTime) {
                            entry.startSeq = batch.startTime;
                            entry.lastSeq = -1;
                            entry.visible = true;
                            entry.active = false;
                            index.unbind(batch.batchId);
                        }
                        // Example: with lastSeq 7 the expected endTime is 8, so endTime 10 is a
                        // gap. With lastSeq -1 the expected value is the batch's own endTime, so
                        // the first batch of a stream is never a gap.
                        long expected = entry.lastSeq < 0 ? batch.endTime : entry.lastSeq + 1;
                        boolean gap = entry.lastSeq >= 0 && batch.endTime != expected;
                        // Compressed batches, incomplete batches after a gap and unordered batches
                        // all leave the slot visible and inactive, and store nothing.
                        if (batch.compressed || (gap && !batch.complete)) {
                            entry.visible = true;
                            entry.active = false;
                        } else if (!batch.ordered) {
                            entry.visible = true;
                            entry.active = false;
                        } else if (!entry.visible || batch.complete) {
                            if (batch.complete) {
                                index.unbind(batch.batchId);
                                entry.visible = true;
                                entry.active = false;
                                outcome = 2;
                            } else {
                                entry.visible = false;
                                entry.active = true;
                                outcome = 1;
                            }
                        }
                        // lastSeq advances on every consistent batch whatever the outcome, so gap
                        // detection always measures from the latest batch seen.
                        entry.lastSeq = batch.endTime;
                    }
                    if (outcome == 2) {
                        // Outcome 2 writes every value and index entry in one locked pass and
                        // notifies no one. It then marks the slot active and not visible, so the
                        // next incomplete ordered batch takes outcome 1.
                        synchronized (index) {
                            // A null indices array counts as zero signals.
                            for (int pos = 0; pos < (batch.indices == null ? 0 : batch.indices.length); pos++) {
                                index.valuesBySignal.e(batch.indices[pos], SignalIndex.extract(batch, pos));
                                index.indexBySignal.record(batch.indices[pos], batch.batchId);
                            }
                            SignalIndex.Slot slot = (SignalIndex.Slot) index.entries.b(batch.batchId);
                            slot.visible = false;
                            slot.active = true;
                        }
                    } else if (outcome == 1) {
                        // Outcome 1 takes the lock once per signal and calls the dispatcher
                        // outside it, so dispatch code never runs while the index is held.
                        for (int pos = 0; pos < (batch.indices == null ? 0 : batch.indices.length); pos++) {
                            Optional value = SignalIndex.extract(batch, pos);
                            synchronized (index) {
                                index.valuesBySignal.e(batch.indices[pos], value);
                                index.indexBySignal.record(batch.indices[pos], batch.batchId);
                            }
                            dispatcher.accept(batch.indices[pos]);
                        }
                        synchronized (index) {
                        }
                    }
                } else {
                    synchronized (index) {
                    }
                }
                // For batch id 1, the host's location hook runs when lastIds contains 1005 and
                // either the batch is complete or signal 1005 has no present value. lastIds must
                // be sorted for the binary search, and this check runs even for an inconsistent
                // batch.
                if (batch != null && batch.batchId == 1 && Arrays.binarySearch(host.lastIds, 1005) >= 0 && (batch.complete || !host.dataCache.lookup(1005).present)) {
                    host.onLocationSignal();
                }
                break;
            }
            case 11: {
                PersistentLogicHost host = (PersistentLogicHost) owner;
                List commands = (List) argument;
                if (!host.running) break;
                // The whole command list goes to the router in one call, and only while the host
                // is running.
                host.commandRouter.dispatch(commands, false, 0);
                break;
            }
            case 12: {
                PersistentLogicHost host = (PersistentLogicHost) owner;
                String key = (String) argument;
                if (!host.running) break;
                RouteTable.Resolver resolver = host.telemetryService.resolver;
                RouteTable.Route route = resolver.resolve(key);
                // A missing route, or one whose start is not greater than its end, is left alone.
                // Example: start 5, end 3 is applied; start 3, end 5 is not.
                if (route == null || route.start <= route.end) break;
                resolver.apply(route);
                break;
            }
            case 13: {
                WakeController controller = (WakeController) owner;
                // The remote is stored before the check, so it is kept whichever branch follows.
                controller.remote = (AgentCallback) argument;
                // If the deadline has passed or renewRemote returns true, the user is notified and
                // keep-alive is left untouched; otherwise keep-alive is enabled. Once the deadline
                // has passed, renewRemote is not called at all.
                if (controller.deadlineMs <= SystemClock.elapsedRealtime() || controller.renewRemote(controller.lastTag, controller.deadlineMs)) {
                    controller.notifyUser("熄火亮屏：独立关屏阻止端点已连接");
                    break;
                }
                controller.keepAlive.setEnabled(true);
                break;
            }
            case 14: {
                PersistentTelemetryHost telemetry = (PersistentTelemetryHost) owner;
                VehicleDetailSnapshot snapshot = (VehicleDetailSnapshot) argument;
                // Both telemetry cases hand their write to runSafely together with a failure
                // message: DispatchTask kind 8 for a snapshot, PersistentWriteTask mode 3 for a
                // GPS fix.
                PersistentTelemetryHost.runSafely(new DispatchTask(8, telemetry, snapshot), "保存车辆遥测失败");
                break;
            }
            case 15: {
                PersistentTelemetryHost telemetry = (PersistentTelemetryHost) owner;
                GpsPoint fix = (GpsPoint) argument;
                PersistentTelemetryHost.runSafely(new PersistentWriteTask(telemetry, fix, 3), "处理 GPS 定位失败");
                break;
            }
            case 16: {
                VideoPreviewCache cache = (VideoPreviewCache) owner;
                VideoPreviewCache.PreviewTask task = (VideoPreviewCache.PreviewTask) argument;
                // Encoding targets a sibling path ending in .tmp. The output path itself is only
                // tested in this case and never written here.
                File tmp = new File(task.output.getPath() + ".tmp");
                try {
                    File dir = cache.cacheDir;
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    cache.trimCache();
                    // An existing non-empty output is reused: the task is marked ready at 100
                    // percent and released without encoding. An empty output file is encoded
                    // again.
                    if (task.output.exists() && task.output.length() > 0) {
                        task.state = "ready";
                        task.progress = 100;
                        task.message = "";
                        cache.releaseTask(task);
                    } else {
                        // A leftover temp file from an earlier attempt is deleted first.
                        if (tmp.exists()) {
                            tmp.delete();
                        }
                        task.progress = 1;
                        String codec = cache.codec.get();
                        // A null or empty codec preference falls back to video/avc (H.264).
                        String mime = TextUtils.isEmpty(codec) ? "video/avc" : codec;
                        // Example: a scale of 1.5 gives a bitrate of 1382400. The int cast
                        // truncates any fraction toward zero.
                        int bitrate = (int) (921600 * task.profile.scale);
                        EncoderHelper.encode(task.source, tmp, mime, bitrate, task.profile.frameRate, new MultiTaskRunner(task, 23));
                        cache.commitPreview(task, tmp);
                    }
                } catch (Throwable error) {
                    // Any throwable, including one from the directory or trim steps, marks the
                    // task failed along with the temp file and releases it. Release happens here
                    // only on the reuse and failure paths.
                    cache.markFailed(task, tmp, error);
                    cache.releaseTask(task);
                }
                break;
            }
            case 17: {
                CpuMonitorController monitor = (CpuMonitorController) owner;
                ProcessListAdapter.ProcessKey key = (ProcessListAdapter.ProcessKey) argument;
                int result;
                int pid = key.pid;
                long startTime = key.startTime;
                String label = key.name;
                DiplusDataService dataService = monitor.processSource.getRemoteService();
                // result stays -4 when no remote service is available or submitTask throws;
                // otherwise it is the returned code.
                result = -4;
                if (dataService != null) {
                    Integer code = -4;
                    try {
                        code = dataService.submitTask(pid, startTime, label);
                    } catch (Throwable error) {
                        if (AppUtils.wirelessAdbEnabled) android.util.Log.i("diplus", "Ret", error);
                    }
                    result = code;
                }
                // Only the posted result runs on the UI thread; the remote submission runs on
                // whichever thread ran this job.
                monitor.service.uiThread.post2(new androidx.core.content.res.a(result, 7, monitor));
                break;
            }
            case 18: {
                SignalSubscriber subscriber = (SignalSubscriber) owner;
                AgentSubscription subscription = (AgentSubscription) argument;
                subscriber.applySubscription(subscription);
                break;
            }
            case 19: {
                FloatingWindowManager.CameraWindow window = (FloatingWindowManager.CameraWindow) owner;
                View view = (View) argument;
                com.elreto.diplus.safe.SafeRunner.runQuietly(
                        new DispatchTask(16, window, view));
                break;
            }
            case 20: {
                applySettings();
                break;
            }
            case 21: {
                MainService service = (MainService) owner;
                AgentAction action = (AgentAction) argument;
                String deviceKey = action.deviceKey;
                int[] params = action.params;
                int type = action.actionType;
                // A non-empty device key targets a single device, and its session is found by the
                // device's uuid. Nothing is sent if the cast receiver, the device or the session
                // is missing.
                if (deviceKey != null && !deviceKey.isEmpty()) {
                    Device device = null;
                    YcsBroadcastReceiver receiver = service.ycsReceiver;
                    if (receiver != null) {
                        synchronized (CastRegistry.LOCK) {
                            device = DeviceTable.devices.get(deviceKey);
                        }
                    }
                    if (device != null) {
                        SessionHandle session = SessionHandle.sessions.get(device.uuid);
                        if (session != null) {
                            session.sendAction(type, params);
                        }
                    }
                    break;
                }
                // Without a device key, only action types 1 and 4 are sent, and they go to every
                // session; other types are dropped.
                boolean broadcast = type == 1 || type == 4;
                if (broadcast) {
                    // The sessions are copied into an array first, so sending never iterates the
                    // live map.
                    SessionHandle[] sessions = SessionHandle.sessions.values().toArray(new SessionHandle[0]);
                    for (SessionHandle session : sessions) {
                        session.sendAction(type, params);
                    }
                    break;
                }
                break;
            }
            case 22: {
                P2000Service service = (P2000Service) owner;
                Consumer callback = (Consumer) argument;
                // The probe starts only if the vehicle service is ready and no voltage,
                // temperature, cell, history or probe session exists. Otherwise the callback gets
                // null at once.
                if (!service.vehicleServiceReady || service.voltageSession != null || service.temperatureSession != null || service.cellSession != null || service.historySession != null || service.probeSession != null) {
                    callback.accept(null);
                    break;
                }
                // The callback and a new token are set before the session is built. If building or
                // starting it throws, finishProbe(null) is called.
                service.probeCallback = callback;
                long token = ++service.probeToken;
                try {
                    (service.probeSession = new DiagnosticSession(service.context, service.identity.callerId, new ProbeCallback(service, token, 1), new com.elreto.diplus.service.DelayedCallbackTask(0, token, service), true)).start();
                } catch (Throwable error) {
                    service.finishProbe(null);
                }
                break;
            }
            case 23: {
                readBatteryVoltage();
                break;
            }
            case 24: {
                readBatteryHistory();
                break;
            }
            case 25: {
                readBatteryTemperature();
                break;
            }
            case 26: {
                P2000Service service = (P2000Service) owner;
                Runnable task = (Runnable) argument;
                long started = SystemClock.elapsedRealtime();
                // The task runs only when the state is not paused and at least one client is
                // active; the elapsed time is logged either way.
                boolean shouldRun = !service.state.paused && service.clientTracker.activeCount > 0;
                if (shouldRun) {
                    task.run();
                }
                com.elreto.diplus.service.P2000Service.logElapsed(started, "");
                break;
            }
            case 27: {
                P2000Service service = (P2000Service) owner;
                String mode = (String) argument;
                AppendCache selector = service.appendCache;
                // The lookup and apply both run under the cache monitor. Matching uses exact,
                // case-sensitive equals, and apply receives the cache's current value with false.
                synchronized (selector) {
                    String[] modes = AppendCache.FILE_NAMES;
                    boolean known = false;
                    int pos = 0;
                    while (true) {
                        // Only the first three entries of FILE_NAMES are checked; an unknown mode is
                        // ignored without changing the selector.
                        if (pos >= 3) {
                            break;
                        }
                        if (modes[pos].equals(mode)) {
                            known = true;
                            break;
                        }
                        pos++;
                    }
                    if (known) {
                        selector.apply(mode, selector.current, false);
                    }
                }
                break;
            }
            case 28: {
                FloatingWindowBase window = (FloatingWindowBase) owner;
                Rect bounds = (Rect) argument;
                // Nothing changes until the window has a root view and layout params and is marked
                // ready.
                if (window.rootView != null && window.layoutParams != null && window.ready) {
                    // A null rect restores the saved position for this window's tag; size is
                    // restored only when attached is set, otherwise the defaults are used.
                    if (bounds == null) {
                        // The X key is DFVX followed by the window name; the Y, width and height
                        // keys are built from DFVY, DFVW and DFVH with the same name. The window's
                        // own fields are the defaults when a key is absent.
                        String xKey = "DFVX" + window.windowName;
                        window.layoutParams.x = window.prefs.getInt(xKey, window.posX);
                        String yKey = androidx.camera.camera2.internal.v_2.a("DFVY", window.windowName);
                        window.layoutParams.y = window.prefs.getInt(yKey, window.posY);
                        window.layoutParams.width = window.attached ? window.prefs.getInt(androidx.camera.camera2.internal.v_2.a("DFVW", window.windowName), window.width) : window.width;
                        window.layoutParams.height = window.attached ? window.prefs.getInt(androidx.camera.camera2.internal.v_2.a("DFVH", window.windowName), window.height) : window.height;
                    } else {
                        // Example: bounds with left -20, top 5, right -15 and bottom 40 give x 0,
                        // y 5, width 10 and height 35. Position is clamped at 0 and each size at a
                        // minimum of 10.
                        window.layoutParams.x = Math.max(0, bounds.left);
                        window.layoutParams.y = Math.max(0, bounds.top);
                        window.layoutParams.width = Math.max(10, bounds.width());
                        window.layoutParams.height = Math.max(10, bounds.height());
                    }
                    // The new layout is pushed to the window manager before update runs.
                    window.windowManager.updateViewLayout(window.rootView, window.layoutParams);
                    window.update();
                }
                break;
            }
            default: {
                // Posts argument on the window. This also handles every kind without its own case,
                // such as 3 and 4.
                FloatingWindowBase window = (FloatingWindowBase) owner;
                Runnable task = (Runnable) argument;
                window.post(task);
                break;
            }
        }
    }
}
