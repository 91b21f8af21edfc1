/*
 * Runs the app's long-lived Android service. onCreate builds the service-lifetime helpers and
 * receivers; startAgent brings up three worker threads, more receivers, the foreground notice and
 * the logic host binding; stopAgent takes them down again. The host's data service is installed by
 * setRemoteService and read back through getRemote, which drops it once its binder dies, so most
 * remote calls go through that check. The IMainService binder built in the constructor is what
 * clients call, and its methods read or drive the instrument projectors, floating windows, key
 * bindings and sound player held in final fields. post, postDelayed and removeCallbacks route work
 * to the background thread and do nothing while the agent is stopped.
 */
package com.elreto.diplus.service;

import android.accessibilityservice.GestureDescription;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Path;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioAttributes;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import agent.CarLinkManager;
import agent.RuntimeSettingsHolder;
import agent.SignalSubscriber;
import agent.TtsController;
import app.util.AppUtils;
import app.util.CallbackThread;
import agent.SignalRunnable;
import agent.RemoteCallTask;
import agent.ConnectionTask;
import agent.ServiceWatcher;
import agent.DataSourceAdapter;
import app.support.LazySupplier;
import audio.AudioTask;
import app.externalaudio.ExternalAudioPlayer;
import app.externalaudio.PrepareRunnable;
import audio.SoundPlayer;
import cameraparams.CameraLayout;
import castdevices.DeviceTable;
import castsync.CastRegistry;
import codec.ParcelCodec;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.RemoteAudioActivity;
import com.elreto.diplus.aps.AssManager;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.safe.VehicleControlBase;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.BydSetup;
import com.elreto.diplus.safe.SpeechQueue;
import app.byd.NoOpDataSink;
import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.castremote.common.Device;
import com.elreto.diplus.castremote.helper.YcsBroadcastReceiver;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.common.CommonHelper;
import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.display.instrument.InstrumentLink;
import com.elreto.diplus.display.instrument.InstrumentReport;
import com.elreto.diplus.display.instrument.OwnCastProtocol;
import com.elreto.diplus.display.instrument.ProjectionService;
import app.instrument.InstrumentController;
import com.elreto.diplus.display.instrument.OwnInstrumentPreparation;
import com.elreto.diplus.display.instrument.ProjectionSession;
import app.instrument.InstrumentActionHandler;
import app.instrument.InstrumentTask;
import app.instrument.BufferSlots;
import com.elreto.diplus.display.instrument.InstrumentProjectionManager;
import com.elreto.diplus.floating.DipWindow;
import com.elreto.diplus.host.HostRuntime;
import com.elreto.diplus.host.HostStateStore;
import com.elreto.diplus.host.LogicHostCoordinator;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.logic.AgentRuntimeSettings;
import com.elreto.diplus.logic.AgentSubscription;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.logic.client.StringArgRemoteCall;
import com.elreto.diplus.logic.client.StringRemoteCall;
import com.elreto.diplus.logic.client.ArrayRemoteCall;
import app.display.PreviewLoader;
import app.display.ShutdownTask;
import app.display.DisplayHolder;
import app.display.DisplayLaunchTask;
import app.display.DisplayRegistry;
import app.display.ScreenOrientationManager;
import app.display.BydCallTask;
import dispatch.ButtonClickListener;
import helper.AppHelper;
import app.util.DescriptorCloser;
import helper.Env;
import app.util.KeyMap;
import app.util.LogcatReader;
import app.util.SimpleLogcatReader;
import app.util.NightModeReflection;
import com.elreto.diplus.service.ServiceTask;
import app.util.AdbWirelessToggle;
import hostconfig.HostConfig;
import gl.readback.HostOwner;
import com.elreto.diplus.host.LogicHostController;
import hostlink.AssTask;
import hostlink.HostBinding;
import hostlink.HostReady;
import hostlink.HostTask;
import hosttasks.WindowTask;
import keyinput.KeyStateMachine;
import app.cpumonitor.CpuMonitorController;
import overlay.ScreenOverlay;
import playback.PlayerTask;
import app.instrument.VirtualDisplayHolder;
import app.instrument.ActionTask;
import app.instrument.DisplaySourceRegistry;

import projection.TokenCache;
import projection.TokenStore;
import app.events.AecBufferPool;
import app.events.CaptureState;
import scheduling.Scheduler;
import app.audio.CallbackDispatcher;
import app.util.LogLineListener;
import storage.StoragePaths;
import usb.UsbProbe;
import app.recorder.Autostart;
import com.elreto.diplus.common.GsonFactory;
import ycs.FileStore;
import ycs.YcsContext;
import ycs.YcsSettings;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also installs itself as the process-wide uncaught exception handler in onCreate, so a crash on
 * any thread ends in uncaughtException, which may schedule a restart and then kills the process.
 */
public class MainService extends Service implements Thread.UncaughtExceptionHandler {
    /**
     * Set in onCreate and never cleared here; onSettingsChanged reads the settings holder through
     * it rather than through this.
     */
    public static MainService instance;
    /**
     * Three backoff delays in milliseconds: 2, 5 and 10 seconds.
     */
    public static final long[] retryDelays = {2000L, 5000L, 10000L};
    /** The retry delays under the names the speech queue and the action dispatch read them by. */
    public static final long[] intervals = retryDelays;
    /**
     * All three names refer to one array object, so a write through any of them is seen through
     * the others.
     */
    public static final long[] taskIds = retryDelays;
    /** True between onCreate and onDestroy; IMainService answers isActive with it. */
    public volatile boolean active;
    /** Startup command state (StartupCommandRunnable mode 0): what still has to run after a boot start. */
    public boolean startupCheckPending;
    /**
     * scheduleAutoStart sets pendingStartupCommand and pendingBrakeOff; while either stays true,
     * onStartupCommandsHandled re-posts autoStartTask every 5 seconds.
     */
    public boolean pendingStartupCommand;
    public boolean pendingBrakeOff;
    public long lastPendingLogTime = -1L;
    /**
     * Holds the latest runtime settings plus the device address and timestamp taken from the host
     * status; setRemoteService and stopAgent reset it under its own monitor.
     */
    public final RuntimeSettingsHolder settingsHolder = new RuntimeSettingsHolder();
    /**
     * Same object as settingsHolder, under a second name.
     */
    public final RuntimeSettingsHolder speechBuffer = settingsHolder;
    /**
     * carLink and speechQueue are assigned one CarLinkManager in onCreate; stopAgent closes it but
     * leaves the field set.
     */
    public CarLinkManager carLink;
    public CarLinkManager speechQueue;
    public TtsController voiceController;
    /**
     * Created in onCreate and quit only in onDestroy, unlike backgroundThread, slowThread and
     * uiThread, which live from startAgent to stopAgent.
     */
    public CallbackThread callbackThread;
    /**
     * keyBindingManager is the same object; the binder's reset, clear and getState write its
     * armed, lastKey and activeKey fields directly.
     */
    public final KeyDownController inputState = new KeyDownController(this);
    public NoOpDataSink agentHelper;
    public SoundPlayer soundPlayer;
    public SignalSubscriber subscriptionHub;
    public PreviewLoader mediaHub;
    public YcsBroadcastReceiver ycsReceiver;
    public AgentReceiver systemEventReceiver;
    public AutoVideoReceiver autoVideoReceiver;
    public TextReceiver notifyUiReceiver;
    public BroadcastReceiver wifiReceiver;
    /**
     * Only created when voice commands are on at the moment startAgent runs.
     */
    public LogcatReader logWatcher;
    /**
     * Null whenever the agent is stopped; post, postDelayed and removeCallbacks check it, so tasks
     * sent then are dropped.
     */
    public CallbackThread backgroundThread;
    public CallbackThread slowThread;
    public CallbackThread uiThread;
    /**
     * Lets startAgent and stopAgent each run their body once per transition; the binder's isActive
     * and start report it.
     */
    public boolean started;
    /**
     * settingsReceived and autoStartEnabled latch the first settings' autoStart flag
     * (onFirstSettings), bootStarted is set by an onBoot start intent, and autoStartScheduled
     * stops scheduleAutoStart from queuing twice; they are read and written under the service's
     * own monitor.
     */
    public boolean settingsReceived;
    public boolean autoStartEnabled;
    public boolean bootStarted;
    public boolean autoStartScheduled;
    /**
     * Lets ensureAdbSettings run its checks once; keepAliveTask clears it on every pass so they
     * run again.
     */
    public boolean adbChecked;
    /**
     * Last Wi-Fi presence seen by checkWifi; a change resets wifiRetries to 0.
     */
    public boolean wifiConnected;
    public int wifiRetries;
    /**
     * Volatile because binder threads, the background thread and receivers read it; write it
     * through setRemoteService so dependants are refreshed, except stopAgent, which clears it
     * directly.
     */
    public volatile DiplusDataService remoteService;
    public TokenStore tokenStore;
    /**
     * Replaced by guardReceiver when a different live binder arrives, and handed to the data
     * service as its display observer.
     */
    public ScreenGuard screenGuard;
    /**
     * The last positive camera size getCameraSize obtained, valid only for cachedSizeKey and
     * guarded by sizeLock.
     */
    public int cachedWidth;
    public int cachedHeight;
    /**
     * Alias of inputState, assigned first in the constructor.
     */
    public final KeyDownController keyBindingManager;
    /**
     * 悬浮窗管理器
     */
    public final FloatingWindowManager floatingManager;
    /**
     * Alias of floatingManager.
     */
    public final FloatingWindowManager cameraController;
    /** The microphone capture; the binder switches its echo cancellation (setEnabled). */
    public final CaptureState captureState;
    public final AssManager assManager;
    public final ScreenOverlay screenOverlay;
    public final HostBinding hostBinding;
    public final ServiceWatcher serviceWatcher;
    /**
     * Client message handlers: addMessageHandler registers one, setMessageHandler unregisters it.
     */
    public final RemoteCallbackList<IMessageHandler> callbacks;
    /**
     * Supplies displays to projector through the LazySupplier built on it in the constructor.
     */
    public final DisplayHolder projectionSource;
    /**
     * The two instrument projection paths: ownInstrument casts to a virtual display when its
     * config has ownEnabled, projector handles the other modes; most binder queries read
     * ownInstrument's flag first and then pick one.
     */
    public final ProjectionService ownInstrument;
    public final InstrumentController projector;
    /**
     * Receives the screen guard binder; onCreate registers it requiring the sender to hold DUMP.
     */
    public final BroadcastReceiver guardReceiver;
    /** Takes the APS host's data service from its com.elreto.diplus.aps.ok broadcast (ApsMain.sendOkBroadcast). */
    public final BroadcastReceiver apsReceiver;
    /**
     * Guards cachedSizeKey, cachedWidth and cachedHeight.
     */
    public final Object sizeLock;
    /**
     * -1 means no size is cached; setRemoteService puts it back to -1 when the service changes.
     */
    public int cachedSizeKey;
    public long lastWifiCheck;
    /**
     * -1 while no auto start time is set; stopAgent puts it back to -1.
     */
    public long autoStartTime;
    /**
     * Kept in fields so removeCallbacks can cancel exactly these instances: mode 0 runs the
     * startup commands, modes 1 and 2 are the Wi-Fi check and its retry.
     */
    public final StartupCommandRunnable autoStartTask;
    public final StartupCommandRunnable wifiCheckTask;
    public final StartupCommandRunnable wifiRetryTask;
    /**
     * Registered in onCreate for the ADB mode change broadcast.
     */
    public final BroadcastReceiver adbModeReceiver;
    /**
     * Re-posts itself every 20 seconds while it runs.
     */
    public final Runnable keepAliveTask;
    /**
     * Returned from onBind and handed to each data service as its state listener in
     * setRemoteService.
     */
    public final IMainService.Stub serviceBinder;

