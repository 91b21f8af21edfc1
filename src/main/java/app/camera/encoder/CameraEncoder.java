/*
 * Sets up a camera-to-encoder pipeline and routes the encoder's output buffers to subclasses. The
 * static handlers check each output buffer's timestamps before passing it on: they log gaps and
 * non-increasing timestamps and fix a wall-clock base on the first frame. start opens the camera
 * on a new CallbackThread worker and blocks until the posted task counts down its latch.
 * stopWorker and shutdown stop that worker. releaseResources stops the fanout previews and then
 * releases the surface targets. Subclasses choose sizes, configs and effects through the
 * overridable factory methods, and they must implement onEncodedBuffer, getName, attachOutput and
 * connect.
 */
package app.camera.encoder;

import android.hardware.AVMCamera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;

import app.tordedex.FrameBuffer;
import app.tordedex.TordedexEffect;
import app.tordedex.TiledRenderer;
import app.tordedex.TordeDexRenderer;
import app.dispatch.CameraKey;
import app.dispatch.Effect;
import gl.readback.FrameTiming;
import app.events.AacEncoder;
import app.fanout.FanoutManager;
import app.render.FrameRenderer;
import app.media.MediaTrack;
import app.media.SinkALike;
import app.storage.TimeScaler;
import app.util.AppUtils;
import app.util.CallbackThread;
import app.vehicle.DiplusStateSync;
import gl.readback.CodecSurfaceTarget;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.camera.fanout.core.CameraBackend;
import com.elreto.diplus.common.AdbHelper;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

public abstract class CameraEncoder {
    public int bitRate;
    public int cameraId;
    public CallbackThread worker;
    public FanoutManager bufferPool;
    public int frameRate;
    /**
     * Wall-clock milliseconds of the most recent type-0 video buffer; start also sets it, so
     * isOutputStalled counts from the start when no frame has arrived yet.
     */
    public long lastOutputTime;
    public Consumer<Boolean> readyCallback;
    public SinkALike sink;
    /** The renderer that takes camera frames for analysis when frames come by preview callback. */
    public FrameRenderer frameSink;
    public CodecSurfaceTarget encoder;
    public MediaTrack muxer;
    public int rotation;
    public boolean running;
    /**
     * Long.MIN_VALUE (the same bit pattern as this literal) means not yet set; the first type-0
     * video buffer that finds this value fills it in.
     */
    public long baseVideoWallTime = 0x8000000000000000L;
    /**
     * Same sentinel as baseVideoWallTime, filled by the first type-0 buffer in handleLowFpsBuffer.
     */
    public long baseLowFpsWallTime = 0x8000000000000000L;
    public int maxWidth;
    public AVMCamera camera;
    public int maxHeight;
    public CodecSurfaceTarget secondaryEncoder;
    /**
     * Only whether this is null matters; onSampleData reads it to choose which muxer signal to
     * send.
     */
    public ByteBuffer pendingBuffer;
    public CameraKey outputConfig;
    /**
     * -1 means no earlier frame, so the gap check is skipped for the first buffer; start resets
     * all three pts fields to -1.
     */
    public long lastVideoPts;
    public long firstVideoPts;
    public long lastLowFpsPts;
    public String tag;
    public DoneCallback stopListener;
    /**
     * Fanout preview keys that releaseResources stops and then nulls; a key stays set if
     * bufferPool is null at release time.
     */
    public String cacheKeyA;
    public String cacheKeyB;

    public final int cameraType;
    public final int backendType;
    public final DiplusStateSync stateSync;
    public boolean closed = false;

    /**
     * Chooses the start path (StartPreviewTask on an AVMC_FANOUT_ thread, or CameraOpenTask on an
     * AVMC_ thread) and which CameraTask stopWorker posts.
     */
    public boolean useThread;

    /**
     * Used by resolveSize only when both preset dimensions are positive.
     */
    public int presetWidth;
    public int presetHeight;

