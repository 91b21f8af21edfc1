/*
 * Holds task data for two unrelated roles behind the SafeRunner interfaces. call() starts
 * recording for a RecordingController: it picks the best disk, may set up a vehicle-data sync,
 * builds an Mp4Recorder for mode 0 or a CdrEncoder otherwise, sizes it, wires its callbacks and
 * starts it. run() switches on kind. Kind 0 starts ROI processing on an ROIActivity, and any other
 * kind handles a GATT connection change for an RssiMonitor. The same fields carry different
 * meanings in each role.
 */
package com.elreto.diplus.activity;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.util.Log;
import android.util.Size;

import app.bluetooth.RssiMonitor;
import app.audio.CallbackDispatcher;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.so.VideoProcessor;
import app.dvr.config.DeviceSettings;
import app.calverel.CdrModeLabel;
import app.calverel.RecordingController;
import app.calverel.StorageCallback;
import app.camera.encoder.CdrEncoder;
import app.camera.encoder.Mp4Recorder;
import app.util.AppUtils;
import app.util.PeriodicTask;
import app.util.TaskLoopThread;
import app.vehicle.DiplusStateSync;

/**
 * Shared task object: {@link #call()} starts the recording encoder, {@link #run()} either
 * starts ROI processing ({@code kind == 0}) or handles a GATT connection state change.
 */
public final class ModeTask implements SafeRunner.VoidTask, SafeRunner.ResultTask {
    public final int kind;
    public final Object target;
    public final int arg1;
    public final int arg2;
    public final Object payload;

    /**
     * kind comes from i2, target from o1 and payload from s1. call() reads only target and the two
     * ints, which it passes to the encoder.
     */
    public ModeTask(String s1, int i, int i1, int i2, Object o1) {
        this.kind = i2;
        this.target = o1;
        this.arg1 = i;
        this.arg2 = i1;
        this.payload = s1;
    }