    public MainService() {
        BydSetup.install();
        // The aliases are assigned before anything uses them, so both names point at one instance
        // from the start.
        keyBindingManager = inputState;
        floatingManager = new FloatingWindowManager(this);
        cameraController = floatingManager;
        captureState = new CaptureState();
        assManager = new AssManager(this);
        screenOverlay = new ScreenOverlay(this, null);
        hostBinding = new HostBinding();
        serviceWatcher = new ServiceWatcher(this);
        callbacks = new RemoteCallbackList<>();
        projectionSource = new DisplayHolder(this);
        ownInstrument = new ProjectionService(this);
        // projector takes its displays lazily from projectionSource, so projectionSource must be
        // built before it.
        projector = new InstrumentController(this, new LazySupplier(projectionSource, 3));
        guardReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // A missing extras bundle counts as no binder.
                Bundle extras = intent.getExtras();
                IBinder guardBinder;
                if (extras == null) {
                    guardBinder = null;
                } else {
                    guardBinder = extras.getBinder("guard");
                }
                // Dead binders and the binder already held are ignored, so a repeated broadcast
                // does not rebuild the proxy or register the observer again.
                if (guardBinder != null && guardBinder.isBinderAlive()) {
                    IInterface current = MainService.this.screenGuard;
                    if (current == null || !current.asBinder().equals(guardBinder)) {
                        MainService.this.screenGuard = ScreenGuard.Stub.asInterface(guardBinder);
                        DiplusDataService remote = MainService.this.remoteService;
                        // Without a data service the guard is only stored; setRemoteService passes
                        // it on when a service arrives.
                        if (remote != null) {
                            SafeRunner.runQuietly(() -> remote.setObserver(DisplayObserver.Stub.asInterface(MainService.this.screenGuard.asBinder())));
                        }
                    }
                }
            }
        };
        apsReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Broadcasts without the parcel, or with a null service in it, are ignored.
                IDDSParcelable idds = intent.getParcelableExtra("idds");
                if (idds != null && idds.service != null) {
                    // The coordinator binds it as the host's Binder (binderSource); bound at once while the agent runs.
                    hostBinding.hostBinder = idds.service.asBinder();
                    if (hostBinding.active) {
                        hostBinding.host.coordinator.scheduleBind(0L);
                    }
                }
            }
        };
        sizeLock = new Object();
        // Sentinels: -1 means not cached, or not happened yet.
        cachedSizeKey = -1;
        lastWifiCheck = -1L;
        autoStartTime = -1L;
        autoStartTask = new StartupCommandRunnable(this, 0);
        wifiCheckTask = new StartupCommandRunnable(this, 1);
        wifiRetryTask = new StartupCommandRunnable(this, 2);
        adbModeReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // Env.checkAdbMode is read on every broadcast, so the receiver follows the current
                // mode, not the contents of the intent.
                boolean adbMode = Env.checkAdbMode();
                MainService service = MainService.this;
                if (adbMode) {
                    service.startAgent();
                    service.startWifiWatch();
                    // Removing before posting keeps a single keepAliveTask chain even when the
                    // broadcast repeats.
                    Runnable keepAlive = service.keepAliveTask;
                    service.removeCallbacks(keepAlive);
                    service.post(keepAlive);
                } else {
                    // Cancelling the queued keepAliveTask ends its loop, since it only reschedules
                    // from inside its own run.
                    service.removeCallbacks(service.keepAliveTask);
                    service.stopWifiWatch();
                }
            }
        };
        keepAliveTask = new Runnable() {
            @Override
            public final void run() {
                MainService service = MainService.this;
                // The loop lives only while the agent runs with shell access; when either check
                // fails it returns without re-posting, and only startAgent or an ADB mode
                // broadcast starts it again.
                if (service.started && AdbHelper.hasShellAccess()) {
                    AppUtils.appCache.reload();
                    // Clearing adbChecked makes ensureAdbSettings redo its checks on every pass,
                    // so an ADB setting that was switched off is switched on again.
                    service.adbChecked = false;
                    // A failure is logged only when wirelessAdbEnabled is set, and the host
                    // refresh and the re-post below still run.
                    try {
                        service.ensureAdbSettings();
                    } catch (Throwable e) {
                        if (AppUtils.wirelessAdbEnabled) {
                            Log.i("diplus", "NoRet", e);
                        }
                    }
                    HostRuntime host = service.hostBinding.host;
                    // HostTask mode 2 is the same host refresh that release and reconnect post.
                    host.handler.post(new HostTask(host, 2));
                    service.postDelayed(this, 20000L);
                }
            }
        };
        serviceBinder = new MainServiceBinder() {

            // Plays audio from a client's file descriptor. Returns false at once while soundPlayer
            // is null. Otherwise the descriptor is closed on every path, right after prepare on
            // success, and on failure the MediaPlayer goes to PlayerTask mode 29. A null
            // descriptor or callback, or an id that is not positive, plays nothing and returns
            // false; so does a refusal from play.
            @Override
            public final boolean startAudioStream(ParcelFileDescriptor descriptor, long id, int usage, int contentType,
                    int flags, DiplusDataService callback) {
                SoundPlayer player = MainService.this.soundPlayer;
                boolean result = false;
                if (player != null) {
                    boolean played;
                    if (descriptor != null && id > 0L && callback != null) {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        try {
                            AudioAttributes attributes = SoundPlayer.attributes(usage, contentType);
                            mediaPlayer.setAudioAttributes(attributes);
                            mediaPlayer.setDataSource(descriptor.getFileDescriptor());
                            mediaPlayer.prepare();
                            // Closing right after prepare is allowed because
                            // MediaPlayer.setDataSource(FileDescriptor) leaves the caller free to
                            // close the descriptor once the call returns.
                            SoundPlayer.closeQuietly(descriptor);
                            played = player.play(mediaPlayer, id, usage, flags, attributes, callback);
                        } catch (Throwable e) {
                            SoundPlayer.closeQuietly(descriptor);
                            SafeRunner.runQuietly(new PlayerTask(mediaPlayer, 29));
                            played = false;
                        }
                    } else {
                        SoundPlayer.closeQuietly(descriptor);
                        played = false;
                    }
                    if (played) {
                        result = true;
                    }
                }
                return result;
            }

            // Returns {width, height, dpi} of the display the instrument is projected to, or null
            // when there is none. With own projection on, the own config gives it, e.g. a 1280 by
            // 480 config at 160 dpi returns {1280, 480, 160}. When isDesayActive holds, a fixed
            // {1920, 720, dpi} is returned only with desayEnabled. Otherwise the target display's
            // real metrics are used.
            @Override
            public final int[] getSupportedIds() {
                ProjectionService own = MainService.this.ownInstrument;
                boolean ownEnabled;
                // The config is read under ProjectionService's monitor, the lock the other readers
                // of own.config in this class take too.
                synchronized (own) {
                    ownEnabled = own.config.ownEnabled;
                }
                int[] size;
                if (ownEnabled) {
                    ProjectionService own1 = MainService.this.ownInstrument;
                    synchronized (own1) {
                        size = new int[3];
                        InstrumentProjectionConfig config = own1.config;
                        size[0] = config.width;
                        size[1] = config.height;
                        size[2] = config.dpi;
                    }
                } else {
                    InstrumentController projector = MainService.this.projector;
                    // isDesayActive without desayEnabled yields null, and so does a missing or
                    // invalid target display.
                    synchronized (projector) {
                        if (projector.isDesayActive()) {
                            if (projector.config.desayEnabled) {
                                size = new int[]{1920, 720, projector.config.dpi};
                            } else {
                                size = null;
                            }
                        } else {
                            Display display = projector.findTargetDisplay();
                            if (display != null && display.isValid()) {
                                DisplayMetrics metrics = new DisplayMetrics();
                                display.getRealMetrics(metrics);
                                size = new int[]{metrics.widthPixels, metrics.heightPixels, metrics.densityDpi};
                            } else {
                                size = null;
                            }
                        }
                    }
                }
                return size;
            }

            @Override
            public final boolean setEnabled(boolean enabled) {
                // The capture lock is held around both branches, so reading the recorder and
                // changing the effect happen together; the pool's lock is taken inside it.
                CaptureState capture = MainService.this.captureState;
                boolean result;
                synchronized (capture) {
                    if (enabled) {
                        AecBufferPool pool = capture.bufferPool;
                        AudioRecord record = capture.recorder;
                        synchronized (pool) {
                            // No recorder (capture stopped): nothing to attach the canceller to.
                            result = record != null && pool.enableEchoCancel(record, true);
                        }
                    } else {
                        result = capture.bufferPool.releaseEffect();
                    }
                }
                return result;
            }

            // Settings are applied on the background thread through ButtonClickListener mode 20.
            // When the agent is stopped and that thread is gone, the data service gets the epoch,
            // revision and agent id through recordEvent with false as the last argument. Null
            // settings are ignored.
            @Override
            public final void applySettings(AgentRuntimeSettings settings) {
                MainService service = MainService.this;
                CallbackThread background = service.backgroundThread;
                if (settings != null && background != null) {
                    background.post2(new ButtonClickListener(20, service, settings));
                } else if (settings != null) {
                    DiplusDataService remote = service.getRemote();
                    if (remote != null) {
                        try {
                            remote.recordEvent(settings.epoch, settings.revision, settings.agentId, false);
                        } catch (Throwable e) {
                            if (AppUtils.wirelessAdbEnabled) {
                                Log.i("diplus", "NoRet", e);
                            }
                        }
                    }
                }
            }

            // Fetches the token for the car's virtual VIN from the token cache, passing the
            // current epoch second and waiting at most 22 seconds. On any failure or timeout it
            // falls back to the cached token only if the cache holds the same device id, otherwise
            // it returns an empty string.
            @Override
            public final String getVersion() {
                TokenStore store = MainService.this.tokenStore;
                String deviceId = AppUtils.getVirtualVin();
                String token;
                try {
                    token = (String) store.cache.fetch(deviceId, false, System.currentTimeMillis() / 1000L)
                            .get(22L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    TokenCache cache = store.cache;
                    synchronized (cache) {
                        token = cache.current.deviceId.equals(deviceId) ? cache.current.token : "";
                    }
                }
                return token;
            }

            // Posts the host refresh (HostTask mode 2) to the host's own handler and returns at
            // once.
            @Override
            public final void release() {
                HostRuntime host = MainService.this.hostBinding.host;
                host.handler.post(new HostTask(host, 2));
            }

            // Disarms key capture and forgets the last key; clear below arms it instead.
            @Override
            public final void reset() {
                KeyDownController manager = MainService.this.keyBindingManager;
                manager.armed = false;
                manager.lastKey = -1;
            }

            // Handled on the subscription hub's handler; dropped while the hub is null, which is
            // the case before startAgent and after stopAgent.
            @Override
            public final void subscribe(AgentSubscription subscription) {
                SignalSubscriber hub = MainService.this.subscriptionHub;
                if (hub != null) {
                    ButtonClickListener task = new ButtonClickListener(18, hub, subscription);
                    hub.handler.post(task);
                }
            }

            // With own projection on, ownInstrument's statusRes string is returned. Otherwise the
            // first matching case wins: projector disabled, isDesayActive without desayEnabled, a
            // configured target display that is missing, no overlay (idle), and finally the
            // overlay's own status text.
            @Override
            public final String getDeviceInfo() {
                ProjectionService own = MainService.this.ownInstrument;
                boolean ownEnabled;
                synchronized (own) {
                    ownEnabled = own.config.ownEnabled;
                }
                String status;
                if (ownEnabled) {
                    ProjectionService own1 = MainService.this.ownInstrument;
                    status = own1.service.getString(own1.statusRes);
                } else {
                    InstrumentController projector = MainService.this.projector;
                    synchronized (projector) {
                        status = !projector.enabled
                                ? projector.service.getString(com.elreto.diplus.R.string.instrument_power_unavailable)
                                : projector.isDesayActive() && !projector.config.desayEnabled
                                ? projector.service.getString(com.elreto.diplus.R.string.instrument_save_usb_first)
                                : !projector.isDesayActive() && !projector.config.target.isEmpty()
                                        && projector.findTargetDisplay() == null
                                ? projector.service.getString(com.elreto.diplus.R.string.instrument_target_missing)
                                : projector.overlay == null
                                ? projector.service.getString(com.elreto.diplus.R.string.instrument_idle)
                                : projector.overlay.status();
                    }
                }
                return status;
            }

            @Override
            public final String getName() {
                return MainService.this.keyBindingManager.keyMap.toString();
            }

            // Read-once: returns the last key seen and resets it to -1, so a second call with no
            // new key returns -1.
            @Override
            public final int getState() {
                KeyDownController manager = MainService.this.keyBindingManager;
                int key = manager.lastKey;
                manager.lastKey = -1;
                return key;
            }

            // Moves the instrument to the host (toHost true) or hands it back, and returns a
            // status string. busy rejects overlapping calls. When handing back, a live projection
            // overlay is closed and the session's output thread is joined for up to 7 seconds; if
            // it is still alive, stop pending is returned without telling the data service.
            // generation is captured first and compared after the wait, so a reconfiguration or
            // power-off in between cancels instead of calling setSegment(8, 2 or 3).
            @Override
            public final String getStatusText(boolean toHost) {
                InstrumentController projector = MainService.this.projector;
                boolean stopped = true;
                InstrumentProjectionManager session;
                long generation;
                synchronized (projector) {
                    if (projector.busy) {
                        return projector.service.getString(com.elreto.diplus.R.string.instrument_operation_busy);
                    }
                    if (!(projector.enabled && projector.config.desayEnabled)) {
                        return projector.service.getString(com.elreto.diplus.R.string.instrument_save_usb_first);
                    }
                    projector.busy = true;
                    projector.suspended = !toHost;
                    // With no live projection overlay the saved session is used, so its output
                    // thread can still be waited for after an earlier close.
                    if (projector.overlay instanceof InstrumentProjectionManager) {
                        session = (InstrumentProjectionManager) projector.overlay;
                    } else {
                        session = projector.savedInstrument;
                    }
                    if (!toHost && projector.overlay instanceof InstrumentProjectionManager) {
                        projector.close();
                    }
                    generation = projector.generation;
                }
                String result;
                try {
                    if (!toHost && session != null) {
                        ProjectionSession worker = session.session;
                        if (worker != null) {
                            Thread thread = worker.outputThread;
                            thread.join(7000L);
                            if (thread.isAlive()) {
                                stopped = false;
                            }
                        }
                    }
                    if (!stopped) {
                        result = projector.service.getString(com.elreto.diplus.R.string.instrument_stop_pending);
                    } else {
                        DiplusDataService remote = projector.service.getRemote();
                        if (remote == null) {
                            result = projector.service.getString(com.elreto.diplus.R.string.instrument_prepare_failed);
                        } else {
                            // the projector may have been reconfigured or powered off while waiting
                            boolean current;
                            // Checked again under the lock after the slow wait, because the lock
                            // was released during the join.
                            synchronized (projector) {
                                current = projector.enabled && projector.generation == generation;
                            }
                            if (!current) {
                                result = projector.service
                                        .getString(com.elreto.diplus.R.string.instrument_operation_cancelled);
                            } else {
                                remote.setSegment(8, toHost ? 2 : 3);
                                result = projector.service.getString(toHost
                                        ? com.elreto.diplus.R.string.instrument_switching
                                        : com.elreto.diplus.R.string.instrument_host_requested);
                            }
                        }
                    }
                } catch (Exception e) {
                    result = projector.service.getString(com.elreto.diplus.R.string.instrument_prepare_failed);
                } finally {
                    // busy is always cleared; a toHost call also lifts suspended and schedules a
                    // refresh, while a hand-back leaves the projector suspended.
                    synchronized (projector) {
                        projector.busy = false;
                        if (toHost) {
                            projector.suspended = false;
                            projector.scheduleRefresh();
                        }
                    }
                }
                return result;
            }

            // Prefers the data service's answer (BydCallTask mode 26). Without a service, and as
            // the fallback value, host.status is used, or the store's status when host.status is
            // null.
            @Override
            public final LogicHostStatus getHostStatus() {
                MainService service = MainService.this;
                DiplusDataService remote = service.getRemote();
                LogicHostStatus status;
                if (remote == null) {
                    HostRuntime host = service.hostBinding.host;
                    status = host.status == null ? host.store.status : host.status;
                } else {
                    BydCallTask query = new BydCallTask(remote, 26);
                    HostRuntime host = service.hostBinding.host;
                    status = (LogicHostStatus) SafeRunner.callOrDefault(query, host.status == null ? host.store.status : host.status);
                }
                return status;
            }

            // Same as startAudioStream, but the source is one of this app's raw resources, so
            // resId must be positive; the resource descriptor is closed by the try-with-resources.
            @Override
            public final boolean startTracking(int resId, int usage, int contentType, int flags, long id,
                    DiplusDataService callback) {
                SoundPlayer player = MainService.this.soundPlayer;
                boolean result = false;
                if (player != null) {
                    boolean played = false;
                    if (resId > 0 && id > 0L && callback != null) {
                        MediaPlayer mediaPlayer = null;
                        try {
                            AudioAttributes attributes = SoundPlayer.attributes(usage, contentType);
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setAudioAttributes(attributes);
                            try (AssetFileDescriptor descriptor = player.context.getResources()
                                    .openRawResourceFd(resId)) {
                                // AssetFileDescriptor reports an unknown length as a negative
                                // value; then the whole descriptor is given, otherwise the
                                // resource's offset and length inside the packaged file.
                                if (descriptor.getLength() >= 0L) {
                                    mediaPlayer.setDataSource(descriptor.getFileDescriptor(),
                                            descriptor.getStartOffset(), descriptor.getLength());
                                } else {
                                    mediaPlayer.setDataSource(descriptor.getFileDescriptor());
                                }
                                mediaPlayer.prepare();
                            }
                            played = player.play(mediaPlayer, id, usage, flags, attributes, callback);
                        } catch (Throwable e) {
                            // Any failure releases the player through PlayerTask mode 29 and
                            // reports false.
                            SafeRunner.runQuietly(new PlayerTask(mediaPlayer, 29));
                            played = false;
                        }
                    }
                    if (played) {
                        result = true;
                    }
                }
                return result;
            }

            // Env.splitItems divides the items into those applied here (false) and those forwarded
            // to the data service (true). Local items are walked in three passes over the same
            // array: voice feedback (type 5), key bindings and key input (types 6 and 7), then
            // floating windows (type 10). Remote items go to writeSettings. A null or empty array
            // does nothing.
            @Override
            public final void changeSettings(ChangeSettingItem[] items) {
                if (items != null && items.length != 0) {
                    ChangeSettingItem[] localItems = Env.splitItems(items, false);
                    if (localItems.length > 0) {
                        MainService service = MainService.this;
                        if (localItems.length != 0) {
                            for (ChangeSettingItem item : localItems) {
                                // Type 5: key 1 turns voice feedback on and anything else turns it
                                // off; every such item also posts event 1002 to subscribers.
                                if (item != null && item.type == 5) {
                                    AppHelper.voiceFeedback = item.key == 1;
                                    service.postEvent(1002);
                                }
                            }
                            KeyDownController manager = service.keyBindingManager;
                            for (ChangeSettingItem item : localItems) {
                                int category = item.type;
                                int key = item.key;
                                int value = item.flags;
                                String text = item.value;
                                // Type 6: flags selects the binding slot and value holds a
                                // two-character prefix plus the action source; a prefix starting
                                // with '1' sets the double tap, any other the single tap. Example:
                                // "1:music" sets the slot's double tap source to "music".
                                if (category == 6) {
                                    KeyMap bindings = manager.keyMap;
                                    if (bindings != null) {
                                        KeyMap.KeyBinding slot = bindings.bindingFor(value);
                                        (text.startsWith("1") ? slot.doubleTap : slot.singleTap).setSource(text.substring(2));
                                        KeyMap bindings1 = manager.keyMap;
                                        synchronized (bindings1) {
                                            // While the map has unsaved changes any pending save
                                            // is cancelled and a new one scheduled 2 seconds out,
                                            // so a burst of edits is saved once.
                                            if (bindings1.dirty) {
                                                Scheduler.CancellableTask pending = bindings1.pendingTask;
                                                if (pending != null) {
                                                    pending.cancel();
                                                }
                                                bindings1.pendingTask = bindings1.config.schedule(bindings1::save, 2000L);
                                            }
                                        }
                                        manager.dirty = true;
                                        manager.apply();
                                    }
                                } else if (category == 7) {
                                    // Type 7: key 0 enables key handling and starts it at once, or
                                    // disables and stops it; key 1 switches panorama.
                                    if (key == 0) {
                                        boolean enabled = value == 1;
                                        manager.enabled = enabled;
                                        if (enabled) {
                                            manager.start(0L);
                                        } else {
                                            manager.stop(false);
                                        }
                                    } else if (key == 1) {
                                        manager.panorama = value == 1;
                                    }
                                }
                            }
                            FloatingWindowManager floating = service.floatingManager;
                            for (ChangeSettingItem item : localItems) {
                                if (item.type == 10) {
                                    int value = item.flags;
                                    int key = item.key;
                                    // Type 10, value 1 meaning on: key 0 shows the air-condition
                                    // panel, key 1 the CPU monitor, key 2 landscape orientation.
                                    if (key == 0) {
                                        floating.showNowCondition = value == 1;
                                        FloatingWindowManager.AirConditionWindow panel = floating.airWindow;
                                        if (panel != null) {
                                            panel.post(new ViewVisibilityTask(panel, 1));
                                        }
                                    } else {
                                        if (key == 1) {
                                            CpuMonitorController cpuMonitor = floating.cpuMonitor;
                                            if (cpuMonitor != null) {
                                                cpuMonitor.setVisible(value == 1);
                                                // With a CPU monitor present the item is done;
                                                // without one the key 2 check that follows fails, so
                                                // such a key 1 item has no effect.
                                                continue;
                                            }
                                        }
                                        if (key == 2) {
                                            ScreenOrientationManager toggle = floating.orientationManager;
                                            if (toggle != null) {
                                                toggle.setLandscape(value == 1);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Forwarded even when no local items were found; without a data service the
                    // remote half is not sent.
                    ChangeSettingItem[] remoteItems = Env.splitItems(items, true);
                    DiplusDataService remote = MainService.this.getRemote();
                    if (remote != null && remoteItems.length > 0) {
                        SafeRunner.runQuietly(() -> remote.writeSettings(remoteItems));
                    }
                }
            }

            // Builds the instrument connection report as a JSON string with
            // InstrumentReport.build. A copy of the config, the session and the generation are
            // taken under the projector lock, and the slow checks run outside it. A MissingUsb
            // from preparation reports network state 0; any other exception is logged and the
            // values gathered so far are reported.
            @Override
            public final String getReport(boolean refresh) {
                InstrumentController projector = MainService.this.projector;
                InstrumentProjectionConfig config;
                InstrumentProjectionManager session;
                boolean available;
                long generation;
                synchronized (projector) {
                    config = InstrumentProjectionConfig.parse(projector.config.toJson());
                    if (projector.overlay instanceof InstrumentProjectionManager) {
                        session = (InstrumentProjectionManager) projector.overlay;
                    } else {
                        session = null;
                    }
                    available = projector.enabled && !projector.busy;
                    generation = projector.generation;
                }
                MainService service = projector.service;
                int networkState = -1;
                int usbState = 0;
                String firmware = "";
                boolean usbActive = session != null && session.statusRes == com.elreto.diplus.R.string.instrument_usb_active;
                int messageRes = com.elreto.diplus.R.string.instrument_connection_unavailable;
                String report = null;
                try {
                    DiplusDataService remote = service.getRemote();
                    // Without a data service, while disabled or busy, or with own projection on, a
                    // fixed unavailable report is built and nothing is probed.
                    if (remote == null || !available || config.ownEnabled) {
                        report = InstrumentReport.build(service, -1, 0,
                                com.elreto.diplus.R.string.instrument_connection_unavailable, false,
                                config.desayEnabled, "");
                    } else {
                        // With refresh and no running session, InstrumentLink.prepare runs first;
                        // the condition it is given always answers false.
                        if (refresh && config.desayEnabled && (session == null || session.session == null)) {
                            InstrumentLink.prepare(new OwnInstrumentPreparation(), service, () -> false);
                        }
                        // getCount must give 0, 1 or 2: 0 is reported as missing, 1 as network
                        // only, and 2 goes on to the session or hello checks below; any other
                        // value ends in the logged exception.
                        networkState = remote.getCount();
                        if (networkState < 0 || networkState > 2) {
                            throw new IOException("仪表网络状态无效");
                        }
                        // usbActive is kept only for state 2.
                        if (networkState != 2) {
                            usbActive = false;
                        }
                        if (networkState == 0) {
                            messageRes = com.elreto.diplus.R.string.instrument_connection_missing;
                        } else if (networkState == 1) {
                            messageRes = com.elreto.diplus.R.string.instrument_connection_network;
                        } else if (session != null && session.session != null) {
                            usbActive = session.statusRes == com.elreto.diplus.R.string.instrument_usb_active;
                            ProjectionSession worker = session.session;
                            if (worker != null) {
                                firmware = worker.statusText;
                            }
                            messageRes = !usbActive ? com.elreto.diplus.R.string.instrument_connection_busy
                                    : com.elreto.diplus.R.string.instrument_usb_active;
                            usbState = usbActive ? 1 : 0;
                        } else {
                            // With no running session a hello is tried on local port 31707 with a
                            // 1500 ms timeout; the message stays "no response" unless it answers.
                            messageRes = com.elreto.diplus.R.string.instrument_connection_no_response;
                            try (Socket socket = InstrumentLink.connect(31707, 1500)) {
                                OwnCastProtocol protocol = new OwnCastProtocol(
                                        new DataInputStream(new BufferedInputStream(socket.getInputStream())),
                                        new DataOutputStream(socket.getOutputStream()));
                                try {
                                    String token = protocol.readHello();
                                    firmware = protocol.deviceName;
                                    // The received token is cached under the virtual VIN together
                                    // with the config's authorization and the current epoch
                                    // second.
                                    service.tokenStore.cache.store(AppUtils.getVirtualVin(), token, config.authorization,
                                            System.currentTimeMillis() / 1000L);
                                    usbState = 1;
                                    messageRes = com.elreto.diplus.R.string.instrument_connection_ready;
                                } catch (OwnCastProtocol.Incompatible incompatible) {
                                    messageRes = com.elreto.diplus.R.string.instrument_connection_incompatible;
                                    usbState = 2;
                                }
                            }
                        }
                    }
                } catch (OwnInstrumentPreparation.MissingUsb missingUsb) {
                    networkState = 0;
                    messageRes = com.elreto.diplus.R.string.instrument_connection_missing;
                } catch (Exception e) {
                    Log.w("InstrumentCheck", "连接检查未完成: ".concat(e.getClass().getSimpleName()));
                }
                if (report == null) {
                    report = InstrumentReport.build(service, networkState, usbState, messageRes, usbActive,
                            config.desayEnabled, firmware);
                }
                // On refresh the finished report is parsed back and ActionTask mode 0 is posted
                // with the generation captured at the start and whether "usb" is 2 and "firmware"
                // is 1; a parse error skips the post.
                if (refresh) {
                    try {
                        JSONObject object = new JSONObject(report);
                        boolean firmwareReady = object.optInt("usb", -1) == 2 && object.optInt("firmware", 0) == 1;
                        projector.service.post(new ActionTask(projector, generation, firmwareReady, 0));
                    } catch (JSONException e) {}
                }
                return report;
            }

            // Reports CPU monitor visibility: the live monitor's flag when it exists, otherwise
            // the saved visible_cpu_monitor preference, default false; handleDisplayAction type 12
            // writes that preference.
            @Override
            public final boolean isReady() {
                FloatingWindowManager floating = MainService.this.floatingManager;
                CpuMonitorController cpuMonitor = floating.cpuMonitor;
                return cpuMonitor != null ? cpuMonitor.visible
                        : PreferenceManager.getDefaultSharedPreferences(floating.service)
                        .getBoolean("visible_cpu_monitor", false);
            }

            // Returns a JSON array describing the projector's current display, then every display
            // that is the projector's virtual display or that Env.isInstrumentDisplay accepts; the
            // same set is passed along to every addDisplayInfo call. A failed query is logged and
            // whatever was gathered is returned, possibly "[]".
            @Override
            public final String getLog() {
                InstrumentController projector = MainService.this.projector;
                String result;
                synchronized (projector) {
                    JSONArray array = new JSONArray();
                    HashSet set = new HashSet<>();
                    try {
                        Display current = projector.displayProvider.get();
                        Display[] displays = projector.service.getSystemService(DisplayManager.class).getDisplays();
                        if (current != null) {
                            projector.addDisplayInfo(array, set, current);
                        }
                        for (Display display : displays) {
                            if (projector.virtualDisplay.isSameDisplay(display) || Env.isInstrumentDisplay(display)) {
                                projector.addDisplayInfo(array, set, display);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("InstrumentUsb", "display query failed", e);
                    }
                    result = array.toString();
                }
                return result;
            }

            // Returns the cast device table as JSON read under CastRegistry.LOCK: "[]" while no
            // receiver exists, "" when serialising fails.
            @Override
            public final String getSessionId() {
                YcsBroadcastReceiver receiver = MainService.this.ycsReceiver;
                String result;
                if (receiver == null) {
                    result = "[]";
                } else {
                    synchronized (CastRegistry.LOCK) {
                        result = (String) SafeRunner.callOrDefault(() -> GsonFactory.getInstance().toJson(DeviceTable.devices), "");
                    }
                }
                return result;
            }

            // Stops both projection paths: ownInstrument closes, and projector is marked suspended
            // and closes when a projection overlay is shown or isDesayActive holds.
            @Override
            public final void flush() {
                MainService.this.ownInstrument.close();
                InstrumentController projector = MainService.this.projector;
                synchronized (projector) {
                    projector.suspended = true;
                    if (projector.overlay instanceof InstrumentProjectionManager || projector.isDesayActive()) {
                        projector.close();
                    }
                }
            }

            // Stores the hidden flag and, once the floating windows are started, applies it on the
            // UI thread; repeating the current value does nothing.
            @Override
            public final void setPaused(boolean hidden) {
                FloatingWindowManager floating = MainService.this.floatingManager;
                if (floating.hidden == hidden) {
                    return;
                }
                floating.hidden = hidden;
                if (floating.started) {
                    floating.service.uiThread.post2(floating::applyHidden);
                }
            }

            // Stops and releases the playback registered under id; if it was the last one the
            // sound player itself is released while the lock is held. Unknown ids return at once.
            @Override
            public final void setPosition(long id) {
                SoundPlayer player = MainService.this.soundPlayer;
                if (player != null) {
                    SoundPlayer.Playback active;
                    synchronized (player.lock) {
                        active = player.playbacks.get(id);
                        if (active == null) {
                            return;
                        }
                        player.playbacks.remove(id);
                        if (player.playbacks.size() == 0) {
                            player.release();
                        }
                    }
                    SoundPlayer.Playback.stop(active);
                    SafeRunner.runQuietly(active.player::release);
                }
            }

            // Starts an external audio playback from a descriptor or a source id (source > 0).
            // Without a sound player the descriptor is closed through DescriptorCloser and false
            // is returned. If the current capture refuses to stop, the new descriptor is closed
            // and the callback told through AudioTask mode 0, yet true is still returned.
            // Otherwise a new ExternalAudioPlayer replaces the field and prepares on its own
            // handler.
            @Override
            public final boolean startAudioCapture(ParcelFileDescriptor descriptor, int source,
                    AudioAttributes attributes, int flags, ICarExternalAudioCallback callback) {
                SoundPlayer player = MainService.this.soundPlayer;
                boolean result = false;
                if (player == null) {
                    SafeRunner.runQuietly(new DescriptorCloser(descriptor, 12));
                    return false;
                }
                synchronized (player.lock) {
                    if (callback != null && attributes != null && (descriptor != null || source > 0)) {
                        ExternalAudioPlayer current = player.capture;
                        if (current != null && !current.stop()) {
                            SoundPlayer.closeQuietly(descriptor);
                            SafeRunner.runQuietly(new AudioTask(callback, 0));
                        } else {
                            ExternalAudioPlayer session = new ExternalAudioPlayer(player.context, descriptor, source, attributes,
                                    flags, callback, null);
                            player.capture = session;
                            session.handler.post(new PrepareRunnable(session, 1));
                        }
                        result = true;
                    } else {
                        // A missing callback or attributes, or neither descriptor nor source,
                        // closes the descriptor and returns false.
                        SoundPlayer.closeQuietly(descriptor);
                    }
                    return result;
                }
            }

            @Override
            public final void clear() {
                // Arms key capture with no last or active key; reset above disarms it.
                KeyDownController manager = MainService.this.keyBindingManager;
                manager.lastKey = -1;
                manager.activeKey = -1;
                manager.armed = true;
            }

            // State 1 or 2 enables both projection paths and posts ServiceStopTask mode 1 to the
            // background thread. Any other state disables them, then returns if the logic host
            // client exists and is running; else it posts HostTask mode 1 and, without shell
            // access, ServiceStopTask mode 0 on the main looper. Any non-zero state also first
            // posts the preview loader task with false.
            @Override
            public final void dismiss(int state) {
                MainService service = MainService.this;
                if (state != 0) {
                    PreviewLoader hub = service.mediaHub;
                    if (hub != null) {
                        hub.mainHandler.post(new androidx.camera.camera2.interop.b(5, hub, false));
                    }
                }
                service.projector.setEnabled(state == 1 || state == 2);
                service.ownInstrument.setEnabled(state == 1 || state == 2);
                if (state != 1 && state != 2) {
                    HostRuntime host = service.hostBinding.host;
                    LogicHostStatus status;
                    if (host.status == null) {
                        status = host.store.status;
                    } else {
                        status = host.status;
                    }
                    if (service.hostBinding.host.client != null && status != null
                            && LogicHostStatus.isRunning(status.code)) {
                        return;
                    }
                    HostRuntime host1 = service.hostBinding.host;
                    host1.handler.post(new HostTask(host1, 1));
                    if (AdbHelper.hasShellAccess()) {
                        return;
                    }
                    new Handler(service.getMainLooper()).post(new ServiceStopTask(this, 0));
                    return;
                }
                service.post(new ServiceStopTask(this, 1));
            }

            // Records a camera channel remap that showCamera uses once: channel must be 389 to
            // 396, target 1 to 396, and both must leave the same remainder mod 4. Example: channel
            // 390 with target 6 differs by 384, a multiple of 4, so windowModes maps 390 to 6 and
            // true is returned; target 7 is refused with false.
            @Override
            public final boolean isAllowed(int channel, int target) {
                FloatingWindowManager floating = MainService.this.floatingManager;
                boolean result = false;
                if (floating != null) {
                    boolean mapped;
                    if (!(channel >= 389 && channel <= 396 && target >= 1 && target <= 396
                            && (channel - target) % 4 == 0)) {
                        mapped = false;
                    } else {
                        synchronized (floating.windows) {
                            floating.windowModes.put(channel, target);
                            mapped = true;
                        }
                    }
                    if (mapped) {
                        result = true;
                    }
                }
                return result;
            }

            @Override
            public final boolean isActive() {
                return MainService.this.started;
            }

            // Stamps the action with elapsedRealtime on arrival and hands it to the background
            // thread; it is dropped while that thread is not running.
            @Override
            public final void dispatchAction(AgentAction action) {
                if (action != null) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    androidx.camera.core.impl.e task = new androidx.camera.core.impl.e(this, elapsedRealtime, action, 9);
                    MainService.this.post(task);
                }
            }

            @Override
            public final DiplusDataService getBydService() {
                return MainService.this.getRemote();
            }

            // Returns the started flag, which startAgent sets before anything else.
            @Override
            public final boolean start() {
                MainService.this.startAgent();
                return MainService.this.started;
            }

            @Override
            public final void stop(boolean stopService) {
                MainService.this.stopAgent();
                if (stopService) {
                    MainService.this.stopSelf();
                }
            }

            // Runs sm format through the shell only with shell access. The id is put in single
            // quotes and each quote inside it written as '\'' so it stays one argument, e.g. a'b
            // becomes 'a'\''b'. Success means some output came back and it contains no
            // "Exception".
            @Override
            public final boolean formatSdCard(String volumeId) {
                // volumeId is the vold volume id the mount table names (public:major,minor).
                if (volumeId == null || volumeId.isEmpty() || !AdbHelper.hasShellAccess()) {
                    return false;
                }
                String out = AppUtils.appCache.runShell("sm format '" + volumeId.replace("'", "'\\''") + "'");
                return out != null && !out.contains("Exception");
            }

            // Removes the given handler from callbacks; addMessageHandler is the one that
            // registers.
            @Override
            public final void setMessageHandler(IMessageHandler callback) {
                if (callback != null) {
                    MainService.this.callbacks.unregister(callback);
                }
            }

            // Forwarded as SessionTask mode 1; ignored without a data service.
            @Override
            public final void setTracking(boolean enabled) {
                DiplusDataService remote = MainService.this.getRemote();
                if (remote != null) {
                    SafeRunner.runQuietly(new SessionTask(1, remote, enabled));
                }
            }

            // Posts ViewTask mode 2 with the index to the background thread; dropped while the
            // agent is stopped.
            @Override
            public final void stopTask(int index) {
                ViewTask task = new ViewTask(index, 2, this);
                MainService.this.post(task);
            }

            // -1 without a data service; otherwise SurfaceTask's result, with -1 given to
            // callOrDefault as the fallback value.
            @Override
            public final int attachSurface(Surface surface, int index, int width, int height) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null
                        ? ((Integer) SafeRunner.callOrDefault(new SurfaceTask(remote, index, width, surface, height),
                        Integer.valueOf(-1))).intValue() : -1;
            }

            // Answered from getCameraSize, so repeated calls with one key hit its cache.
            @Override
            public final int[] getIndexes(int key) {
                return MainService.this.getCameraSize(key);
            }

            // false without a data service, otherwise the call's answer with Boolean.FALSE as the
            // fallback value; computeValues, checkAccess, checkPackage and isEnabled below follow
            // the same pattern.
            @Override
            public final boolean setValues(int index, float[] values, boolean notify) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null && (Boolean) SafeRunner.callOrDefault(new ArrayRemoteCall(remote, index, values, notify),
                        Boolean.FALSE);
            }

            // Ignored when the key is null or no receiver exists.
            @Override
            public final void setProperty(String key, String value) {
                YcsBroadcastReceiver receiver = MainService.this.ycsReceiver;
                if (receiver != null && key != null) {
                    SafeRunner.runQuietly(new androidx.camera.core.processing.j_2(value, 10, receiver, key));
                }
            }

            // null without a data service; ServiceCallTask mode 1 asks for the name, with null as
            // the fallback value.
            @Override
            public final String lookupName(int index) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null ? (String) SafeRunner.callOrDefault(new ServiceCallTask(remote, index, 1), null) : null;
            }

            /** The calibration screens' check of the data service: empty when it is started, else why not. */
            @Override
            public final String getLabel() throws RemoteException {
                DiplusDataService remote = MainService.this.getRemote();
                if (remote == null) {
                    return "P2000 service is not connected";
                }
                return Boolean.TRUE.equals(SafeRunner.callOrDefault(new BydCallTask(remote, 27), Boolean.FALSE))
                        ? "" : "P2000 service is not ready";
            }

            // null without a data service; BydCallTask mode 29 supplies the values.
            @Override
            public final float[] getFloatValues() {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null ? (float[]) SafeRunner.callOrDefault(new BydCallTask(remote, 29), null) : null;
            }

            @Override
            public final void addMessageHandler(IMessageHandler callback) {
                if (callback != null) {
                    MainService.this.callbacks.register(callback);
                }
            }

            @Override
            public final boolean checkAccess(int code, String text) {
                DiplusDataService remote = MainService.this.getRemote();
                if (remote != null) {
                    if ((Boolean) SafeRunner.callOrDefault(new StringArgRemoteCall(remote, code, text, 1), Boolean.FALSE)) {
                        return true;
                    }
                }
                return false;
            }

            // Passes the surface for the given index on; ignored without a data service.
            @Override
            public final void updateSurface(int index, Surface surface) {
                DiplusDataService remote = MainService.this.getRemote();
                if (remote != null) {
                    SafeRunner.runQuietly(new androidx.media3.common.d_2(remote, index, surface, 8));
                }
            }

            @Override
            public final boolean computeValues(int index, float[] values, double[] results, boolean notify) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null && (Boolean) SafeRunner.callOrDefault(() -> remote.applyCalibration(index, values, results,
                        notify), Boolean.FALSE);
            }

            // null without a data service; ServiceTask mode 1 supplies the values.
            @Override
            public final double[] getDoubleValues(int index, boolean notify) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null ? (double[]) SafeRunner.callOrDefault(new ServiceTask(remote, index, notify, 1), null) : null;
            }

            @Override
            public final boolean checkPackage(String name) {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null && (Boolean) SafeRunner.callOrDefault(new StringRemoteCall(8, remote, name), Boolean.FALSE);
            }

            @Override
            public final boolean isEnabled() {
                DiplusDataService remote = MainService.this.getRemote();
                return remote != null && (Boolean) SafeRunner.callOrDefault(remote::isEnabled, Boolean.FALSE);
            }

            // On API 31+ the flags are FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE (167772160), since
            // Android 12 requires a mutability flag; earlier releases get FLAG_UPDATE_CURRENT
            // (134217728) alone.
            @Override
            public final PendingIntent getIntent() {
                int flags = Build.VERSION.SDK_INT >= 31 ? 167772160 : 134217728;
                MainService service = MainService.this;
                return PendingIntent.getActivity(service, 19001, new Intent(service, RemoteAudioActivity.class), flags);
            }

            // Stops the agent but, unlike stop(true), leaves the service itself running.
            @Override
            public final void finish() {
                MainService.this.stopAgent();
            }

            // Returns null unless the key, formatted through ConditionContext's items, passes
            // Env.isValidKey; then SessionTask mode 0 looks the value up.
            @Override
            public final String getValueFor(String key, boolean notify) {
                if (!Env.isValidKey(ConditionContext.getInstance().items.formatValue(key, false))) {
                    return null;
                }
                return (String) SafeRunner.callOrDefault(new SessionTask(0, key, notify), null);
            }
        };
    }

    /**
     * Runs an action through the accessibility service KDService and does nothing while it is not
     * connected. Type 1 is a global action, 2 a 100 ms tap at (value, value2), 3 a straight swipe
     * from points {x0, y0, x1, y1, duration}, 4 flips the key state between 0 and 1, and 5
     * dispatches key value. Example: points {100, 500, 100, 100, 300} swipe 400 px up in 300 ms.
     */
    public static void performAccessibilityAction(AgentAction action) {
        KDService service = KDService.instance;
        if (service == null) {
            return;
        }
        int type = action.type;
        int value = action.value;
        if (type != 1) {
            if (type != 2) {
                if (type != 3) {
                    if (type != 4) {
                        if (type == 5) {
                            KDService.dispatchKey(value);
                        }
                    } else {
                        KeyStateMachine state = service.getKeyState();
                        state.setState(state.state != 0 ? 0 : 1);
                    }
                } else {
                    int[] points = action.points;
                    // Fewer than five points are ignored.
                    if (points != null && points.length >= 5) {
                        float startX = points[0];
                        float startY = points[1];
                        float endX = points[2];
                        float endY = points[3];
                        long duration = points[4];
                        Path path = new Path();
                        path.moveTo(startX, startY);
                        path.lineTo(endX, endY);
                        GestureDescription.Builder builder = new GestureDescription.Builder();
                        builder.addStroke(new GestureDescription.StrokeDescription(path, 0L, duration));
                        service.dispatchGesture(builder.build(), null, null);
                    }
                }
            } else {
                float y = action.value2;
                Path path = new Path();
                path.moveTo(value, y);
                GestureDescription.Builder builder = new GestureDescription.Builder();
                builder.addStroke(new GestureDescription.StrokeDescription(path, 0L, 100L));
                service.dispatchGesture(builder.build(), null, null);
            }
        } else {
            service.performGlobalAction(value);
        }
    }

    /**
     * Installs a data service, or null. When the binder differs from the previous one, the
     * projector refresh is posted, the camera size cache cleared, the settings holder reset from
     * the new host's status, car link and voice refreshed, key bindings reapplied and subscribers
     * signalled. Whenever remote is non-null, even for the same binder, the listener, observer,
     * assistant manager, projector task and display topology are set up again.
     */
    public final void setRemoteService(DiplusDataService remote) {
        IInterface previous = remoteService;
        remoteService = remote;
        // Compared by binder, so a new proxy for the same remote object counts as the same
        // service.
        boolean same = previous == null ? remote == null
                : remote != null && previous.asBinder().equals(remote.asBinder());
        if (!same) {
            InstrumentController projector = this.projector;
            post(new InstrumentTask(projector, 2));
            synchronized (sizeLock) {
                cachedSizeKey = -1;
                cachedWidth = 0;
                cachedHeight = 0;
            }
            LogicHostStatus status;
            if (remote == null) {
                status = null;
            } else {
                // BydCallTask mode 24 asks the new service for its status; a failed call gives
                // null, which clears the holder below.
                status = (LogicHostStatus) SafeRunner.callOrDefault(new BydCallTask(remote, 24), null);
            }
            // A message that is empty or only whitespace code points counts as blank and clears
            // the device address and timestamp; any other message is stored as is with the status
            // timestamp. Example: "  " clears, " ab " is stored with its spaces.
            boolean blank = true;
            if (status != null && status.message != null) {
                String message = status.message;
                int length = message.length();
                int index = 0;
                while (index < length) {
                    int codePoint = message.codePointAt(index);
                    if (!Character.isWhitespace(codePoint)) {
                        blank = false;
                        break;
                    }
                    index += Character.charCount(codePoint);
                }
            }
            RuntimeSettingsHolder state = settingsHolder;
            if (!blank) {
                String message = status.message;
                long version = status.timestamp;
                synchronized (state) {
                    state.settings = null;
                    if (message == null) {
                        message = "";
                    }
                    state.deviceAddress = message;
                    state.timestamp = version;
                }
            } else {
                synchronized (state) {
                    state.settings = null;
                    state.deviceAddress = "";
                    state.timestamp = 0L;
                }
            }
            // With the background thread gone, the car link and voice controller are refreshed
            // directly on the calling thread.
            CallbackThread background = backgroundThread;
            if (background == null) {
                SafeRunner.runQuietly(new ConnectionTask(carLink, 3));
                SafeRunner.runQuietly(new CloseOrRefreshTask(voiceController, 0));
            } else {
                background.post2(new StartupCommandRunnable(this, 5));
            }
            KeyDownController manager = this.keyBindingManager;
            // Bindings are only reapplied for a real service, not on the change to null.
            synchronized (manager) {
                if (remote != null && manager.keyMap != null) {
                    manager.apply();
                }
            }
            SignalSubscriber hub = subscriptionHub;
            if (hub != null) {
                SignalRunnable task = new SignalRunnable(hub, 0);
                hub.handler.post(task);
            }
        }
        if (remote != null) {
            try {
                // A failure here is logged only when wirelessAdbEnabled is set and does not stop
                // the registrations that follow.
                remote.setStateListener(serviceBinder);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
            // The guard is reattached only while its binder lives; guardReceiver does the same
            // when a guard arrives later.
            IInterface guard = screenGuard;
            if (guard != null && guard.asBinder().isBinderAlive()) {
                try {
                    remote.setObserver(DisplayObserver.Stub.asInterface(screenGuard.asBinder()));
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "NoRet", e);
                    }
                }
            }
            SafeRunner.runQuietly(() -> assManager.attach(remote));
            post(new InstrumentTask(projector, 4));
            floatingManager.displayRegistry.publishTopology();
        }
    }

    /** The running notice that keeps the service in the foreground. */
    public final Notification foregroundNotice() {
        // On API 26+ the channel is created on every call with high importance (4), red lights and
        // public lockscreen visibility; creating it again under the same id is allowed. Tapping
        // the notice opens NaviActivity as a launcher start, the PendingIntent using
        // FLAG_UPDATE_CURRENT.
        Notification.Builder builder = new Notification.Builder(this);
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("CHANNEL_van_diplus_ID", "CHANNEL_van_diplus_ID", 4);
            channel.enableLights(true);
            channel.setLightColor(-65536);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(1);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId("CHANNEL_van_diplus_ID");
        }
        Intent intent = new Intent(this, NaviActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        return builder.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle("迪加运行中").setSmallIcon(com.elreto.diplus.R.mipmap.ic_diplus)
                .build();
    }

    /**
     * Brings the agent up once; repeat calls return at once until stopAgent. Each thread and
     * receiver is only created while its field is null, so a restart after stopAgent creates each
     * of them again exactly once. The background thread must exist before AppHelper takes its
     * looper and before the subscription hub takes its handler.
     */
    public final void startAgent() {
        if (started) {
            return;
        }
        started = true;
        projector.setEnabled(true);
        ownInstrument.setEnabled(true);
        if (uiThread == null) {
            (uiThread = new CallbackThread("Ui")).start();
        }
        if (backgroundThread == null) {
            (backgroundThread = new CallbackThread("MainBackground")).start();
        }
        if (slowThread == null) {
            (slowThread = new CallbackThread("Slow")).start();
        }
        AppHelper.backgroundLooper = backgroundThread.getLooper();
        if (subscriptionHub == null) {
            CallbackThread background = backgroundThread;
            if (background != null) {
                // The hub gets the background handler and an adapter over carLink; it stays null
                // if the background thread is missing.
                subscriptionHub = new SignalSubscriber(background.handler, new LazySupplier(this, 4),
                        new DataSourceAdapter(carLink));
            }
        }
        // Notification id 1234 is the same one onStartCommand uses when it has to stop at once.
        startForeground(1234, foregroundNotice());
        if (systemEventReceiver == null) {
            systemEventReceiver = new AgentReceiver(this);
            IntentFilter filter = new IntentFilter();
            // Media mount broadcasts carry a file URI and only match a filter that lists the file
            // scheme; screen on and off carry no data, so they need this second filter without a
            // scheme.
            filter.setPriority(10);
            filter.addDataScheme("file");
            filter.addAction("android.intent.action.MEDIA_UNMOUNTED");
            filter.addAction("android.intent.action.MEDIA_MOUNTED");
            filter.addAction("android.intent.action.MEDIA_EJECT");
            filter.addAction("android.intent.action.MEDIA_REMOVED");
            filter.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
            registerReceiver(systemEventReceiver, filter);
            IntentFilter screenFilter = new IntentFilter();
            screenFilter.setPriority(10);
            screenFilter.addAction("android.intent.action.SCREEN_ON");
            screenFilter.addAction("android.intent.action.SCREEN_OFF");
            screenFilter.addAction("com.elreto.diplus.cow.ok");
            registerReceiver(systemEventReceiver, screenFilter);
        }
        if (autoVideoReceiver == null) {
            registerReceiver(autoVideoReceiver = new AutoVideoReceiver(this),
                    new IntentFilter("byd.intent.action.AUTO_VIDEO_ON"));
        }
        if (notifyUiReceiver == null) {
            registerReceiver(notifyUiReceiver = new TextReceiver(this),
                    new IntentFilter("com.byd.NotifyService.intentUIDeal"));
        }
        // Voice log watching starts only if voice commands are on right now, reads lines from this
        // moment on, and stopAgent ends it.
        if (AppHelper.voiceCommandEnabled && logWatcher == null) {
            LogcatReader watcher = new SimpleLogcatReader();
            logWatcher = watcher;
            LogLineListener listener = new ServiceCallbackAdapter(this, 1);
            if (!watcher.running) {
                watcher.running = true;
                watcher.filter = "VoiceCommand";
                watcher.listener = listener;
                watcher.sinceTimestamp = System.currentTimeMillis();
                new Thread(watcher, "VanLogWatcher").start();
            }
        }
        ensureAdbSettings();
        HostBinding binding = hostBinding;
        CallbackDispatcher callback = new CallbackDispatcher(this, 13);
        // Configured under the binding's own lock, so the host side does not see active without
        // the config and controller set.
        synchronized (binding) {
            binding.callback = callback;
            binding.active = true;
            HostRuntime host = binding.host;
            String sourceDir = getApplicationInfo().sourceDir;
            int myUid = android.os.Process.myUid();
            // Android gives each user a uid range of 100000, so the quotient is the user id; user
            // 0 uses AppUtils.rootDir, while user 10 gets /storage/sdcard10.
            int userId = myUid / 100000;
            String userPath = StoragePaths.userPath(this);
            HostConfig config = new HostConfig(sourceDir,
                    userId == 0 ? AppUtils.rootDir : "/storage/sdcard" + userId, userPath, userId, myUid);
            HostReady ready = new HostReady(binding);
            binding.config = config;
            binding.controller = new LogicHostController(this, host.handler, host.store, host.coordinator);
            binding.controller.launchConfig = host.coordinator.launchConfig = new HostOwner(getPackageName(), com.elreto.diplus.BuildConfig.VERSION_CODE);
            host.stopping = false;
            host.coordinator.statusListener = ready;
            // HostTask mode 2 starts the binding now that the config and status listener are in
            // place.
            host.handler.post(new HostTask(host, 2));
        }
        if (AdbHelper.hasShellAccess()) {
            startWifiWatch();
        }
        // The first keep-alive pass runs 20 seconds after start and then re-posts itself.
        postDelayed(keepAliveTask, 20000L);
    }

    /**
     * Tears the agent down: projection off, data service and settings dropped, Wi-Fi watch and
     * keep-alive cancelled, the host told to stop with HostTask mode 3, receivers unregistered,
     * helpers closed, and the three threads quit last. Unregister failures are only logged.
     * Calling it while stopped does nothing.
     */
    public final void stopAgent() {
        if (!started) {
            return;
        }
        started = false;
        PreviewLoader hub = mediaHub;
        if (hub != null) {
            hub.mainHandler.post(new androidx.camera.camera2.interop.b(5, hub, true));
        }
        projector.setEnabled(false);
        ownInstrument.setEnabled(false);
        // Cleared directly rather than through setRemoteService, so none of that method's refresh
        // steps run.
        remoteService = null;
        RuntimeSettingsHolder state = settingsHolder;
        synchronized (state) {
            state.settings = null;
            state.deviceAddress = "";
            state.timestamp = 0L;
        }
        stopWifiWatch();
        removeCallbacks(keepAliveTask);
        HostBinding binding = hostBinding;
        synchronized (binding) {
            binding.active = false;
            HostRuntime host = binding.host;
            host.stopping = true;
            host.handler.post(new HostTask(host, 3));
            binding.callback = null;
        }
        AgentReceiver eventReceiver = systemEventReceiver;
        systemEventReceiver = null;
        if (eventReceiver != null) {
            try {
                unregisterReceiver(eventReceiver);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
        AutoVideoReceiver videoReceiver = autoVideoReceiver;
        autoVideoReceiver = null;
        if (videoReceiver != null) {
            try {
                unregisterReceiver(videoReceiver);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
        TextReceiver uiReceiver = notifyUiReceiver;
        notifyUiReceiver = null;
        if (uiReceiver != null) {
            try {
                unregisterReceiver(uiReceiver);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
        LogcatReader watcher = logWatcher;
        logWatcher = null;
        if (watcher != null) {
            SafeRunner.runQuietly(new AudioTask(watcher, 4));
        }
        removeCallbacks(autoStartTask);
        // Reset under the monitor scheduleAutoStart and onFirstSettings use, so the next start can
        // latch settings and schedule again.
        synchronized (this) {
            autoStartScheduled = false;
            settingsReceived = false;
            autoStartEnabled = false;
            autoStartTime = -1L;
        }
        SignalSubscriber subscriptions = subscriptionHub;
        if (subscriptions != null) {
            subscriptions.close();
            subscriptionHub = null;
        }
        // carLink is closed but kept, since onCreate is the only place that builds it.
        CarLinkManager publisher = carLink;
        if (publisher != null) {
            publisher.close();
        }
        TtsController currentSpeaker = voiceController;
        if (currentSpeaker != null) {
            currentSpeaker.close();
        }
        SoundPlayer player = soundPlayer;
        if (player != null) {
            SafeRunner.runQuietly(new AudioTask(player, 3));
        }
        YcsBroadcastReceiver receiver = ycsReceiver;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
            ycsReceiver = null;
        }
        // These helpers are stopped synchronously on the calling thread, before the threads they
        // may use are quit.
        SafeRunner.runQuietly(new GroupClickTask(floatingManager, 0));
        SafeRunner.runQuietly(new KeyDownTask(keyBindingManager, 0));
        SafeRunner.runQuietly(new AssTask(assManager, 3));
        CallbackThread background = backgroundThread;
        if (background != null) {
            background.quitSafely();
        }
        backgroundThread = null;
        CallbackThread slow = slowThread;
        if (slow != null) {
            slow.quitSafely();
        }
        slowThread = null;
        CallbackThread ui = uiThread;
        if (ui != null) {
            ui.quitSafely();
        }
        uiThread = null;
        // stopForeground(true) also removes the notice.
        stopForeground(true);
    }

    /**
     * With shell access, checks system settings once until adbChecked is cleared. In wireless ADB
     * mode it turns adb_enabled on when off, and adb_wifi_enabled on when adbd is not running and
     * wireless ADB is off. Otherwise it enables the service setting through applyServiceSetting
     * with an empty component when CommonHelper reports it off.
     */
    public final void ensureAdbSettings() {
        if (!adbChecked && AdbHelper.hasShellAccess()) {
            // Set before the checks, so a failure below still counts as checked until
            // keepAliveTask clears the flag.
            adbChecked = true;
            ContentResolver contentResolver = getContentResolver();
            if (AppUtils.isWirelessAdbEnabled()) {
                if (!CommonHelper.isGlobalSettingOn(contentResolver, "adb_enabled") && AdbHelper.hasShellAccess()) {
                    ((Boolean) SafeRunner.callOrDefault(new AdbWirelessToggle(contentResolver, "adb_enabled", true), Boolean.FALSE))
                            .booleanValue();
                }
                if (!CommonHelper.isAdbdRunning() && !CommonHelper.isAdbWifiOn(contentResolver)
                        && AdbHelper.hasShellAccess()) {
                    ((Boolean) SafeRunner.callOrDefault(new AdbWirelessToggle(contentResolver, "adb_wifi_enabled", true),
                            Boolean.FALSE)).booleanValue();
                }
                return;
            }
            if (!CommonHelper.isServiceEnabled(contentResolver)) {
                applyServiceSetting("", true);
            }
        }
    }

    /**
     * Unregisters the Wi-Fi receiver and resets the state checkWifi compares against, so the next
     * watch treats Wi-Fi found present as a fresh connection.
     */
    public final void stopWifiWatch() {
        BroadcastReceiver receiver = wifiReceiver;
        wifiReceiver = null;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
        }
        wifiConnected = false;
        wifiRetries = 0;
        removeCallbacks(wifiCheckTask);
        removeCallbacks(wifiRetryTask);
    }

    /**
     * Applies new runtime settings to each part in turn: instrument projector, own projection,
     * token store, dock, key bindings, assistant manager, projection source, floating windows, the
     * ycs receiver with USB auto connect, and the logcat switch. previous is null for the first
     * settings, which forces the logcat step.
     */
    public final void onSettingsChanged(AgentRuntimeSettings previous, AgentRuntimeSettings current) {
        InstrumentController projector = this.projector;
        String configJson = current.instrumentConfig;
        synchronized (projector) {
            if (configJson == null) {
                configJson = "";
            }
            // projector.label holds the config JSON last applied, so identical JSON skips all
            // projector work.
            boolean unchanged = configJson.equals(projector.label);
            if (!unchanged) {
                InstrumentProjectionConfig config = InstrumentProjectionConfig.parse(configJson);
                // The new config is copied with the current map rectangle; if that copy equals the
                // current config, only the map rectangle changed.
                InstrumentProjectionConfig withOldMap = InstrumentProjectionConfig.parse(config.toJson());
                withOldMap.mapX = projector.config.mapX;
                withOldMap.mapY = projector.config.mapY;
                withOldMap.mapWidth = projector.config.mapWidth;
                withOldMap.mapHeight = projector.config.mapHeight;
                // only the map area moved: update it in place
                if (withOldMap.toJson().equals(projector.config.toJson())) {
                    projector.config = config;
                    projector.label = configJson;
                    BufferSlots output = projector.overlay;
                    if (output instanceof DisplaySourceRegistry) {
                        DisplaySourceRegistry multi = (DisplaySourceRegistry) output;
                        synchronized (multi) {
                            // Only the byd-map source is restarted on its display and its record
                            // saved; the other sources keep running.
                            InstrumentActionHandler item = multi.sources.get("byd-map");
                            if (item != null && multi.display != null) {
                                Display target = multi.displayFor(item);
                                item.stop(this, target);
                                item.start(this, target);
                                multi.saveRecord(item);
                            }
                        }
                    }
                } else {
                    boolean nameChanged = !config.displayName.equals(projector.config.displayName);
                    // Same type, target and ownEnabled with no projection overlay: generation is
                    // bumped, which getStatusText and getReport's follow-up compare against, while
                    // the overlay stays; any other change closes the projector.
                    if (config.type == projector.config.type && config.target.equals(projector.config.target)
                            && config.ownEnabled == projector.config.ownEnabled
                            && !(projector.overlay instanceof InstrumentProjectionManager)) {
                        projector.generation += 1L;
                    } else {
                        projector.close();
                    }
                    projector.config = config;
                    projector.label = configJson;
                    // The virtual display holder is rebuilt when the display name changed,
                    // desayEnabled is off or own projection is on.
                    if (nameChanged || !projector.config.desayEnabled || projector.config.ownEnabled) {
                        projector.virtualDisplay.close();
                        projector.virtualDisplay = new VirtualDisplayHolder(projector.service, false);
                    }
                    projector.reapply();
                }
            }
        }
        ProjectionService own = this.ownInstrument;
        String ownJson = current.instrumentConfig;
        synchronized (own) {
            if (ownJson == null) {
                ownJson = "";
            }
            // ownInstrument is closed and reconfigured only when the JSON it last applied differs.
            if (!own.sessionTag.equals(ownJson)) {
                InstrumentProjectionConfig config = InstrumentProjectionConfig.parse(ownJson);
                own.close();
                own.config = config;
                own.sessionTag = ownJson;
            }
        }
        tokenStore.reload();
        FloatingWindowManager.SphereWindow dock = floatingManager.sphereWindow;
        if (dock != null) {
            boolean visible = current.dockVisible;
            dock.visible = visible;
            dock.post(new androidx.camera.camera2.interop.b(10, dock, !visible));
            if (visible) {
                int index = dock.edge;
                dock.post(new ViewTask(index, 1, dock));
            }
        }
        SafeRunner.runQuietly(new KeyDownTask(keyBindingManager, 1));
        SafeRunner.runQuietly(new AssTask(assManager, 4));
        projectionSource.refreshDisplay();
        SafeRunner.runQuietly(new GroupClickTask(floatingManager, 1));
        if (ycsReceiver == null) {
            // YcsContext is static and filled once while its handler is null; later starts only
            // rebind the handler below.
            if (YcsContext.handler == null) {
                YcsContext.handler = uiThread.handler;
                YcsContext.service = this;
                YcsContext.context = getApplicationContext();
                File dir = new File(YcsContext.context.getFilesDir(), "ycs");
                File marker = new File(dir, ".legacy-migrated");
                // The legacy migration repeats on later starts until it fully succeeds once: each
                // file missing in the new folder is copied to a .migrate temp file, synced, then
                // renamed, and the marker is written only if no copy failed. Files already in the
                // new folder are never overwritten. A legacy folder that exists but cannot be
                // listed skips the migration this time.
                if (!marker.exists()) {
                    File legacyDir = new File(AppUtils.vandiplusRoot, "config/ycs");
                    File[] files = legacyDir.listFiles();
                    if ((dir.exists() || dir.mkdirs()) && (!legacyDir.exists() || files != null)) {
                        boolean migrated = true;
                        if (files != null) {
                            for (File source : files) {
                                if (source.isFile()) {
                                    File target = new File(dir, source.getName());
                                    if (!target.exists()) {
                                        File temp = new File(target.getPath() + ".migrate");
                                        try (FileInputStream in = new FileInputStream(source);
                                                FileOutputStream out = new FileOutputStream(temp, false)) {
                                            byte[] buffer = new byte[16384];
                                            while (true) {
                                                int read = in.read(buffer);
                                                if (read < 0) {
                                                    break;
                                                }
                                                if (read > 0) {
                                                    out.write(buffer, 0, read);
                                                }
                                            }
                                            out.flush();
                                            out.getFD().sync();
                                            // Checked again just before the rename, so a file that
                                            // appeared during the copy is kept.
                                            if (!target.exists()) {
                                                temp.renameTo(target);
                                            }
                                        } catch (Throwable e) {
                                            migrated = false;
                                        }
                                        // A leftover temp file, from a failed copy or rename, is
                                        // deleted now or marked for deletion at exit.
                                        if (temp.exists() && !temp.delete()) {
                                            temp.deleteOnExit();
                                        }
                                    }
                                }
                            }
                        }
                        try {
                            if (migrated) {
                                marker.createNewFile();
                            }
                        } catch (Throwable e) {}
                    }
                }
                YcsContext.store = new FileStore(dir);
                YcsContext.clipboard = (ClipboardManager) YcsContext.context.getSystemService("clipboard");
                YcsContext.wifi = (WifiManager) YcsContext.context.getSystemService("wifi");
                YcsContext.usbManager = (UsbManager) YcsContext.context.getSystemService("usb");
                YcsContext.windowManager = (WindowManager) YcsContext.context.getSystemService("window");
                YcsContext.sensors = (SensorManager) YcsContext.context.getSystemService("sensor");
                YcsContext.settings = new YcsSettings(YcsContext.context.getSharedPreferences("setting", 0));
            }
            // The receiver's scans run on this start's UI thread; the one of an earlier start has quit.
            YcsContext.handler = uiThread.handler;
            YcsBroadcastReceiver receiver = new YcsBroadcastReceiver();
            ycsReceiver = receiver;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
            filter.addAction("android.intent.action.SCREEN_OFF");
            filter.addAction("com.elreto.diplus.USB_PERMISSION");
            if (Build.VERSION.SDK_INT >= 33) {
                io.netty.util.internal.a.q(this, receiver, filter);
            } else {
                registerReceiver(receiver, filter);
            }
        }
        YcsBroadcastReceiver receiver = ycsReceiver;
        // Needs usbAutoConnect in the current settings: attached devices this app has permission
        // for are probed, then the receiver's scan task is re-posted one second out, replacing one
        // already queued.
        synchronized (receiver) {
            if (YcsContext.usbManager != null) {
                AgentRuntimeSettings settings = instance.settingsHolder.settings;
                if (settings != null && settings.usbAutoConnect) {
                    try {
                        Iterator<Map.Entry<String, UsbDevice>> iterator = YcsContext.usbManager.getDeviceList()
                                .entrySet().iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                CallbackThread ui = instance.uiThread;
                                Runnable scan = receiver.scanTask;
                                ui.cancelCallback(scan);
                                instance.uiThread.postDelayed(scan, 1000L);
                                break;
                            }
                            UsbDevice device = iterator.next().getValue();
                            // A null device ends the loop without posting the scan.
                            if (device == null) {
                                break;
                            }
                            if (YcsContext.usbManager.hasPermission(device)) {
                                new UsbProbe(device).close();
                            }
                        }
                    } catch (Exception e) {}
                }
            }
        }
        // Logcat is switched on the first call and whenever logcatEnabled flips, on the slow
        // thread, or on a new thread while the agent is stopped.
        if (previous == null || previous.logcatEnabled != current.logcatEnabled) {
            boolean logcatEnabled = current.logcatEnabled;
            LogcatTask task = new LogcatTask(logcatEnabled);
            CallbackThread slow = slowThread;
            if (slow != null) {
                slow.post2(task);
            } else {
                new Thread(task, "AgentLogcat").start();
            }
        }
    }

    /**
     * True only while the agent runs in wireless ADB mode, Wi-Fi is present, shell access exists
     * and adbd is not running.
     */
    public final boolean isWirelessAdbReady() {
        return started && AppUtils.isWirelessAdbEnabled() && wifiConnected && AdbHelper.hasShellAccess()
                && !CommonHelper.isAdbdRunning();
    }

    /**
     * Routes a display action first to the instrument projector and, when not handled there, to
     * the floating windows. Type 15 switches the byd-map source. With own projection off, showing
     * actions (1, 3, 6, and 14 with a non-zero value) aimed at displayMode 1.0 are put on the
     * projector overlay under a key such as "camera:3", "web:<url>" or "window:5"; other mapped
     * actions remove their key or prefix.
     */
    public final void handleDisplayAction(AgentAction action) {
        InstrumentController projector = this.projector;
        boolean handled = false;
        synchronized (projector) {
            if (action.type == 15) {
                projector.setBydMapEnabled(action.value == 1);
                handled = true;
            } else if (!projector.config.ownEnabled) {
                String key = null;
                boolean showable = false;
                switch (action.type) {
                    case 1:
                        key = "camera:" + action.value;
                        showable = true;
                        break;
                    case 2:
                        // A negative value removes every camera entry, otherwise only that
                        // camera's.
                        if (action.value < 0) {
                            projector.removePrefix("camera:");
                        } else {
                            key = "camera:" + action.value;
                        }
                        break;
                    case 3:
                        key = "web:" + action.text;
                        showable = true;
                        break;
                    case 4:
                        key = "web:" + action.text;
                        break;
                    case 5:
                        projector.removePrefix("web:");
                        break;
                    case 6:
                        key = "window:" + action.value;
                        showable = true;
                        break;
                    case 7:
                        if (action.value < 0) {
                            projector.removePrefix("window:");
                        } else {
                            key = "window:" + action.value;
                        }
                        break;
                    // Types 8 and 9 update a projected window in place when it is on the overlay;
                    // a 9 for a window not shown drops it by text and then falls through to the
                    // floating path.
                    case 8:
                    case 9:
                        if (projector.overlay != null && projector.overlay.contains("window:" + action.value)) {
                            projector.overlay.updateWindow(action.value, action.text, action.type == 9);
                            handled = true;
                        } else if (projector.overlay != null && action.type == 9) {
                            projector.overlay.dropWindow(action.text);
                        }
                        break;
                    case 14:
                        key = "pano";
                        showable = action.value != 0;
                        break;
                    default:
                        break;
                }
                if (key != null) {
                    // Only displayMode 1.0 aims at the instrument; anything else removes the key
                    // from the projector and the action goes on to the floating windows.
                    if (showable && action.displayMode == 1.0) {
                        handled = true;
                        if (projector.enabled && !projector.busy) {
                            // No target display while isDesayActive is false: the key is removed,
                            // and an empty configured target lets the floating path show the
                            // action, while a set but missing target shows a toast and stops here.
                            if (projector.service != null && !projector.isDesayActive()
                                    && projector.findTargetDisplay() == null) {
                                projector.remove(key);
                                if (projector.config.target.isEmpty()) {
                                    handled = false;
                                } else {
                                    Toast.makeText(projector.service,
                                            com.elreto.diplus.R.string.instrument_target_missing, 1).show();
                                }
                            } else {
                                try {
                                    // The overlay is created on first use from overlayFactory; a
                                    // failure shows the unavailable toast, and the action still
                                    // counts as handled.
                                    if (projector.overlay == null) {
                                        projector.overlay = projector.overlayFactory.get();
                                    }
                                    projector.overlay.put(new InstrumentActionHandler(key, action, null));
                                } catch (Exception e) {
                                    Toast.makeText(projector.service,
                                            com.elreto.diplus.R.string.instrument_unavailable, 1).show();
                                }
                            }
                        }
                    } else {
                        projector.remove(key);
                    }
                }
            }
        }
        if (handled) {
            return;
        }
        switch (action.type) {
            case 1:
                showCamera(resolveDisplay(action.displayMode), action);
                break;
            case 2:
                {
                    FloatingWindowManager floating = floatingManager;
                    int value = action.value;
                    // A negative value removes all camera windows.
                    if (value >= 0) {
                        floating.removeWindow(value);
                        break;
                    }
                    floating.removeAllWindows();
                    break;
                }
            case 3:
                floatingManager.showFloating(resolveDisplay(action.displayMode), action.text,
                        (DipWindow) ParcelCodec.decode(action.payload));
                break;
            case 4:
                {
                    FloatingWindowManager floating = floatingManager;
                    String url = action.text;
                    floating.floatingManager.closeWindow(url);
                    break;
                }
            case 5:
                floatingManager.floatingManager.closeWindow(null);
                break;
            case 6:
                floatingManager.showPanorama(resolveDisplay(action.displayMode), action.value,
                        (Rect) ParcelCodec.decode(action.payload), (float) action.alpha);
                break;
            case 7:
                {
                    FloatingWindowManager floating = floatingManager;
                    int value = action.value;
                    floating.displayRegistry.removeDisplay(value);
                    break;
                }
            case 8:
                {
                    DisplayRegistry presets = floatingManager.displayRegistry;
                    int value = action.value;
                    String text = action.text;
                    SafeRunner.runQuietly(new DisplayLaunchTask(presets, text, value, 0));
                    break;
                }
            case 9:
                {
                    DisplayRegistry presets = floatingManager.displayRegistry;
                    String text = action.text;
                    int value = action.value;
                    SafeRunner.runQuietly(new DisplayLaunchTask(presets, text, value, 1));
                    break;
                }
            case 10:
                {
                    String id = action.text;
                    // Looks the cast device up by id under CastRegistry.LOCK and posts WindowTask
                    // mode 13 on the UI thread; a null id, unknown id, missing receiver or missing
                    // UI thread does nothing.
                    if (id == null) {
                        break;
                    }
                    Device device = null;
                    YcsBroadcastReceiver receiver = ycsReceiver;
                    if (receiver != null) {
                        synchronized (CastRegistry.LOCK) {
                            device = DeviceTable.devices.get(id);
                        }
                    }
                    if (device != null) {
                        CallbackThread ui = uiThread;
                        if (ui != null) {
                            ui.post2(new WindowTask(device, 13));
                        }
                    }
                    break;
                }
            case 11:
                if (floatingManager.sphereWindow != null) {
                    uiThread.post2(new StartupCommandRunnable(this, 6));
                }
                break;
            case 12:
                {
                    FloatingWindowManager floating = floatingManager;
                    boolean visible = action.value == 1;
                    CpuMonitorController cpuMonitor = floating.cpuMonitor;
                    if (cpuMonitor != null) {
                        cpuMonitor.setVisible(visible);
                        break;
                    }
                    // With no monitor yet only the preference is saved; isReady reads the same
                    // key.
                    PreferenceManager.getDefaultSharedPreferences(floating.service).edit()
                            .putBoolean("visible_cpu_monitor", visible).apply();
                    break;
                }
            case 13:
                {
                    CallbackThread ui = uiThread;
                    if (ui == null) {
                        break;
                    }
                    ui.post2(new ButtonClickListener(21, this, action));
                    break;
                }
            case 14:
                // Value 1 shows the window with its size taken from extra and an optional Rect
                // payload; anything else removes the window under id -2147483647.
                if (action.value == 1) {
                    FloatingWindowManager floating = floatingManager;
                    Display display = resolveDisplay(action.displayMode);
                    int size = (int) action.extra;
                    Rect rect = null;
                    Object decoded = ParcelCodec.decode(action.payload);
                    if (decoded instanceof Rect) {
                        rect = (Rect) decoded;
                    }
                    floating.showTordeDex(display, size, rect);
                    break;
                }
                floatingManager.removeWindow(-2147483647);
                break;
            default:
                break;
        }
    }

    /**
     * Type 2 queues the text in SpeechQueue, created on first use around agentHelper, with each
     * utterance taking the next priority number as its id, then drains the queue. Type 3 sends the
     * finish broadcast. Any other type speaks text through voiceController at priority value.
     */
    public final void handleVoiceAction(AgentAction action) {
        int type = action.type;
        if (type == 2) {
            NoOpDataSink voiceAgent = agentHelper;
            String text = action.text;
            SpeechCallback callback = new SpeechCallback(this, action);
            if (SpeechQueue.instance == null) {
                SpeechQueue.instance = new SpeechQueue(voiceAgent);
            }
            SpeechQueue queue = SpeechQueue.instance;
            synchronized (queue.queue) {
                queue.priority++;
                SpeechQueue.Utterance request = new SpeechQueue.Utterance();
                request.text = text;
                request.id = queue.priority;
                request.callback = callback;
                queue.queue.add(request);
            }
            queue.drainQueue();
            return;
        }
        if (type == 3) {
            VehicleControlBase client = agentHelper;
            try {
                client.sendFinishBroadcast(true);
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", e);
                }
            }
            return;
        }
        TtsController currentSpeaker = voiceController;
        String text = action.text;
        int priority = action.value;
        // Null or whitespace-only text is ignored.
        synchronized (currentSpeaker) {
            if (text != null) {
                boolean blank = true;
                int length = text.length();
                int index = 0;
                while (index < length) {
                    int codePoint = text.codePointAt(index);
                    if (!Character.isWhitespace(codePoint)) {
                        blank = false;
                        break;
                    }
                    index += Character.charCount(codePoint);
                }
                if (!blank) {
                    // An engine named "BYD" gets the text through ServiceTask mode 15. A ready
                    // engine whose speak fails keeps the text and id pending, zeroes the retry
                    // count and restarts the engine; an engine not ready keeps them pending and
                    // starts one unless a start is already running.
                    if ("BYD".equals(currentSpeaker.engineName)) {
                        SafeRunner.runQuietly(new ServiceTask(currentSpeaker, text, 15));
                    } else if (currentSpeaker.ttsReady && currentSpeaker.tts != null) {
                        if (!currentSpeaker.speak(priority, text)) {
                            currentSpeaker.pendingText = text;
                            currentSpeaker.pendingSpeakId = priority;
                            currentSpeaker.retryCount = 0;
                            currentSpeaker.shutdownTts();
                            currentSpeaker.initTts();
                        }
                    } else {
                        currentSpeaker.pendingText = text;
                        currentSpeaker.pendingSpeakId = priority;
                        currentSpeaker.retryCount = 0;
                        if (!currentSpeaker.starting) {
                            currentSpeaker.initTts();
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a system action type to one effect: 1 opens NaviActivity, 2 and 3 navigate home or to
     * the company address, 4 goes to the home screen, 5 sets night mode by reflection, 6 and 7
     * change the service setting, 20 handles ignition off, 21 and 22 go to the preview loader.
     * Only 2 and 3 leave the switch and reach navigateTo; unknown types return.
     */
    public final void handleSystemAction(AgentAction action) {
        int type = action.type;
        String text = action.text;
        int value = action.value;
        String destination;
        switch (type) {
            case 1:
                {
                    Intent intent = new Intent(this, NaviActivity.class);
                    intent.setAction("android.intent.action.MAIN");
                    intent.addCategory("android.intent.category.LAUNCHER");
                    // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_RESET_TASK_IF_NEEDED (0x10200000); a
                    // new task is needed to start an activity from a service.
                    intent.addFlags(270532608);
                    startActivity(intent);
                    return;
                }
            case 2:
                destination = "home";
                break;
            case 3:
                destination = "company";
                break;
            case 4:
                {
                    try {
                        Intent intent = new Intent();
                        intent.addCategory("android.intent.category.HOME");
                        intent.setAction("android.intent.action.MAIN");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    } catch (Throwable e) {
                        if (!AppUtils.wirelessAdbEnabled) {
                            return;
                        }
                        Log.i("diplus", "NoRet", e);
                        return;
                    }
                }
            case 5:
                {
                    // Does nothing when NightModeReflection found no setNightMode method; a failed
                    // call only prints its trace.
                    boolean night = value == 1;
                    Method setter = NightModeReflection.setNightMode;
                    if (setter != null) {
                        try {
                            UiModeManager uiModeManager = (UiModeManager) getSystemService("uimode");
                            if (uiModeManager != null) {
                                setter.invoke(uiModeManager, night);
                            }
                            return;
                        } catch (Throwable e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
            case 6:
                applyServiceSetting(text, true);
                return;
            case 7:
                applyServiceSetting(text, value == 1);
                return;
            case 20:
                {
                    // Both projection paths go off and all camera windows close before the accoff
                    // broadcast, which is limited to this package.
                    projector.setEnabled(false);
                    ownInstrument.setEnabled(false);
                    floatingManager.removeAllWindows();
                    Intent intent = new Intent("com.elreto.diplus.accoff");
                    intent.setPackage("com.elreto.diplus");
                    sendBroadcast(intent);
                    return;
                }
            case 21:
                {
                    PreviewLoader hub = mediaHub;
                    long time = action.extra;
                    String payload = action.payload;
                    hub.mainHandler.post(new androidx.camera.core.impl.e(hub, time, payload, 5));
                    return;
                }
            case 22:
                {
                    PreviewLoader hub = mediaHub;
                    hub.mainHandler.post(new androidx.media3.exoplayer.audio.d_2(hub, action.extra, 3));
                    return;
                }
            default:
                return;
        }
        navigateTo(destination);
    }

    /**
     * Returns {width, height} for a camera key, caching one key at a time under sizeLock. A cached
     * entry is used only when both sides are positive; otherwise getIndexList is asked, and an
     * answer with two positive leading values replaces the cache. Example: getIndexList(2) giving
     * {1280, 720, 30} caches key 2 as 1280 by 720 and returns {1280, 720}; {0, 720} returns null
     * and keeps the old cache.
     */
    public final int[] getCameraSize(int key) {
        synchronized (sizeLock) {
            if (cachedSizeKey == key) {
                int width = cachedWidth;
                if (width > 0) {
                    int height = this.cachedHeight;
                    if (height > 0) {
                        return new int[]{width, height};
                    }
                }
            }
            DiplusDataService remote = getRemote();
            int[] size;
            if (remote == null) {
                size = null;
            } else {
                try {
                    size = remote.getIndexList(key);
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "Ret", e);
                    }
                    size = null;
                }
            }
            if (size != null && size.length >= 2) {
                int width = size[0];
                if (width > 0) {
                    int height = size[1];
                    if (height > 0) {
                        cachedSizeKey = key;
                        cachedWidth = width;
                        this.cachedHeight = height;
                        return new int[]{width, height};
                    }
                }
            }
            return null;
        }
    }

    /**
     * Returns the data service while its binder is alive. A dead one is dropped through
     * setRemoteService(null), the coordinator is told through onBinderDied unless pingBinder still
     * answers, and the state store gets ButtonClickListener mode 6 with the binder; null is
     * returned. Most remote calls in this class go through here, so a dead host is noticed on
     * first use.
     */
    public final DiplusDataService getRemote() {
        DiplusDataService remote = remoteService;
        if (remote != null && !remote.asBinder().isBinderAlive()) {
            setRemoteService(null);
            IBinder binder = remote.asBinder();
            HostRuntime host = hostBinding.host;
            LogicHostCoordinator coordinator = host.coordinator;
            if (binder != null) {
                boolean alive = false;
                try {
                    alive = binder.pingBinder();
                } catch (Throwable e) {
                    if (AppUtils.wirelessAdbEnabled) {
                        Log.i("diplus", "Ret", e);
                    }
                }
                if (!alive) {
                    coordinator.onBinderDied(binder);
                }
            }
            HostStateStore store = host.store;
            store.handler.post(new ButtonClickListener(6, store, binder));
            return null;
        }
        return remote;
    }

    /**
     * True when any network carries the Wi-Fi transport (TRANSPORT_WIFI, 1); no networks or an
     * error give false.
     */
    public final boolean hasWifiTransport() {
        boolean wifi = false;
        try {
            ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                Network[] allNetworks = connectivityManager.getAllNetworks();
                for (Network network : allNetworks) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(1)) {
                        return true;
                    }
                }
            }
            wifi = false;
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "Ret", e);
            }
        }
        return wifi;
    }

    /**
     * True once settings exist with a positive logLevel.
     */
    public final boolean isRemoteEnabled() {
        AgentRuntimeSettings settings = settingsHolder.settings;
        return settings != null && settings.logLevel > 0;
    }

    /**
     * Event codes are delivered on the hub's handler; dropped while the hub is null.
     */
    public final void postEvent(int event) {
        SignalSubscriber hub = subscriptionHub;
        if (hub != null) {
            androidx.core.content.res.a message = new androidx.core.content.res.a(event, 9, hub);
            hub.handler.post(message);
        }
    }

    /**
     * Builds the parts that live as long as the service: the callback thread, car link, token
     * store, voice, sound and preview helpers, and three receivers. The agent itself starts only
     * through onStartCommand or the binder's start.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        active = true;
        callbackThread = new CallbackThread("MainCallback");
        callbackThread.start();
        callbackThread.handler = new android.os.Handler(callbackThread.getLooper());
        carLink = speechQueue = new CarLinkManager(this, settingsHolder);
        AppUtils.bootstrap(getApplicationContext());
        (tokenStore = new TokenStore(this)).reload();
        agentHelper = new NoOpDataSink(this);
        voiceController = new TtsController(this, agentHelper);
        soundPlayer = new SoundPlayer(this);
        mediaHub = new PreviewLoader(this);
        DataSourceAdapter sink = new DataSourceAdapter(carLink);
        // defaultSource is set and instance cleared together under the class lock, so a
        // ConditionContext cached earlier is dropped in favour of one over this car link.
        synchronized (ConditionContext.class) {
            ConditionContext.defaultSource = sink;
            ConditionContext.instance = null;
        }
        // From here an uncaught exception on any thread goes to uncaughtException, which ends the
        // process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        Env.checkAdbMode();
        registerReceiver(adbModeReceiver, new IntentFilter("com.elreto.diplus.ADB_MODE_CHANGED"));
        // Both receivers require the sender to hold DUMP, so only such senders can deliver a guard
        // or a host binder.
        registerReceiver(guardReceiver, new IntentFilter("com.elreto.diplus.KPL_SCREEN_GUARD"), "android.permission.DUMP",
                null);
        registerReceiver(apsReceiver, new IntentFilter("com.elreto.diplus.aps.ok"), "android.permission.DUMP", null);
    }

    /**
     * The callback thread is quit first, then the receivers removed and the agent stopped; the
     * projector is marked released, closed with its virtual display, and its executor shut down.
     */
    @Override
    public final void onDestroy() {
        active = false;
        CallbackThread callbacksThread = callbackThread;
        if (callbacksThread != null) {
            callbacksThread.quitSafely();
        }
        unregisterReceiver(adbModeReceiver);
        unregisterReceiver(guardReceiver);
        unregisterReceiver(apsReceiver);
        stopAgent();
        InstrumentController projector = this.projector;
        synchronized (projector) {
            projector.released = true;
            projector.close();
            projector.virtualDisplay.close();
            projector.executor.shutdownNow();
        }
        ownInstrument.close();
        tokenStore.close();
        PreviewLoader hub = mediaHub;
        if (hub != null) {
            hub.mainHandler.post(new ShutdownTask(hub, 1));
        }
        super.onDestroy();
    }

    /**
     * The host counts as ready with shell access, or when a host client exists and its status
     * (host.status, else the stored one) is running. Not ready and refused by Autostart.isAllowed:
     * the service stops and returns START_NOT_STICKY (2). Otherwise the agent starts, auto start
     * is scheduled, and readiness is checked again: START_STICKY (1) when ready, else 2.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        boolean hostReady;
        if (!AdbHelper.hasShellAccess()) {
            HostRuntime host = hostBinding.host;
            LogicHostStatus status;
            if (host.status == null) {
                status = host.store.status;
            } else {
                status = host.status;
            }
            hostReady = hostBinding.host.client != null && status != null && LogicHostStatus.isRunning(status.code);
        } else {
            hostReady = true;
        }
        if (!hostReady && !Autostart.isAllowed(this)) {
            // A foreground start (the boot start, KDService) must reach startForeground before
            // the service stops, or Android 9+ ends the app.
            if (Build.VERSION.SDK_INT >= 26) {
                startForeground(1234, foregroundNotice());
            }
            stopAgent();
            stopSelf();
            return 2;
        }
        // An onBoot extra marks a boot start, which on its own lets scheduleAutoStart queue the
        // startup commands.
        if (intent != null && intent.getBooleanExtra("onBoot", false)) {
            synchronized (this) {
                bootStarted = true;
            }
        }
        startAgent();
        scheduleAutoStart();
        boolean sticky;
        if (!AdbHelper.hasShellAccess()) {
            HostRuntime host = hostBinding.host;
            LogicHostStatus status;
            if (host.status == null) {
                status = host.store.status;
            } else {
                status = host.status;
            }
            sticky = hostBinding.host.client != null && status != null && LogicHostStatus.isRunning(status.code);
        } else {
            sticky = true;
        }
        return !sticky ? 2 : 1;
    }

    /**
     * Does nothing while the subscription hub is null.
     */
    public final void resetSequence() {
        SignalSubscriber hub = subscriptionHub;
        if (hub != null) {
            hub.collector.reset();
        }
    }

    /**
     * Reports the error through ServiceTask mode 20, then, when the host is ready or auto start is
     * allowed, sets a wall-clock alarm (AlarmManager.RTC, 1) to start this service 2 seconds later
     * with FLAG_UPDATE_CURRENT, and finally kills the process.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable error) {
        SafeRunner.runQuietly(new ServiceTask(20, this, error));
        boolean hostReady;
        if (!AdbHelper.hasShellAccess()) {
            HostRuntime host = hostBinding.host;
            LogicHostStatus status;
            if (host.status == null) {
                status = host.store.status;
            } else {
                status = host.status;
            }
            hostReady = hostBinding.host.client != null && status != null && LogicHostStatus.isRunning(status.code);
        } else {
            hostReady = true;
        }
        if (hostReady || Autostart.isAllowed(this)) {
            // From API 26 the alarm fires with the app in the background, where only a foreground
            // service start is allowed (as the boot start does).
            PendingIntent restart = Build.VERSION.SDK_INT >= 26
                    ? PendingIntent.getForegroundService(this, 0, new Intent(this, MainService.class), 134217728)
                    : PendingIntent.getService(this, 0, new Intent(this, MainService.class), 134217728);
            AlarmManager alarmManager = (AlarmManager) getSystemService("alarm");
            if (alarmManager != null) {
                alarmManager.set(1, System.currentTimeMillis() + 2000L, restart);
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Shows or updates a floating camera window for channel action.value on the given display. The
     * payload is a CameraLayout, or an array of at least four Rects (crop, point, up line, down
     * line) with no grid; anything else leaves all of them null. Nothing happens without a data
     * service. A window already on the same display just gets new parameters; otherwise a new one
     * replaces it and the old one is released 600 ms later.
     */
    public final void showCamera(Display display, AgentAction action) {
        Object decoded = ParcelCodec.decode(action.payload);
        Rect pointRect;
        Rect cropRect;
        Rect upLine;
        Rect downLine;
        FisheyeGridParam grid;
        if (decoded instanceof CameraLayout) {
            CameraLayout layout = (CameraLayout) decoded;
            cropRect = layout.cropRect;
            pointRect = layout.pointRect;
            upLine = layout.upLine;
            downLine = layout.downLine;
            grid = layout.grid;
        } else {
            Rect[] rects;
            if (decoded instanceof Rect[] && (rects = (Rect[]) decoded).length >= 4) {
                cropRect = rects[0];
                pointRect = rects[1];
                upLine = rects[2];
                downLine = rects[3];
                grid = null;
            } else {
                pointRect = null;
                cropRect = null;
                upLine = null;
                downLine = null;
                grid = null;
            }
        }
        int size = (int) action.extra;
        int channel = action.value;
        int mode = action.value2;
        float alpha = (float) action.alpha;
        if (getRemote() != null) {
            FloatingWindowManager floating = floatingManager;
            SparseArray<FloatingWindowManager.CameraWindow> windows = floating.windows;
            synchronized (windows) {
                // A remap stored by isAllowed is taken once and deleted; the new window uses it
                // only when no point rectangle is given.
                int mappedChannel = floating.windowModes.get(channel, channel);
                floating.windowModes.delete(channel);
                FloatingWindowManager.CameraWindow existing = floating.windows.get(channel, null);
                if (existing != null && existing.isShownOn(display)) {
                    FloatingWindowManager.CameraWindow.applyParams(existing, mode, cropRect, pointRect, grid, alpha);
                } else {
                    if (existing != null) {
                        floating.windows.remove(channel);
                    }
                    AgentRuntimeSettings settings = floating.service.settingsHolder.settings;
                    boolean fullResolution = settings != null && settings.fullResolution;
                    FloatingWindowManager.CameraWindow window = floating.new CameraWindow(display, size, channel, mode,
                            cropRect, upLine, downLine, grid, floating.service.uiThread, floating.getWindowManager(),
                            floating.preferences, alpha, pointRect == null ? mappedChannel : channel);
                    // Texture windows size their view from the camera, 640 by 480 when unknown;
                    // unless fullResolution is set, the long side is capped at 640 with both sides
                    // rounded to even numbers of at least 2. Example: 1920 by 1080 scales by 1/3
                    // to 640 by 360; 800 by 600 becomes 640 by 480.
                    if (window.useTexture) {
                        int[] cameraSize = floating.service.getCameraSize(size);
                        int height;
                        int width;
                        if (cameraSize == null || cameraSize.length < 2 || (width = cameraSize[0]) <= 0
                                || (height = cameraSize[1]) <= 0) {
                            height = 480;
                            width = 640;
                        }
                        int max = Math.max(width, height);
                        if (!fullResolution && max > 640) {
                            double scale = 640.0 / max;
                            width = Math.max(2, (int) Math.round(width * scale / 2.0) * 2);
                            height = Math.max(2, (int) Math.round(height * scale / 2.0) * 2);
                        }
                        window.viewWidth = width;
                        window.viewHeight = height;
                    }
                    // A point rectangle gives absolute placement: reversed edges are swapped and
                    // each side is at least 10. Example: left 300, right 100 gives left 100 and
                    // width 200; top 50, bottom 55 gives height 10.
                    if (pointRect != null) {
                        int top = pointRect.top;
                        int bottom = pointRect.bottom;
                        int height;
                        if (top > bottom) {
                            height = top - bottom;
                            top = bottom;
                        } else {
                            height = bottom - top;
                        }
                        int left = pointRect.left;
                        int right = pointRect.right;
                        int width;
                        if (left > right) {
                            width = left - right;
                            left = right;
                        } else {
                            width = right - left;
                        }
                        int windowWidth = width < 10 ? 10 : width;
                        int windowHeight = height < 10 ? 10 : height;
                        window.create(floating.service, com.elreto.diplus.R.layout.floating_cam, left, top, windowWidth,
                                windowHeight);
                    } else {
                        window.init(com.elreto.diplus.R.layout.floating_cam, floating.service);
                    }
                    floating.windows.put(channel, window);
                    if (existing != null) {
                        floating.service.uiThread.postDelayed(existing::release, 600L);
                    }
                }
            }
        }
    }

    /**
     * Returns the instrument display for mode 1.0 and null for any other mode. With own projection
     * configured it gives the running cast's virtual display, starts a cast when none exists, and
     * gives null when the cast has stopped or own projection is disabled; a failed creation sets
     * own_instrument_failed. Without own projection it gives the projector's target display unless
     * isDesayActive holds.
     */
    public final Display resolveDisplay(double displayMode) {
        Display display = null;
        if (displayMode == 1.0) {
            ProjectionService own = this.ownInstrument;
            boolean ownEnabled;
            synchronized (own) {
                ownEnabled = own.config.ownEnabled;
            }
            if (ownEnabled) {
                ProjectionService own1 = this.ownInstrument;
                synchronized (own1) {
                    InstrumentProjectionConfig current = own1.config;
                    if (current.ownEnabled && own1.enabled) {
                        ProjectionService.ProjectionTask cast = own1.runner;
                        if (cast != null) {
                            if (!cast.stopped) {
                                display = own1.runner.virtualDisplay.getDisplay();
                            }
                        } else {
                            try {
                                InstrumentProjectionConfig config = InstrumentProjectionConfig.parse(current.toJson());
                                VirtualDisplay virtualDisplay = own1.service.getSystemService(DisplayManager.class)
                                        .createVirtualDisplay("DiPlus_Own_Instrument", config.width, config.height,
                                        config.dpi, null, 11);
                                if (virtualDisplay == null) {
                                    throw new IllegalStateException("仪表显示创建失败");
                                }
                                own1.runner = own1.new ProjectionTask(config, virtualDisplay);
                                new Thread(own1.runner, "OwnInstrumentCast").start();
                                display = virtualDisplay.getDisplay();
                            } catch (Exception e) {
                                own1.statusRes = com.elreto.diplus.R.string.own_instrument_failed;
                                Log.w("OwnInstrument", "无法准备投屏显示", e);
                            }
                        }
                    }
                }
                return display;
            }
        }
        if (displayMode == 1.0) {
            InstrumentController projector = this.projector;
            synchronized (projector) {
                if (!projector.isDesayActive()) {
                    display = projector.findTargetDisplay();
                }
            }
        }
        return display;
    }

    /**
     * Queues the startup commands once per agent start when a boot start or the settings'
     * autoStart asked for it and settings exist; pendingBrakeOff follows loopPlayback.
     */
    public final void scheduleAutoStart() {
        synchronized (this) {
            if (!bootStarted && !autoStartEnabled || autoStartScheduled || settingsHolder.settings == null) {
                return;
            }
            autoStartScheduled = true;
            startupCheckPending = true;
            pendingStartupCommand = true;
            // The AEB switch (AutoDisableAutomaticEmergency, carried as loopPlayback): the start turns AEB off.
            pendingBrakeOff = settingsHolder.settings.loopPlayback;
        }
        // postDelayed fails when the background thread is gone; the flag is then cleared so a
        // later call may try again.
        if (!postDelayed(autoStartTask, 2000L)) {
            synchronized (this) {
                autoStartScheduled = false;
            }
        }
    }

    /**
     * With shell access, switches the component setting through AdbWirelessToggle; a successful
     * enable outside wireless ADB mode posts StartupCommandRunnable mode 4 two seconds later.
     */
    public final void applyServiceSetting(String component, boolean enable) {
        if (!AdbHelper.hasShellAccess()) {
            return;
        }
        ContentResolver contentResolver = getContentResolver();
        if ((!AdbHelper.hasShellAccess() ? false
                : ((Boolean) SafeRunner.callOrDefault(new AdbWirelessToggle(contentResolver, enable, component), Boolean.FALSE))
                .booleanValue())
                && enable && !AppUtils.isWirelessAdbEnabled()) {
            postDelayed(new StartupCommandRunnable(this, 4), 2000L);
        }
    }

    /**
     * Starts navigation through the baidumap URI scheme with bd09ll coordinates; the destination
     * is appended unencoded and is only "home" or "company" here. A failed start is caught and
     * logged only when wirelessAdbEnabled is set.
     */
    public final void navigateTo(String destination) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("baidumap://map/navi/common?addr=" + destination
                + "&coord_type=bd09ll&src=andr.van.diplus"));
        try {
            startActivity(intent);
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "NoRet", e);
            }
        }
    }

    /**
     * Only the first settings after a stop set autoStartEnabled; later ones just call
     * scheduleAutoStart again.
     */
    public final void onFirstSettings(AgentRuntimeSettings settings) {
        synchronized (this) {
            if (!settingsReceived) {
                settingsReceived = true;
                autoStartEnabled = settings.autoStart;
            }
        }
        scheduleAutoStart();
    }

    public final boolean sendText(String text, boolean commit) {
        DiplusDataService remote = getRemote();
        // false without a data service or when RemoteCallTask's call falls back to Boolean.FALSE.
        return remote != null && (Boolean) SafeRunner.callOrDefault(new RemoteCallTask(commit, remote, text), Boolean.FALSE);
    }

    public final boolean sendPackages(Collection<String> packages) {
        boolean sent = false;
        // A null or empty collection sends nothing; otherwise ServiceTask mode 21 carries it to
        // the data service.
        if (packages != null && !packages.isEmpty()) {
            DiplusDataService remote = getRemote();
            if (remote != null && (Boolean) SafeRunner.callOrDefault(new ServiceTask(21, remote, packages), Boolean.FALSE)) {
                sent = true;
            }
        }
        return sent;
    }

    /**
     * Permissions whose names start with android.permission.BYD are not enforced for calls made on
     * this service's context; every other permission, and null, goes to the platform check.
     */
    @Override
    public final void enforceCallingOrSelfPermission(String permission, String message) {
        if (permission == null || !permission.startsWith("android.permission.BYD")) {
            super.enforceCallingOrSelfPermission(permission, message);
        }
    }

    /**
     * Whitespace-only text is skipped; a failed send is logged as the data service being
     * unavailable.
     */
    public final void inputText(String text) {
        if (text != null) {
            boolean blank = true;
            int length = text.length();
            int index = 0;
            while (index < length) {
                int codePoint = text.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                index += Character.charCount(codePoint);
            }
            if (blank || sendText(text, true)) {
                return;
            }
            AppUtils.log("[XiaodiInput] P2000 unavailable");
        }
    }

    @Override
    @Nullable
    public final IBinder onBind(Intent intent) {
        // Marks that a client has bound before handing out the one binder instance.
        MainServiceBinder.status = 1;
        return serviceBinder;
    }

    /**
     * Resolves a launch target in three tries: a flattened package/class name, then
     * AppUtils.resolveLaunchComponent, then the package's launcher intent. Example: "pkg/.Main"
     * starts that component, while "pkg" falls through to the later tries. Blank text or no match
     * starts nothing.
     */
    public final void launchApp(String target) {
        if (target != null) {
            boolean blank = true;
            int length = target.length();
            int index = 0;
            while (index < length) {
                int codePoint = target.codePointAt(index);
                if (!Character.isWhitespace(codePoint)) {
                    blank = false;
                    break;
                }
                index += Character.charCount(codePoint);
            }
            if (blank) {
                return;
            }
            ComponentName name;
            Intent intent;
            if (target.contains("/") && (name = ComponentName.unflattenFromString(target)) != null) {
                intent = new Intent().setComponent(name);
            } else {
                intent = null;
            }
            if (intent == null) {
                String component = AppUtils.resolveLaunchComponent(this, target, false);
                intent = component == null ? null : new Intent().setComponent(ComponentName.unflattenFromString(component));
            }
            if (intent == null) {
                intent = getPackageManager().getLaunchIntentForPackage(target);
            }
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Silently dropped while the agent is stopped and backgroundThread is null.
     */
    public final void post(Runnable runnable) {
        CallbackThread background = backgroundThread;
        if (background != null) {
            background.post2(runnable);
        }
    }

    /**
     * Returns false while backgroundThread is null, which callers such as scheduleAutoStart check.
     */
    public final boolean postDelayed(Runnable runnable, long delay) {
        CallbackThread background = backgroundThread;
        return background != null && background.postDelayed(runnable, delay);
    }

    /**
     * Acts only when Wi-Fi presence changes: the retry count is reset and both queued checks
     * cancelled; when Wi-Fi came up, the check runs at once on the calling thread.
     */
    public final void checkWifi() {
        boolean wifi = hasWifiTransport();
        if (wifiConnected == wifi) {
            return;
        }
        wifiConnected = wifi;
        wifiRetries = 0;
        StartupCommandRunnable check = this.wifiCheckTask;
        removeCallbacks(check);
        removeCallbacks(wifiRetryTask);
        if (wifi) {
            check.run();
        }
    }

    /**
     * Only in wireless ADB mode and only once per watch: every Wi-Fi state broadcast posts
     * StartupCommandRunnable mode 7, and mode 3 is posted straight away for the current state.
     */
    public final void startWifiWatch() {
        if (AppUtils.isWirelessAdbEnabled() && wifiReceiver == null) {
            registerReceiver(wifiReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    if (intent != null && "android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
                        MainService service = MainService.this;
                        service.post(new StartupCommandRunnable(service, 7));
                    }
                }
            }, new IntentFilter("android.net.wifi.STATE_CHANGE"));
            post(new StartupCommandRunnable(this, 3));
        }
    }

    /**
     * Nothing to cancel while the background thread is gone, since stopAgent quit it with its
     * queue.
     */
    public final void removeCallbacks(Runnable runnable) {
        CallbackThread background = backgroundThread;
        if (background != null) {
            background.cancelCallback(runnable);
        }
    }

    /** The logic host's data service, or null while none is bound (or it died). */
    public final DiplusDataService getRemoteHost() {
        return getRemote();
    }

    public final DiplusDataService getDataService() {
        return getRemote();
    }

    public final DiplusDataService dataService() {
        return getRemote();
    }

    /** Takes the data service a logic host handed over. */
    public final void bindRemoteHost(DiplusDataService remote) {
        setRemoteService(remote);
    }

    /** A car-link signal (code: its id, e.g. 1005 location, 1103 media volume) changed: pushed to the host when it subscribed. */
    public final void sendMessage(int code) {
        postEvent(code);
    }

    /** Types the words, one after another, into the focused field (voice command fallbacks). */
    public final void sendStrings(java.util.ArrayList<String> words) {
        // Each word is sent with commit true; failed sends are ignored and the rest still go out.
        if (words == null) {
            return;
        }
        for (String word : words) {
            sendText(word, true);
        }
    }

    public final void sendInputText(String text) {
        inputText(text);
    }

    public final boolean handleBatch(Collection<String> packages) {
        return sendPackages(packages);
    }

    public final void postBackground(Runnable task) {
        post(task);
    }

    public final void handleRequest(String target, boolean launch) {
        if (launch) {
            launchApp(target);
        }
    }

    public final void clearSpeechQueue() {
        SpeechQueue queue = SpeechQueue.instance;
        if (queue != null) {
            // Drops every queued utterance under the queue's lock, the same one handleVoiceAction
            // adds under.
            synchronized (queue.queue) {
                queue.queue.clear();
            }
        }
    }

    public final boolean isServiceActive() {
        // True only between onCreate and onDestroy while the agent also runs.
        return started && active;
    }

    public final boolean shouldConnectAdb() {
        // True until ensureAdbSettings has run its checks, in wireless ADB mode only.
        return !adbChecked && AppUtils.isWirelessAdbEnabled();
    }

    public final void postTask(Runnable task, long delayMs) {
        postDelayed(task, delayMs);
    }

    public final void removeTask(Runnable task) {
        removeCallbacks(task);
    }

    /** Asks the logic host binding to refresh, which binds the data service again when it is gone. */
    public final void reconnect() {
        HostRuntime host = hostBinding.host;
        host.handler.post(new HostTask(host, 2));
    }

    /** Runs a text command on the logic host; false while no data service is bound or it refused. */
    public final boolean executeCommand(String command, boolean providerMode) {
        // Submits with mode 1 in provider mode, else 0, stamped with the current wall-clock time;
        // a positive answer counts as accepted and a RemoteException as refused.
        DiplusDataService remote = getRemote();
        if (remote == null) {
            return false;
        }
        try {
            return remote.submitTask(providerMode ? 1 : 0, System.currentTimeMillis(), command) > 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * A line of the car's VoiceCommand log (watched while voice commands are on): the recognised
     * text, the part after the log tag, goes to the logic host as a command.
     */
    public final void handleLogLine(String line) {
        // The command is the text after the first ": " that follows the tag, or after the first ":
        // " at all when the tag is missing, trimmed. Example: "D VoiceCommand: open window" sends
        // "open window"; a line with no ": " is sent whole.
        if (line == null) {
            return;
        }
        int tag = line.indexOf("VoiceCommand");
        int colon = line.indexOf(": ", tag < 0 ? 0 : tag);
        String text = (colon < 0 ? line : line.substring(colon + 2)).trim();
        if (!text.isEmpty()) {
            executeCommand(text, false);
        }
    }

    public final void onStartupCommandsHandled() {
        boolean pending;
        synchronized (this) {
            // autoStartScheduled stays set until the agent stops, so the start's commands run once per start.
            pending = pendingStartupCommand || pendingBrakeOff;
        }
        // Still-pending commands are retried every 5 seconds until both flags are cleared.
        if (pending) {
            postDelayed(autoStartTask, 5000L);
        }
    }

    /** The IMainService binder this service hands out; it reaches back to its service. */
    public abstract class MainServiceBinder extends IMainService.Stub {
        /** 1 once a client has bound the service, 0 before. */
        public static volatile int status;
        /**
         * The same outer service that getService returns, kept as a field.
         */
        public final MainService owner = MainService.this;

        public final MainService getService() {
            return MainService.this;
        }
    }
}
