package app.stream;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/** Takes the encoder's output: one encoded buffer of a track with its codec info. */
public interface EncodedSink {
    void writeEncodedBuffer(int trackIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer);
}
