/*
 * Runs parked-car sentry recording. A SentryTick reposts itself on the scheduler every 60 seconds,
 * and each run builds, watches and restarts a CameraEncoder. When the voltage or
 * battery-percentage listeners raise lowVoltage or lowBattery, the tick switches to low-power
 * handling instead. initDevices gets the vehicle devices and sets up the wake lock, listeners and
 * MCU wake-up timers according to the settings, and stopSentry cancels the tick and timers and
 * undoes that setup through releaseResources. The recorder's disk is picked when it is built, and
 * checkStorageSwitch later moves a running recorder to a better disk through switchPath, using the
 * pending fields currentPath, pathChangeType and candidateReason.
 */
package app.calverel;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.BYDAutoFeatureIds;
import android.hardware.bydauto.ota.AbsBYDAutoOtaListener;
import android.hardware.bydauto.ota.BYDAutoOtaDevice;
import android.hardware.bydauto.power.AbsBYDAutoPowerListener;
import android.hardware.bydauto.power.BYDAutoPowerDevice;
import android.hardware.bydauto.special.BYDAutoSpecialDevice;
import android.hardware.bydauto.statistic.AbsBYDAutoStatisticListener;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Size;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;
import com.elreto.diplus.service.ServiceStartTask;
import com.elreto.diplus.so.VideoProcessor;
import com.elreto.diplus.common.StorageManagerBase.StorageDisk;

import app.aps.ServiceLauncher;
import app.aps.WakeLockHolder;
import app.camera.encoder.CameraEncoder;
import app.camera.encoder.Mp4Recorder;
import app.camera.encoder.SentryRecorder;
import app.byd.panorama.PanoramaDevice;
import dispatch.ButtonClickListener;
import app.dispatch2.AppendCache;
import app.dvr.config.DeviceSettings;
import app.dvr.config.DvrSettings;
import app.externalaudio.TaskDispatcher;
import app.util.AppUtils;
import app.util.CallbackThread;
import app.util.DeviceTask;
import app.util.SystemConstants;
import app.util.TimedTask;
import app.vehicle.DiplusStateSync;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

public final class SentryManager {
    public P2000Service service;
    public ServiceContext serviceHost;
    public DvrSettings config;
    /**
     * Passed to each recorder as its devId argument; the value 0 also makes initDevices and
     * releaseResources run the extra task built with kind 5.
     */
    public int recordMode;
    /**
     * Passed to each recorder as its cameraId argument.
     */
    public int width;
    public String vehicleId;
    public String vehicleInfo;
    public WakeLockHolder wakeLockHolder;
    /**
     * Written by the tick and by resetRecording, and read by checkStorageSwitch and switchPath;
     * null means no recording is set up, so the next tick builds a new recorder.
     */
    public volatile CameraEncoder recorder;
    /**
     * Created once in initDevices when stallSleep is 2. releaseResources cancels it and sets it
     * back to null.
     */
    public CallbackThread.ScheduledTask scheduledTask;
    public CallbackThread scheduler;
    public Consumer<Boolean> resultCallback;
    public SentryTick sentryTick;
    public BYDAutoPowerDevice powerDevice;
    public PanoramaDevice sentryFeature;
    public BYDAutoOtaDevice otaDevice;
    public BYDAutoSpecialDevice specialDevice;
    public BYDAutoStatisticDevice statisticDevice;
    public StatusTimer pollTimer;
    public DelayTimer shutdownTimer;
    public boolean stopped;
    public final long[] lastTimes = new long[]{-1, -1, -1, -1, -1, -1};
    /**
     * 0 makes SentryTick.run return without reposting itself, and makes both timers' isReady
     * report true; stopSentry sets it to 0.
     */
    public volatile int state = 0;
    public boolean lowVoltage = false;
    public boolean lowBattery = false;
    /**
     * Set once a low-power condition has been handled, so the "not starting" log and the CDR-state
     * reset happen only once. It is cleared only when both lowVoltage and lowBattery are false
     * again.
     */
    public boolean lowPowerTriggered;
    /**
     * Makes the first tick skip the storage check, so the check starts from the second tick, about
     * 60 seconds after the first.
     */
    public boolean firstRun = true;
    /**
     * Wall-clock time of the last recorder creation or storage switch; in time-lapse mode
     * checkStorageSwitch waits 120 s after it before moving to a disk that is not the preferred
     * one.
     */
    public long lastSwitchTime;
    /**
     * Pending storage switch: checkStorageSwitch does nothing while this is null, and every
     * creation, switch or settled check clears it together with pathChangeType and
     * candidateReason.
     */
    public String currentPath;
    public PathChangeType pathChangeType;
    /**
     * Holds StorageDisk entries (checkStorageSwitch casts element 0 to one); entry 0 counts as the
     * configured preferred disk.
     */
    public ArrayList candidates;
    public String candidateReason;
    public StorageStateListener storageListener;
    public final RecordStorageManager storageSelector = RecordStorageManager.INSTANCE;

