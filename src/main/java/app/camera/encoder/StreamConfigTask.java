/*
 * Sets up the direct camera encoding paths for a given source size: plan E for mode 5 and plan F
 * otherwise. It chooses the encoder size and creates the main codec session, an optional low-rate
 * encoder and a TrackSink. When the sink starts, it adds the encoder surfaces as camera preview
 * surfaces and starts preview. If anything throws or the sink fails to start, the stop listener is
 * called; without one, the muxer is stopped and resources are released.
 */
package app.camera.encoder;

import gl.readback.FrameTiming;
import app.dvr.config.DvrSettings;
import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import gl.readback.CodecSurfaceTarget;

/** 按源分辨率建立 plan E/F 输出流，失败时回收。 */
public final class StreamConfigTask implements SafeRunner.VoidTask {
    public final CameraEncoder owner;

    public final int width;

    public final int height;

    public final float scale;

    public final int mode;

    public final int bitrate;

    public final int fps;

    public final String cacheKey;

    public final boolean lowLatency;

    public StreamConfigTask(float scale, int vw, int vh, int mode, int bitrate, int fps, CameraEncoder owner, String cacheKey, boolean lowLatency) {
        this.owner = owner;
        this.width = vw;
        this.height = vh;
        this.scale = scale;
        this.mode = mode;
        this.bitrate = bitrate;
        this.fps = fps;
        this.cacheKey = cacheKey;
        this.lowLatency = lowLatency;
    }

    @Override
    public void run() {
        // Does nothing once the owner is no longer running.
        if (!owner.running) return;
        int w = width, h = height;
        int bit = DvrSettings.scaleSize(w, h, scale);
        if (bit > owner.bitRate) bit = owner.bitRate;
        boolean rotate = (h * 4 < w);
        int width, height;
        int renderWidth = owner.backendType;
        int renderHeight = owner.cameraType;
        // A preset size takes priority over any size derived from the source.
        if (0 < owner.presetWidth && 0 < owner.presetHeight) {
            width = owner.presetWidth;
            height = owner.presetHeight;
        } else {
            // A source more than four times wider than tall gets half the width and twice the
            // height, so 3840x720 becomes 1920x1440; sources wider than 5120 get a fixed
            // 2560x1920. Both other branches end with the source size.
            if (rotate) {
                width = (w > 5120) ? 2560 : w / 2;
                height = (w > 5120) ? 1920 : h * 2;
            } else if ((0 < renderWidth) && (0 < renderHeight)) {
                // 此分支渲染尺寸也取源尺寸。
                renderHeight = h;
                height = renderHeight;
                renderWidth = w;
                width = renderWidth;
            } else {
                width = w;
                height = h;
            }
        }
        // The camera draws straight into the encoder's input surface (preview id 60000, as
        // SurfaceTextureHandler adds a surface), the low-rate encoder's under the next id.
        AppUtils.logMessage(owner.tag + (5 == mode ? " plan E" : " plan F"));
        int previewId = 60000;
        boolean success = false;
        try {
            // Unlike the preview setup path, no effect chain is passed, and a zero FrameTiming is
            // used.
            owner.encoder = owner.createCodecSession("avmc_" + owner.tag, width, height, cacheKey, bitrate, bit, fps, null, new FrameTiming(0L));
            owner.encoder.prepareEncoder();
            // Mode 5 routes buffers through action 5 and every other mode through action 6, both
            // to handleVideoBuffer; the low-rate encoder's action 7 goes to handleLowFpsBuffer.
            CameraEncoder.TrackSink trackSink = new CameraEncoder.TrackSink(owner.encoder, lowLatency, new StreamCallbacks(owner, 5 == mode ? 5 : 6));
            owner.muxer = trackSink;
            if (owner.closed) {
                owner.secondaryEncoder = new CodecSurfaceTarget("avmc_low_" + owner.tag, owner.maxWidth, owner.maxHeight, cacheKey, bitrate,
                        DvrSettings.scaleSize(width, height, 0.1f), fps, null, new FrameTiming(0L), new StreamCallbacks(owner, 7));
                owner.secondaryEncoder.prepareEncoder();
            }
            // Surfaces are added and preview started only when the track sink starts; a false
            // return leaves success unset and leads to cleanup below.
            if (trackSink.start(lowLatency)) {
                owner.camera.addPreviewSurface(owner.encoder.getSurface(), previewId);
                if (null != owner.secondaryEncoder) {
                    owner.camera.addPreviewSurface(owner.secondaryEncoder.getSurface(), previewId + 1);
                }
                owner.camera.startPreview();
                // attachOutput gets the source size w x h, not the encoder size.
                owner.attachOutput(trackSink, w, h);
                success = true;
            }
        } catch (Throwable t) {
            AppUtils.logError(t);
        }
        // Cleanup is left to the stop listener when one exists; otherwise the muxer is stopped and
        // cleared and resources are released here.
        if (!success) {
            if (null != owner.stopListener) {
                owner.stopListener.onDone();
            } else {
                if (null != owner.muxer) {
                    owner.muxer.stop();
                    owner.muxer = null;
                }
                owner.releaseResources();
            }
        }
    }
}
