/*
 * Runs the long-lived vehicle logic for one car service. The constructor builds and links the
 * collaborators (command router, trip storage, trigger and condition stores, Lua runtime, fisheye
 * automation, telemetry) and starts only a dedicated "StorageLifecycle" handler thread. startLogic
 * reopens the trip store, loads trigger rules, starts the component group, web server and optional
 * JT808 link, then sets running; stopLogic tears this down and close also releases the writer,
 * automation host and storage thread. ACC handling and storage-resume requests share stateLock,
 * where accOn, stateInitialized, resumePending and resumeSeq form a sequence-numbered handshake so
 * a queued resume can be recognised as stale.
 */
package com.elreto.diplus.host.persistent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.room.RoomDatabase;

import app.guidance.ScopeClickListener;
import app.guidance.ToggleHost;
import app.command.CommandRunner;
import config.ConfigHolder;
import fisheye.FisheyeController;
import functions.IntMapper;
import functions.SettingsView;
import functions.SignalFilter;
import gonc.VpdStore;
import app.http.server.HttpRuntimeHolder;
import app.http.server.HttpServerController;
import app.http.server.RecordingManager;
import jobs.KeyTask;
import jobs.PointTask;
import jt808.session.Jt808Session;
import lifecycle.Startable;
import lifecycle.StartableGroup;
import app.metrics.AlarmScheduler;
import app.metrics.SessionTimer;
import net.ApiClient;
import network.HttpClient;
import okhttp3.MediaType;
import position.FisheyeState;
import app.camera.encoder.MultiTaskRunner;
import sessions.SessionRegistry;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import signal.FixParser;
import signal.SignalIndex;
import signal.SignalSource;
import signal.Optional;
import tasks.PostedTask;
import tasks.ServiceTask;
import telemetry.TelemetryService;
import app.ticker.SecondTicker;
import app.trackdb.GpsPoint;
import trigger.IntValueListener;
import jalmerio.AndroidJalmeRio;
import util.Checks;
import util.IdleTask;
import util.Logger;
import app.util.AppUtils;
import app.util.SnapshotStore;
import util.MainServiceTask;
import app.byd.BydDevice;
import vpd.VpdWriter;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDSingleton;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.cmd.ActionDispatcher;
import app.audio.CallbackDispatcher;
import com.elreto.diplus.cmd.ConditionCmdStore;
import com.elreto.diplus.cmd.SetCollector;
import com.elreto.diplus.cmd.TriggerConfStore;
import com.elreto.diplus.cmd.TriggerConfStore2;
import com.elreto.diplus.cmd.ConditionContext;
import com.elreto.diplus.common.LogWriter;
import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.TripTracker;
import com.elreto.diplus.service.VehicleClient;
import com.elreto.logic.lua.LuaRuntime;

import java.io.File;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 进程级长期运行的行车逻辑宿主。
 */
public final class PersistentLogicHost implements AutoCloseable {

    public final P2000Service carService;
    public final Handler mainHandler;
    public final BackgroundKeys mainExecutor;
    /**
     * startLogic resets value to -1000 and setMode compares against it to decide whether to notify
     * the trigger registry.
     */
    public final StatusHolder statusHolder = new StatusHolder();
    /**
     * Started in the constructor so storageHandler can take its looper, and quit only in close,
     * after stopLogic has finished using it.
     */
    public final HandlerThread storageThread;
    public final Handler storageHandler;
    /**
     * Guards accOn, stateInitialized, resumePending and resumeSeq; every read or write of those
     * four in this class happens under this lock.
     */
    public final Object stateLock = new Object();
    /**
     * Starts true, so requestResume with ACC_ON is refused until setAccState(false) has been
     * called.
     */
    public boolean accOn = true;
    /**
     * Cleared by startLogic so the first ACC value reported after a start always counts as a
     * transition in setAccState.
     */
    public boolean stateInitialized;
    /**
     * True while a resume has been handed to the storage thread and not yet completed; a second
     * request is dropped while it is set.
     */
    public boolean resumePending;
    /**
     * Incremented for each new resume request and whenever a pending one must be invalidated (ACC
     * turning true, stopLogic), so an older expectedSeq no longer matches.
     */
    public long resumeSeq;
    /**
     * Looked up by signal id (1005 carries the location text) and cleared for groups 1 and 2
     * whenever the requested ids are resent or the logic stops.
     */
    public final SignalIndex dataCache = new SignalIndex();
    /**
     * Reset on each start, receives the mode under id 1009 and is installed as ConditionContext's
     * default signal source.
     */
    public final RequestRegistry stateDispatcher;
    public final AgentRequestDispatcher commandRouter;
    public final WakeController sensorHub;
    /** The service's audio controller (its external routes and remote audio). */
    public final HostMediaController mediaController;
    public final FisheyeState fisheyeState = new FisheyeState();
    public final VpdWriter vpdWriter;
    public final VpdStore vpdStore = new VpdStore();
    public final TripStore storageManager;
    public final AndroidJalmeRio databaseHolder;
    public final TripTracker voiceController;
    public final ScopeClickListener accStateMachine;
    public final ToggleHost accController;
    public final ConditionCmdStore xiaodiConfig;
    public final CommandRunner commandHost;
    /** Hands script events to the Lua engine the commands run in. */
    public final LuaEventEngine engine;
    public final TriggerConfStore2 triggerConfig;
    public final TriggerConfStore triggerV2Config;
    public final IntValueListener triggerRegistry;
    public final ConfigStore fisheyeAutomation;
    public final RouteSession automationHost;
    public final FisheyeController fisheyeController;
    public final SessionTimer detector;
    public final AlarmScheduler sampleTracker;
    public final PersistentTelemetryHost locationService;
    public final TelemetryService telemetryService;
    public final StartableGroup componentGroup;
    /**
     * Both set by startWebServer and set back to null by stopWebServer.
     */
    public RecordingManager webServer;
    public HttpServerController httpServer;
    /** The JT808 platform link: started with the logic while the platform switch (PowerBoot) is on. */
    public Jt808Session platform;
    /**
     * Volatile because it is read from other threads, such as the Lua device provider and callers
     * of callOnMainThread.
     */
    public volatile boolean running;
    /** Bumped on the main thread when a true ACC signal is handled inline, so earlier posted signals are skipped. */
    private volatile int accInlineSeq;
    /**
     * Sorted id array the main service last accepted; the empty array means nothing has been sent
     * yet.
     */
    public int[] lastIds = new int[0];
    /**
     * Replaced as a whole array by updateActiveIds; the initial ids are the same five that
     * updateActiveIds always adds.
     */
    public volatile int[] activeIds = {2, 3, 4, 6, 22};
    public long lastEventTime;

