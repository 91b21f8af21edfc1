/*
 * Sets up one camera encoder session as a Runnable and counts down doneLatch at the end, whether
 * or not setup succeeds. It takes the source size from PreviewSizeCache or from defaults, then
 * computes the output and recorder sizes and a capped bit rate. It builds the effect chain,
 * creates and prepares the main codec session and its TrackSink, and adds an optional low-rate
 * encoder. It then binds every output to the buffer pool and attaches the muxer. Any throwable
 * triggers releaseResources, clears running and calls the stop listener.
 */
package app.camera.encoder;

import app.avm.camera.PreviewSizeCache;
import app.dispatch.CameraKey;
import app.dispatch.Effect;
import gl.readback.FrameTiming;
import app.util.AppUtils;
import com.elreto.diplus.common.AdbHelper;
import app.vehicle.DiplusStateSync;
import gl.readback.CodecSurfaceTarget;
import app.dvr.config.DvrSettings;

import java.util.concurrent.CountDownLatch;

/** 建立编码会话与输出（主路及可选的低帧率路），失败时释放资源。 */
public final class StartPreviewTask implements Runnable {
    public final CameraEncoder owner;

    public final float scale;

    public final String cacheKey;

    public final int frameRate;

    public final int quality;

    public final boolean lowLatency;

    public final CountDownLatch doneLatch;

