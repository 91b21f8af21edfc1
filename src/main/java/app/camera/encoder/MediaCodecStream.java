/*
 * Adapts the camera encoder's output to an EncodedFrameSink supplied by subclasses. start resets
 * the cached config buffer and remaps the mode before delegating. attachOutput forwards the
 * track's video and audio output formats. onEncodedBuffer hands each track 0 or 1 buffer to the
 * sink as a zero-offset read-only slice. stopWorker closes the sink, and the sinkClosed flag,
 * which start clears, lets it do so only once.
 */
package app.camera.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import app.media.MediaTrack;

/**
 * 把编码输出与输出格式直接转发给 {@link #sink()}。
 */
public abstract class MediaCodecStream extends CameraEncoder {
    public boolean sinkClosed;
    public MediaCodec.BufferInfo bufferInfo;
    public ByteBuffer outputBuffer;

    public MediaCodecStream() { super(null, 0, 0); }
    public abstract EncodedFrameSink sink();
    @Override
    public final synchronized void start(String preset, int mode, int frameRate, float bitRate, int keyFrameInterval, boolean calibration) {
        bufferInfo = null;
        outputBuffer = null;
        sinkClosed = false;
        // Mode 0 becomes -6, modes 5 and 6 become -5 and -6, and every other mode becomes -3; for
        // example, mode 2 starts the superclass with -3.
        int sinkMode = (0 == mode) ? (-6) : (((5 == mode) || (6 == mode)) ? (-mode) : (-3));
        super.start(preset, sinkMode, frameRate, bitRate, keyFrameInterval, calibration);
    }

    @Override
    public final void attachOutput(MediaTrack muxer, int previewWidth, int previewHeight) {
        MediaFormat[] formats;
        try {
            formats = muxer.getOutputFormats();
            // A null format array, or any exception from the track, skips format forwarding
            // without error.
            if (null == formats) return;
        } catch (Throwable ex) {
            return;
        }
        for (MediaFormat format : formats) {
            if (null == format) continue;
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (null == mime) continue;
            if (mime.startsWith("video/"))
                sink().onVideoFormat(format);
            else if (mime.startsWith("audio/"))
                sink().onAudioFormat(format);
        }
    }

    @Override
    public final void onEncodedBuffer(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer data) {
        // The info is copied and the data is sliced to offset through offset plus size, so the
        // sink gets a buffer that starts at 0 while the caller's info and buffer position stay
        // untouched; for example, offset 16 and size 100 yield a 100-byte slice at position 0.
        MediaCodec.BufferInfo temp = copyBufferInfo(info);
        ByteBuffer clone = data.asReadOnlyBuffer();
        clone.position(temp.offset);
        clone.limit(temp.offset + temp.size);
        temp.offset = 0;
        clone = clone.slice().asReadOnlyBuffer();

        boolean videoTrack = (0 == trackIndex);
        if (videoTrack) {
            if (0 != (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG)) {
                ByteBuffer readOnly = clone.asReadOnlyBuffer();
                // Config data is deep-copied into a direct buffer and kept in outputBuffer and
                // bufferInfo, so the stored copy does not depend on the incoming buffer.
                ByteBuffer deepCopy = ByteBuffer.allocateDirect(readOnly.remaining());
                deepCopy.put(readOnly);
                deepCopy.flip();
                outputBuffer = deepCopy;
                bufferInfo = copyBufferInfo(temp);
                sink().onConfigBuffer(outputBuffer.asReadOnlyBuffer(), copyBufferInfo(bufferInfo));
            } else {
                // Video frames reach the sink with the key-frame flag as the sync marker.
                boolean sync = (0 != (temp.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME));
                sink().writeVideoFrame(clone, temp, sync);
            }
        } else if (1 == trackIndex) {
            if (0 == (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
                sink().writeAudioFrame(clone, temp);
            else
                sink().onAudioBuffer(clone, temp);
        }
    }

    @Override
    public final synchronized void stopWorker(boolean async) {
        // running is read before the superclass stop, so its value on entry, or an async request,
        // decides whether the sink is closed.
        boolean fire = running || async;
        super.stopWorker(async);
        if (fire && !sinkClosed) {
            sinkClosed = true;
            sink().close();
        }
    }

    /**
     * Returns a fresh BufferInfo holding the same four fields, so later edits such as zeroing the
     * offset leave the source unchanged.
     */
    public static MediaCodec.BufferInfo copyBufferInfo(MediaCodec.BufferInfo src) {
        MediaCodec.BufferInfo dst = new MediaCodec.BufferInfo();
        dst.set(src.offset, src.size, src.presentationTimeUs, src.flags);
        return dst;
    }
}