    public static void lowPowerLog(SentryManager manager, String s) {
        AppUtils.logMessage(s);
    }

    /**
     * Drops the current recorder so the next tick builds a fresh one. Once stopSentry has run, it
     * calls stopSentry again instead, which resets state and releases resources.
     */
    public static void resetRecording(SentryManager manager) {
        if (manager.stopped) {
            manager.stopSentry();
        } else {
            manager.recorder.shutdown();
            ((P2000Service) manager.serviceHost).clientStates.remove(manager.recorder.stateSync);
            manager.recorder = null;
            ((P2000Service) manager.serviceHost).setCdrState(0);
            // Wake-up modes 2 and above request sentry activation again after a reset.
            if (manager.config.stallWakeUpMcu >= 2) {
                manager.setSentryActive(true);
            }
        }
    }

    public final class SentryTick implements Runnable {
        /** The manager this tick belongs to. */
        public final SentryManager manager() {
            return SentryManager.this;
        }

        @Override
        public final void run() {
            // This return is outside the try block, so the finally block that reposts the tick is
            // skipped and the tick stops for good once state is 0.
            if (state == 0) {
                return;
            }
            try {
                // In low power, no recorder is kept: a running one is torn down, or, if none
                // exists, the reason is logged once and the CDR state is set to 0. The service's
                // sleep timer is then reset and its follow-up task run. The method returns early,
                // but the finally block still reposts the tick, so the check repeats every minute
                // until power recovers.
                if (lowVoltage || lowBattery) {
                    if (recorder != null) {
                        resetRecording(SentryManager.this);
                        lowPowerTriggered = true;
                    } else if (!lowPowerTriggered) {
                        lowPowerTriggered = true;
                        String reason = lowVoltage
                                ? "低压保护"
                                : "大电池低电量保护";
                        AppUtils.logMessage(reason + "，熄火哨兵暂不启动，停止CDR");
                        ((P2000Service) serviceHost).setCdrState(0);
                    }
                    if (service != null) {
                        P2000Service.SleepTimer sleepTimer = service.sleepTimer;
                        // Zeroes the sleep timer's count and cancels its pending callback before
                        // the replacement task runs, so the two do not overlap.
                        sleepTimer.count = 0;
                        sleepTimer.service.scheduler.cancelCallback(sleepTimer.callback);
                        // Privileged builds run a ServiceStartTask on the sleep timer. Other
                        // builds give a DeviceTask the PowerManager, the current uptime and
                        // SystemConstants.sleepReason.
                        if (AppUtils.isPrivileged()) {
                            SafeRunner.runQuietly(new ServiceStartTask(sleepTimer, 0));
                        } else {
                            PowerManager powerManager = sleepTimer.service.context.getSystemService(PowerManager.class);
                            long uptimeMillis = SystemClock.uptimeMillis();
                            int sleepReason = SystemConstants.sleepReason;
                            SafeRunner.runQuietly(new DeviceTask(powerManager, uptimeMillis, sleepReason));
                        }
                    }
                    return;
                }
                String command = ((P2000Service) serviceHost).ssCommand;
                // The ss process is launched again on every tick while the service holds an
                // ssCommand, with ss.txt in the service's data directory as the file argument.
                if (command != null) {
                    ServiceLauncher.launchSsProcess(
                            ((P2000Service) serviceHost).controlContext,
                            command,
                            false,
                            config,
                            new File(service.paths.dataDir, "ss.txt"),
                            service.ssOptions,
                            service.ssExtras
                    );
                }

                // A stalled recorder is torn down and the method returns. The finally block still
                // reposts the tick, so the replacement is built on the next tick, about 60 s
                // later.
                if (recorder == null || recorder.isOutputStalled()) {
                    if (recorder != null) {
                        lowPowerLog(SentryManager.this, "长时间无输出,等待重启");
                        resetRecording(SentryManager.this);
                        return;
                    }

                    String reason = "熄火任务启动";
                    lowPowerLog(SentryManager.this, reason);

                    DeviceSettings settings = config;
                    // The disk is chosen once here, and its keep and max-folder limits come from
                    // the settings for that same path.
                    String storagePath = selectStoragePath();
                    double sentryKeep = settings.getKeepGb(storagePath);
                    double sentryMax = settings.getMaxFolderGb(storagePath);
                    DiplusStateSync currentState = new DiplusStateSync(((P2000Service) serviceHost).controlContext);
                    // While it records, the data service keeps its readings current.
                    ((P2000Service) serviceHost).clientStates.add(currentState);
                    int frameRate = config.getFrameRate(0);
                    Handler timerHandler = scheduler.handler;
                    int cameraId = SentryManager.this.width;
                    int devId = recordMode;
                    // stallSentryN 1 records plain MP4 segments of the CDR split length. Any other
                    // value tries AI sentry recording first.
                    if (settings.stallSentryN == 1) {
                        double sentrySize = settings.sentryFileMb;
                        int sentryDuration = settings.getCdrSplitSec();
                        recorder = new Mp4Recorder(timerHandler, cameraId, devId, currentState,
                                storagePath, sentryKeep, sentryMax, sentrySize,
                                sentryDuration, false);
                    } else {
                        double sentresize = settings.sentryFileMb;
                        int sentryRate = settings.sentryFps;
                        int sentryGop = settings.sentryBackSec;
                        int sentryModel = settings.sentryDelaySec;
                        boolean sentryAi = settings.enableAi;

                        // This AlarmSender and the optional ServiceActionRunner go only to the
                        // SentryRecorder; the runner is omitted (null) when there is no
                        // P2000Service.
                        AlarmSender notify = new AlarmSender(this);
                        ServiceActionRunner service = SentryManager.this.service == null ? null
                                : new ServiceActionRunner(SentryManager.this.service, 0);
                        SentryRecorder sentry = new SentryRecorder(timerHandler, cameraId, devId, currentState,
                                storagePath, sentryKeep, sentryMax,
                                sentresize, sentryRate, sentryGop,
                                sentryModel, sentryAi, notify, service);
                        DeviceSettings deviceSettings = config;
                        String authCode = deviceSettings.sentryAuth;
                        int detectLevel = deviceSettings.sentryAccuracyLevel;
                        int areaId = deviceSettings.stallSentryAiArea;
                        String vehicleId = SentryManager.this.vehicleId;
                        String vehicleInfo = SentryManager.this.vehicleInfo;
                        // Levels 3 and up are shifted by 7 before reaching the detector, so a
                        // configured level 3 becomes 10, while levels 0 to 2 pass through
                        // unchanged.
                        if (detectLevel >= 3) {
                            detectLevel += 7;
                        }

                        boolean detectionEnabled = false;
                        VideoProcessor detector = sentry.nativeProcessor;
                        // Detection is used only if createProcessor succeeds with the level, area
                        // and sentryAuth code. Vehicle id and info are then passed as args 0 and 1
                        // when they are present.
                        if (detector.createProcessor(detectLevel, areaId, authCode)) {
                            if (vehicleId != null) {
                                detector.setArgs(0, vehicleId);
                            }
                            if (vehicleInfo != null) {
                                detector.setArgs(1, vehicleInfo);
                            }
                            detectionEnabled = true;
                        }
                        if (detectionEnabled) {
                            recorder = sentry;
                            // stallSentryN 3 is the time-lapse mode that checkStorageSwitch also
                            // handles separately; the frame size is capped at the resolution from
                            // getResolution(1).
                            sentry.closed = config.stallSentryN == 3;
                            Size size = config.getResolution(1);
                            sentry.maxWidth = size.getWidth();
                            sentry.maxHeight = size.getHeight();
                        } else {
                            // Detection could not be set up: fall back to plain recording
                            lowPowerLog(SentryManager.this, "授权到期，自动转为录制模式");
                            // Builds the fallback Mp4Recorder with the same disk, limits and file
                            // size as the plain-recording branch.
                            timerHandler = scheduler.handler;
                            cameraId = width;
                            devId = recordMode;
                            double normalSize = settings.sentryFileMb;
                            int normalDuration = settings.getCdrSplitSec();
                            recorder = new Mp4Recorder(timerHandler, cameraId, devId, currentState,
                                    storagePath, sentryKeep, sentryMax, normalSize,
                                    normalDuration, false);
                        }
                    }
                    // A new recorder counts as a storage switch, so the 120 s time-lapse wait
                    // starts over and any pending switch request is dropped.
                    lastSwitchTime = System.currentTimeMillis();
                    currentPath = null;
                    pathChangeType = null;
                    candidateReason = null;
                    AppUtils.logMessage("[Sentry] 锁定当前录像存储: " + storagePath);

                    // A frame rate of 0 or less leaves the recorder's own frame rate in place.
                    if (frameRate > 0) {
                        recorder.frameRate = frameRate;
                    }
                    // These callbacks are attached before start is called, so they are in place
                    // from the moment the encoder starts.
                    recorder.readyCallback = resultCallback;
                    AlarmSender notify = new AlarmSender(this);
                    recorder.stopListener = notify;
                    CameraEncoder encoder = recorder;
                    boolean audioEnabled = settings.sentryAudio;
                    int fps = settings.codecAb;
                    float bitRate = settings.cBitrate;
                    // With gop5 set, the I-frame interval is cIFrameInterval times 5 (2 becomes
                    // 10); without it the interval is 1.
                    int iFrameInterval = settings.gop5
                            ? settings.cIFrameInterval * 5
                            : 1;
                    // A cAvCodeType of 99 selects HEVC; every other value falls back to AVC.
                    String videoMime = settings.cAvCodeType == 99
                            ? "video/hevc"
                            : "video/avc";
                    // The second argument is settings.codecAb, and frameRate is the value read
                    // from config.getFrameRate(0) before the recorder was built.
                    encoder.start(videoMime, fps, frameRate, bitRate, iFrameInterval, audioEnabled);
                }

                // checkStorageSwitch runs on every tick after the first, including ticks that have
                // just built or started a recorder.
                if (firstRun) {
                    firstRun = false;
                } else {
                    checkStorageSwitch("状态检查");
                }
            } catch (Throwable t) {
                // Any error is logged, and the tick is still reposted by the finally block.
                AppUtils.logError(t);
            } finally {
                // Reposts the tick every 60 s after every run that got past the state check,
                // including the low-power and stall returns.
                scheduler.postDelayed(this, 60000L);
            }
        }
    }