    /**
     * ACC_ON requests are allowed only while accOn is false; STORAGE_READY requests ignore the ACC
     * state.
     */
    public enum StorageResumeTrigger {
        ACC_ON,
        STORAGE_READY
    }

    public enum StorageResumeResult {
        SKIPPED,
        SUCCESS,
        FAILED
    }

    /**
     * Construction order follows dependencies: commandRouter exists before sensorHub and the
     * command host, storageManager before databaseHolder and voiceController, and locationService
     * before it is set as the store's track sink. Nothing but the storage thread is started here.
     */
    public PersistentLogicHost(P2000Service carService, Handler mainHandler) {
        this.carService = carService;
        this.mainHandler = mainHandler;
        mediaController = carService.media;
        mainExecutor = new BackgroundKeys(mainHandler);
        // The thread must be started before getLooper is called, otherwise the Handler on the next
        // lines has no looper to bind.
        storageThread = new HandlerThread("StorageLifecycle");
        storageThread.start();
        storageHandler = new Handler(storageThread.getLooper());
        stateDispatcher = new RequestRegistry(carService, dataCache);
        ServiceAccessor mainServiceAccessor = new ServiceAccessor(carService, 0);
        ServiceTask dataAccessor = new ServiceTask(carService, 3);
        commandRouter = new AgentRequestDispatcher(mainHandler, mainServiceAccessor, dataAccessor);
        ConfigHolder stateSink = new ConfigHolder(mainHandler);
        sensorHub = new WakeController(carService, mainHandler, commandRouter, stateSink);
        MediaType mediaType = ApiClient.MEDIA_TYPE;
        ApiClient apiClient = ApiClient.Holder.INSTANCE;
        VehicleClient vehicleClient = carService.vehicleClient;
        File vpdDir = carService.storage.userDir(android.os.Process.myUid(), "vpd");
        vpdWriter = new VpdWriter(vehicleClient, vpdDir);
        File goncDir = carService.storage.userDir(android.os.Process.myUid(), "gonc");
        File fallbackGoncDir = new File(carService.storage.rootDir, "gonc");
        vpdStore.goncDir = goncDir;
        // The gonc directory is created on first use; a second gonc directory under the storage
        // root is kept as the store's fallback.
        if (!goncDir.exists()) {
            vpdStore.goncDir.mkdirs();
        }
        vpdStore.fallbackDir = fallbackGoncDir;
        storageManager = new TripStore(carService, mainHandler);
        databaseHolder = storageManager.store;
        voiceController = new TripTracker(storageManager);
        HostTask snapshotTask = new HostTask(this, 1);
        ServiceStateAdapter acc = new ServiceStateAdapter(carService, dataCache, snapshotTask);
        accStateMachine = new ScopeClickListener(acc, acc, acc, stateSink);
        // Maps the ACC controller's phases onto the service: onBegin clears the awake flag,
        // onPause starts voiceController, onResume stops its tracking, onError only logs, onHold
        // is forwarded, and onEnd submits request 9/20 through the command router.
        accController = new ToggleHost(new ToggleHost.Callback2() {
            @Override
            public final void onBegin() {
                carService.setAwake(false);
            }

            @Override
            public final void onPause() {
                PersistentLogicHost.this.voiceController.start();
            }

            @Override
            public final void onResume() {
                PersistentLogicHost.this.voiceController.stopTracking();
            }

            @Override
            public final void onError(RuntimeException error) {
                Logger.warn("ACC \u72b6\u6001\u5904\u7406\u5931\u8d25:" + error);
            }

            @Override
            public final void onHold() {
                carService.onAccHold();
            }

            @Override
            public final void onEnd() {
                PersistentLogicHost.this.commandRouter.submitRequest(
                        9, 20, 0, 0, 0L, 0.0, 0.0, null, null, null, null);
            }
        });
        HostTask actionResultTask = new HostTask(this, 2);
        // Three tasks over the same ACC state machine, codes 0, 1 and 2, passed to the command
        // host as its dispose, suspend and resume hooks.
        AccTask disposeTask = new AccTask(accStateMachine, 0);
        AccTask suspendTask = new AccTask(accStateMachine, 1);
        AccTask resumeTask = new AccTask(accStateMachine, 2);
        PersistentCommandHost actionHost = new PersistentCommandHost(carService,
                commandRouter, stateSink, new HttpClient(apiClient.http), vpdStore, actionResultTask,
                disposeTask, suspendTask, resumeTask, vpdWriter, sensorHub);
        xiaodiConfig = new ConditionCmdStore(new File(carService.storage.configDir, "xiaodi.conf"));
        commandHost = new CommandRunner(xiaodiConfig, stateSink, actionHost,
                new InstrumentListener(this));
        // The provider refuses while the logic is not running, then lazily creates one
        // process-wide BydDevice with double-checked locking on BydDevice.class; only the vehicle
        // client seen by the first successful caller is bound to it.
        LuaRuntime luaApi = new LuaRuntime(new LuaRuntime.ApiProvider() {
            @Override
            public final BydDevice provide() {
                if (!PersistentLogicHost.this.running) {
                    throw new IllegalStateException("\u8f66\u8f86\u670d\u52a1\u5c1a\u672a\u5c31\u7eea\u6216\u5df2\u505c\u6b62");
                }
                VehicleClient client = carService.vehicleClient;
                BydDevice device = BydDevice.instance;
                if (device == null) {
                    synchronized (BydDevice.class) {
                        device = BydDevice.instance;
                        if (device == null) {
                            device = new BydDevice(client);
                            BydDevice.instance = device;
                        }
                    }
                }
                return device;
            }
        });
        // Assigned after construction because the runtime is built after the CommandRunner that
        // needs it.
        commandHost.luaRuntime = luaApi;
        engine = new LuaEventEngine(luaApi);
        triggerConfig = new TriggerConfStore2(new File(carService.storage.configDir, "trigger.conf"));
        triggerV2Config = new TriggerConfStore(new File(carService.storage.configDir, "triggerV2.conf"));
        DeviceSettings triggerSettings = carService.settings;
        SettingSupplier triggerFlag = new SettingSupplier(triggerSettings, 1);
        ActionDispatcher triggerCallback = new ActionDispatcher(this, 4);
        triggerRegistry = new IntValueListener(triggerConfig, triggerV2Config,
                stateSink, triggerFlag, triggerCallback);
        // Each tick of triggerTicker is fed to triggerRegistry through this consumer with kind 0.
        KindedIntConsumer tickTask = new KindedIntConsumer(triggerRegistry, 0);
        SecondTicker triggerTicker = new SecondTicker(stateSink, tickTask);
        File automationFile = new File(carService.storage.configDir, "fisheye_automation.json");
        AutomationCallback automationCallback = new AutomationCallback(this, carService);
        CallbackDispatcher signalCallback = new CallbackDispatcher(this, 10);
        fisheyeAutomation = new ConfigStore(
                automationFile, stateSink, automationCallback, signalCallback);
        automationHost = new RouteSession(carService, this, commandRouter, stateSink, apiClient);
        DeviceSettings fisheyeSettings = carService.settings;
        SettingSupplier fisheyeFlag = new SettingSupplier(fisheyeSettings, 0);
        fisheyeController = new FisheyeController(automationHost, fisheyeFlag);
        FisheyeDataSource dataSource = new FisheyeDataSource(carService, fisheyeController);
        detector = new SessionTimer(dataSource, dataSource);
        ServiceAccessor sampleAccessor = new ServiceAccessor(carService, 1);
        ClockSource clockSource = new ClockSource(1);
        ServiceReader serviceReader = new ServiceReader(carService);
        sampleTracker = new AlarmScheduler(sampleAccessor, clockSource, serviceReader);
        locationService = new PersistentTelemetryHost(carService,
                new MultiTaskRunner(voiceController, 17));
        // Links the trip store's track sink to the telemetry host now that both exist.
        databaseHolder.tracks = locationService;
        TelemetrySource telemetrySource = new TelemetrySource(carService, commandRouter);
        telemetryService = new TelemetryService(telemetrySource);
        // Nine components are started and stopped together through the group; the fisheye
        // automation, location service, web server and JT808 link are started separately in
        // startLogic.
        Startable[] components = {commandHost, luaApi, triggerRegistry,
                triggerTicker, accStateMachine, voiceController, accController,
                fisheyeController, detector};
        componentGroup = new StartableGroup(components);
    }

