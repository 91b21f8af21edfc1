/*
 * Writes encoded samples into one MP4 segment at a time through a Media3 InAppMuxer. A segment
 * opens on the first sample whose track index is not 1, in a temporary file named after its start
 * time. The start time comes from the presentation time, optionally passed through the TimeScaler,
 * converted to milliseconds and shifted by timeOffset. closeSegment releases the muxer, can attach
 * XMP metadata, and renames the file into a per-day folder named after the start and end times.
 * Both steps report to the recorder behind the MuxerHolder listener.
 */
package com.elreto.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.MediaFormatUtil;
import androidx.media3.container.XmpData;
import androidx.media3.transformer.InAppMuxer;
import androidx.media3.transformer.Muxer;

import app.camera.encoder.SentryRecorder.MuxerHolder;
import app.calverel.AlarmSender;
import app.storage.ActionTask;
import app.storage.TimeScaler;
import app.storage.WrappedFileOutputStream;
import app.util.AppUtils;

import com.elreto.diplus.safe.SafeRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;

@SuppressLint("UnsafeOptInUsageError")
public final class SegmentWriter implements MuxerFactory.MediaSink {

    public final String baseDir;
    public final String tempDir;
    public final String streamTypeName;
    public final MuxerFactory.Listener listener;
    public InAppMuxer muxer;
    public boolean started;
    /**
     * Long.MIN_VALUE means no segment is open; the next writeSample sets up a new one.
     */
    public long segmentStartPts = Long.MIN_VALUE;
    /**
     * Added after conversion to milliseconds, so it shifts every file name time.
     */
    public long timeOffset = 0L;
    public long writtenBytes = 0;
    public MediaFormat[] trackFormats;
    public long lastVideoPts;
    public String tempPath;
    public TimeScaler timeMapper;
    public String suffix = "";

    public SegmentWriter(String baseDir, DipStreamType streamType, MuxerFactory.Listener listener) {
        this.baseDir = baseDir;
        this.streamTypeName = DipStreamType.cov2NameAdd(streamType);
        this.tempDir = baseDir + "vtmp/";
        this.listener = listener;
    }