    /**
     * Built with a 2000 ms interval; while active it sets the panorama screen mode to 1, and
     * release sets it back to 0.
     */
    public final class DelayTimer extends TimedTask {
        public DelayTimer(CallbackThread th) {
            super(th, 2000L);
        }

        @Override
        public final boolean isReady() {
            return state == 0;
        }

        @Override
        public final void execute() {
            sentryFeature.setScreenMode(1);
        }

        /**
         * Cancels the pending callback before restoring screen mode 0, so a queued run cannot set
         * mode 1 again afterwards.
         */
        public final void release() {
            owner.cancelCallback(callback);
            sentryFeature.setScreenMode(0);
        }
    }

    /**
     * Polls for wake-up modes 3 and above, with the interval set by initDevices; each execute
     * requests sentry activation.
     */
    public final class StatusTimer extends TimedTask {
        public StatusTimer(CallbackThread th, int ms) {
            super(th, ms);
        }

        @Override
        public final boolean isReady() {
            return state == 0;
        }

        @Override
        public final void execute() {
            setSentryActive(true);
        }
    }

    public final DeferredAction deferredAction = new DeferredAction(this, 0);
    public final AbsBYDAutoPowerListener powerListener = new AbsBYDAutoPowerListener() {
        @Override
        public void onMcuStatusChanged(int status) {
            // MCU status 0 runs the scheduled task's action right away on the listener's thread,
            // instead of waiting for its scheduled post.
            if (status == 0) {
                CallbackThread.ScheduledTask task = scheduledTask;
                if (task != null) {
                    task.task.run();
                }
            }
        }
    };
    public final AbsBYDAutoOtaListener otaListener = new AbsBYDAutoOtaListener() {
        @Override
        public void onBatteryPowerVoltageChanged(double voltage) {
            // The threshold is capped at 12 V: a configured 11.5 gives 11.5, a configured 13 gives
            // 12. Only changes in the low or normal state are handled; repeated readings return
            // early.
            boolean isLowVoltage = voltage < Math.min(config.lowVoltage, 12);
            if (lowVoltage == isLowVoltage) {
                return;
            }
            lowVoltage = isLowVoltage;
            if (isLowVoltage) {
                AppUtils.logMessage("电压" + voltage + "V，触发低压保护");
                if (service != null) {
                    service.notifyLowPower(-1);
                }
            } else {
                // isLowVoltage is false in this branch, so the flag is cleared only when the
                // battery is not low either, which lets the next low-power event log again.
                boolean shouldRestore = isLowVoltage || lowBattery;
                if (!shouldRestore) {
                    lowPowerTriggered = false;
                }
                String msg = "电压" + voltage + "V，低压保护解除";
                AppUtils.logMessage(msg);
            }
        }
    };
    public final AbsBYDAutoStatisticListener statisticListener = new AbsBYDAutoStatisticListener() {
        @Override
        public void onElecPercentageChanged(double battery) {
            // The limit is inclusive: with a limit of 20, a reading of 20 is low and 21 is normal.
            boolean isLowBattery = battery <= config.getSentryLowBattery();
            if (lowBattery == isLowBattery) {
                return;
            }
            lowBattery = isLowBattery;
            if (isLowBattery) {
                String msg = "动力电池" + battery + "%，触发大电池低电量保护";
                AppUtils.logMessage(msg);
                if (service != null) {
                    service.notifyLowPower(-1);
                }
            } else {
                // isLowBattery is false here, so this clears lowPowerTriggered only when low
                // voltage is also off.
                boolean shouldRestore = lowVoltage || isLowBattery;
                if (!shouldRestore) {
                    lowPowerTriggered = false;
                }
                String msg = "动力电池" + battery + "%，大电池低电量保护解除";
                AppUtils.logMessage(msg);
            }
        }
    };
    public final VoltageWatcher voltageListener = new VoltageWatcher();