    /**
     * Handles an output buffer from the low-fps stream; timing checks run only for type 0, and
     * every buffer is then handed to onFrameOutput.
     */
    public static void handleLowFpsBuffer(CameraEncoder owner, int type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // True only when type is 0.
        boolean isValid = (long) (type == 0 ? 1 : 0) == 0L ? false : true;
        
        if (isValid) {
            // On the first type-0 buffer this sets the tracker's base pts and the wall-clock time
            // of pts zero.
            if (owner.baseLowFpsWallTime == Long.MIN_VALUE) {
                owner.ptsTracker.baseTimestamp = info.presentationTimeUs;
                // Example: now = 1,000,000 ms and pts = 5,000,000 µs gives a base of 1,000,000 −
                // 5,000 = 995,000 ms.
                owner.baseLowFpsWallTime = System.currentTimeMillis() - info.presentationTimeUs / 1000L;
            }
            
            if (owner.lastLowFpsPts > -1L) {
                long diff = info.presentationTimeUs - owner.lastLowFpsPts;
                // A zero or backward step is logged only when none of the low three flag bits are
                // set.
                if (diff <= 0L && (info.flags & 7) == 0) {
                    AppUtils.logMessage(owner.tag + " diff: " + diff + ", us:" + info.presentationTimeUs + ", size:" + info.size);
                }
                // 10,000,000 µs is a 10 s gap between consecutive low-fps buffers.
                if (diff > 10000000L) {
                    AppUtils.logMessage(owner.tag + " lowfps frame loss: " + diff + ", us:" + info.presentationTimeUs + ", size:" + info.size);
                }
            }
            owner.lastLowFpsPts = info.presentationTimeUs;
        }
        
        // Called for every type, and after lastLowFpsPts has been updated.
        owner.onFrameOutput(type, info, buffer);
    }

    /**
     * Main-stream counterpart of handleLowFpsBuffer; it also refreshes lastOutputTime, which keeps
     * isOutputStalled false while type-0 frames keep arriving.
     */
    public static void handleVideoBuffer(CameraEncoder owner, int type, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        boolean isValid = (long) (type == 0 ? 1 : 0) == 0L ? false : true;
        
        if (isValid) {
            if (owner.baseVideoWallTime == Long.MIN_VALUE) {
                owner.baseVideoWallTime = System.currentTimeMillis() - info.presentationTimeUs / 1000L;
            }
            owner.lastOutputTime = System.currentTimeMillis();
            
            if (owner.lastVideoPts > -1L) {
                long diff = info.presentationTimeUs - owner.lastVideoPts;
                if (diff <= 0L && (info.flags & 7) == 0) {
                    AppUtils.logMessage(owner.tag + " diff: " + diff + ", us:" + info.presentationTimeUs + ", size:" + info.size);
                }
                // The loss threshold here is 1,000,000 µs (1 s), tighter than the 10 s used for
                // the low-fps stream.
                if (diff > 1000000L) {
                    AppUtils.logMessage(owner.tag + " frame loss: " + diff + ", us:" + info.presentationTimeUs + ", size:" + info.size);
                }
            }
            owner.lastVideoPts = info.presentationTimeUs;
        }
        
        // Every buffer reaches the subclass, whether or not it passed the timing checks.
        owner.onEncodedBuffer(type, info, buffer);
    }

    /**
     * Built in the constructor; handleLowFpsBuffer writes its baseTimestamp from the first low-fps
     * pts.
     */
    public final TimeScaler ptsTracker;

    /**
     * Builds the encoder target that feeds output through a StreamCallbacks bound to this encoder;
     * CdrEncoder calls this through super and then adds a frame tracker.
     */
    public CodecSurfaceTarget createCodecSession(
        String cameraKey, int width,
        int height, String mime,
        int frameRate, int bitRate,
        int iFrameInterval, Effect effect,
        FrameTiming timing
    ) {
        CodecSurfaceTarget target = new CodecSurfaceTarget(
            cameraKey, width,
            height, mime,
            frameRate, bitRate,
            iFrameInterval, effect, timing,
            new StreamCallbacks(this, 4)
        );
        // Every target made here starts with copyBuffers false.
        target.copyBuffers = false;
        return target;
    }

    /**
     * Not final, so a subclass can supply a different pool.
     */
    public FanoutManager createPool() {
        return FanoutManager.getInstance();
    }

    public CameraKey[] configsFor(CameraKey primary) {
        // 默认只返回主 config；CdrEncoder override 返回 [pooledConfigA, pooledConfigB]
        return new CameraKey[] { primary };
    }

    /**
     * Example: presets 1920×2224 win over a 1280×720 request, while 1920×0 falls back to the
     * request.
     */
    public int[] resolveSize(int reqWidth, int reqHeight) {
        if (presetWidth > 0 && presetHeight > 0) {
            return new int[] { presetWidth, presetHeight };
        }
        return new int[] { reqWidth, reqHeight };
    }

