package androidx.media3.transformer;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;

import java.nio.ByteBuffer;

/**
 * The muxer calls as the app writes them (the transformer Muxer of the media3 version the app was
 * written for); media3 1.11.1 serves them through androidx.media3.muxer, see {@link InAppMuxer}.
 */
public interface Muxer {

    final class MuxerException extends Exception {
        public MuxerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    int addTrack(Format format) throws MuxerException;

    void writeSampleData(int trackIndex, ByteBuffer data, long presentationTimeUs, int flags) throws MuxerException;

    void addMetadata(Metadata metadata);

    /** Finishes the file; forCancellation means the output is dropped by the caller. */
    void release(boolean forCancellation) throws MuxerException;
}