    /**
     * Watches the starter battery voltage (stallWakeUpMcu mode 1): a reading at or under 12 V
     * requests the wake-up, and wakeTask (d_2 kind 11) withdraws it 15 minutes after the last
     * reading back at its peak.
     */
    public final class VoltageWatcher extends AbsBYDAutoOtaListener {
        /**
         * Captured once, from the first reading above 12.5 V. If no such reading ever comes, it
         * stays -1, so every changed reading counts as at the peak.
         */
        public double peakVoltage = -1.0;
        public double lastVoltage = -1.0;
        public boolean waiting = false;
        public final androidx.camera.core.impl.d_2 wakeTask = new androidx.camera.core.impl.d_2(this, 11);

        @Override
        public void onBatteryPowerVoltageChanged(double voltage) {
            if (peakVoltage == -1.0 && voltage > 12.5) {
                peakVoltage = voltage;
            }
            // Only readings that differ from the last one are handled. While a wake-up is pending,
            // each reading at or above the peak restarts the 900000 ms (15 minute) countdown, so
            // the task runs only after 15 minutes without a new peak-level reading.
            if (lastVoltage != voltage) {
                lastVoltage = voltage;
                String msg = "当前蓄电池电压" + voltage + "V";
                lowPowerLog(SentryManager.this, msg);
                if (waiting) {
                    if (voltage >= peakVoltage) {
                        scheduler.cancelCallback(wakeTask);
                        scheduler.postDelayed(wakeTask, 900000L);
                    }
                } else if (voltage <= 12) {
                    msg = "当前电压" + voltage + "V，唤醒MCU";
                    AppUtils.logMessage(msg);
                    waiting = true;
                    setSentryActive(true);
                }
            }
        }

