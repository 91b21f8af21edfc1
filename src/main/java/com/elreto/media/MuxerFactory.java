/*
 * Picks the MediaSink for a recording. With useTemp it builds an Mp4StreamWriter, giving it the
 * app temp directory only when the disk holding baseDir is found and internal, and null otherwise.
 * Without useTemp it builds a SegmentWriter that writes under baseDir. MediaSink is the shared
 * contract for track formats, samples, timing and closing a segment.
 */
package com.elreto.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.media3.transformer.Muxer;

import app.storage.TimeScaler;
import app.util.AppUtils;

import com.elreto.diplus.common.RecordStorageManager;

import java.io.IOException;
import java.nio.ByteBuffer;

public final class MuxerFactory {

    public interface Listener {
        /** kind 4: a segment began at timeMs; kind 5: a segment ended at timeMs and was moved to path. */
        void onSegment(final int kind, final long timeMs, final String path);
    }

    /**
     * Track formats must be set before the first writeSample, because SegmentWriter adds its
     * tracks from them when a segment opens.
     */
    public interface MediaSink {
        void setSuffix(final String suffix);
        void setTrackFormats(final MediaFormat[] fmt);
        boolean isStarted();
        void end();
        void finishWithMetadata(final byte[] bytes);
        void writeSample(final int trackIndex, final MediaCodec.BufferInfo bufferInfo, final ByteBuffer buffer) throws Muxer.MuxerException, IOException;
        long getWrittenBytes();
        void setTimeOffset(final long val);
        boolean hasNoTracks();
        void setTimeMapper(final TimeScaler timeScaler);
        void setEnabled(final boolean listening);
    }

    public static MediaSink create(final boolean useTemp, final String baseDir, final DipStreamType streamType, final Listener listener) {
        String tmpDir = null;
        if (useTemp) {
            boolean canUseSys;
            // The disk lookup runs while holding the storage manager's lock.
            synchronized (RecordStorageManager.INSTANCE) {
                var disk = RecordStorageManager.INSTANCE.findDiskForPath(baseDir);
                canUseSys = disk != null && disk.isInternal();
            }
            if (canUseSys) {
                tmpDir = AppUtils.tmpDir;
            }
            return new Mp4StreamWriter(tmpDir, baseDir, streamType, listener);
        }
        else return new SegmentWriter(baseDir, streamType, listener);
    }
}