    @Override
    public void writeSample(final int trackIndex, final MediaCodec.BufferInfo bufferInfo, final ByteBuffer buffer) throws Muxer.MuxerException {
        if (segmentStartPts == Long.MIN_VALUE) {
            // A track-1 sample that arrives before any segment is open is dropped, so every
            // segment starts on another track.
            if(trackIndex == 1) return;
            segmentStartPts = bufferInfo.presentationTimeUs;
            started = true;
            var dirFile = new File(tempDir);
            if (!dirFile.exists() && !AppUtils.ensureDirectory(dirFile)) {
                closeSegment(null);
                // closeSegment resets the start marker only when a muxer exists, so it is cleared
                // here to retry setup on the next sample.
                segmentStartPts = Long.MIN_VALUE;
                return;
            }
            // For example, start 5,000,000 µs with no mapper and timeOffset 1000 gives 5000 + 1000
            // = 6000, and the file becomes tempDir + "T6000".
            var ts = (timeMapper != null ? timeMapper.scale(segmentStartPts) : segmentStartPts) / 1000L +timeOffset;
            tempPath = tempDir + "T" + ts;
            if (this.listener != null) {
                ((MuxerHolder)listener).recorder.lastWriteMs = ts;
                if(((MuxerHolder)listener).recorder.listener != null) {
                    ((AlarmSender) ((MuxerHolder)listener).recorder.listener).dispatchAlarm(4, ts, null);
                }
            }
            try {
                final var builder = new InAppMuxer.Factory.Builder();
                WrappedFileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new WrappedFileOutputStream(tempPath);
                } catch (FileNotFoundException e) {
                    throw new Muxer.MuxerException("Error creating file output stream", e);
                }
                builder.setFragmentedMp4Enabled(false);
                muxer = builder.build().create(fileOutputStream);
            } catch (Muxer.MuxerException e) {
                AppUtils.logMessage("创建Muxer失败");
                // segmentStartPts stays set after this, so later calls skip setup and are dropped
                // by the null muxer check below.
                SafeRunner.runQuietly(new ActionTask(this, 3));
                started = false;
                throw e;
            }
            // Tracks are added in trackFormats order, and trackIndex goes straight to
            // writeSampleData, so callers' indices must match that order; setTrackFormats must be
            // called before the first sample.
            for (var format : trackFormats) {
                muxer.addTrack(MediaFormatUtil.createFormatFromMediaFormat(format));
            }
            writtenBytes = 0L;
        }
        // Samples earlier than the segment start are dropped, for example a track-1 sample timed
        // before the track-0 sample that opened the segment.
        if     (bufferInfo.presentationTimeUs < segmentStartPts       || muxer == null || buffer == null)        {
            return;
        }
        // Only track 0 moves lastVideoPts, which closeSegment uses as the segment's end time.
        if (trackIndex == 0) {
            lastVideoPts = bufferInfo.presentationTimeUs;
        }
        // Counts sample bytes since the current segment opened, because it is reset to 0 during
        // setup.
        writtenBytes += bufferInfo.size;
        muxer.writeSampleData(trackIndex, buffer, bufferInfo.presentationTimeUs, bufferInfo.flags);
    }

    /**
     * Does nothing but clear started when no muxer is open, so repeated calls and end() after a
     * close are harmless.
     */
    public void closeSegment(final byte[] uuidMetadata) {
        // closes the muxer and moves the temporary file to its final name
        final String localSuffix = streamTypeName;
        try {
            started = false;
            // The field is cleared before release so that a second call, or a later sample, no
            // longer reaches this muxer.
            var muxerTmp = muxer;
            if (muxerTmp != null) {
                muxer = null;
                long pts0 = timeMapper == null ? segmentStartPts : timeMapper.scale(segmentStartPts);
                long pts1 = timeMapper == null ? lastVideoPts : timeMapper.scale(lastVideoPts);
                var tBegin = pts0 / 1000L + timeOffset;
                var tEnd =pts1 / 1000L + timeOffset;
                // With baseDir "/d/", stream name "front", times 6000 and 9000 and an empty
                // suffix, the path is "/d/front/" + the dayFormat text for 6000 +
                // "/6000_9000.mp4"; an empty stream name drops the "front/" level.
                String finalPath = baseDir + (localSuffix.length() > 0 ? localSuffix + "/" : "") + AppUtils.dayFormat.format(tBegin) + "/" + tBegin + "_" + tEnd + suffix + ".mp4";

                if (this.listener != null) {
                    if(((MuxerHolder)listener).recorder.listener != null)
                        ((AlarmSender) ((MuxerHolder)listener).recorder.listener).dispatchAlarm(5, tEnd, finalPath);
                }
                this.segmentStartPts = Long.MIN_VALUE;
                this.lastVideoPts = 0L;
                if (uuidMetadata != null) {
                    muxerTmp.addMetadata(new Metadata(new XmpData(uuidMetadata)));
                }
                muxerTmp.release(false);
                var tempFile = new File(tempPath);
                var toFile = new File(finalPath);
                var parent = toFile.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                tempFile.renameTo(toFile);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public boolean isStarted() {
        return started;
    }


    @Override
    public void setTrackFormats(final MediaFormat[] fmt) {
        this.trackFormats = fmt;
    }

    @Override
    public void setSuffix(final String suffix) {this.suffix = suffix;}

    @Override
    public void setTimeOffset(final long val) {this.timeOffset = val;}

    @Override
    public void end() {closeSegment(null);}

    @Override
    public void finishWithMetadata(final byte[] bytes) {closeSegment(bytes);}

    @Override
    public void setEnabled(final boolean listening) {
        // NOOP
    }

    @Override
    public boolean hasNoTracks() {return trackFormats == null;}

    @Override
    public long getWrittenBytes() {return writtenBytes;}

    @Override
    public void setTimeMapper(final TimeScaler timeScaler) {
        this.timeMapper = timeScaler;
    }
}
