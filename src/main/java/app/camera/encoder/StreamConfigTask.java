/*
 * Builds the plan E or plan F output stream once the source frame size is known, and does nothing
 * if the owner has stopped. It derives a capped bit rate, an encode size and a render size, and
 * stores a frame renderer on the owner. It then creates the stream with a StreamCallbacks route
 * and sets it as the muxer. When the owner's closed flag is set, a ReadbackStream is also created
 * and started on the main stream's EGL holder; on failure the stop listener fires, or, without
 * one, the muxer and sink are stopped and cleared.
 */
package app.camera.encoder;

import app.render.FrameRenderer;
import app.render.RenderTarget;
import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import media.BitRates;
import stream.EglHolder;
import stream.FrameSource;
import stream.PlanEStream;
import stream.PlanFStream;
import stream.ReadbackStream;
import stream.StreamHolder;

/** 按源分辨率建立 plan E/F 输出流，失败时回收。 */
public final class StreamConfigTask implements SafeRunner.VoidTask {
    public final CameraEncoder owner;

    public final int width;

    public final int height;

    public final float scale;

    /**
     * Mode 5 selects plan E; any other value selects plan F.
     */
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
        if (!owner.running) return;
        int w = width, h = height;
        int bit = BitRates.scale(w, h, scale);
        if (bit > owner.bitRate) bit = owner.bitRate;
        // A width above four times the height marks the wide layout; for example, 5120x720 is wide
        // because 2880 < 5120.
        boolean rotate = (h * 4 < w);
        int width, height;
        // The render size starts from the owner's backendType and cameraType values and is
        // replaced by the source size only in the middle branch below.
        int renderWidth = owner.backendType;
        int renderHeight = owner.cameraType;
        // A positive preset size takes priority over every derived encode size.
        if (0 < owner.presetWidth && 0 < owner.presetHeight) {
            width = owner.presetWidth;
            height = owner.presetHeight;
        } else {
            if (rotate) {
                // Wide sources over 5120 wide encode at 2560x1920; otherwise the width halves and
                // the height doubles, so 5120x720 gives 2560x1440.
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
        // Wide sources use a RenderTarget when cameraIdMain is 3 and a FrameRenderer otherwise;
        // other sources use a RenderTarget with last argument 1.
        owner.frameSink = rotate
                ? ((AppUtils.cameraIdMain == 3) ? new RenderTarget(renderWidth, renderHeight, 0) : new FrameRenderer(renderWidth, renderHeight))
                : new RenderTarget(renderWidth, renderHeight, 1);
        SurfaceTextureHandler surface = new SurfaceTextureHandler(owner);
        StreamHolder muxer;
        FrameSource source;
        if (5 == mode) {
            AppUtils.logMessage(owner.tag + " plan E");
            PlanEStream planE = new PlanEStream(surface, width, height,
                    bitrate, bit, fps, cacheKey,
                    new StreamCallbacks(owner, 5), owner.frameSink);
            muxer = planE;
            source = planE;
        } else {
            AppUtils.logMessage(owner.tag + " plan F");
            PlanFStream planF = new PlanFStream(surface, width, height,
                    bitrate, bit, fps, cacheKey,
                    new StreamCallbacks(owner, 6), owner.frameSink);
            muxer = planF;
            source = planF;
        }
        owner.muxer = source;
        // The readback stream takes a bit rate scaled by 0.1 from the encode size and routes its
        // data through action 7, which goes to handleLowFpsBuffer.
        if (owner.closed) {
            owner.sink = new ReadbackStream(owner.maxWidth, owner.maxHeight,
                    BitRates.scale(width, height, 0.1f), cacheKey, new StreamCallbacks(owner, 7));
        }
        boolean success = false;
        FrameSource base = owner.muxer;
        ReadbackStream converter = owner.sink;
        FrameRenderer render = owner.frameSink;
        // Success needs the main stream to start and, when a readback stream exists, that stream
        // to start after it receives the main stream's EGL holder.
        if (base.start(lowLatency)) {
            if (null != converter) {
                EglHolder core = ((StreamHolder.Config) muxer.config).egl;
                converter.eglHolder = core;
                if (converter.start(false)) {
                    int maxWidth = StreamConfigTask.this.owner.maxWidth;
                    int maxHeight = StreamConfigTask.this.owner.maxHeight;
                    render.eglHolder = core;
                    // The interval is one second in nanoseconds, and the renderer's viewport uses
                    // the owner's maxWidth x maxHeight.
                    render.frameIntervalNanos = 1000000000L;
                    render.viewportWidth = maxWidth;
                    render.viewportHeight = maxHeight;
                    // attachOutput receives the source size, not the encode size.
                    StreamConfigTask.this.owner.attachOutput(base, w, h);
                    success = true;
                }
            } else {
                StreamConfigTask.this.owner.attachOutput(base, w, h);
                success = true;
            }
        }
        if (!success) {
            // When a stop listener exists, teardown is left to it; the streams are stopped here
            // only when there is none.
            if (null != owner.stopListener) {
                owner.stopListener.onDone();
            } else {
                owner.muxer.stop();
                owner.muxer = null;
                if (null != owner.sink) {
                    owner.sink.stop();
                    owner.sink = null;
                }
            }
        }
    }
}
