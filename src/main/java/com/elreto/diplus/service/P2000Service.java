package com.elreto.diplus.service;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.Surface;

import androidx.camera.core.processing.j_2;

import com.elreto.conf.HostConfigRepository;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.host.persistent.BluetoothGattSession;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.logic.DisplayTopologySnapshot;
import com.elreto.diplus.logic.LogicDisplayState;
import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.performance.ProcessCpuSnapshot;
import com.elreto.diplus.safe.AdbSetupTask;
import com.elreto.diplus.safe.SecondaryListener;
import com.elreto.diplus.safe.CellBalancer;
import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.logic.client.P2000RemoteCall;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.modern.setting.ModernSettingsHelpers;
import com.elreto.diplus.host.persistent.HostMediaController;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.EventHandler;
import com.elreto.diplus.safe.EventSink;
import com.elreto.diplus.safe.ControlListener;
import com.elreto.diplus.safe.CarBridge;
import com.elreto.diplus.safe.VehicleControl;

import app.byd.BigDataSession;
import app.byd.BigDataSubscription;
import app.byd.DiagnosticSession;
import app.calverel.AiAlarmController;
import app.calverel.PeakBuffer;
import app.calverel.SentryManager;
import app.dispatch2.StoragePaths;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.events.AudioSource;
import app.util.ByteBufferPool;
import app.util.CallbackThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * The data service that the logic host (APS shell process or {@link SignedLogicHostService}) runs:
 * it owns the settings store, the vehicle data snapshot, the diagnostic battery reads, the
 * persistent logic host (recording, rules, servers) and answers the
 * {@link DiplusDataService} binder calls.
 */
public class P2000Service extends DiplusDataService.Stub implements ServiceContext {
    private static final String TAG = "P2000Service";

    /** SystemProperties.get(String), resolved once; null where the hidden class is absent. */
    public static final Method reflectedMethod = resolvePropertyGetter();

    // ---- contexts and identity
    public final AppContext context;
    public final ControlContext controlContext;
    public final Context appContext;
    public final Context broadcastContext;
    public final VehicleClient vehicleClient;
    /** The vehicle control the command layer drives. */
    public final CarBridge carBridge;
    public final Identity identity;

    // ---- storage and settings
    public final StoragePaths storage;
    public final StoragePaths storagePaths;
    public final StoragePaths paths;
    /** The session folder's text files waiting to be appended to their copies in the logs folder. */
    public final app.dispatch2.AppendCache appendCache;
    public final HostConfigRepository hostConfig;
    public final DvrSettings settings;
    public final DvrSettings deviceSettings;
    public final DeviceSettings guardReceiver;
    public final RecordStorageManager storageManager = RecordStorageManager.INSTANCE;
    public boolean tempCleanupEnabled = true;

    // ---- threads and queues
    public final Handler mainHandler;
    public final CallbackThread callbackThread;
    public final CallbackThread scheduler;
    public final CallbackThread workerThread;
    public final Handler signalHandler;
    public final Handler accHandler;
    public final TaskQueue retryHandler;
    public final TaskQueue wakeHandler;
    public final TaskQueue taskQueue;
    public final TaskQueue timeoutScheduler;
    public final ExecutorService backgroundQueue = Executors.newSingleThreadExecutor();
    public Runnable pendingTask;

    // ---- vehicle data and clients
    public volatile DiplusBYDData vehicleData;
    public volatile DiplusBYDData bydData;
    public final RemoteCallbackList<DiplusDataListener> listeners = new RemoteCallbackList<>();
    public final RemoteCallbackList<AgentCallback> agents = new RemoteCallbackList<>();
    public final RemoteCallbackList<SecondaryListener> statusListeners = new RemoteCallbackList<>();
    public final RemoteCallbackList<ControlListener> frameObservers = new RemoteCallbackList<>();
    public final RemoteCallbackList<EventSink> sinks = new RemoteCallbackList<>();
    public final Map<Integer, EventHandler> eventHandlers = new HashMap<>();
    /** The state syncs that notifyClients hands each update to. */
    public final CopyOnWriteArrayList<Object> clientStates = new CopyOnWriteArrayList<>();
    /** The host's own read of a Bluetooth device's signal (CarLinkManager subscribes with the device's address). */
    public final BluetoothGattSession gattSession;
    public final List<IBinder> boundBinders = new ArrayList<>();
    public final ClientTracker clientTracker = new ClientTracker();
    public final ClientTracker connectionState = clientTracker;
    public final PauseState state = new PauseState();
    public final PauseState pauseState = state;
    public volatile IMainService stateListener;
    public volatile DisplayObserver displayObserver;
    public volatile DisplayTopologySnapshot displayTopology;
    public volatile Tripaidl trip;
    public final VehicleDataListener dataListener = new VehicleDataListener();

    // ---- recording, sentry and power
    /** The vehicle data connection: connected once the startup found the vehicle service ready. */
    public final Connection connection = new Connection();
    public final app.calverel.CdrRecorderController cdrRecorderController = new app.calverel.CdrRecorderController();
    /** The dashcam recorder ("Cdr"). */
    public volatile app.calverel.RecordingController recordingController = new app.calverel.CdrModeLabel(0);
    /** Di40: the event-recording switch; while on, ACC off leaves the recorders' storage path as it is. */
    public final EventSwitch eventSwitch = new EventSwitch();
    /** A remote service that reports its status; null while none is connected. */
    public volatile StatusSource remoteService;
    public final AiAlarmController aiAlarmController;
    public final SentryManager sentryManager;
    public final SentryManager sentry;
    public final FrameCache frameCache = new FrameCache();
    public final WakeTracker wakeTracker = new WakeTracker();
    public final SleepTimer sleepTimer = new SleepTimer();
    public final Runnable zeroSpeedRunnable;
    public final SensorManager sensorManager;
    public final SensorEventListener sensorListener;
    public int encoderMode;
    public int activePanel = -1;
    public int cdrState;
    public boolean screenRecording;
    public boolean muted;
    public boolean awake = true;
    public long refreshIntervalMs = 1000L;
    public long lastActivityMs = SystemClock.elapsedRealtime();
    public long lastCrashDumpTime;
    public String ssCommand;
    /** Arguments and environment of the sentry's "ss" helper process. */
    public final java.util.List<String> ssOptions = new java.util.ArrayList<>();
    public final java.util.Map<String, String> ssExtras = new java.util.HashMap<>();
    public String activeProfile = "";
    public String selectedSource = "";
    /** The agent id and epoch of this host run, named in its status and in the settings it pushes. */
    public String speechQueue = "";
    public long audioPlayer;
    public final PayloadSender payloadSender = new PayloadSender();
    public final app.cpumonitor.ProcessReader processReader;
    public final ArrayList<String> messages = new ArrayList<>();
    /** Records the screen while the sentry asks for it (setPowerSave). */
    public final app.screen.ScreenRecorder screenRecorder = new app.screen.ScreenRecorder(this);
    /** The camera streams drawFrame draws into callers' surfaces, by the handle it answered. */
    public final Map<Integer, String> drawnStreams = new HashMap<>();
    public int lastStreamHandle;

    // ---- the logic host
    /** The host's media side (remote audio, talk routes, key dispatch); PersistentLogicHost takes it. */
    public final HostMediaController media;
    public final HostMediaController mediaController;
    /** What the host shows: the current screen/view id and whether the camera feed is HDR. */
    public final ServiceStatus status = new ServiceStatus();
    /** Host options the logic reads. */
    public final ServiceOptions options = new ServiceOptions();
    public PersistentLogicHost persistentHost;
    /** The service's callback on its persistent host; null while none is kept there. */
    public com.elreto.diplus.host.persistent.PersistentCallback persistentCallback;
    public volatile boolean initialized;
    public volatile boolean started;
    public volatile boolean closed;
    public Runnable callback;

    // ---- diagnostic battery reads: one session at a time, each with its own lock and token
    public volatile boolean vehicleServiceReady;
    public final Object voltageLock = new Object();
    public long voltageToken;
    public BigDataSession voltageSession;
    public IBinder voltageBinder;
    public final Object temperatureLock = new Object();
    public long temperatureToken;
    public BigDataSubscription temperatureSession;
    public IBinder temperatureBinder;
    public final Object historyLock = new Object();
    public long historyToken;
    public DiagnosticSession historySession;
    public IBinder historyBinder;
    public IBinder.DeathRecipient historyDeathRecipient;
    public Runnable historyTimeout;
    public CellBalancer cellSession;
    public DiagnosticSession probeSession;
    public Consumer probeCallback;
    public long probeToken;
    public long pendingRequestId;