    public StartPreviewTask(CameraEncoder owner, float scale, String cacheKey, int frameRate, int quality, boolean lowLatency, CountDownLatch doneLatch) {
        this.owner = owner;
        this.scale = scale;
        this.cacheKey = cacheKey;
        this.frameRate = frameRate;
        this.quality = quality;
        this.lowLatency = lowLatency;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        final CameraEncoder owner = this.owner;
        final float scale = this.scale;
        final String cacheKey = this.cacheKey;
        final int frameRate = this.frameRate;
        final int quality = this.quality;
        final boolean lowLatency = this.lowLatency;
        final CountDownLatch doneLatch = this.doneLatch;
        try {
            owner.bufferPool = owner.createPool();
            int[] wh2 = PreviewSizeCache.getSize(owner.cameraId);
            int rawW, rawH;
            // The cached size is used only when both dimensions are positive; otherwise the
            // default camera id gets 5120x720 and any other camera gets 1280x720.
            if (null != wh2 && wh2.length >= 2 && wh2[0] > 0 && wh2[1] > 0) {
                rawW = wh2[0];
                rawH = wh2[1];
            } else {
                // 无缓存尺寸时使用默认尺寸。
                rawW = (AppUtils.isDefaultCameraId(owner.cameraId)) ? 5120 : 1280;
                rawH = 720;
            }
            // canon marks a source more than four times wider than tall; the 5120x720 default
            // qualifies (2880 < 5120), but 1280x720 does not (2880 > 1280).
            boolean canon = (rawH > 0) && (rawH * 4 < rawW);
            // Positive rotations give 0, and zero or negative rotations are negated, so -90
            // becomes 90.
            int srcOps = (owner.rotation > 0) ? 0 : (-owner.rotation);
            int[] dims = owner.computeSize(rawW, rawH, canon);
            int outWidth = dims[0];
            int outHeight = dims[1];
            dims = owner.resolveSize(outWidth, outHeight);
            int dvrWidth = dims[0];
            int dvrHeight = dims[1];
            // The recorder bit rate comes from the recorder size and the scale factor, and is
            // capped at the owner's bitRate.
            int dvrBitRate = DvrSettings.scaleSize(dvrWidth, dvrHeight, scale);
            if (dvrBitRate > owner.bitRate) dvrBitRate = owner.bitRate;
            owner.outputConfig = owner.createConfig(rawW, rawH, srcOps, canon);
            String label = "cam" + owner.outputConfig.cameraId;
            Effect base = owner.createEncoder(label, owner.cameraId, srcOps, canon);
            DiplusStateSync avmCam = owner.stateSync;
            // The effect is wrapped to the recorder size only when a state sync exists; the
            // unwrapped base is kept for the read-back copy.
            Effect rec = (null != avmCam) ? owner.wrapEncoder(base, dvrWidth, dvrHeight) : base;
            owner.onResolutionChanged(outWidth, outHeight);
            CameraKey[] configs = owner.configsFor(owner.outputConfig);
            // A label suffix such as cam3 is set only when exactly one non-null camera key is
            // configured.
            String suffix = (null == configs || 1 != configs.length || null == configs[0]) ? null : ("cam" + configs[0].cameraId);
            owner.cacheKeyA = owner.bufferPool.uniqueName("avmc_" + owner.tag);
            // A requested rate above 0 and below the owner's frame rate gets a rate-based timing;
            // any other value uses FrameTiming(0).
            FrameTiming recorderTiming = (frameRate > 0 && frameRate < owner.frameRate)
                    ? FrameTiming.forFrameRate(frameRate)
                    : new FrameTiming(0L);
            owner.encoder = owner.createCodecSession(owner.cacheKeyA, dvrWidth, dvrHeight, cacheKey, frameRate, dvrBitRate, quality, rec, recorderTiming);
            if (null != suffix) owner.encoder.label = suffix;
            owner.encoder.prepareEncoder();
            // The encoder is prepared before the TrackSink wraps it; action 1 routes main-path
            // buffers to handleVideoBuffer.
            CameraEncoder.TrackSink trackSink = new CameraEncoder.TrackSink(owner.encoder, lowLatency, new StreamCallbacks(owner, 1));
            owner.muxer = trackSink;
            trackSink.start(lowLatency);
            // When the owner's closed flag is set, a second encoder is built at maxWidth x
            // maxHeight with its own effect chain and a bit rate scaled by 0.1, and its buffers go
            // through action 2 to handleLowFpsBuffer.
            if (owner.closed) {
                Effect lowBase = owner.createEncoder(label, owner.cameraId, srcOps, canon);
                Effect lowRec = (null != avmCam) ? owner.wrapEncoder(lowBase, owner.maxWidth, owner.maxHeight) : lowBase;
                owner.cacheKeyB = owner.bufferPool.uniqueName("avmc_low_" + owner.tag);
                owner.secondaryEncoder = new CodecSurfaceTarget(owner.cacheKeyB, owner.maxWidth, owner.maxHeight, cacheKey, frameRate, DvrSettings.scaleSize(dvrWidth, dvrHeight, 0.1F), quality, lowRec, recorderTiming, new StreamCallbacks(owner, 2));
                if (null != suffix) owner.secondaryEncoder.label = suffix;
                owner.secondaryEncoder.prepareEncoder();
            }
            // Outputs are bound only after every encoder has been prepared, so a failure before
            // this point binds nothing.
            owner.bufferPool.bindOutput(owner.encoder, configs);
            // A read-back copy for analysis draws the plain effect, without the watermark.
            if (null != owner.encoder.readback) {
                owner.encoder.readback.prepare(owner.bufferPool.uniqueName("avmc_rb_" + owner.tag), base);
                owner.bufferPool.bindOutput(owner.encoder.readback, configs);
            }
            if (null != owner.secondaryEncoder) owner.bufferPool.bindOutput(owner.secondaryEncoder, configs);
            // attachOutput gets the computed output size, not the recorder size.
            owner.attachOutput(owner.muxer, outWidth, outHeight);
            AdbHelper adbHelper = AppUtils.adbHelper;
        } catch (Throwable t) {
            // On any failure, releaseResources is called and running is cleared before the stop
            // listener is told.
            AppUtils.logError(t);
            owner.releaseResources();
            owner.running = false;
            if (owner.stopListener != null) {
                owner.stopListener.onDone();
            }
        } finally {
            // The latch is counted down both on success and on any throwable, so a waiting thread
            // is released either way.
            doneLatch.countDown();
        }
    }
}
