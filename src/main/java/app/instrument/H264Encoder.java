/*
 * Encodes the cluster stream with MediaCodec in asynchronous mode. Frames enter through
 * inputSurface, and encoded output arrives in onOutput on the handler thread. Errors from the
 * codec, from output handling and from key-frame requests are stored in error and never thrown.
 * close, which is idempotent, stops and releases the codec, the surface and the thread in that
 * order.
 */
package app.instrument;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.elreto.diplus.display.InstrumentProjectionConfig;
import com.elreto.diplus.display.instrument.FrameQueue;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through an input surface. Each encoded access unit goes to the frame queue;
 * the codec configuration (SPS/PPS) is kept and put in front of every key frame so the cluster can
 * start decoding at any key frame. The codec runs its callbacks on its own thread (handler).
 */
public final class H264Encoder implements AutoCloseable {
    public final MediaCodec codec;
    public final Surface inputSurface;
    public final HandlerThread thread = new HandlerThread("instrument-h264");
    public final Handler handler;
    public final FrameQueue queue;
    public volatile Exception error;
    public byte[] codecConfig;
    public boolean closed;

    public H264Encoder(InstrumentProjectionConfig config, FrameQueue queue) throws IOException {
        this.queue = queue;
        // The thread must be running before its looper can back the handler that receives codec
        // callbacks.
        thread.start();
        handler = new Handler(thread.getLooper());
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, config.width, config.height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.fps);
        // This asks for a key frame every second. The repeat interval set below is five frame
        // periods, computed in integer microseconds: at 30 fps, 1000000 / 30 = 33333, and times 5
        // gives 166665 µs.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        // Repeat the last frame when the display is static so the link never goes quiet.
        format.setLong(MediaFormat.KEY_REPEAT_PREVIOUS_FRAME_AFTER, 1_000_000L / Math.max(1, config.fps) * 5);
        MediaCodec created = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        try {
            // MediaCodec requires the callback to be set before configure for asynchronous mode to
            // take effect.
            created.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(MediaCodec mc, int index) {
                }

                @Override
                public void onOutputBufferAvailable(MediaCodec mc, int index, MediaCodec.BufferInfo info) {
                    onOutput(mc, index, info);
                }

                @Override
                public void onError(MediaCodec mc, MediaCodec.CodecException e) {
                    // The failure is recorded instead of thrown, because this runs on the codec
                    // thread. The field is volatile so other threads see it.
                    error = e;
                }

                @Override
                public void onOutputFormatChanged(MediaCodec mc, MediaFormat format) {
                }
            }, handler);
            created.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec only allows the input surface to be created between configure and start.
            inputSurface = created.createInputSurface();
            created.start();
        } catch (RuntimeException e) {
            // On failure, both the codec and the thread are freed before the error is rethrown as
            // IOException.
            created.release();
            thread.quitSafely();
            throw new IOException("仪表视频编码器启动失败", e);
        }
        codec = created;
    }

    /**
     * The bytes are copied out because the buffer goes back to the codec at the end of this method
     * and may be reused.
     */
    void onOutput(MediaCodec mc, int index, MediaCodec.BufferInfo info) {
        try {
            if (closed) return;
            ByteBuffer buffer = mc.getOutputBuffer(index);
            if (buffer != null && info.size > 0) {
                byte[] data = new byte[info.size];
                buffer.position(info.offset);
                buffer.get(data, 0, info.size);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // SPS/PPS is kept, not queued: it only travels in front of key frames.
                    codecConfig = data;
                } else {
                    boolean key = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                    // For example, a 30-byte configuration in front of a 5000-byte key frame
                    // queues a single 5030-byte unit.
                    if (key && codecConfig != null) {
                        byte[] joined = new byte[codecConfig.length + data.length];
                        System.arraycopy(codecConfig, 0, joined, 0, codecConfig.length);
                        System.arraycopy(data, 0, joined, codecConfig.length, data.length);
                        data = joined;
                    }
                    queue.enqueueFrame(data, info.presentationTimeUs, key, System.nanoTime());
                }
            }
            // Each output buffer must be returned to the codec, otherwise the codec runs out of
            // buffers and stops producing output.
            mc.releaseOutputBuffer(index, false);
        } catch (RuntimeException e) {
            error = e;
        }
    }

    /** Asks the codec for a key frame as soon as possible; runs on the codec thread. */
    public void requestKeyFrame() {
        if (closed) return;
        Bundle parameters = new Bundle();
        // MediaCodec reads this key as a request for a sync frame, so the value passed with it is
        // not used.
        parameters.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        try {
            codec.setParameters(parameters);
        } catch (RuntimeException e) {
            error = e;
        }
    }

    @Override
    public void close() {
        // Only the flag check is locked, so a second close returns at once, while the release
        // steps run outside the lock.
        synchronized (this) {
            if (closed) return;
            closed = true;
        }
        try {
            // stop can throw if the codec is already in an error state. The failure is ignored so
            // that release still runs.
            codec.stop();
        } catch (RuntimeException ignored) {
            // already failed or stopped
        }
        codec.release();
        inputSurface.release();
        // quitSafely lets handler messages already queued run before the thread ends.
        thread.quitSafely();
    }
}