    /**
     * Queues at most one storage resume at a time. Example: with accOn false and no pending
     * request, resumeSeq goes from 4 to 5, resumePending becomes true and a runnable carrying 5 is
     * posted; a second call before completion returns at the resumePending check.
     */
    public final void requestResume(StorageResumeTrigger trigger) {
        long costStart = SystemClock.elapsedRealtime();
        long expectedSeq;
        synchronized (stateLock) {
            boolean allow = !accOn || trigger == StorageResumeTrigger.STORAGE_READY;
            if (!allow) {
                return;
            }
            if (resumePending) {
                return;
            }
            resumePending = true;
            expectedSeq = ++resumeSeq;
        }
        // The posted runnable carries the issued sequence, start time and trigger.
        if (storageHandler.post(new StorageResumeRunnable(this, expectedSeq, costStart, trigger))) {
            return;
        }
        // When the post is refused the pending flag is cleared here, otherwise resumePending would
        // stay true and block every later request.
        completeResume(expectedSeq);
        LogWriter logWriter = Logger.writer;
    }

    /**
     * Synchronized on the host like stopLogic, so a start and a stop never interleave; a second
     * call while running returns at once.
     */
    public final synchronized void startLogic() {
        if (running) {
            return;
        }
        synchronized (stateLock) {
            stateInitialized = false;
        }
        // Fails before anything has been started or registered, so there is nothing to roll back
        // at this point.
        if (!storageManager.reopenStore()) {
            throw new IllegalStateException("\u884c\u7a0b\u6570\u636e\u5e93\u6062\u590d\u5931\u8d25");
        }
        DiplusBYDSingleton holder = DiplusBYDSingleton.getInstance();
        DiplusBYDData data = carService.getData();
        synchronized (holder) {
            // Registers the car's data object as the singleton's listener; stop and failure paths
            // remove it only if it is still this same object.
            holder.dataListener = (com.elreto.diplus.safe.DiplusBYDDataListener) data;
        }
        // A negative mileage is skipped; otherwise it is scaled by 100 and written only when
        // different, e.g. 1234.5 becomes 123450.0 and marks the settings dirty.
        double mileage = carService.getData().totalMileage;
        if (mileage >= 0) {
            double odometer = mileage * 100.0;
            DvrSettings settings = carService.settings;
            if (settings.mileage != odometer) {
                settings.mileage = odometer;
                settings.dirty = true;
            }
        }
        // Clears state left from a previous run before components start reading it.
        stateDispatcher.reset();
        statusHolder.value = -1000;
        fisheyeState.current = null;
        sampleTracker.lastRunAt = 0L;
        // 安装车辆指令入口表的数据源，并丢弃已缓存的实例。
        SignalSource source = stateDispatcher;
        SignalSource previousSource = ConditionContext.defaultSource;
        synchronized (ConditionContext.class) {
            ConditionContext.defaultSource = source == null ? SignalSource.DEFAULT : source;
            ConditionContext.instance = null;
        }
        try {
            // The trigger engine indexes the stores' rules as it starts, so they are read from their files first.
            triggerConfig.apply(SnapshotStore.readFile(triggerConfig.path));
            triggerV2Config.apply(SnapshotStore.readFile(triggerV2Config.path));
            componentGroup.startAll();
            fisheyeAutomation.load();
            locationService.start();
            DvrSettings settings = carService.settings;
            // Gonc is configured only when enabled and the key has a non-whitespace character; a
            // null key or one made only of spaces and tabs leaves it unconfigured.
            if (settings.enableGonc) {
                String goncKey = settings.goncKey;
                if (goncKey != null) {
                    // 仅当密钥含有非空白字符时才配置。
                    boolean blank = true;
                    int index = 0;
                    // Walks by code point so a surrogate pair is tested as one character; for "\t
                    // a" the loop passes index 0 and 1 and stops at 'a', so the key is not blank.
                    while (index < goncKey.length()) {
                        int codePoint = goncKey.codePointAt(index);
                        if (!Character.isWhitespace(codePoint)) {
                            blank = false;
                            break;
                        }
                        index += Character.charCount(codePoint);
                    }
                    if (!blank) {
                        DvrSettings current = carService.settings;
                        vpdStore.configure(current.goncKey, current.goncCompatMode);
                    }
                }
            }
            // Set before the following steps because updateAutomationState, updateActiveIds and
            // the Lua device provider all check running.
            running = true;
            // Queued commands are flushed only while the connection is up.
            if (carService.connection.connected) {
                commandRouter.drainQueue();
            }
            updateAutomationState();
            voiceController.initStorage();
            new Thread(new HostTask(this, 5), "VpdUpdate").start();
            RouteSession session = automationHost;
            session.scheduler.schedule(new PostedTask(session, 6), 0L);
            startWebServer();
            // force is true so the ids are sent even if they equal lastIds.
            updateActiveIds(true);
            int accStatus = carService.getData().accStatus;
            // A status of 255 leaves the ACC state unset; any other value sets it, with 0 counting
            // as ACC on, and only that case also runs a storage task, blocking until it finishes.
            if (accStatus != 255) {
                boolean accOn = accStatus == 0;
                setAccState(accOn);
                accController.applyState(accOn);
                if (accOn) {
                    runOnStorageThread(new HostTask(this, 6));
                }
            }
            // Sends one of two command strings chosen by settings.usbAon.
            carService.sendCommand(carService.settings.usbAon ? "kpu1" : "kpu0");
            if (settings.powerBoot) {
                platform = Jt808Session.fromSettings(settings, automationHost);
                new Thread(platform, "Jt808").start();
            }
            return;
        } catch (Throwable error) {
            running = false;
            fisheyeAutomation.setActive(false);
            stopWebServer();
            locationService.stop();
            componentGroup.stopAll();
            DiplusBYDSingleton failedHolder = DiplusBYDSingleton.getInstance();
            DiplusBYDData currentData = carService.getData();
            synchronized (failedHolder) {
                if (failedHolder.dataListener == currentData) {
                    failedHolder.dataListener = null;
                }
            }
            throw new IllegalStateException("P2000 \u903b\u8f91\u8fd0\u884c\u65f6\u542f\u52a8\u5931\u8d25", error);
        }
    }