        /**
         * The wake task: the voltage held at its peak, so the wake-up request is withdrawn and the
         * next low reading may request it again.
         */
        public final void endWake() {
            waiting = false;
            setSentryActive(false);
        }
    }

    /**
     * Set-up order matters: the settings and scheduler must be in place first, and
     * setSentryActive, the timers and the recorder tasks depend on the devices fetched here.
     */
    public final void initDevices() {
        ControlContext controlHost = ((P2000Service) serviceHost).controlContext;
        DeviceSettings settings = config;
        // A wake lock is taken for any positive stallSleep value; releaseResources releases it.
        if (settings.stallSleep > 0) {
            wakeLockHolder = new WakeLockHolder(controlHost);
            wakeLockHolder.wakeLock.acquire();
        }

        powerDevice = BYDAutoPowerDevice.getInstance(controlHost);
        sentryFeature = PanoramaDevice.getInstance(controlHost);
        otaDevice = BYDAutoOtaDevice.getInstance(controlHost);

        // Runs DeviceListenerTask kind 1 once otaDevice is set, and kind 2 once statisticDevice is
        // set.
        SafeRunner.runQuietly(new DeviceListenerTask(this, 1));

        statisticDevice = BYDAutoStatisticDevice.getInstance(controlHost);
        SafeRunner.runQuietly(new DeviceListenerTask(this, 2));

        specialDevice = BYDAutoSpecialDevice.getInstance(controlHost);

        // stallSleep 2 uses the MCU power listener together with a ScheduledTask that is created
        // once and reused on later calls.
        if (settings.stallSleep == 2 && service != null) {
            powerDevice.registerListener(powerListener);
            if (scheduledTask == null) {
                scheduledTask = new CallbackThread.ScheduledTask(scheduler, new DeferredAction(this, 2));
                scheduledTask.timestamp = 50000L;
            }
            // The pending post is cancelled before the action is posted again, so repeated calls
            // never leave two copies queued.
            scheduledTask.scheduled = false;
            CallbackThread cb = scheduledTask.owner;
            Runnable task = scheduledTask.postAction;
            cb.cancelCallback(task);
            scheduledTask.scheduled = true;
            cb = scheduledTask.owner;
            Runnable task2 = scheduledTask.postAction;
            cb.post2(task2);
        }

        int wakeUpMode = settings.stallWakeUpMcu;
        if (wakeUpMode != 0) {
            // Mode 1 watches the battery voltage, mode 2 requests activation right away, and mode
            // 3 polls every 30 s while mode 4 and above poll every 5 s. In each case the timer's
            // callback runs once immediately.
            if (wakeUpMode == 1) {
                otaDevice.registerListener(voltageListener);
            } else if (wakeUpMode == 2) {
                setSentryActive(true);
            } else if (wakeUpMode >= 3) {
                pollTimer = new StatusTimer(scheduler, wakeUpMode == 3 ? 30000 : 5000);
                pollTimer.callback.run();
            }

            // On SDK 32 and up the screen-mode timer starts with any non-zero wake-up mode; below
            // that it starts only with mode 2 or higher.
            if (AppUtils.isSdkAtLeast32() || settings.stallWakeUpMcu > 1) {
                shutdownTimer = new DelayTimer(scheduler);
                shutdownTimer.callback.run();
            }
        }

        boolean autoRecord = recordMode == 0;
        if (autoRecord) {
            SafeRunner.runQuietly(new androidx.media3.common.t_2(1, 5, this));
        }
    }