    public P2000Service(ControlContext controlContext, Context shellContext, String cid, String callerUid,
            String sourceDir, HostConfigRepository configRepository, StoragePaths paths, String sessionId,
            int userId) {
        this.controlContext = controlContext;
        this.context = controlContext instanceof AppContext ? (AppContext) controlContext
                : new AppContext(controlContext, controlContext.packageName);
        this.appContext = controlContext;
        this.broadcastContext = shellContext != null ? shellContext : controlContext;
        this.vehicleClient = new VehicleClient(controlContext, controlContext.packageName);
        this.carBridge = new CarBridge(this);
        this.identity = new Identity(callerUid, cid, sourceDir, sessionId, userId);
        this.storage = paths;
        this.storagePaths = paths;
        // The bird view's loader reads the car's pano files where the fisheye calibration reads them.
        com.elreto.diplus.camera.fanout.avm.OemPanoBirdMeshLoader.runtimeDir = paths.panoCacheDir;
        this.paths = paths;
        this.appendCache = new app.dispatch2.AppendCache(paths.getSessionDir(), paths.logsDir);
        this.hostConfig = configRepository;
        this.settings = configRepository.store;
        this.deviceSettings = configRepository.store;
        this.guardReceiver = configRepository.store;
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.mainHandler = new Handler(looper);
        this.callbackThread = startThread("P2000Callback");
        this.gattSession = new BluetoothGattSession(callbackThread.handler);
        this.scheduler = callbackThread;
        this.workerThread = startThread("P2000Worker");
        this.signalHandler = workerThread.handler;
        this.accHandler = callbackThread.handler;
        this.retryHandler = new TaskQueue(callbackThread.handler);
        this.wakeHandler = new TaskQueue(callbackThread.handler);
        this.taskQueue = new TaskQueue(workerThread.handler);
        this.timeoutScheduler = new TaskQueue(callbackThread.handler);
        this.sensorManager = controlContext.getSystemService(SensorManager.class);
        this.sensorListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.values != null && event.values.length >= 3) {
                    float x = event.values[0], y = event.values[1], z = event.values[2];
                    recordPeak(System.currentTimeMillis(), Math.round(Math.sqrt(x * x + y * y + z * z) * 100));
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        this.aiAlarmController = new AiAlarmController(this);
        this.sentryManager = new SentryManager();
        this.sentryManager.service = this;
        this.sentryManager.serviceHost = this;
        this.sentryManager.config = settings;
        this.sentry = sentryManager;
        this.cdrRecorderController.service = this;
        this.recordingController.service = this;
        this.zeroSpeedRunnable = () -> notifyClients(this, new SpeedFormatConsumer(0.0d));
        this.media = new HostMediaController(this);
        this.mediaController = media;
        this.ssCommand = settings.getSafeString("SsCommand");
        // The car's data as the host reads it through the vehicle API (getData, DispatchTask2's bydData).
        this.vehicleData = this.bydData = new com.elreto.diplus.safe.DiplusBYDDataByApi(context);
        this.processReader = new app.cpumonitor.ProcessReader(context);
    }

    private static CallbackThread startThread(String name) {
        CallbackThread thread = new CallbackThread(name);
        thread.start();
        thread.handler = new Handler(thread.getLooper());
        return thread;
    }