    /**
     * Installs this host's HTTP runtime and starts a new HTTP controller; it throws if another
     * owner's runtime is installed, while a runtime already owned by this host is simply replaced.
     */
    public final void startWebServer() {
        SettingsView settingsView = new SettingsView(carService.settings, 2);
        File websiteDir = carService.storage.websiteDir;
        synchronized (HttpRuntimeHolder.class) {
            Objects.requireNonNull(websiteDir, "websiteDirectory");
            if (HttpRuntimeHolder.current != null && HttpRuntimeHolder.current.owner != this) {
                throw new IllegalStateException("HTTP runtime \u5df2\u7531\u5176\u4ed6 owner \u5b89\u88c5");
            }
            // The RecordingManager reads its storage directory from the runtime while it is built.
            HttpRuntimeHolder.current = new HttpRuntimeHolder.Runtime(this, null, settingsView, websiteDir);
            // The second install replaces the placeholder runtime with one that references the
            // built server.
            RecordingManager server = webServer = new RecordingManager(new PersistentServiceHost(this, carService));
            HttpRuntimeHolder.current = new HttpRuntimeHolder.Runtime(this, server, settingsView, websiteDir);
        }
        httpServer = new HttpServerController(carService.vehicleClient);
        httpServer.start();
    }

    /** The callbacks kept on this host. */
    public final java.util.concurrent.CopyOnWriteArrayList<PersistentCallback> callbacks =
            new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * The list is copy-on-write, so removal does not disturb callers iterating it; removing an
     * absent callback does nothing.
     */
    public final void unregister(PersistentCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Runs when the logic is running, or when it is not but the component group still reports
     * started; otherwise returns without doing anything.
     */
    public final synchronized void stopLogic() {
        if (!running) {
            StartableGroup group = componentGroup;
            boolean started;
            synchronized (group) {
                started = group.started;
            }
            if (!started) {
                return;
            }
        }
        running = false;
        WakeController hub = sensorHub;
        // The wake-lock change is posted to the sensor hub's own handler rather than run here.
        hub.handler.post(() -> hub.setWakeLock(true));
        mainHandler.post(new PostedTask(mainExecutor, 7));
        fisheyeAutomation.setActive(false);
        // Drops any queued resume: bumping resumeSeq makes a runnable still on the storage thread
        // stale.
        synchronized (stateLock) {
            resumePending = false;
            resumeSeq += 1L;
        }
        // Leaves the host in the ACC-true state, which also refuses later ACC_ON resume requests.
        setAccState(true);
        // Blocks until the storage task has run, unless already on the storage thread.
        runOnStorageThread(new IdleTask(2));
        stopWebServer();
        if (platform != null) {
            platform.close();
            platform = null;
        }
        IMainService svc = carService.getMainService();
        if (svc != null) {
            SafeRunner.runQuietly(new MainServiceTask(7, this, svc));
        }
        lastIds = new int[0];
        vpdStore.reset();
        locationService.stop();
        componentGroup.stopAll();
        // Disables the trip store and clears AppDatabase.INSTANCE before closing it, so no other
        // lookup gets a database that is being closed; locks are taken store first, then
        // AppDatabase.class, the same order as releaseResources.
        AndroidJalmeRio jalmeRio = storageManager.store;
        synchronized (jalmeRio) {
            jalmeRio.enabled = false;
            jalmeRio.dbReady = false;
            jalmeRio.database = null;
            synchronized (AppDatabase.class) {
                RoomDatabase database = AppDatabase.INSTANCE;
                if (database != null) {
                    AppDatabase.INSTANCE = null;
                    database.close();
                }
            }
        }
        dataCache.clear(1);
        dataCache.clear(2);
        fisheyeState.current = null;
        sampleTracker.lastRunAt = 0L;
        DiplusBYDSingleton holder = DiplusBYDSingleton.getInstance();
        DiplusBYDData data = carService.getData();
        synchronized (holder) {
            if (holder.dataListener == data) {
                holder.dataListener = null;
            }
        }
    }

    /**
     * Each part is checked for null or ownership first, so calling it with nothing started does
     * nothing, and the runtime is removed only if this host owns it.
     */
    public final void stopWebServer() {
        HttpServerController server = httpServer;
        if (server != null) {
            server.stop();
            httpServer = null;
        }
        synchronized (HttpRuntimeHolder.class) {
            if (HttpRuntimeHolder.current != null && HttpRuntimeHolder.current.owner == this) {
                HttpRuntimeHolder.current = null;
            }
        }
        RecordingManager manager = webServer;
        if (manager != null) {
            SessionRegistry sessions = manager.sessions;
            // Session maps are cleared and queued handler messages removed under the registry lock
            // before its thread is asked to quit and the server socket is closed.
            synchronized (sessions) {
                sessions.clients.clear();
                sessions.pending.clear();
                sessions.subscriptions.clear();
                sessions.running = false;
                sessions.handler.removeCallbacksAndMessages(null);
                sessions.thread.quitSafely();
            }
            manager.server.close();
            webServer = null;
        }
    }

    /**
     * Performs the same trip database shutdown as stopLogic but logs any error instead of
     * throwing, then turns telemetry recording off if it was on.
     */
    public final void releaseResources() {
        try {
            AndroidJalmeRio jalmeRio = storageManager.store;
            synchronized (jalmeRio) {
                jalmeRio.enabled = false;
                jalmeRio.dbReady = false;
                jalmeRio.database = null;
                synchronized (AppDatabase.class) {
                    RoomDatabase database = AppDatabase.INSTANCE;
                    if (database != null) {
                        AppDatabase.INSTANCE = null;
                        database.close();
                    }
                }
            }
        } catch (Throwable error) {
            Logger.warn("\u5173\u95ed\u884c\u7a0b\u6570\u636e\u5e93\u5931\u8d25:" + error);
        }
        PersistentTelemetryHost telemetryHost = locationService;
        if (telemetryHost.recordingEnabled) {
            telemetryHost.updateRecording(false);
        }
    }

    /**
     * The mode is written under id 1009 on every call, but the trigger registry is notified only
     * on a change. Example: setMode(3) twice notifies once; after startLogic the stored -1000
     * makes the first real mode count as a change.
     */
    public final void setMode(int mode) {
        boolean changed = statusHolder.value != mode;
        statusHolder.value = mode;
        stateDispatcher.put(1009, mode);
        if (changed) {
            triggerRegistry.onValueChanged(1009);
        }
    }

    /**
     * Returns fallback while not running. On the main thread the callable runs inline and any
     * exception is swallowed (logged only when verbose) with fallback returned; elsewhere the call
     * is posted as a FutureTask and its result read through SafeRunner.callOrDefault, with
     * fallback when posting fails.
     */
    public final Object callOnMainThread(Object fallback, Callable callable) {
        if (!running) {
            return fallback;
        }
        if (mainHandler.getLooper().isCurrentThread()) {
            try {
                fallback = callable.call();
            } catch (Throwable error) {
                if (AppUtils.verbose) {
                    Log.i("diplus", "Ret", error);
                }
            }
            return fallback;
        }
        FutureTask task = new FutureTask<>(new GuardedCall(this, callable, fallback));
        if (!mainHandler.post(task)) {
            return fallback;
        }
        return SafeRunner.callOrDefault(new MultiTaskRunner(task, 18), fallback);
    }

    /**
     * Builds two id sets. requested holds the ids of both trigger stores and the condition
     * commands, plus 1001 and 1003, and 1005 when a GPS track or location report is enabled;
     * activeIds holds the trigger registry's and fisheye automation's signals, minus those
     * SignalFilter(13) matches, plus five fixed ids.
     */
    public final void updateActiveIds(boolean force) {
        if (!running) {
            return;
        }
        HashSet ids = new HashSet<>();
        IntValueListener registry = triggerRegistry;
        AbstractCollection triggerIds;
        // Lock order is the registry first, then each store's own lock, so the three sets are
        // taken from a consistent registry state.
        synchronized (registry) {
            triggerIds = new HashSet<>();
            TriggerConfStore2 triggerStore = registry.triggerStore;
            HashSet triggerStoreIds;
            synchronized (triggerStore.lock) {
                triggerStoreIds = new HashSet<>();
                triggerStore.triggers.forEach(new SetCollector(triggerStoreIds, 2));
            }
            triggerIds.addAll(triggerStoreIds);
            TriggerConfStore triggerV2Store = registry.triggerV2Store;
            HashSet triggerV2Ids;
            synchronized (triggerV2Store.lock) {
                triggerV2Ids = new HashSet<>();
                triggerV2Store.triggerConfs.forEach(new SetCollector(triggerV2Ids, 0));
            }
            triggerIds.addAll(triggerV2Ids);
        }
        ids.addAll(triggerIds);
        ConditionCmdStore conditionStore = xiaodiConfig;
        HashSet conditionIds;
        synchronized (conditionStore.lock) {
            conditionIds = new HashSet<>();
            conditionStore.cmdsByName.forEach(new SetCollector(conditionIds, 1));
        }
        ids.addAll(conditionIds);
        ids.add(1001);
        ids.add(1003);
        DvrSettings settings = carService.settings;
        if (settings.recordGpsTrack || settings.reportLocation) {
            ids.add(1005);
        }
        HashSet signalIds = triggerRegistry.collectSignals();
        fisheyeAutomation.addSignals(signalIds);
        HashSet apiIds = new HashSet<>(signalIds);
        apiIds.removeIf(new SignalFilter(13));
        apiIds.add(3);
        apiIds.add(2);
        apiIds.add(4);
        apiIds.add(6);
        apiIds.add(22);
        // activeIds is replaced even when the service is missing or the request is unchanged
        // below.
        activeIds = apiIds.stream().mapToInt(new IntMapper(4)).sorted().toArray();
        int[] requested = ids.stream().filter(new SignalFilter(12)).mapToInt(new IntMapper(3)).sorted().toArray();
        // Without force, an unchanged sorted array ends the call: if lastIds is {1001, 1003} and
        // requested is the same, the service is not contacted.
        if (!force && Arrays.equals(lastIds, requested)) {
            return;
        }
        IMainService svc = carService.getMainService();
        if (svc == null) {
            return;
        }
        // Cached signal values are dropped before the new list is sent so stale values from the
        // old list are not reused.
        dataCache.clear(1);
        dataCache.clear(2);
        fisheyeState.current = null;
        if ((Boolean) SafeRunner.callOrDefault(
                new androidx.camera.core.processing.j_2(this, 7, svc, requested), Boolean.FALSE)) {
            // lastIds changes only when the service call reports true, so a failed send is retried
            // on the next call even without force.
            lastIds = requested;
        }
    }

    /**
     * stopLogic runs first because it still posts work to the storage thread, which is quit only
     * at the end.
     */
    @Override
    public final void close() {
        stopLogic();
        locationService.close();
        VpdWriter writer = vpdWriter;
        synchronized (writer) {
            writer.closed = true;
            writer.handle.release();
        }
        automationHost.close();
        storageThread.quitSafely();
    }

    /**
     * Rechecks under the lock that the trigger is still allowed, the request is still pending and
     * its sequence is current; ACC turning true or stopLogic makes this false.
     */
    public final boolean isResumeCurrent(long expectedSeq, StorageResumeTrigger trigger) {
        synchronized (stateLock) {
            boolean allow = !accOn || trigger == StorageResumeTrigger.STORAGE_READY;
            return allow && resumePending && resumeSeq == expectedSeq;
        }
    }

    /**
     * A missing 1005 value clears the current location, while text that fails to parse leaves the
     * previous location in place. A parsed fix is then recorded as a track point only if recording
     * is on and the fix is valid and not stale.
     */
    public final void onLocationSignal() {
        Optional signal = dataCache.lookup(1005);
        if (!signal.present) {
            fisheyeState.current = null;
            return;
        }
        FisheyeState state = fisheyeState;
        String text = String.valueOf(signal.value);
        FixParser.Fix fix = FixParser.parse(text);
        if (fix == null) {
            return;
        }
        state.current = new FisheyeState.Location(fix.longitude, fix.latitude, fix.altitude,
                fix.bearing, fix.accuracy, fix.timestamp, fix.valid, fix.stale, fix.speed, fix.hasSpeed);
        PersistentTelemetryHost telemetryHost = locationService;
        FisheyeState.Location location = fisheyeState.current;
        if (!telemetryHost.recordingEnabled || location == null || !location.valid || location.stale) {
            return;
        }
        // 只接受与当前时间相差 30 秒以内、坐标在合法范围内的定位。
        long now = System.currentTimeMillis();
        long fixTime = location.timestamp;
        // Example: a fix 31 seconds old or 31 seconds ahead of now is dropped, as is a timestamp
        // of zero or less.
        if (fixTime <= 0L || now - fixTime > 30000L || fixTime - now > 30000L) {
            return;
        }
        long latitude = location.latitude;
        // Latitude must lie within ±90,000,000 and longitude within ±180,000,000 in the stored
        // units.
        if (latitude < -90000000L || latitude > 90000000L) {
            return;
        }
        long longitude = location.longitude;
        if (longitude < -180000000L || longitude > 180000000L) {
            return;
        }
        float speed;
        long scaledSpeed;
        // Speed (km/h) is stored in tenths and rounded, so 12.345 becomes 123. A missing, non-finite or
        // negative speed is stored as -1, and the value is clamped to Integer.MAX_VALUE before the
        // int cast.
        if (location.hasSpeed && Float.isFinite(location.speed) && (speed = location.speed) >= 0.0F) {
            scaledSpeed = Math.round(speed * 10.0);
        } else {
            scaledSpeed = -1L;
        }
        GpsPoint point = new GpsPoint(location.timestamp, SystemClock.elapsedRealtime(),
                location.latitude, location.longitude, location.altitude, location.bearing,
                (int) Math.min(2147483647L, scaledSpeed), location.accuracy, true);
        // The point is written on the telemetry host's executor, stamped with both the fix time
        // and the current elapsed-realtime clock.
        telemetryHost.executor.execute(new PointTask(15, telemetryHost, point));
    }

    /**
     * Automation is active only while running, connected and accStatus is neither 0 nor 255, so it
     * is off whenever the status reads as ACC on.
     */
    public final void updateAutomationState() {
        int accStatus = carService.getData().accStatus;
        fisheyeAutomation.setActive(running && carService.connection.connected
                && accStatus != 0 && accStatus != 255);
    }

    public static void logSlowOperation(long startTime, String detail) {
        // Only operations taking 500 ms or more since startTime are treated as slow.
        if (SystemClock.elapsedRealtime() - startTime >= 500L) {
            if (detail != null && !detail.isEmpty()) {
                " ".concat(detail);
            }
            LogWriter logWriter = Logger.writer;
        }
    }

    /**
     * Runs the task inline when already on the storage thread, since waiting there on a posted
     * task would block the thread forever; otherwise it posts the task and blocks the caller until
     * it finishes.
     */
    public final void runOnStorageThread(Runnable runnable) {
        Handler handler = storageHandler;
        if (handler.getLooper().isCurrentThread()) {
            runnable.run();
            return;
        }
        FutureTask task = new FutureTask<>(new RunnableAdapter(runnable, 6));
        if (!handler.post(task)) {
            Logger.warn("\u5b58\u50a8\u751f\u547d\u5468\u671f\u4efb\u52a1\u63d0\u4ea4\u5931\u8d25");
            return;
        }
        StringBuilder message;
        Throwable cause;
        try {
            task.get();
            return;
        } catch (InterruptedException error) {
            cause = error;
            Thread.currentThread().interrupt();
            message = new StringBuilder("\u7b49\u5f85\u5b58\u50a8\u751f\u547d\u5468\u671f\u4efb\u52a1\u88ab\u4e2d\u65ad:");
        } catch (ExecutionException error) {
            message = new StringBuilder("\u5b58\u50a8\u751f\u547d\u5468\u671f\u4efb\u52a1\u5931\u8d25:");
            cause = error.getCause();
        }
        Logger.warn(message.append(cause).toString());
    }

    /**
     * Runs query kind 1 on the main thread; false when the logic is not running, the post fails or
     * the query throws.
     */
    public final boolean queryBooleanOption(String optionRef, boolean useClassName) {
        QueryTask query = new QueryTask(this, useClassName, optionRef, 1);
        return (Boolean) callOnMainThread(Boolean.FALSE, query);
    }

    /**
     * Returns null while not running. A local lookup through StringQuery is tried first; only keys
     * known to the condition context's items go on to the command router's remote query, and other
     * keys give null.
     */
    public final String getStringValue(String key, boolean providerMode) {
        if (!running) {
            return null;
        }
        String mainCached = SafeRunner.callOrDefault(new StringQuery(key, providerMode, 0), null);
        if (mainCached != null) {
            return mainCached;
        }
        if (Checks.isTrue(ConditionContext.getInstance().items.byName.containsKey(key))) {
            return commandRouter.queryRemote(key, providerMode);
        }
        return null;
    }

    /**
     * Returns whether the state changed. Example: after startLogic, setAccState(true) is a
     * transition and bumps resumeSeq; calling it again returns false; a later setAccState(false)
     * is a transition but leaves the sequence alone.
     */
    public final boolean setAccState(boolean acc) {
        synchronized (stateLock) {
            boolean previousKnown = stateInitialized;
            boolean transition = !previousKnown || accOn != acc;
            stateInitialized = true;
            accOn = acc;
            if (acc && transition) {
                resumePending = false;
                resumeSeq++;
            }
            return transition;
        }
    }

    /**
     * A stale completion returns false without touching resumePending, so a newer request's
     * pending flag survives.
     */
    public final boolean completeResume(long expectedSeq) {
        synchronized (stateLock) {
            if (resumeSeq != expectedSeq) {
                return false;
            }
            resumePending = false;
            return true;
        }
    }

    /**
     * Same path as queryBooleanOption with query kind 0.
     */
    public final boolean queryBooleanFlag(String flagRef, boolean useClassName) {
        QueryTask query = new QueryTask(this, useClassName, flagRef, 0);
        return (Boolean) callOnMainThread(Boolean.FALSE, query);
    }

    /**
     * Returns true once the key task is posted to the main thread, not once it has run.
     */
    public final boolean postCommand(String key, boolean providerMode) {
        if (!running || key == null) {
            return false;
        }
        mainHandler.post(new KeyTask(this, key, providerMode, 3));
        return true;
    }

    /**
     * Automation is switched off at once for ACC true and re-evaluated otherwise, even when the
     * state did not change; the rest runs only on a transition. ACC true applies the controller
     * state and runs a storage task synchronously; ACC false marks the service awake and requests
     * an ACC_ON resume.
     */
    public final void onAccChanged(boolean acc) {
        if (!running) {
            return;
        }
        if (acc) {
            fisheyeAutomation.setActive(false);
        } else {
            updateAutomationState();
        }
        if (!setAccState(acc)) {
            return;
        }
        if (acc) {
            accController.applyState(true);
            runOnStorageThread(new HostTask(this, 8));
        } else {
            carService.setAwake(true);
            requestResume(StorageResumeTrigger.ACC_ON);
        }
    }

    /**
     * Same path as queryBooleanOption with query kind 2.
     */
    public final boolean queryBooleanStatus(String statusRef, boolean useClassName) {
        QueryTask query = new QueryTask(this, useClassName, statusRef, 2);
        return (Boolean) callOnMainThread(Boolean.FALSE, query);
    }

    /**
     * A true signal on the main thread is handled inline and bumps accInlineSeq; any other signal
     * is posted with the current value. Example: a posted false captures 4, an inline true then
     * makes it 5, and the posted runnable sees the mismatch and does nothing.
     */
    public final void handleAccSignal(boolean acc) {
        if (!running) {
            return;
        }
        if (acc && Looper.myLooper() == mainHandler.getLooper()) {
            accInlineSeq++;
            onAccChanged(acc);
            return;
        }
        int seq = accInlineSeq;
        mainHandler.post(() -> {
            if (accInlineSeq == seq) {
                onAccChanged(acc);
            }
        });
    }


    /** The host as a Lua script's event source: events go to owner's engine while the host runs. */
    public static final class LuaHostCallback {
        public final PersistentLogicHost owner;

        public LuaHostCallback(PersistentLogicHost owner) {
            this.owner = owner;
        }
    }

    /**
     * Delivers an event to the scripts of the running Lua session: the session's global function
     * onEvent(event, token) is called, if the scripts define one, on the session's executor (or on
     * the calling thread when sync). Script errors are reported to the runtime, not thrown.
     */
    public static final class LuaEventEngine {
        public final LuaRuntime runtime;

        public LuaEventEngine(LuaRuntime runtime) {
            this.runtime = runtime;
        }

        /**
         * pendingCount is raised before the call is run or queued and lowered exactly once, in the
         * finally block or when the executor rejects the call. A null or closed session returns
         * without counting, and closure is checked again when the call runs.
         */
        public final void dispatchEvent(String event, boolean sync, int token) {
            LuaRuntime.Session session = runtime.session;
            if (session == null || session.closed) {
                return;
            }
            session.pendingCount.incrementAndGet();
            Runnable call = () -> {
                try {
                    if (session.closed) {
                        return;
                    }
                    // Holding the globals lock serialises this call with other code that locks the
                    // same globals; a null error message is reported as the text "null".
                    synchronized (session.globals) {
                        org.luaj.vm2.LuaValue handler = session.globals.get("onEvent");
                        if (handler.isfunction()) {
                            handler.call(org.luaj.vm2.LuaValue.valueOf(event), org.luaj.vm2.LuaValue.valueOf(token));
                        }
                    }
                } catch (Throwable err) {
                    runtime.reportError(String.valueOf(err.getMessage()));
                } finally {
                    session.pendingCount.decrementAndGet();
                }
            };
            if (sync) {
                call.run();
            } else {
                try {
                    session.executor.execute(call);
                } catch (java.util.concurrent.RejectedExecutionException e) {
                    session.pendingCount.decrementAndGet();
                }
            }
        }
    }
}