    /**
     * Returns true only when a recorder was still set while settings and otaDevice were present,
     * which is when the teardown task runs and "哨兵退出" is logged.
     */
    public final boolean releaseResources() {
        if (scheduledTask != null) {
            scheduledTask.scheduled = false;
            CallbackThread cb = scheduledTask.owner;
            Runnable task = scheduledTask.postAction;
            cb.cancelCallback(task);

            scheduledTask = null;
            powerDevice.unregisterListener(powerListener);
        }

        if (wakeLockHolder != null) {
            PowerManager.WakeLock wakeLock = wakeLockHolder.wakeLock;
            Objects.requireNonNull(wakeLock);
            SafeRunner.runQuietly(new TaskDispatcher(wakeLock, 26));
            wakeLockHolder = null;
        }

        boolean recorfilled = false;
        DeviceSettings settings = config;
        BYDAutoOtaDevice ota = otaDevice;
        // otaDevice is set to null before the teardown, so a second call skips the listener and
        // recorder teardown in this block.
        if (settings != null && ota != null) {
            otaDevice = null;
            // Any wake-up mode withdraws the activation request before the listeners are removed.
            if (settings.stallWakeUpMcu >= 1) {
                setSentryActive(false);
            }

            ota.unregisterListener(otaListener);
            ota.unregisterListener(voltageListener);

            BYDAutoStatisticDevice stat = statisticDevice;
            if (stat != null) {
                statisticDevice = null;
                stat.unregisterListener(statisticListener);
            }
            if (recorder != null) {
                SafeRunner.runQuietly(new DeviceListenerTask(this, 0));
                AppUtils.logMessage("哨兵退出");
                recorfilled = true;
            }

            boolean autoRecord = recordMode == 0;
            if (autoRecord) {
                SafeRunner.runQuietly(new androidx.media3.common.t_2(0, 5, this));
            }
        }

        synchronized (AppUtils.lock) {
            AppUtils.logFilePath = null;
        }

        P2000Service host = service;
        if (host != null) {
            AppendCache cache = host.appendCache;
            synchronized (cache) {
                boolean found = false;

                // The cow.txt handling below runs only when cow.txt is one of the first three
                // AppendCache.FILE_NAMES.
                for (int nameIndex = 0; nameIndex < 3; nameIndex++) {
                    if (AppendCache.FILE_NAMES[nameIndex].equals("cow.txt")) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    // Move an existing cow.txt aside under the first free pending name
                    File source = new File(cache.sessionDir, "cow.txt");
                    if (source.isFile()) {
                        String baseName = "cow.txt.pending-" + System.currentTimeMillis();

                        // Tries the names cow.txt.pending-<millis>-0 through -999 and stops at the
                        // first name that is free and where the rename works; if every attempt
                        // fails, cow.txt stays where it is.
                        for (int index = 0; index < 1000; index++) {
                            File pending = new File(cache.sessionDir, baseName + "-" + index);
                            if (!pending.exists() && source.renameTo(pending)) {
                                break;
                            }
                        }
                    }
                }
            }

            // Queues a kind 26 listener wrapping a kind 27 listener for cow.txt on the service's
            // task queue; this is done even when no file was moved.
            ButtonClickListener handler = new ButtonClickListener(27, host, "cow.txt");
            ButtonClickListener upload = new ButtonClickListener(26, host, handler);
            host.taskQueue.enqueue(upload);
        }

        return recorfilled;

    }

