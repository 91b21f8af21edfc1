package app.calverel;

import app.util.AppUtils;
import app.vehicle.DiplusStateSync;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.ServiceContext;

/**
 * Kind 0 starts the recorder.
 */
public final class RecorderTask implements SafeRunner.ResultTask {
    public final Object owner;
    public final int param;
    public final String label;
    public final int extra;
    public final Object payload;
    public final int kind;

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
            default: {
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
                        // While it records, the data service keeps its readings current.
                        ((P2000Service) service).clientStates.add(recorder.muxer);
                    }
                    int frameRate = recorder.settings.getFrameRate(1);
                    recorder.encoder = new TransformingEncoder(recorder.handler, cameraIndex, retries, recorder.muxer, path, recorder.settings.getKeepGb(path), recorder.settings.getMaxFolderGb(path), recorder.settings.sentryFileMb, recorder.settings.getCdrSplitSec());
                    // frameRate is overridden only for a positive value. The value is also passed
                    // unchanged to startRecording.
                    if (frameRate > 0) {
                        recorder.encoder.frameRate = frameRate;
                    }
                    recorder.encoder.readyCallback = new DispatchConsumer(0, recorder, service);
                    // This callback releases the encoder when recording ends, unless the
                    // controller is stopped.
                    recorder.encoder.stopListener = new CameraServiceTask(recorder, 2);
                    // Codec type 99 selects HEVC. Anything else uses AVC.
                    recorder.encoder.start(recorder.settings.cAvCodeType == 99 ? "video/hevc" : "video/avc", recorder.settings.codecAb, frameRate, recorder.settings.pBitrate, recorder.settings.cIFrameInterval, false);
                    // State 2 marks recording; the health task then watches for stalled output.
                    recorder.state = 2;
                    result = 1;
                }
                return result;
            }
        }
    }
}