    @Override
    public final Object call() {
        RecordingController g = (RecordingController) this.target;
        int i = this.arg1;
        int i1 = this.arg2;
        AppUtils.logMessage(g.getLogTag().concat("\u5f00\u59cb\u542f\u52a8"));
        // The record path comes from the disk that storageManager picks among g.storages.
        String storagePath = g.storageManager.pickBestDisk(g.storages).getRecordPath();
        // The target must also be a CdrModeLabel, or this cast throws.
        CdrModeLabel c = (CdrModeLabel) g;
        int mode = c.mode;
        boolean watermark;
        switch (mode) {
            case 0:
                watermark = c.storageInfo.watermarkCdr;
                break;
            default:
                watermark = c.storageInfo.watermarkCdr;
                break;
        }
        // With watermarking on, a fresh sync is fed the current vehicle data, registered in
        // clientStates and kept in watchdogFuture. Otherwise wm is whatever watchdogFuture already
        // holds.
        if (watermark) {
            ControlContext context = ((P2000Service) g.service).controlContext;
            (g.watchdogFuture = new DiplusStateSync(context)).applyVehicleData(((P2000Service) g.service).getData());
            ((P2000Service) g.service).clientStates.add(g.watchdogFuture);
        }
        // Applied to the encoder only when positive, but passed to start() unchanged.
        int frameRate = g.storageInfo.getFrameRate(1);
        DiplusStateSync wm = g.watchdogFuture;
        RecordingController owner;
        Mp4Recorder enc;
        switch (mode) {
            case 0: {
                Handler handler = c.handler;
                double keepGb = c.storageInfo.getKeepGb(storagePath);
                double maxFolderGb = c.storageInfo.getMaxFolderGb(storagePath);
                DeviceSettings settings = c.storageInfo;
                double sentryFileMb = settings.sentryFileMb;
                int splitSec = settings.getCdrSplitSec();
                owner = c;
                enc = new Mp4Recorder(handler, i, i1, wm, storagePath,
                    keepGb, maxFolderGb, sentryFileMb, splitSec, true);
                break;
            }
            default: {
                owner = c;
                Handler handler = owner.handler;
                int encoderMode = ((P2000Service) owner.service).encoderMode;
                double keepGb = owner.storageInfo.getKeepGb(storagePath);
                double maxFolderGb = owner.storageInfo.getMaxFolderGb(storagePath);
                DeviceSettings settings = owner.storageInfo;
                double sentryFileMb = settings.sentryFileMb;
                int splitSec = settings.getCdrSplitSec();
                // Other modes use a CdrEncoder, which also takes the service's encoderMode.
                enc = new CdrEncoder(handler, encoderMode, i, i1, wm, storagePath,
                    keepGb, maxFolderGb, sentryFileMb, splitSec);
                break;
            }
        }
        g.callback = enc;
        if (frameRate > 0) enc.frameRate = frameRate;
        switch (mode) {
            case 0: {
                // A null resolution leaves the sizes the constructor set.
                Size videoSize = owner.storageInfo.getResolution(0); // 0 = cdr
                if (videoSize != null) {
                    enc.presetWidth = videoSize.getWidth();
                    enc.presetHeight = videoSize.getHeight();
                }
                break;
            }
            default:
                // Frame layout: 1920 wide, with height equal to 64 of padding plus two 1080 areas,
                // 64 + 1080 + 1080 = 2224.
                if (enc instanceof CdrEncoder) {
                    CdrEncoder cdr = (CdrEncoder) enc;
                    cdr.cropWidth = 1920;
                    cdr.padding = 64;
                    cdr.cropHeight = 1080;
                    cdr.extraHeight = 1080;
                    cdr.presetWidth = 1920;
                    cdr.presetHeight = 64 + 1080 + 1080;
                }
                break;
        }
        final Mp4Recorder app = g.callback;
        // Ready and stop callbacks are attached to the recorder before start is called.
        app.readyCallback = new CallbackDispatcher(g, 1);
        app.stopListener = new StorageCallback(g);
        DeviceSettings raw = g.storageInfo;
        boolean audio = raw.cdrAudio;
        int codecAb = raw.codecAb;
        float cropX = raw.pBitrate;
        int iFrameInterval = raw.cIFrameInterval;
        // 99 selects H.265, anything else H.264
        app.start(raw.cAvCodeType == 99 ? "video/hevc" : "video/avc", codecAb, frameRate, cropX, iFrameInterval, audio);
        // state becomes 2 only after start returns; 1 is the result handed back to the caller.
        g.state = 2;
        return 1;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i1 = 1;
        switch (i) {
            case 0: {
                ROIActivity f = (ROIActivity) this.target;
                String source = (String) this.payload;
                // i1 acts as a flag: nothing is started while surfaceId is -1.
                if (f.surfaceId == -1) {
                    i1 = 0;
                }
                if (i1 != 0) {
                    // A RoiTaskRunner with kind 5 runs first. Then the processor is created, its
                    // ROI is set at arg1 and arg2 with a fixed 320x320 size, and it gets the
                    // source string.
                    SafeRunner.runQuietly(new RoiTaskRunner(f, 5));
                    String path = NaviActivity.instance.state.sentryAuth;
                    VideoProcessor g = f.roiProcessor;
                    g.createProcessor(0, 0, path);
                    g.setRoi(this.arg1, this.arg2, 320, 320);
                    g.setArgs(0, source);
                    (f.loopThread = new TaskLoopThread("sentryThread", null, new RoiTaskRunner(f, 4)::measureFrame)).start();
                }
                return;
            }
            default: {
                RssiMonitor s = (RssiMonitor) this.target;
                BluetoothGatt g = (BluetoothGatt) this.payload;
                int status = this.arg1;
                int newState = this.arg2;
                // Only callbacks for the monitored gatt instance and device address are handled.
                if (g == s.gatt && s.address.equals(g.getDevice().getAddress())) {
                    // With status 0 (GATT_SUCCESS), a connect restarts the periodic task, a
                    // disconnect falls through to reconnect, and other states are ignored. Any
                    // non-zero status goes straight to reconnect.
                    if (status == 0) {
                        if (newState == 2 /* BluetoothProfile.STATE_CONNECTED */) {
                            Log.d("diplus", "blrssi Connected");
                            s.reconnecting = true;
                            PeriodicTask task = s.stateListener;
                            // Cancelling and reposting under the task lock keeps a concurrent stop
                            // from racing the repost.
                            synchronized (task.lock) {
                                task.cancel();
                                task.started = true;
                                s.handler.post(task);
                                return;
                            }
                        }
                        if (newState != 0 /* BluetoothProfile.STATE_DISCONNECTED */) {
                            return;
                        }
                        Log.d("diplus", "blrssi Disconnected");
                    }
                    s.reconnect(g);
                }
                return;
            }
        }
    }

    /**
     * Sets kind to 2 for the GATT branch; arg1 carries the callback status.
     */
    public ModeTask(RssiMonitor f, BluetoothGatt g, int connectionState, int newState) {
        this.kind = 2;
        this.target = f;
        this.payload = g;
        this.arg1 = connectionState;
        this.arg2 = newState;
    }
}