    /**
     * Every activation or withdrawal request in this class goes through this one call, and it is
     * run through SafeRunner.runQuietly.
     */
    public final void setSentryActive(boolean active) {
        SafeRunner.runQuietly(new androidx.navigation.ui.c_2(2, this, active));
    }

    public final void setSentryFeature(int value) {
        BYDAutoEventValue event = new BYDAutoEventValue();
        event.intValue = value;
        // The same event value is written to two special-device feature ids, one after the other.
        specialDevice.set(new int[]{727711806}, event);
        specialDevice.set(new int[]{BYDAutoFeatureIds.Special.SPECIAL_SENTRY_MODE_NEED_409_SET}, event);
    }

    public final void stopSentry() {
        // Locks on the manager so the teardown is done in one pass even when it is called from
        // both the tick and resetRecording.
        synchronized (this) {
            // stopped makes a later resetRecording call stopSentry again instead of dropping the
            // recorder, and state 0 stops the tick reposting.
            stopped = true;
            state = 0;
            SentryTick tick = sentryTick;
            if (tick != null) {
                scheduler.cancelCallback(tick);
                sentryTick = null;
            }

            StatusTimer timer = pollTimer;
            if (timer != null) {
                Runnable callback = timer.callback;
                timer.owner.cancelCallback(callback);
                pollTimer = null;
            }

            DelayTimer delay = shutdownTimer;
            if (delay != null) {
                // release resets the screen mode to 0 as well as cancelling the timer.
                delay.release();
                shutdownTimer = null;
            }

            StorageManagerBase monitor = storageSelector;
            if (monitor != null) {
                monitor.removeListener(storageListener);
            }
            currentPath = null;
            pathChangeType = null;
            candidateReason = null;
            releaseResources();
        }
    }