    /**
     * Gives the stream size for a camera frame; only front-split requests are reshaped, and
     * rotation's sign selects the layout.
     */
    public int[] computeSize(int rawWidth, int rawHeight, boolean isFrontSplit) {
        if (!isFrontSplit) return new int[] { rawWidth, rawHeight };
        // A negative rotation selects a quarter-width layout; start makes rotation non-negative on
        // the AVMC_ path.
        boolean isV2 = rotation < 0;
        if (isV2) {
            return new int[] { rawWidth / 4, rawHeight };
        }
        // Widths above 5120 are capped at 2560×1920; otherwise the width is halved and the height
        // doubled, e.g. 3840×720 → 1920×1440 and 5120×960 → 2560×1920.
        if (rawWidth > 5120) return new int[] { 2560, 1920 };
        return new int[] { rawWidth / 2, rawHeight * 2 };
    }

    /**
     * Defaults: 2,048,000 bit/s, 25 fps, cameraId −1 and a 1280×720 maximum.
     */
    public CameraEncoder(DiplusStateSync stateSync, int backendType, int cameraType) {
        this.stateSync = stateSync;
        this.backendType = backendType;
        this.cameraType = cameraType;
        this.tag = "";
        this.bitRate = 2048000;
        this.cameraId = -1;
        this.frameRate = 25;
        this.rotation = 0;
        this.maxWidth = 1280;
        this.maxHeight = 720;
        this.ptsTracker = new TimeScaler(15);
    }

    /**
     * Gets every main-stream buffer after handleVideoBuffer has updated its timing fields.
     */
    public abstract void onEncodedBuffer(int kind, MediaCodec.BufferInfo info, ByteBuffer buffer);

    /**
     * No-op by default, so low-fps buffers are dropped unless a subclass overrides this.
     */
    public void onFrameOutput(int kind, MediaCodec.BufferInfo info, ByteBuffer buffer) {
    }

    public void onResolutionChanged(int width, int height) {
    }

    public void onPreviewReady() {
    }

    public abstract String getName();

    public abstract void attachOutput(MediaTrack output, int width, int height);

    /**
     * Ignores all its arguments; it only tells muxer whether pendingBuffer is set, so muxer must
     * be non-null.
     */
    public void onSampleData(
        byte[] data, int offset, int count, int trackIndex,
        int paramType, int extra, long timestamp
    ) {
        if (pendingBuffer != null) {
            muxer.onPendingData();
        } else {
            muxer.onNoPendingData();
        }
    }

    /**
     * Picks the frame effect: FrameBuffer or TiledRenderer for a default camera with front split,
     * TordeDexRenderer otherwise.
     */
    public Effect createEncoder(
        String cameraKey, int cameraId,
        int rotation, boolean isFrontSplit
    ) {
        // The branch is chosen by the rotation field, not by the rotation argument.
        if (AppUtils.isDefaultCameraId(cameraId) && isFrontSplit && this.rotation >= 0) {
            int integerParam = AppUtils.cameraIdMain;
            // The mode passed to FrameBuffer is 1 when AppUtils.cameraIdMain is 3, and 2 for any
            // other value.
            return integerParam == 3 ? new FrameBuffer(cameraKey, 1) : new FrameBuffer(cameraKey, 2);
        }
        if (AppUtils.isDefaultCameraId(cameraId) && isFrontSplit && this.rotation < 0) {
            // The rotation argument is passed twice.
            return new TiledRenderer(cameraKey, rotation, rotation, 0);
        }
        // Every other case, including a non-default camera id or no front split.
        return new TordeDexRenderer(cameraKey, false);
    }

    /**
     * Wraps the effect in a TordedexEffect sized to the target; assets are passed as null when
     * stateSync has no context.
     */
    public Effect wrapEncoder(Effect encoder, int targetW, int targetH) {
        DiplusStateSync stateSync = this.stateSync;
        return new TordedexEffect(
            encoder, stateSync.state, targetW, targetH,
            stateSync.context == null ? null : stateSync.context.getAssets(), false, true
        );
    }

