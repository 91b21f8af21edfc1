package gl.readback;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import app.dispatch.Effect;
import app.dispatch.FrameAvailableListener;
import app.stream.EncodedSink;
import app.util.AppUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A video encoder fed through its input surface: the camera graph draws the effect into
 * getSurface() once the target is bound (FanoutManager.bindOutput), and every encoded buffer goes
 * to the listener as track 0.
 */
public class CodecSurfaceTarget implements FrameAvailableListener {
    /** What a target keeps about the camera sources it shows (CdrEncoder.CameraKeyState). */
    public interface FrameTracker {
    }

    public final String key;
    public final int width;
    public final int height;
    public final String mime;
    public final int frameRate;
    public final int bitRate;
    public final int iFrameInterval;
    public final Effect effect;
    public final FrameTiming timing;
    public final EncodedSink listener;
    public MediaCodec encoder;
    public volatile MediaFormat outputFormat;
    public Surface surface;
    public HandlerThread thread;
    /** Copy each encoded buffer before handing it on, so the listener may keep it. */
    public boolean copyBuffers = true;
    public String label;
    public FrameTracker tracker;
    /** A small copy of the same picture read back for analysis (SentryRecorder), or null. */
    public ReadbackState readback;
    public volatile String lastInputEvent;

    public CodecSurfaceTarget(String key, int width, int height, String mime, int frameRate, int bitRate,
                              int iFrameInterval, Effect effect, FrameTiming timing, EncodedSink listener) {
        this.key = key;
        this.width = width;
        this.height = height;
        this.mime = mime == null ? MediaFormat.MIMETYPE_VIDEO_AVC : mime;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.iFrameInterval = iFrameInterval;
        this.effect = effect;
        this.timing = timing;
        this.listener = listener;
    }

    /** Creates, configures and starts the codec; its input surface is then ready to draw into. */
    public final void prepareEncoder() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate > 0 ? frameRate : 25);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        // A timing with an interval caps how many of the drawn frames the codec takes.
        if (timing != null && timing.intervalNs > 0L) {
            format.setFloat(MediaFormat.KEY_MAX_FPS_TO_ENCODER, 1.0E9F / timing.intervalNs);
        }
        HandlerThread handlerThread = new HandlerThread("codec_" + key);
        handlerThread.start();
        thread = handlerThread;
        MediaCodec codec = MediaCodec.createEncoderByType(mime);
        codec.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec mediaCodec, int index) {
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo info) {
                onOutput(mediaCodec, index, info);
            }

            @Override
            public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
                AppUtils.logError(e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
                outputFormat = mediaFormat;
            }
        }, new Handler(handlerThread.getLooper()));
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = codec.createInputSurface();
        codec.start();
        encoder = codec;
    }

    public final void onOutput(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            ByteBuffer buffer = codec.getOutputBuffer(index);
            if (buffer != null && info.size > 0 && listener != null) {
                ByteBuffer data = buffer.duplicate();
                data.position(info.offset);
                data.limit(info.offset + info.size);
                if (copyBuffers) {
                    ByteBuffer copy = ByteBuffer.allocateDirect(info.size);
                    copy.put(data);
                    copy.flip();
                    data = copy;
                } else {
                    data = data.slice();
                }
                // The listener gets its own info at offset 0, as callers keep it with the data.
                MediaCodec.BufferInfo out = new MediaCodec.BufferInfo();
                out.set(0, info.size, info.presentationTimeUs, info.flags);
                listener.writeEncodedBuffer(0, out, data);
            }
        } finally {
            try {
                codec.releaseOutputBuffer(index, false);
            } catch (IllegalStateException ignored) {
                // The codec was stopped while the buffer was handed on.
            }
        }
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Surface getSurface() {
        return surface;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public Effect getEffect() {
        return effect;
    }

    @Override
    public void onInputEvent(String inputName, String event) {
        lastInputEvent = inputName + ":" + event;
        // A restarted input begins with a key frame, so the stream stays decodable.
        if ("inputRestart".equals(event)) {
            requestSyncFrame();
        }
    }

    public final void requestSyncFrame() {
        MediaCodec codec = encoder;
        if (codec != null) {
            try {
                android.os.Bundle bundle = new android.os.Bundle();
                bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                codec.setParameters(bundle);
            } catch (Throwable ignored) {
            }
        }
    }

    /** Stops and frees the codec, its surface and its thread; a second call does nothing. */
    @Override
    public void release() {
        MediaCodec codec = encoder;
        encoder = null;
        if (codec != null) {
            try {
                codec.stop();
            } catch (Throwable ignored) {
            }
            codec.release();
        }
        Surface s = surface;
        surface = null;
        if (s != null) {
            s.release();
        }
        HandlerThread t = thread;
        thread = null;
        if (t != null) {
            t.quitSafely();
        }
        ReadbackState r = readback;
        readback = null;
        if (r != null) {
            r.release();
        }
    }
}
