package app.calverel;

import app.util.AppUtils;
import app.vehicle.DiplusStateSync;
import com.elreto.conf.ExternalAudioMode$Route;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.host.persistent.AudioRunnable;
import com.elreto.diplus.host.persistent.HostMediaController;
import com.elreto.diplus.host.persistent.AudioAttributesConsumer;
import com.elreto.diplus.host.persistent.RemoteAudioController;
import com.elreto.diplus.host.persistent.RouteSession;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;

import relay.GateCallback;

/**
 * kind 0 starts the recorder (first constructor). kind 1 routes an audio request (second
 * constructor).
 */
public final class RecorderTask implements SafeRunner.ResultTask {
    public final Object owner;
    public final int param;
    public final String label;
    public final int extra;
    public final Object payload;
    public final int kind;

    public RecorderTask(int code, int keyCode, RouteSession session, String label, String key) {
        this.kind = 1;
        this.owner = session;
        this.param = code;
        this.label = label;
        this.extra = keyCode;
        this.payload = key;
    }

    public RecorderTask(int cameraIndex, int retries, CdrRecorderController recorder, ServiceContext service, String label) {
        this.kind = 0;
        this.owner = recorder;
        this.param = cameraIndex;
        this.extra = retries;
        this.payload = service;
        this.label = label;
    }

    @Override
    public final Object call() {
        switch (this.kind) {
            case 0: {
                int cameraIndex = this.param;
                int retries = this.extra;
                ServiceContext service = (ServiceContext) this.payload;
                CdrRecorderController recorder = (CdrRecorderController) this.owner;
                Integer result;
                // Holds the same lock as stop() and the health task, so starting never overlaps a
                // release.
                synchronized (recorder.lock) {
                    AppUtils.logMessage("\u8bb0\u5f55\u4eea\u5f00\u59cb\u542f\u52a8");
                    // The best disk is picked again on every start, not cached.
                    String path = recorder.storageManager.pickBestDisk(recorder.storagePaths).getRecordPath();
                    // Without rear watermarking, muxer keeps whatever value it already holds.
                    if (recorder.settings.watermarkRear) {
                        recorder.muxer = new DiplusStateSync(((P2000Service) service).controlContext);
                        recorder.muxer.applyVehicleData(((P2000Service) service).getData());
                    }
                    int bitrateLevel = recorder.settings.getBitrateLevel(1);
                    recorder.encoder = new TransformingEncoder(recorder.handler, cameraIndex, retries, recorder.muxer, path, recorder.settings.getKeepGb(path), recorder.settings.getMaxFolderGb(path), recorder.settings.sentryFileMb, recorder.settings.getCdrSplitSec());
                    // frameRate is overridden only for a positive level. The level is also passed
                    // unchanged to startRecording.
                    if (bitrateLevel > 0) {
                        recorder.encoder.frameRate = bitrateLevel;
                    }
                    recorder.encoder.readyCallback = new DispatchConsumer(0, recorder, service);
                    // This callback releases the encoder when recording ends, unless the
                    // controller is stopped.
                    recorder.encoder.stopListener = new CameraServiceTask(recorder, 2);
                    // Codec type 99 selects HEVC. Anything else uses AVC.
                    recorder.encoder.start(recorder.settings.cAvCodeType == 99 ? "video/hevc" : "video/avc", recorder.settings.codecAb, bitrateLevel, recorder.settings.pBitrate, recorder.settings.cIFrameInterval, false);
                    // State 2 marks recording; the health task then watches for stalled output.
                    recorder.state = 2;
                    result = 1;
                }
                return result;
            }
            default: {
                boolean queued = true;
                int code = this.param;
                String label = this.label;
                int keyCode = this.extra;
                RouteSession dispatchBridge = (RouteSession) this.owner;
                String key = (String) this.payload;
                dispatchBridge.checkRoutingReady();
                // Only code 100 goes through audio-route resolution. Every other code is
                // dispatched directly.
                if (code == 100) {
                    ExternalAudioMode$Route route = dispatchBridge.service.mediaController.resolveAudioRoute();
                    if (route == ExternalAudioMode$Route.MODERN) {
                        P2000Service service = dispatchBridge.service;
                        AudioAttributesConsumer request = new AudioAttributesConsumer(keyCode, code, dispatchBridge, label, key);
                        GateCallback callback = new GateCallback(dispatchBridge.gate, 2);
                        HostMediaController controller = service.mediaController;
                        synchronized (controller.lock) {
                            // The request is queued only while the controller is active. The lock
                            // order is controller.lock, then remoteAudio.
                            if (!controller.stopped && !controller.released && !controller.suspended) {
                                RemoteAudioController remoteAudio = controller.remoteAudio;
                                synchronized (remoteAudio) {
                                    RemoteAudioController.AudioSession session = remoteAudio.new AudioSession(null, "jt", request, callback);
                                    if (!remoteAudio.isAvailable()) {
                                        queued = false;
                                    } else {
                                        remoteAudio.currentSession = session;
                                        remoteAudio.mainHandler.post(new AudioRunnable(remoteAudio, session, 0));
                                    }
                                }
                            } else {
                                queued = false;
                            }
                        }
                        return queued;
                    }
                    // LEGACY falls through to the plain dispatch. Any other route returns false.
                    if (route != ExternalAudioMode$Route.LEGACY) {
                        return Boolean.FALSE;
                    }
                }
                dispatchBridge.gate.dispatch(dispatchBridge, label, keyCode, key, code, null, null);
                return Boolean.TRUE;
            }
        }
    }
}