    /**
     * Runs only while a recorder exists and a pending path is set. A pending switch that cannot
     * happen yet returns early and keeps the pending fields for a later tick. Once the best disk
     * is already the recorder's own disk, the pending fields are cleared at the end of the method.
     */
    public final void checkStorageSwitch(String trigger) {
        if (recorder == null || currentPath == null) {
            return;
        }

        DeviceSettings settings = config;
        if (settings != null && settings.stallSentryN == 3) {
            // 缩时录像: 比较最优存储
            String newPath = selectStoragePath();
            // recorder.getName() is compared as the recorder's current storage path here and in
            // switchPath.
            if (!AppUtils.isSamePath(newPath, recorder.getName())) {
                boolean isPreferredStorage = candidates != null && !candidates.isEmpty()
                        && AppUtils.isSamePath(newPath, ((StorageDisk) candidates.get(0)).getRecordPath());
                long elapsed = System.currentTimeMillis() - lastSwitchTime;
                // A disk other than the preferred one must wait 120 s after the last switch:
                // switching at t, a check at t+90 s returns and keeps the request, and a check at
                // t+130 s switches.
                if (!isPreferredStorage && elapsed < 120000L) {
                    return;
                }
                if (!AppUtils.isSamePath(newPath, currentPath)) {
                    currentPath = newPath;
                }
                PathChangeType changeType = pathChangeType;
                if (changeType == null) {
                    changeType = PathChangeType.CHECK;
                }
                String reason = (isPreferredStorage
                        ? "缩时录像切到配置首选存储:"
                        : "缩时录像稳定后切到更优存储:")
                        + trigger + "，候选原因:" + candidateReason;
                switchPath(newPath, changeType, reason);
                return;
            }
        } else if (!(recorder instanceof SentryRecorder) || ((SentryRecorder) recorder).recording) {
            // Only an idle sentry recorder switches storage here
            return;
        } else {
            String newPath = selectStoragePath();
            if (!AppUtils.isSamePath(newPath, recorder.getName())) {
                if (!AppUtils.isSamePath(newPath, currentPath)) {
                    currentPath = newPath;
                }
                PathChangeType changeType = pathChangeType;
                if (changeType == null) {
                    changeType = PathChangeType.CHECK;
                }
                String reason = "普通哨兵空闲切到更优存储:" + trigger + "，候选原因:" + candidateReason;
                switchPath(newPath, changeType, reason);
                return;
            }
        }

        // Reached only when the best disk matches the recorder's current disk, so the request is
        // done.
        currentPath = null;
        pathChangeType = null;
        candidateReason = null;
    }

    /**
     * Does nothing when there is no recorder or the path is already in use. Otherwise it
     * reconnects the recorder with the new disk's keep and max-folder limits, restarts the 120 s
     * wait and clears the pending request.
     */
    public final void switchPath(String path, PathChangeType changeType, String reason) {
        if (recorder != null && !AppUtils.isSamePath(path, recorder.getName())) {
            String oldPath = recorder.getName();
            AppUtils.logMessage("[Sentry] 切换存储: " + oldPath + " -> " + path
                    + ", 原因: " + reason
                    + ", 类型: " + changeType);
            DeviceSettings settings = config;
            double keepGb = settings.getKeepGb(path);
            double maxGb = settings.getMaxFolderGb(path);

            recorder.connect(path, keepGb, maxGb, scheduler.handler, changeType);
            lastSwitchTime = System.currentTimeMillis();
            currentPath = null;
            pathChangeType = null;
            candidateReason = null;
            AppUtils.logMessage("[Sentry] 锁定当前录像存储: " + path);
        }
    }

    /**
     * The disk is picked by RecordStorageManager from the current candidates, and this method
     * returns that disk's record path.
     */
    public final String selectStoragePath() {
        StorageDisk disk = storageSelector.pickBestDisk(candidates);
        return disk.getRecordPath();
    }

}