    private static Method resolvePropertyGetter() {
        try {
            return Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        } catch (Throwable e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ static helpers

    /** Hands the consumer every client state sync. */
    public static void notifyClients(P2000Service service, Consumer consumer) {
        for (Object client : service.clientStates) {
            try {
                consumer.accept(client);
            } catch (Throwable e) {
                Log.w(TAG, "notify client", e);
            }
        }
    }

    /** Runs a command through sh and returns its output, or null when it could not run. */
    public static String runShellCommand(String command, boolean waitForOutput) {
        try {
            Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
            if (!waitForOutput) {
                return "";
            }
            StringBuilder out = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.append(line).append('\n');
                }
            }
            process.waitFor();
            return out.toString();
        } catch (IOException e) {
            Log.w(TAG, "shell: " + command, e);
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    /** Sends a command to the running host: through its persistent host when one runs here. */
    public static boolean sendCommand(String command, boolean providerMode) {
        P2000Service service = app.aps.ApsMain.service;
        if (service == null || service.persistentHost == null) {
            return false;
        }
        return service.persistentHost.postCommand(command, providerMode);
    }

    public static void handleStartup(P2000Service service) {
        service.initialized = true;
        service.vehicleServiceReady = true;
        service.connection.connected = true;
        service.sensorManager.registerListener(service.sensorListener,
                service.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        service.reconcile("startup");
        service.backgroundQueue.execute(service.new TempCleanupTask());
    }

    public static void logElapsed(long startedElapsed, String label) {
        long elapsed = SystemClock.elapsedRealtime() - startedElapsed;
        if (elapsed > 100L) {
            Log.w(TAG, "slow " + label + ": " + elapsed + "ms");
        }
    }

    public static long directorySize(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return 0L;
        }
        long total = 0L;
        for (File file : files) {
            total += file.isDirectory() ? directorySize(file) : file.length();
        }
        return total;
    }

    // ------------------------------------------------------------------ lifecycle

    /** Builds and starts the persistent logic host on the main handler. */
    public final void startHost() {
        // The vehicle API model starts listening to the car's devices before the host reads it.
        ModernSettingsHelpers.startApi((com.elreto.diplus.safe.DiplusBYDDataByApi) bydData, context, 0);
        // The model's changes reach the recordings' state syncs (clientStates) through the data listener.
        getData().addListener(dataListener);
        if (persistentHost == null) {
            persistentHost = new PersistentLogicHost(this, mainHandler);
        }
        // The car's power level (the model's accStatus: 0 off, 255 unknown) is the host's ACC signal.
        android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice.getInstance(context).registerListener(
                new android.hardware.bydauto.bodywork.AbsBYDAutoBodyworkListener() {
            /** The last known level: from off to on is the ignition signal. */
            int lastLevel = 255;

            @Override
            public void onPowerLevelChanged(int level) {
                if (level == 255) return;
                if (level != 0 && lastLevel == 0) {
                    // The ignition work: helper processes, the wake counter and the ACC-on recording (reconcile).
                    SafeRunner.runQuietly(new app.calverel.ServiceActionRunner(P2000Service.this, 17));
                }
                lastLevel = level;
                persistentHost.handleAccSignal(level == 0);
            }
        });
        start();
    }

    @Override
    public void start() {
        if (started || closed) {
            return;
        }
        started = true;
        speechQueue = identity.sessionId;
        audioPlayer = System.currentTimeMillis();
        if (persistentHost == null) {
            persistentHost = new PersistentLogicHost(this, mainHandler);
        }
        callbackThread.handler.post(() -> handleStartup(this));
        mainHandler.post(() -> persistentHost.startLogic());
    }

    @Override
    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        connection.connected = false;
        vehicleServiceReady = false;
        finishProbe(null);
        finishVoltageRead(null);
        finishTemperatureRead(null);
        finishHistoryRead(null, -1L);
        finishCellRead(null);
        sensorManager.unregisterListener(sensorListener);
        if (persistentHost != null) {
            persistentHost.stopLogic();
        }
    }

    public final void restart() {
        stop();
        start();
    }

    public final void close() {
        if (closed) {
            return;
        }
        stop();
        closed = true;
        if (persistentHost != null) {
            persistentHost.close();
        }
        backgroundQueue.shutdown();
        callbackThread.quitSafely();
        workerThread.quitSafely();
        listeners.kill();
        agents.kill();
    }

    /** A page's request for a fresh read (its data has not come yet): the model sends every data listener its readings again. */
    @Override
    public void release() {
        DiplusBYDDataByApi data = getData();
        if (data != null) {
            data.postAction(data::syncListener);
        }
    }

    @Override
    public void reset() {
        restart();
    }

    public final void reconcile(String reason) {
        Log.i(TAG, "reconcile: " + reason);
        storageManager.applyConfig(settings);
        if (!isAccOff()) {
            // With the car on, each recorder whose switch is on records (ServiceTask starts it).
            SafeRunner.runQuietly(new ServiceTask(this, 0, true, 2));
            SafeRunner.runQuietly(new ServiceTask(this, 1, true, 2));
        }
        updateState();
    }

    public final void refreshState() {
        updateState();
    }

    public final void updateState() {
        IMainService listener = stateListener;
        if (listener != null) {
            // The main service gets the pause state and the runtime settings it runs by.
            try {
                new ServiceActionTask(this, listener, 0).run();
                new ServiceActionTask(this, listener, 1).run();
            } catch (Throwable e) {
                stateListener = null;
                // A client whose binder died is no longer counted (updateBinder).
                callbackThread.handler.post(new BinderTask2(this, listener.asBinder(), 1));
            }
        }
    }

    public final void scheduleRefresh(long delayMs) {
        callbackThread.handler.removeCallbacks(refreshTask);
        callbackThread.handler.postDelayed(refreshTask, delayMs);
    }

    public final Runnable refreshTask = this::refreshState;

    public final void resetIdleTimer(long delayMs) {
        lastActivityMs = SystemClock.elapsedRealtime() + delayMs;
    }

    // ------------------------------------------------------------------ accessors the hosts use

    public final StoragePaths getStorage() {
        return storage;
    }

    public final DvrSettings getDvrSettings() {
        return settings;
    }

    public final Handler getBackgroundHandler() {
        return workerThread.handler;
    }

    public final File getLogFile() {
        return new File(storage.logsDir, "service.log");
    }

    public final File getSlotFile(int index) {
        return new File(storage.configDir, "slot" + index + ".dat");
    }

    /** The slot that getSlotFile writes, read back by index. */
    public final File getFileAt(int index) {
        return getSlotFile(index);
    }

    public final boolean isAlarmStorage(String path) {
        return path != null && new File(path).equals(storage.rootDir);
    }

    public final IMainService getMainService() {
        return stateListener;
    }

    public final int getAccState() {
        DiplusBYDData data = vehicleData;
        return data == null ? -1 : data.accStatus;
    }

    public final boolean isAccOff() {
        return getAccState() == 0;
    }

    public final AudioSource.Source getAudioSource() {
        return muted ? null : new ServiceAudioSource();
    }

    public final void setAwake(boolean awake) {
        this.awake = awake;
        updateState();
    }

    public final void onAccHold() {
        setCdrState(0);
        scheduleRefresh(10000L);
    }

    /** State 0 stops the recorders (an ACC hold, the sentry's low-power protection). */
    public final void setCdrState(int state) {
        if (state == 0) {
            recordingController.stopRecording();
            cdrRecorderController.stop();
        }
        cdrState = state;
        updateState();
    }

    /** Channel 1 is the panorama recorder; channel 0, the rear one, keeps its bit only (the sources name no camera for it). */
    public final void startCdr(int channel) {
        cdrState |= 1 << channel;
        if (channel == 1) {
            startPanoramaRecorder();
        }
        updateState();
    }

    public final void stopCdr(int channel) {
        cdrState &= ~(1 << channel);
        if (channel == 1) {
            recordingController.stopRecording();
        } else {
            cdrRecorderController.stop();
        }
        updateState();
    }

    /** Its watchdog opens the recorder on its first tick (state 1); a running recorder only leaves the stop that ACC off marked. */
    public final void startPanoramaRecorder() {
        app.calverel.RecordingController recorder = recordingController;
        synchronized (recorder) {
            recorder.stopped = false;
            if (recorder.state != 0) {
                return;
            }
        }
        // Mode 1 records the panorama ("Cdr"), mode 2 five cameras in one frame ("Cdr5").
        recordingController = recorder = new app.calverel.CdrModeLabel(Math.max(0, deviceSettings.panoramaCdrMode - 1));
        recorder.service = this;
        recorder.storageInfo = settings;
        recorder.handler = callbackThread.handler;
        recorder.storages = storageManager.listForType(com.elreto.media.DipStreamType.R);
        storageManager.addListener(recorder.storageFlag = new app.calverel.StorageStateListener(recorder, 0));
        recorder.state = 1;
        recorder.handler.post(recorder.watchdog = recorder.new WatchdogTask(app.util.AppUtils.cameraIdMain, 0));
    }

    public final void setScreenRecording(boolean recording) {
        screenRecording = recording;
        updateState();
    }

    /** 打开/关闭蓝牙 (command 78 through the command host's port): switches the head unit's Bluetooth. */
    public final void setMuted(boolean on) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && !(on ? adapter.enable() : adapter.disable())) {
            Log.w(TAG, "bluetooth " + on + " refused");
        }
    }

    /**
     * Target 0 is the watched phone's Bluetooth signal (the host's signal 1009). The command port's other
     * targets (2 panorama calibration, 3 parking view, 5 the car's remote actions, 20 instrument projection)
     * have no step in the sources, so they no longer overwrite that signal.
     */
    public final void setState(int target, int value) {
        if (target != 0) {
            Log.w(TAG, "no step for state " + target + "/" + value);
        } else if (persistentHost != null) {
            persistentHost.setMode(value);
        }
    }

    public final void notifyLowPower(int level) {
        sendBroadcastMessage("com.elreto.diplus.LOW_POWER", "level", Integer.toString(level));
    }

    public final void showMessage(String text) {
        showMessage(0, text);
    }

    public final void showMessage(int level, String text) {
        synchronized (messages) {
            messages.add(text);
        }
        // The user sees it as MainService shows the host's toasts (agent request 2, the commands' TOAST:).
        PersistentLogicHost host = persistentHost;
        if (host != null && text != null) {
            host.commandRouter.submitRequest(2, level, 0, 0, 0L, 0.0, 0.0, text, null, null, null);
        }
    }

    public final void showNotice(String text) {
        showMessage(1, text);
    }

    /** 重算充电记录: the trip tracker's charging records are rebuilt from the stored trips and stored. */
    public final void hideLoading() {
        PersistentLogicHost host = persistentHost;
        if (host != null) {
            host.voiceController.primaryWriter.syncRecords(true);
        }
    }

    private void sendBroadcastMessage(String action, String key, String value) {
        Intent intent = new Intent(action);
        intent.setPackage("com.elreto.diplus");
        intent.putExtra(key, value);
        try {
            broadcastContext.sendBroadcast(intent);
        } catch (Throwable e) {
            Log.w(TAG, "broadcast " + action, e);
        }
    }

    public final boolean postMessage(long id, String message) {
        if (message == null) {
            return false;
        }
        showMessage(0, message);
        return true;
    }

    /** A shell command of the command host (its taps, swipes and SHELL commands), run through sh. */
    public final boolean runCommand(String command) {
        return runShellCommand(command, false) != null;
    }

    /** A text command for the host's command runner. */
    public final boolean sendCommand(String command) {
        return persistentHost != null && persistentHost.postCommand(command, false);
    }

    public final void saveSetting(String key, String value) {
        synchronized (settings) {
            // A key with a typed setter (j_2 kind 1) goes through it, which records the change; others are kept as given.
            if (!Boolean.TRUE.equals(SafeRunner.callOrDefault(new j_2(settings, 1, key, value), Boolean.FALSE))) {
                Properties properties = settings.toProperties();
                properties.setProperty(key, value);
                settings.load(properties);
                // load clears dirty (it reads a saved file); this value is not saved yet.
                settings.dirty = true;
                // A key the settings have no field for (MainService's key map, "keydowns") is kept beside them.
                if (!settings.toProperties().containsKey(key)) {
                    Properties extra = DvrSettings.loadProperties(extraSettingsPath());
                    extra.setProperty(key, value);
                    DvrSettings.saveProperties(extraSettingsPath(), extra);
                }
            }
        }
        settings.persistIfOwner();
    }

    private String extraSettingsPath() {
        return new File(storage.dataDir, "settings_extra.conf").getPath();
    }

    public final void notifySettingsChanged() {
        ArrayList<ChangeSettingItem> changes = settings.drainChanges();
        if (changes != null && !changes.isEmpty()) {
            dispatchSettingItems(changes.toArray(new ChangeSettingItem[0]));
        }
    }

    public final void dispatchSettingItems(ChangeSettingItem[] items) {
        for (ChangeSettingItem item : items) {
            // A recorder's switch starts or stops it (key 53 the rear one, 56 the panorama one).
            if (item != null && item.type == 11 && (item.key == 53 || item.key == 56)) {
                SafeRunner.runQuietly(new ServiceTask(this, item.key == 56 ? 1 : 0, item.flags > 0, 2));
            }
            // The GPS track switch (key 116) starts or stops the host's track recorder.
            if (item != null && item.type == 11 && item.key == 116 && persistentHost != null) {
                persistentHost.locationService.updateRecording(item.flags > 0);
            }
        }
        IMainService listener = stateListener;
        // Only the main service's share: it writes the data service's own items back here.
        ChangeSettingItem[] share = helper.Env.splitItems(items, false);
        if (listener == null || share.length == 0) {
            return;
        }
        try {
            listener.changeSettings(share);
        } catch (Throwable e) {
            stateListener = null;
        }
    }

    public final void completeRequest(String result) {
        pendingRequestId++;
        if (result != null) {
            showMessage(0, result);
        }
    }

    public final void registerBinder(IBinder binder) {
        synchronized (boundBinders) {
            if (!boundBinders.contains(binder)) {
                boundBinders.add(binder);
                clientTracker.activeCount++;
                clientTracker.clientCount++;
            }
        }
    }

    public final void updateBinder(IBinder binder) {
        synchronized (boundBinders) {
            if (!binder.isBinderAlive()) {
                releaseBinder(binder);
            }
        }
    }

    public final void connectBinder(IBinder binder, long token) {
        registerBinder(binder);
        updateState();
    }

    public final void releaseBinder(IBinder binder) {
        synchronized (boundBinders) {
            if (boundBinders.remove(binder)) {
                clientTracker.activeCount--;
                clientTracker.clientCount--;
            }
        }
    }

    public final boolean canResumeStorage() {
        return started && !closed && storage.dataDir.exists();
    }

    public final void retryStorageResume(boolean immediately) {
        retryHandler.remove(pendingTask);
        if (immediately) {
            refreshState();
        } else {
            scheduleRefresh(5000L);
        }
    }

    public final int[] panelSize(int panel) {
        DisplayInfo info = getDisplayInfo(panel);
        return info == null ? null : new int[]{info.logicalWidth, info.logicalHeight};
    }

    /**
     * The HTTP API's JSON call on the settings: {"key":k} reads a setting, {"key":k,"value":v}
     * writes it. The answer is {"success":..., "value":...}.
     */
    public final String handleJsonRequest(String json) throws org.json.JSONException {
        org.json.JSONObject request = new org.json.JSONObject(json);
        String key = request.optString("key", null);
        org.json.JSONObject answer = new org.json.JSONObject();
        if (key == null || key.isEmpty()) {
            return answer.put("success", false).put("msg", "missing key").toString();
        }
        if (request.has("value")) {
            return answer.put("success", applySetting(key, request.getString("value"))).toString();
        }
        String value = getProperty(key);
        return answer.put("success", value != null).put("value", value == null ? org.json.JSONObject.NULL : value).toString();
    }

    /** Takes the API server's authorization token; false when it was already the one in use. */
    public final boolean applyServerToken(String server, String token) {
        if (token == null) {
            return false;
        }
        String before = settings.apiAuthorization;
        settings.setApiAuthorization(token);
        settings.persistIfOwner();
        return !token.equals(before);
    }

    public final app.fanout.FanoutManager getFanoutManager() {
        // The camera fan-out renders in the mode the settings choose (CameraFanoutRenderMode).
        return app.fanout.FanoutManager.obtain(context, com.elreto.diplus.camera.fanout.core.FanoutRenderMode.parse(settings.cameraFanoutRenderMode));
    }

    // ------------------------------------------------------------------ diagnostic battery reads

    public final void finishVoltageRead(IBinder binder) {
        BigDataSession session;
        synchronized (voltageLock) {
            if (voltageSession == null || (binder != null && binder != voltageBinder)) {
                return;
            }
            session = voltageSession;
            voltageSession = null;
            voltageBinder = null;
        }
        closeQuietly(session::close);
    }

    public final void finishTemperatureRead(IBinder binder) {
        BigDataSubscription session;
        synchronized (temperatureLock) {
            if (temperatureSession == null || (binder != null && binder != temperatureBinder)) {
                return;
            }
            session = temperatureSession;
            temperatureSession = null;
            temperatureBinder = null;
        }
        closeQuietly(session::close);
    }

    public final void finishHistoryRead(IBinder binder, long token) {
        DiagnosticSession session;
        IBinder linked;
        IBinder.DeathRecipient recipient;
        synchronized (historyLock) {
            if (historySession == null || (binder != null && binder != historyBinder)
                    || (token >= 0 && token != historyToken)) {
                return;
            }
            session = historySession;
            linked = historyBinder;
            recipient = historyDeathRecipient;
            historySession = null;
            historyBinder = null;
            historyDeathRecipient = null;
            if (historyTimeout != null) {
                timeoutScheduler.remove(historyTimeout);
                historyTimeout = null;
            }
        }
        if (linked != null && recipient != null) {
            try {
                linked.unlinkToDeath(recipient, 0);
            } catch (Throwable ignored) {
            }
        }
        closeQuietly(session::close);
    }

    public final void finishCellRead(IBinder binder) {
        CellBalancer session = cellSession;
        if (session == null) {
            return;
        }
        cellSession = null;
        closeQuietly(session::close);
    }

    public final void finishProbe(Object result) {
        DiagnosticSession session = probeSession;
        Consumer callback = probeCallback;
        probeSession = null;
        probeCallback = null;
        if (session != null) {
            closeQuietly(session::close);
        }
        if (callback != null) {
            callback.accept(result);
        }
    }

    private static void closeQuietly(Runnable close) {
        try {
            close.run();
        } catch (Throwable e) {
            Log.w(TAG, "close", e);
        }
    }

    // ------------------------------------------------------------------ DiplusDataService

    /** The vehicle data snapshot with its API side (listeners, camera); null until the data is there. */
    @Override
    public DiplusBYDDataByApi getData() {
        DiplusBYDData data = vehicleData;
        return data instanceof DiplusBYDDataByApi ? (DiplusBYDDataByApi) data : null;
    }

    /** The motion peaks, one bucket per slot of the ring. */
    public final PeakBuffer peaks = new PeakBuffer();

    /**
     * Adds an accelerometer magnitude (in 0.01 m/s²) to the current one-second bucket of
     * {@link #peaks}, opening a new bucket (and dropping the oldest when the ring is full) each second.
     */
    public final void recordPeak(long timeMs, long value) {
        PeakBuffer buffer = peaks;
        short sample = PeakBuffer.clampToShort(value);
        synchronized (buffer) {
            int size = buffer.timestamps.length;
            int last = (buffer.writeIndex + size - 1) % size;
            if (buffer.writeIndex != buffer.readIndex && buffer.timestamps[last] / 1000 == timeMs / 1000) {
                buffer.minValues[last] = (short) Math.min(buffer.minValues[last], sample);
                buffer.maxValues[last] = (short) Math.max(buffer.maxValues[last], sample);
                buffer.lastValues[last] = sample;
                return;
            }
            int i = buffer.writeIndex;
            buffer.timestamps[i] = timeMs;
            buffer.minValues[i] = buffer.maxValues[i] = buffer.firstValues[i] = buffer.lastValues[i] = sample;
            buffer.writeIndex = (i + 1) % size;
            if (buffer.writeIndex == buffer.readIndex) {
                buffer.readIndex = (buffer.readIndex + 1) % size;
            }
        }
    }

    /**
     * The buckets of {@link #peaks} stamped fromMs..toMs, five values each (time offset from fromMs in seconds,
     * minimum, maximum, first, last), with the lowest minimum and the highest maximum.
     */
    public final PeakBuffer.Bucket readPeaks(long fromMs, long toMs) {
        PeakBuffer buffer = peaks;
        synchronized (buffer) {
            int size = buffer.timestamps.length;
            short[] values = new short[size * 5];
            int count = 0;
            short low = Short.MAX_VALUE, high = Short.MIN_VALUE;
            for (int i = buffer.readIndex; i != buffer.writeIndex; i = (i + 1) % size) {
                long time = buffer.timestamps[i];
                if (time < fromMs || time > toMs) continue;
                values[count++] = PeakBuffer.clampToShort((time - fromMs) / 1000);
                values[count++] = buffer.minValues[i];
                values[count++] = buffer.maxValues[i];
                values[count++] = buffer.firstValues[i];
                values[count++] = buffer.lastValues[i];
                low = (short) Math.min(low, buffer.minValues[i]);
                high = (short) Math.max(high, buffer.maxValues[i]);
            }
            return count == 0 ? PeakBuffer.emptyBucket
                    : new PeakBuffer.Bucket(java.util.Arrays.copyOf(values, count), low, high);
        }
    }

    /**
     * Grabs one frame of the panel at panelPosition and writes it as JPEG at jpegPath (camera 0 = rear,
     * -1 = the platform's default); false when no frame came or writing failed.
     */
    public final boolean captureFrame(String jpegPath, int panelPosition, int camera, int width, int height) {
        return (Boolean) SafeRunner.callOrDefault(new JpegFrameWriter(jpegPath, camera, width, height, panelPosition),
                Boolean.FALSE);
    }

    @Override
    public int addListener(DiplusDataListener listener) {
        if (listener == null) {
            return 0;
        }
        // The model sends the listener its readings, then each change.
        getData().addListener(listener);
        if (listener.asBinder() == null) {
            return 1;
        }
        listeners.register(listener);
        return listeners.getRegisteredCallbackCount();
    }

    @Override
    public void removeListener(DiplusDataListener listener) {
        if (listener != null) {
            getData().removeListener(listener);
            if (listener.asBinder() != null) {
                listeners.unregister(listener);
            }
        }
    }

    /** Starts the battery cell-voltage read the reader is told of (ButtonClickListener step 23). */
    @Override
    public void addStatusListener(SecondaryListener reader) {
        statusListeners.register(reader);
        callbackThread.handler.post(new dispatch.ButtonClickListener(23, this, reader));
    }

    @Override
    public void removeStatusListener(SecondaryListener reader) {
        statusListeners.unregister(reader);
        finishVoltageRead(reader.asBinder());
    }

    /** Starts the battery history read the sink is told of (ButtonClickListener step 24). */
    @Override
    public void addSink(EventSink sink) {
        sinks.register(sink);
        callbackThread.handler.post(new dispatch.ButtonClickListener(24, this, sink));
    }

    @Override
    public void removeSink(EventSink sink) {
        sinks.unregister(sink);
        finishHistoryRead(sink.asBinder(), -1L);
    }

    /** Starts the battery temperature read the observer is told of (ButtonClickListener step 25). */
    @Override
    public void registerObserver(ControlListener observer) {
        frameObservers.register(observer);
        callbackThread.handler.post(new dispatch.ButtonClickListener(25, this, observer));
    }

    @Override
    public void unregisterObserver(ControlListener observer) {
        frameObservers.unregister(observer);
        finishTemperatureRead(observer.asBinder());
    }

    @Override
    public void registerAgent(AgentCallback agent) {
        if (agent != null) {
            agents.register(agent);
            // The KPL agent holds the parked screen for the host's wake controller (case 13).
            PersistentLogicHost host = persistentHost;
            if (host != null) {
                host.sensorHub.handler.post(new dispatch.ButtonClickListener(13, host.sensorHub, agent));
            }
        }
    }

    /** Starts the battery cells' balance-time read (the battery page's d_2 kind 6, id cells) that the handler is told of. */
    @Override
    public void bindHandler(int id, EventHandler handler) {
        synchronized (eventHandlers) {
            eventHandlers.put(id, handler);
        }
        callbackThread.handler.post(() -> readCellBalance(handler));
    }

    @Override
    public void unbindHandler(EventHandler handler) {
        synchronized (eventHandlers) {
            eventHandlers.values().removeIf(h -> h == handler);
        }
        finishCellRead(null);
    }

    /**
     * Ends any other read, then opens the cell balancer. On the timeout thread and only while it is
     * still the read in progress, its frames (DispatchTask2 5), its whole result (8) and its error (9)
     * reach the handler, the last two ending the read; a failed start is told as 3.
     */
    private void readCellBalance(EventHandler handler) {
        finishProbe(null);
        finishHistoryRead(null, -1L);
        finishTemperatureRead(null);
        finishVoltageRead(null);
        finishCellRead(null);
        CellBalancer[] read = new CellBalancer[1];
        java.util.function.BiConsumer<Integer, Object> tell = (step, value) -> timeoutScheduler.post(() -> {
            if (cellSession != read[0]) {
                return;
            }
            if (step != 5) {
                finishCellRead(null);
            }
            SafeRunner.runQuietly(new DispatchTask2(step, handler, value));
        });
        try {
            read[0] = cellSession = new CellBalancer(controlContext, identity.callerId,
                    android.hardware.bydauto.BYDAutoFeatureIds.isCanFD ? 0 : 2,
                    frame -> tell.accept(5, frame), result -> tell.accept(8, result.values),
                    error -> tell.accept(9, error));
            read[0].start();
        } catch (Throwable e) {
            finishCellRead(null);
            SafeRunner.runQuietly(new DispatchTask2(3, handler, e));
        }
    }

    @Override
    public void setObserver(DisplayObserver observer) {
        displayObserver = observer;
    }

    @Override
    public void setStateListener(IMainService listener) {
        stateListener = listener;
        if (listener != null) {
            // The main service is this service's client: counted, then told the state (connectBinder).
            callbackThread.handler.post(new BinderTask2(this, listener.asBinder(), 2));
            // The host's signal subscription (sent at its start, when no main service was there yet).
            PersistentLogicHost host = persistentHost;
            if (host != null) {
                host.mainHandler.post(() -> host.updateActiveIds(true));
            }
        }
    }

    @Override
    public void subscribe(AdbSetupTask task, String key) {
        // The host reads the device's signal itself and publishes it as signal 1009; when it cannot, the
        // client is told (onDone) and reads it over its own link. No address or client only ends the read.
        callbackThread.handler.post(() -> {
            if (task == null || key == null || key.isEmpty()) {
                gattSession.stop();
                setState(0, -1000);
                return;
            }
            gattSession.start(key, rssi -> setState(0, rssi), reason -> {
                setState(0, -1000);
                SafeRunner.runQuietly(task::onDone);
            });
        });
    }

    /** The commands bound to a key (the key map's batch), each run by the host; true when one was taken. */
    @Override
    public boolean applyAll(String[] commands) {
        boolean taken = false;
        for (String command : commands == null ? new String[0] : commands) {
            taken |= sendCommand(command);
        }
        return taken;
    }

    @Override
    public boolean applySetting(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        saveSetting(key, value);
        notifySettingsChanged();
        return true;
    }

    @Override
    public boolean verifySetting(String key, String value) {
        return value != null && value.equals(getProperty(key));
    }

    @Override
    public String getProperty(String key) {
        if (key == null) {
            return null;
        }
        String value = settings.toProperties().getProperty(key);
        return value != null ? value : DvrSettings.loadProperties(extraSettingsPath()).getProperty(key);
    }

    @Override
    public boolean containsKey(String key) {
        return key != null && settings.toProperties().containsKey(key);
    }

    @Override
    public String fetchValue(String request) {
        try {
            return handleJsonRequest(request);
        } catch (org.json.JSONException e) {
            // Plain text is a command for the host (the fisheye screens' open and close commands).
            return "{\"success\":" + sendCommand(request) + "}";
        }
    }

    /** A record disk's space and recordings as StorageInfo JSON (the storage quota page asks by path); null for other paths. */
    @Override
    public String lookupValue(String path) {
        return (String) SafeRunner.callOrDefault(new DispatchTask(1, this, path), null);
    }

    @Override
    public String writeSettings(ChangeSettingItem[] items) {
        return applySettings(0L, items);
    }

    @Override
    public String applySettings(long requestId, ChangeSettingItem[] items) {
        if (items == null) {
            return "";
        }
        // The items are applied to the settings (and each side's share dispatched) as DispatchTask2 step 0 does.
        SafeRunner.callOrDefault(new DispatchTask2(0, this, items), null);
        settings.persistIfOwner();
        return settings.toString();
    }

    @Override
    public String getDeviceInfo() {
        return identity.cid;
    }

    @Override
    public String getSerial() {
        try {
            return reflectedMethod == null ? null : (String) reflectedMethod.invoke(null, "ro.serialno");
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    public String getToken() {
        // The instrument link's network setup (InstrumentLink.prepare): empty on success, else the reason.
        try {
            com.elreto.diplus.display.instrument.InstrumentLink.configureNetwork();
            return "";
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    @Override
    public String getProfileName() {
        return activeProfile;
    }

    @Override
    public void setActiveProfile(String profile) {
        // The launcher's display commands (am start-activity --display ..., am display move-stack ...), run with the host's rights.
        activeProfile = profile == null ? "" : profile;
        if (!activeProfile.isEmpty()) {
            runShellCommand(activeProfile, false);
        }
    }

    @Override
    public void selectSource(String source) {
        selectedSource = source == null ? "" : source;
    }

    @Override
    public void sendIntent(Intent intent) {
        // The system events MainService's AgentReceiver forwards: a volume mounted or removed has the record
        // storage looked at again; the screen the host reads itself. Broadcast again, they would come back here.
        String action = intent == null ? null : intent.getAction();
        if (action != null && action.startsWith("android.intent.action.MEDIA_")) {
            callbackThread.handler.post(() -> reconcile(action));
        }
    }

    @Override
    public boolean isConnected() {
        return clientTracker.clientCount > 0;
    }

    @Override
    public boolean isEnabled() {
        // Whether the screen recording is on: the record switches flip it with setTracking(!isEnabled()).
        return screenRecording;
    }

    @Override
    public boolean isReady() {
        return initialized;
    }

    @Override
    public boolean isBusy() {
        return voltageSession != null || temperatureSession != null || historySession != null
                || cellSession != null || probeSession != null;
    }

    @Override
    public int getState() {
        return cdrState;
    }

    @Override
    public int getCount() {
        // The instrument link's USB network: 0 absent, 1 present, 2 configured; -1 when it cannot be read.
        try {
            return com.elreto.diplus.display.instrument.InstrumentLink.networkState();
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    @Override
    public LogicHostStatus getHostStatus() {
        // MainService takes the message and timestamp as the agent id and epoch whose settings it accepts.
        // The state is the settings page's: 0 unavailable, 1 starting, 2 ready.
        return new LogicHostStatus(started ? 0 : -1, speechQueue, audioPlayer, 0,
                !started ? 0 : initialized ? 2 : 1, 0, 0L, identity.sourceDir, 0, "",
                android.os.Process.myPid(), android.os.Process.myUid());
    }

    /** The AI model's version (ver.txt beside it): the sentry pages' "model installed"; null while there is none. */
    @Override
    public String getStatusText() {
        return (String) SafeRunner.callOrDefault(new app.byd.BydTaskRunner(12), null);
    }

    @Override
    public ProcessCpuSnapshot getCpuSnapshot() {
        // The host samples /proc with the rights it runs under; each call compares with the last.
        synchronized (processReader) {
            return processReader.sample();
        }
    }

    @Override
    public Tripaidl getTrip() {
        return persistentHost == null ? trip : new Tripaidl(persistentHost.voiceController.currentTrip);
    }

    @Override
    public LogicDisplayState getDisplayState() {
        // The floating windows' view: the car's speed (the model's currentSpeed), cabin temperature (the AC's
        // inside temperature, which the model keeps in brake), gear and windows, and the two switches as set.
        DiplusBYDData data = vehicleData;
        return data == null ? new LogicDisplayState(Double.NaN, -101, 0, 0, 0, settings.stallSentryN, settings.panoramaCdrMode)
                : new LogicDisplayState(data.currentSpeed, data.brake, 0, data.gear, data.windowState,
                        settings.stallSentryN, settings.panoramaCdrMode);
    }

    @Override
    public void updateTopology(DisplayTopologySnapshot snapshot) {
        displayTopology = snapshot;
    }

    @Override
    public DisplayInfo getDisplayInfo(int displayId) {
        android.hardware.display.DisplayManager manager =
                context.getSystemService(android.hardware.display.DisplayManager.class);
        android.view.Display display = manager == null ? null : manager.getDisplay(displayId);
        if (display == null) {
            return null;
        }
        DisplayInfo info = new DisplayInfo();
        display.getDisplayInfo(info);
        return info;
    }

    /** A text command (the screens' own, such as "迪加投屏" and a device) for the host, answered as JSON. */
    @Override
    public String resolveName(String command) {
        return "{\"success\":" + sendCommand(command) + "}";
    }

    @Override
    public String formatValue(String key, boolean raw) {
        String value = getProperty(key);
        return value == null ? "" : raw ? value : value.trim();
    }

    @Override
    public String translateKey(String key) {
        // A text with [name]/{name} placeholders, filled in by the host's command runner.
        PersistentLogicHost host = persistentHost;
        return host == null ? null : host.commandHost.resolveVariables(key);
    }

    /** The host's config of section id (0 commands, 1 and 2 triggers, 3 fisheye automation) as JSON. */
    @Override
    public String getNameById(int id) {
        PersistentLogicHost host = persistentHost;
        return host == null ? null : new com.elreto.diplus.host.persistent.AppContext(host, id).call();
    }

    /** The region data that the ROI editor saved under id (call 78), or null. */
    @Override
    public String getLabel(int id) {
        return (String) SafeRunner.callOrDefault(new FileStatsTask(this, id, 0), null);
    }

    /** Stores the ROI editor's region data under id (call 79); false when it can't be written. */
    @Override
    public boolean checkAccess(int id, String value) {
        return (Boolean) SafeRunner.callOrDefault(new FileConfigTask(this, id, value, 0), Boolean.FALSE);
    }

    @Override
    public boolean setOption(int option, String value, boolean persist) {
        // Replaces the host's config of section option (as getNameById reads it) and stores it.
        PersistentLogicHost host = persistentHost;
        if (host == null || value == null) {
            return false;
        }
        app.util.SnapshotStore store;
        switch (option) {
            case 0:
                store = host.xiaodiConfig;
                break;
            case 1:
                store = host.triggerConfig;
                break;
            case 2:
                store = host.triggerV2Config;
                break;
            case 3:
                return host.fisheyeAutomation.replace(value);
            default:
                return false;
        }
        store.apply(value);
        if (persist) {
            store.save();
        }
        if (option == 0) {
            // The runner looks named commands up in a map built from the store, as its start builds it.
            android.util.ArrayMap<String, com.elreto.diplus.cmd.StringValueSource> commands = new android.util.ArrayMap<>();
            synchronized (host.xiaodiConfig.lock) {
                host.xiaodiConfig.cmdsByName.forEach(new com.elreto.diplus.cmd.ActionDispatcher(commands, 0));
            }
            if (host.commandHost.running) {
                host.commandHost.pendingCommands = commands;
            }
        } else {
            host.triggerRegistry.reload();
        }
        host.updateActiveIds(false);
        return true;
    }

    @Override
    public boolean setPowerSave(boolean enabled) {
        // The sentry's screen recording: on starts it, off stops it.
        if (enabled) {
            return screenRecorder.start();
        }
        screenRecorder.stop();
        return true;
    }

    @Override
    public void setPowerState(long token, boolean shown) {
        // The display side's answer to parked-screen request token: shown settles the host's wait
        // for it, anything else ends it as failed.
        PersistentLogicHost host = persistentHost;
        wake.WakeSession session = host == null ? null : host.sensorHub.wakeSession;
        if (session == null) {
            return;
        }
        synchronized (session) {
            if (session.pending == null || session.pending.token != token) {
                return;
            }
            if (shown) {
                // The request stays while shown, for the close command (end) to take it off the screen.
                scheduling.Scheduler.CancellableTask wait = session.timeout;
                session.timeout = null;
                if (wait != null) {
                    wait.cancel();
                }
                return;
            }
        }
        session.end(false);
    }

    @Override
    public void setRefreshInterval(long intervalMs) {
        refreshIntervalMs = Math.max(100L, intervalMs);
    }

    @Override
    public void scheduleUpdate(long delayMs, boolean force) {
        if (force) {
            refreshState();
        } else {
            scheduleRefresh(delayMs);
        }
    }

    @Override
    public void cancel(long requestId) {
        if (pendingRequestId == requestId) {
            pendingRequestId++;
        }
        // The main service is done with the host's request (e.g. its utterance was spoken).
        PersistentLogicHost host = persistentHost;
        if (host != null) {
            host.commandRouter.completeCallback(requestId);
        }
    }

    @Override
    public int submitTask(int type, long when, String text) {
        // The CPU monitor's stop request names a running process by pid (type), start time (when)
        // and name: its app is force-stopped and the answer says whether the process went away.
        app.cpumonitor.ProcessReader.ProcStat stat = type > 1 ? app.cpumonitor.ProcessReader.readProcStat(type, new byte[2048]) : null;
        if (stat != null && stat.startTime == when && text != null) {
            if (!app.cpumonitor.ProcessReader.forceStopApp(app.cpumonitor.ProcessReader.getUidOf(type), text.split(":", 2)[0])) {
                return -1;
            }
            return app.cpumonitor.ProcessReader.waitForProcessExit(type, when, 2000L) ? 1 : 0;
        }
        if (persistentHost == null) {
            return -1;
        }
        return persistentHost.postCommand(text, type != 0) ? 1 : 0;
    }

    @Override
    public void recordEvent(long start, long end, String name, boolean alarm) {
        Log.i(TAG, "event " + name + " " + start + ".." + end + (alarm ? " alarm" : ""));
    }

    @Override
    public void pushSignals(AgentSignalBatch batch) {
        if (persistentHost != null && batch != null) {
            // The host stores the batch's signals, tells its triggers and reads the location (case 10).
            persistentHost.mainHandler.post(new dispatch.ButtonClickListener(10, persistentHost, batch));
        }
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        resetIdleTimer(0L);
        // A floating display's touch, injected into that display (the caller set its id) with the host's rights.
        if (event != null) {
            SafeRunner.runQuietly(() -> android.hardware.input.InputManager.getInstance()
                    .injectInputEvent(event, android.hardware.input.InputManager.INJECT_INPUT_EVENT_MODE_ASYNC));
        }
    }

    @Override
    public int drawFrame(Surface surface, int cameraId, int type, int rotation) {
        // The camera's frames are drawn into the caller's surface through the fan-out; the positive
        // handle answered names the stream, and attachSurface with it ends the stream.
        if (surface == null || !surface.isValid()) {
            return 0;
        }
        // The binder stub releases the Surface it echoes to a caller in another process, so the
        // stream draws into its own reference to the caller's surface.
        android.os.Parcel copy = android.os.Parcel.obtain();
        surface.writeToParcel(copy, 0);
        copy.setDataPosition(0);
        surface = Surface.CREATOR.createFromParcel(copy);
        copy.recycle();
        // The composite type (Integer.MIN_VALUE + 1) is the bird view stitched from the camera.
        String stream = type == -2147483647
                ? getFanoutManager().startPreview(cameraId, surface,
                        com.elreto.diplus.camera.fanout.avm.OemPanoBirdMeshLoader.PrecisionMode.OEM_COMPAT)
                : getFanoutManager().startRotatedPreview(cameraId, type, surface, rotation);
        synchronized (drawnStreams) {
            int handle = ++lastStreamHandle;
            drawnStreams.put(handle, stream);
            return handle;
        }
    }

    @Override
    public void attachSurface(int index, Surface surface) {
        activePanel = surface == null ? -1 : index;
        String stream;
        synchronized (drawnStreams) {
            stream = drawnStreams.remove(index);
        }
        if (stream != null) {
            getFanoutManager().stopPreview(stream);
        }
    }

    @Override
    public boolean attachDescriptor(ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return false;
        }
        try {
            descriptor.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    @Override
    public void attachDescriptors(int first, ParcelFileDescriptor[] descriptors) {
        if (descriptors != null) {
            for (ParcelFileDescriptor descriptor : descriptors) {
                attachDescriptor(descriptor);
            }
        }
    }

    @Override
    public String readDescriptor(ParcelFileDescriptor descriptor) {
        if (descriptor == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new ParcelFileDescriptor.AutoCloseInputStream(descriptor)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    @Override
    public ParcelFileDescriptor openFile(String name) {
        // A recording the video browser plays, named by its key, read from the record folders.
        PersistentLogicHost host = persistentHost;
        app.http.server.RecordingManager records = host == null ? null : host.webServer;
        return openReadOnly(records == null ? new File(storage.dataDir, name) : records.resolveRecordFile(name));
    }

    private static ParcelFileDescriptor openReadOnly(File file) {
        try {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openStream(long id) {
        // The picture of the host's pending parked-screen request id: its file under img/, or its
        // inline bytes written out for the display side to read.
        PersistentLogicHost host = persistentHost;
        wake.WakeSession.Request request = host == null ? null : host.sensorHub.wakeSession.pending;
        if (request == null || request.token != id) {
            return null;
        }
        try {
            if (request.command.imageType == com.elreto.diplus.cmd.ParkedScreenCommand.IMAGE_FILE) {
                return openReadOnly(screen.ImageUtils.resolveImageFile(storage.dataDir, request.command.fileName));
            }
            byte[] image = screen.ImageUtils.decodeImage(request.command);
            screen.ImageUtils.checkFormat(image);
            File file = new File(storage.dataDir, "parked_" + id);
            java.nio.file.Files.write(file.toPath(), image);
            return openReadOnly(file);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor getYuv() {
        return openReadOnly(new File(storage.dataDir, "frame.yuv"));
    }

    @Override
    public void setSegment(int command, int option) {
        // A vehicle command with its option (8: the instrument's actions, e.g. its USB mode).
        carBridge.executeCommand(command, option);
    }

    @Override
    public void setTiming(int keyCode, int metaState, int displayId) {
        // A key press injected with the host's rights; displayId -1 leaves the default display.
        input.InputInjector.injectKey(keyCode, metaState, displayId);
    }

    @Override
    public void configureRegion(int left, int top, int right, int bottom, long when) {
        resetIdleTimer(0L);
    }

    /** The stitching parameters of the open bird view (the calibration screen loads them); the defaults while none is open. */
    @Override
    public float[] getMatrix() {
        app.fanout.FanoutManager fanout = getFanoutManager();
        String stream = birdViewStream();
        synchronized (fanout) {
            app.fanout.FanoutManager.PreviewEntry entry = stream == null ? null : (app.fanout.FanoutManager.PreviewEntry) fanout.sessions.get(stream);
            return entry == null ? app.tordedex.TordeDexParams.defaultParams() : entry.renderer.frame.get().params.clone();
        }
    }

    @Override
    public boolean setMatrix(int index, float[] values, boolean persist) {
        // New stitching parameters for the open bird view (getMatrix's pair); refused values or no open view answer false.
        try {
            return getFanoutManager().setListener(birdViewStream(), new app.tordedex.TordeDexParams(values));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public double[] getCurve(int index, boolean raw) {
        // The lens models of the open bird view: the car's own (raw) or the last applied ones.
        try {
            return getFanoutManager().getFrame(birdViewStream(), raw).toArray();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean applyCalibration(int index, float[] matrix, double[] curve, boolean persist) {
        // The calibration screen's stitching parameters and lens models, shown in the open bird view.
        app.fanout.FanoutManager fanout = getFanoutManager();
        String stream = birdViewStream();
        if (!fanout.setListener(stream, new app.tordedex.TordeDexParams(matrix))) {
            return false;
        }
        try {
            return curve == null || fanout.updateCalibration(stream, new app.tordedex.LensModel(curve));
        } catch (IOException e) {
            return false;
        }
    }

    /** The bird view drawFrame opened last (one is shown at a time); null while none is open. */
    private String birdViewStream() {
        app.fanout.FanoutManager fanout = getFanoutManager();
        String stream = null;
        synchronized (fanout) {
            for (Object key : fanout.sessions.keySet()) {
                stream = (String) key;
            }
        }
        return stream;
    }

    @Override
    public int[] getModeList(int displayId) {
        // Other apps' visible windows on the display, flat x, y, width, height; null when unreliable.
        return app.display.WindowRegionParser.dumpVisibleRegions(displayId);
    }

    /**
     * The default preview size {width, height} of camera {@code key}, which MainService.getCameraSize
     * asks of this process and caches; null when the camera information reports none.
     */
    @Override
    public int[] getIndexList(int key) {
        return app.calverel.CameraLoader.getPreviewSize(key);
    }

    @Override
    public String queryCached(int type, int index, long when) {
        // Answered from the logic host's trip, charging and alarm store (DeviceTask's local kind).
        return persistentHost == null ? null
                : (String) SafeRunner.callOrDefault(new app.util.DeviceTask(this, type, when, index, 0), null);
    }

    @Override
    public String queryRange(int type, int index, long from, long to) {
        // Answered from the logic host's telemetry store (P2000RemoteCall's local mode).
        PersistentLogicHost host = persistentHost;
        return host == null || host.locationService == null ? null
                : (String) SafeRunner.callOrDefault(new P2000RemoteCall(this, type, from, index, to), null);
    }

    // ------------------------------------------------------------------ numbered transactions
    // The codes without a proxy method are forwarded to the host's request dispatcher with their
    // arguments, as the agent requests are.

    private boolean forward(int code, int a, int b, int c, long when, String text) {
        PersistentLogicHost host = persistentHost;
        return host != null && host.commandRouter.submitRequest(code, a, b, c, when, 0.0, 0.0, text, null, null, null);
    }

    public void handleCommand3() { forward(3, 0, 0, 0, 0L, null); }
    public void handleCommand4() { forward(4, 0, 0, 0, 0L, null); }
    public void handleCommand8() { forward(8, 0, 0, 0, 0L, null); }
    public void handleCommand9() { forward(9, 0, 0, 0, 0L, null); }
    public void handleCommand10(int a, int b, int c, int d) { forward(10, a, b, c, d, null); }
    public void handleCommand11() { forward(11, 0, 0, 0, 0L, null); }
    public void handleCommand12() { forward(12, 0, 0, 0, 0L, null); }
    public void handleCommand13() { forward(13, 0, 0, 0, 0L, null); }
    public void handleCommand14(int a, int b) { forward(14, a, b, 0, 0L, null); }
    public void handleCommand15(int a, int b) { forward(15, a, b, 0, 0L, null); }
    public void handleCommand16(int a) { forward(16, a, 0, 0, 0L, null); }
    public void handleCommand17(int a) { forward(17, a, 0, 0, 0L, null); }
    public void handleCommand18(boolean a) { forward(18, a ? 1 : 0, 0, 0, 0L, null); }
    public void handleCommand19() { forward(19, 0, 0, 0, 0L, null); }
    public void handleCommand20() { forward(20, 0, 0, 0, 0L, null); }
    public void handleCommand21() { forward(21, 0, 0, 0, 0L, null); }
    public void handleCommand22() { forward(22, 0, 0, 0, 0L, null); }
    public void handleCommand23(boolean a) { forward(23, a ? 1 : 0, 0, 0, 0L, null); }
    public boolean handleCommand24(int a) { return forward(24, a, 0, 0, 0L, null); }
    public boolean handleCommand25(int a) { return forward(25, a, 0, 0, 0L, null); }
    public int handleCommand26() { return encoderMode; }
    public int handleCommand29(String text, int a, String text2, int b, int c, int d, int e, float f, int g) {
        return forward(29, a, b, c, ((long) d << 32) | (e & 0xffffffffL), text) ? 1 : 0;
    }
    public boolean handleCommand30(int a) { return forward(30, a, 0, 0, 0L, null); }
    public void handleCommand32(boolean a) { forward(32, a ? 1 : 0, 0, 0, 0L, null); }
    public void handleCommand33(int a) { encoderMode = a; }
    public void handleCommand34(int a) { forward(34, a, 0, 0, 0L, null); }
    public void handleCommand36(int a, int b, boolean c) { forward(36, a, b, c ? 1 : 0, 0L, null); }
    public void handleCommand39(int a, boolean b) { forward(39, a, b ? 1 : 0, 0, 0L, null); }
    public void handleCommand40(int a, int b) { forward(40, a, b, 0, 0L, null); }
    public int handleCommand42(int a, String text) { return forward(42, a, 0, 0, 0L, text) ? 1 : 0; }
    public boolean handleCommand48(String text, int a, int b, int c, int d) { return forward(48, a, b, c, d, text); }
    public int handleCommand51(int a, int b, int c) { return forward(51, a, b, c, 0L, null) ? 1 : 0; }
    public void handleCommand55(int a) { forward(55, a, 0, 0, 0L, null); }
    public void handleCommand63() { notifySettingsChanged(); }
    public boolean handleCommand73(String text) { return sendCommand(text); }
    public void handleCommand74(int a, long when) { forward(74, a, 0, 0, when, null); }
    public ParcelFileDescriptor handleCommand82(String name) { return openFile(name); }
    public boolean handleCommand85() { return isBusy(); }
    public boolean handleCommand93(boolean a) { return forward(93, a ? 1 : 0, 0, 0, 0L, null); }
    public void handleCommand120() { forward(120, 0, 0, 0, 0L, null); }
    public int handleCommand124(int a) { return forward(124, a, 0, 0, 0L, null) ? 1 : 0; }
    public void handleReservedCommand() { updateState(); }

    // ------------------------------------------------------------------ nested types

    /** Who started this host: the caller uid, the camera info, the APK and the session. */
    public static final class Identity {
        public final String callerId;
        public final String cid;
        public final String sourceDir;
        public final String sessionId;
        public final int userId;

        public Identity(String callerId, String cid, String sourceDir, String sessionId, int userId) {
            this.callerId = callerId;
            this.cid = cid;
            this.sourceDir = sourceDir;
            this.sessionId = sessionId;
            this.userId = userId;
        }
    }

    /** A handler that can take back the tasks it was given. */
    public static final class TaskQueue {
        public final Handler handler;

        public TaskQueue(Handler handler) {
            this.handler = handler;
        }

        public final boolean post(Runnable task) {
            return handler.post(task);
        }

        public final boolean enqueue(Runnable task) {
            return handler.post(task);
        }

        public final boolean schedule(Runnable task, long delayMs) {
            return handler.postDelayed(task, delayMs);
        }

        public final void remove(Runnable task) {
            if (task != null) {
                handler.removeCallbacks(task);
            }
        }
    }

    public static final class Connection {
        public volatile boolean connected;
    }

    public static final class ClientTracker {
        public volatile int activeCount;
        public volatile int clientCount;
    }

    public static final class PauseState {
        public volatile boolean paused;
    }

    public static final class EventSwitch {
        public volatile boolean enabled;
    }

    public interface StatusSource extends android.os.IInterface {
        int getStatus() throws RemoteException;
    }

    /** Buffers for the video slices read from the recorder's files. */
    public static final class FrameCache {
        public final ByteBufferPool bufferPool = new ByteBufferPool();
    }

    /** Reads frames of one video slice into a bounded queue. */
    public static final class VideoSliceWorker {
        public final P2000Service service;
        public final BlockingQueue<Frame> queue = new ArrayBlockingQueue<>(32);

        public VideoSliceWorker(P2000Service service) {
            this.service = service;
        }

        public static final class Frame {
            public final long timestamp;
            public final ByteBuffer buffer;

            public Frame(long timestamp, ByteBuffer buffer) {
                this.timestamp = timestamp;
                this.buffer = buffer;
            }
        }
    }

    /** Counts wakes and holds the task that a later wake cancels. */
    public final class WakeTracker {
        public final P2000Service owner = P2000Service.this;
        public int count;
        public final Runnable wakeTask = () -> {
            count++;
            setAwake(true);
        };
    }

    /** Counts the sleep countdown and holds its callback. */
    public final class SleepTimer {
        public final P2000Service service = P2000Service.this;
        public int count;
        public final Runnable callback = () -> {
            count++;
            setAwake(false);
        };
    }

    /** The screen/view the host shows now and whether its camera feed is HDR. */
    public static final class ServiceStatus {
        public volatile String screenId = "";
        public volatile boolean hdr;
    }

    /** Options of the logic host; telemetry (and its reports to the display side) is on unless turned off. */
    public static final class ServiceOptions {
        public volatile boolean telemetryEnabled = true;
    }

    /** The recorder's temporary streams left by a stop: each disk's sweep converts them to MP4 (TaskDispatcher kind 7). */
    public final class TempCleanupTask implements Runnable {
        public final P2000Service outer = P2000Service.this;
        /** A sweep limited to internal storage (e.g. at boot, before USB/SD are mounted). */
        public boolean internalOnly;

        @Override
        public void run() {
            SafeRunner.runQuietly(new app.externalaudio.TaskDispatcher(this, 7));
        }
    }

    /** Writes a payload to the vehicle's data channel through the persistent host. */
    public final class PayloadSender {
        public byte[] payload;

        public final boolean send() {
            byte[] bytes = payload;
            if (bytes == null || bytes.length == 0 || persistentHost == null) {
                return false;
            }
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return persistentHost.postCommand("payload:" + hex, false);
        }
    }

    /** The PCM source that the screen recorder and the encoders read, from the microphone. */
    public final class ServiceAudioSource implements AudioSource.Source {
        public final AudioSource.Source source = AudioSource.factory.createSource();

        @Override
        public int getBufferSize() {
            return source.getBufferSize();
        }

        @Override
        public void start() {
            source.start();
        }

        @Override
        public app.events.SharedStream.Chunk read(ByteBuffer buffer, int maxLength) throws InterruptedException {
            return muted ? null : source.read(buffer, maxLength);
        }

        @Override
        public void release() {
            source.release();
        }
    }

    /** Vehicle control that knows the service it belongs to. */
    public abstract static class ServiceControl extends VehicleControl {
        public final P2000Service service;

        public ServiceControl(P2000Service service) {
            super(service.context);
            this.service = service;
        }
    }

    /** The binder handed to the main service; it reaches back to its owner. */
    public final class ServiceBinder {
        public final P2000Service owner = P2000Service.this;
    }

    /** Listens to the vehicle data and tells the clients. */
    public final class VehicleDataListener extends DiplusDataListener.EmptyDataListener {
        public final P2000Service owner = P2000Service.this;

        /** The model's speed (setCurrentSpeed): the recordings' watermarks show it. */
        @Override
        public void setDouble1(double speed) {
            SafeRunner.runQuietly(new SpeedUpdateTask(this, speed));
        }

        /** A light's state (setIndexedFlag): lights 6, 7, 3 and 1 are the watermarks' indicators. */
        @Override
        public void setIntFlag65(int index, boolean on) {
            SafeRunner.runQuietly(new ServiceTask(this, index, on, 0));
        }

        public final void onEvent(int index) {
            if (index == 0) {
                refreshState();
            } else {
                scheduleRefresh(index);
            }
        }
    }
}