    /**
     * For a default camera with front split, previewType is forced to 0; otherwise it is passed
     * through.
     */
    public CameraKey createConfig(
        int maxwidth2, int maxHeight2,
        int previewType,
        boolean isFrontSplit
    ) {
        if (AppUtils.isDefaultCameraId(cameraId) && isFrontSplit) {
            return new CameraKey(CameraBackend.BYD_AVM, cameraId, 0, maxwidth2, maxHeight2);
        }
        return new CameraKey(
            CameraBackend.BYD_AVM, cameraId, previewType, maxwidth2, maxHeight2
        );
    }

    /**
     * Open the camera and start encoding.
     */
    public void start(String key, int mode, int width, float height, int previewType, boolean enabled) {
        // Ends any running session first; this does nothing when running is false.
        stopWorker(false);
        if (useThread) {
            worker = new CallbackThread("AVMC_FANOUT_" + tag);
            worker.start();
            running = true;
            lastOutputTime = System.currentTimeMillis();
            firstVideoPts = -1L;
            lastVideoPts = -1L;
            lastLowFpsPts = -1L;
            // The latch is handed only to the posted task, so start blocks until that task counts
            // it down.
            CountDownLatch latch = new CountDownLatch(1);
            worker.post2(new StartPreviewTask(this, height, key, width, previewType, enabled, latch));
            try {
                latch.await();
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            // The task can clear running to report failure; the worker is then stopped, with a
            // wait of up to 10 s.
            if (!running) {
                CallbackThread thread = worker;
                if (thread != null) {
                    thread.quitSafely();
                    try {
                        thread.join(10000L);
                    } catch (InterruptedException ignored) {
                        Thread.currentThread().interrupt();
                    }
                    // The worker is cleared only if no other call has replaced it meanwhile.
                    if (worker == thread) {
                        worker = null;
                    }
                }
            }
            return;
        }

        worker = new CallbackThread("AVMC_" + tag);
        worker.start();
        running = true;
        lastOutputTime = System.currentTimeMillis();
        firstVideoPts = -1L;
        lastVideoPts = -1L;
        lastLowFpsPts = -1L;
        int originalRotation = rotation;

        // mode 取绝对值；除 6 以外一律按 5 处理
        if (mode < 0) mode = -mode;
        // Example: −6 becomes 6 and is kept, while −2 becomes 2 and then 5.
        if (mode != 6) mode = 5;

        // A positive rotation becomes 0 and any other value is negated, e.g. −90 → 90, so rotation
        // is never negative after this.
        if (originalRotation > 0) {
            rotation = 0;
        } else {
            rotation = -originalRotation;
        }

        CountDownLatch latch = new CountDownLatch(1);

        // Gets the normalized mode, but the caller's width, height and previewType unchanged.
        worker.post2(new CameraOpenTask(
            this, height, mode, width, previewType, key, enabled, latch
        ));
        try {
            latch.await();
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    public abstract void connect(
            String key, double w, double h, Handler handler,
            PathChangeType type);

    /**
     * True after more than 30,000 ms without a type-0 video buffer since the last one, or since
     * start.
     */
    public boolean isOutputStalled() {
        long noOutput = System.currentTimeMillis() - lastOutputTime;
        boolean result = noOutput > 30000L;

        // The gap is logged only when wireless ADB is enabled and output is stalled.
        if (AppUtils.wirelessAdbEnabled && result) {
            AppUtils.logMessage("noOutput:" + noOutput);
        }

        return result;
    }

    /**
     * Passes true so the stop runs even when running is already false.
     */
    public synchronized void shutdown() {
        stopWorker(true);
    }

    public synchronized void stopWorker(boolean isShutdown) {
        // Clears running before the worker is told to stop, so handlers that check running see the
        // stop first.
        if (!running && !isShutdown) return;
        running = false;

        if (useThread) {
            CallbackThread thread = worker;
            if (thread != null) {
                // The stop task is posted before quitSafely, so it is queued ahead of the quit.
                thread.post2(new CameraTask(this, 1));
                thread.quitSafely();
                try {
                    // Waits at most 10 s. An interrupt here is passed back to the caller's
                    // interrupt flag.
                    thread.join(10000L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            // Cleared even when joining timed out or was interrupted.
            worker = null;
        } else {
            // This branch skips the stop when worker is already cleared, such as after a
            // shutdown.
            if (worker != null) {
                worker.post2(new CameraTask(this, 0));
                worker.quitSafely();
                try {
                    worker.join(10000L);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
            worker = null;
        }
    }

    /**
     * Releases in order: muxer detach then stop, then the fanout previews, then the secondary and
     * main surface targets, and bufferPool last.
     */
    public final void releaseResources() {
        MediaTrack encoderInstance = muxer;
        if (encoderInstance != null) {
            encoderInstance.detach();
            muxer.stop();
            muxer = null;
        }

        // Both targets are captured before the previews are stopped and are released after them.
        CodecSurfaceTarget currentSurfaceTarget = secondaryEncoder;
        CodecSurfaceTarget spareSurfaceTarget = encoder;
        FanoutManager currentFanoutManager = bufferPool;

        // Previews stop in the order cacheKeyB, the main target's readback key, cacheKeyA; the
        // readback key is not nulled here.
        if (currentFanoutManager != null) {
            String s = cacheKeyB;
            if (s != null) {
                currentFanoutManager.stopPreview(s);
                cacheKeyB = null;
            }

            CodecSurfaceTarget mainTarget = encoder;
            if (mainTarget != null && mainTarget.readback != null && mainTarget.readback.key != null) {
                currentFanoutManager.stopPreview(mainTarget.readback.key);
            }

            String s2 = cacheKeyA;
            if (s2 != null) {
                bufferPool.stopPreview(s2);
                cacheKeyA = null;
            }
        }
        if (currentSurfaceTarget != null) {
            currentSurfaceTarget.release();
            secondaryEncoder = null;
        }
        if (spareSurfaceTarget != null) {
            spareSurfaceTarget.release();
            encoder = null;
        }
        bufferPool = null;
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * MediaTrack whose video comes from a CodecSurfaceTarget, with an optional AAC encoder; most
     * hooks are no-ops.
     */
    public static final class TrackSink implements MediaTrack {
        public AacEncoder encoderHolder;
        public final CodecSurfaceTarget videoEncoder;
        public final boolean audioEnabled;
        public final StreamCallbacks owner;

        public TrackSink(CodecSurfaceTarget videoEncoder, boolean audioEnabled, StreamCallbacks owner) {
            this.videoEncoder = videoEncoder;
            this.audioEnabled = audioEnabled;
            this.owner = owner;
        }

        @Override
        public final boolean start(boolean realtime) {
            // Audio starts only once; further starts reuse the running encoder until stop clears
            // it.
            if (audioEnabled && encoderHolder == null) {
                // The audio comes back through the owner's callbacks as track 1.
                encoderHolder = new AacEncoder(owner);
                encoderHolder.start();
            }
            return true;
        }

        @Override
        public final void onPendingData() {
        }

        @Override
        public final void onNoPendingData() {
        }

        @Override
        public final void detach() {
        }

        @Override
        public final MediaFormat[] getOutputFormats() {
            // Without audio, the video format comes from the target, then from the codec itself;
            // failures are ignored and give an empty array.
            if (encoderHolder == null) {
                MediaFormat format = videoEncoder.outputFormat;
                if (format == null) {
                    MediaCodec mediaCodec = videoEncoder.encoder;
                    if (mediaCodec != null) {
                        try {
                            format = mediaCodec.getOutputFormat();
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return format == null ? new MediaFormat[0] : new MediaFormat[]{format};
            } else {
                // With audio there are always two entries: video first, then audio.
                return new MediaFormat[]{videoEncoder.outputFormat, encoderHolder.codec.getOutputFormat()};
            }
        }

        @Override
        public final void reset() {
        }

        @Override
        public final void requestSyncFrame() {
            MediaCodec mediaCodec = videoEncoder.encoder;
            if (mediaCodec != null) {
                try {
                    Bundle bundle = new Bundle();
                    // MediaCodec's request-sync parameter asks the encoder for a sync frame; any
                    // failure is caught and the request is dropped.
                    bundle.putInt("request-sync", 0);
                    mediaCodec.setParameters(bundle);
                } catch (Throwable error) {
                    error.getMessage();
                    AdbHelper helper = AppUtils.appCache;
                }
            }
        }

        @Override
        public final void stop() {
            // Clearing the holder lets the next start build a new audio encoder.
            AacEncoder aacEncoder = encoderHolder;
            if (aacEncoder != null) {
                aacEncoder.stop();
                encoderHolder = null;
            }
        }
    }

    /** Told the camera's frame size once it is known. */
    public interface Marker {
        void onResolutionChanged(int width, int height);
    }
}
