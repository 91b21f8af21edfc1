/*
 * Records encoded samples from several tracks into a temporary file, one framed record per sample,
 * and hands each finished file to a background converter. A segment opens at the first key-frame
 * or codec-config sample of any track other than 1. While firstPtsUs is Long.MIN_VALUE no segment
 * is open. closeSegment and abort both reset firstPtsUs to that value, so the next qualifying
 * sample opens a new file. Formats, suffix, time offset and mapper are read when a segment opens
 * or closes, so they should be set before the first sample.
 */
package com.elreto.media;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaFormat;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.util.MediaFormatUtil;

import app.peltezo.AlignedFileWriter;
import app.camera.encoder.SentryRecorder.MuxerHolder;
import app.storage.FileRegistry;
import app.storage.TimeScaler;
import app.util.AppUtils;
import app.util.DeviceFeatures;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.ui.setting.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@SuppressLint("UnsafeOptInUsageError")
public final class Mp4StreamWriter implements MuxerFactory.MediaSink {
    /**
     * Passed to the file header and used in abort's log line.
     */
    public final DipStreamType streamType;
    public final String outputDir;
    public boolean enabled = true;
    public final MuxerFactory.Listener listener;  // 事件监听器
    public boolean writing;
    public long firstPtsUs = Long.MIN_VALUE;
    public long ptsOffsetUs = 0;

    public @Nullable TimeScaler timeMapper;

    public final ByteBuffer header;
    public String tempPath;
    public AlignedFileWriter writer;
    public long bytesWritten = 0;

    public String tag = "";
    public Format[] formats;

    public Mp4StreamWriter(String outputDir, String rootDir, DipStreamType type, MuxerFactory.Listener listener) {
        streamType = type;
        this.outputDir =
                outputDir == null ?
                        rootDir + "vtmp/" : outputDir;
        // 头部：轨道(4) + pts(8) + flags(4) + 长度(4)
        header = ByteBuffer.allocateDirect(20);
        header.order(ByteOrder.BIG_ENDIAN);
        this.listener = listener;
    }

    @Override
    public synchronized void writeSample(int trackIndex, MediaCodec.BufferInfo bufferInfo, ByteBuffer buffer) throws IOException {
        // No segment is open, so this sample either starts one or is dropped.
        if (firstPtsUs == Long.MIN_VALUE) {
            // 轨道 1 不能开启新段
            boolean t = trackIndex == 1;
            // A sample on track 1 never opens a segment; it is only written once another track has
            // opened one.
            if (t) return;
            t = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
                    || (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (t) {
                firstPtsUs = bufferInfo.presentationTimeUs;
                openTempFile();
            } else return;
        }

        long pts = bufferInfo.presentationTimeUs;
        // Drops samples that predate the segment start, such as another track's samples stamped
        // before the opening key frame.
        if (pts < firstPtsUs) return;
        if (writer == null || buffer == null) return;
        try {
            // The read-only view has its own position, so writing it leaves the caller's buffer
            // position unchanged.
            ByteBuffer payload = buffer.asReadOnlyBuffer();
            // The count uses bufferInfo.size and excludes the 20-byte record header.
            bytesWritten += bufferInfo.size;
            header.clear();
            header.putInt(trackIndex);
            header.putLong(pts);
            header.putInt(bufferInfo.flags);
            header.putInt(payload.remaining());
            header.flip();

            writer.write(new ByteBuffer[]{header, payload});

            //如果是关键帧，让下次写入前必落盘
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0)
                writer.markForceFlush();
        } catch (Exception e) {
            abort(e);
            // Cleanup has already reset firstPtsUs, so after this rethrow the next segment waits
            // for a new key or config frame.
            throw e;
        } catch (Error err) {
            abort(err);
            throw err;
        }
    }

    /**
     * Called from writeSample with firstPtsUs already set.
     */
    public void openTempFile() throws IOException {
        writing = true;
        File file = new File(outputDir);
        if (!file.exists()) {
            if (!AppUtils.ensureDirectory(file)) {
                // writer stays null, so writeSample drops samples, and closeSegment resets
                // firstPtsUs so a later key frame retries.
                closeSegment(null);
                return;
            }
        }
        long beginMs = timeMapper == null ? firstPtsUs : timeMapper.scale(firstPtsUs);
        // ptsOffsetUs is added after conversion to milliseconds, matching setTimeOffset's
        // millisecond argument. For example, firstPtsUs 5,000,000 with no mapper and an offset of
        // 200 gives 5000 + 200 = 5200 and the key "T5200".
        beginMs = beginMs / 1000 + ptsOffsetUs;

        final String key = "T" + (beginMs);
        tempPath = outputDir + key;
        if (listener != null) {
            ((MuxerHolder) (listener)).onMp4Realm(beginMs);
        }
        try {
            writer = new AlignedFileWriter(key, tempPath);
            DipStream2Mp4.writeHeader(writer, formats, streamType, ptsOffsetUs, timeMapper, beginMs);
        } catch (IOException e) {
            AppUtils.logMessage("创建临时文件失败");
            abort(e);
            throw e;
        }

        // Registers the open file's key in the shared active set under the registry's lock.
        synchronized (FileRegistry.Holder.INSTANCE.lock) {
            FileRegistry.Holder.INSTANCE.activeFiles.add(writer.key);
        }
        // Resets after the header is written, so header bytes are never counted.
        bytesWritten = 0;
    }


    public void closeSegment(byte[] meta) {
        try {
            writing = false;
            // Nothing is open, so there is no tail or conversion, only the writing flag cleared.
            if (firstPtsUs == Long.MIN_VALUE) return;

            // This end time is derived from the segment's first pts in the same way as beginMs.
            long endMs = timeMapper != null ? timeMapper.scale(firstPtsUs) : firstPtsUs;
            endMs = endMs / 1000 + ptsOffsetUs;

            // Cleared before the tail is written, so the next sample starts a fresh segment even
            // if the tail or the handoff fails.
            firstPtsUs = Long.MIN_VALUE;
            if (writer != null) {
                final long _endMs = endMs;
                SafeRunner.runQuietly(() -> DipStream2Mp4.writeTail(writer, _endMs, meta));
                synchronized (FileRegistry.Holder.INSTANCE.lock) {
                    FileRegistry.Holder.INSTANCE.activeFiles.remove(writer.key);
                }
                // The finished stream becomes its MP4 on the storage worker (BackgroundTask kind 12),
                // with this segment's metadata, name suffix, formats and listener; without the
                // worker it is left to the next sweep.
                DipStream2Mp4 converter = new DipStream2Mp4(tempPath, meta, tag, _endMs, System.currentTimeMillis(), listener, formats, RecordStorageManager.INSTANCE);
                SafeRunner.runQuietly(() -> RecordStorageManager.INSTANCE.worker.post2(new BackgroundTask(converter, 12)));
            }
            writer = null;
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
    }


    @Override
    public boolean isStarted() {
        return writing;
    }


    @Override
    public void setTrackFormats(MediaFormat[] formats) {
        // Keeps each format at its MediaFormat index, so a sample's trackIndex matches
        // formats[trackIndex].
        Format[] tmp = new Format[formats.length];
        for (int i = 0; i < formats.length; i++) {
            tmp[i] = MediaFormatUtil.createFormatFromMediaFormat(formats[i]);
        }
        this.formats = tmp;
    }

    @Override
    public void setSuffix(String suffix) {
        tag = suffix;
    }


    @Override
    public void setTimeOffset(long millisecond) {
        this.ptsOffsetUs = millisecond;
    }


    @Override
    public void setTimeMapper(@Nullable TimeScaler timeMapper) {
        this.timeMapper = timeMapper;
    }


    @Override
    public void end() {
        closeSegment(null);
    }


    @Override
    public void finishWithMetadata(byte[] meta) {
        closeSegment(meta);
    }


    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public boolean hasNoTracks() {
        // True until setTrackFormats has run.
        return formats == null;
    }


    @Override
    public long getWrittenBytes() {
        return bytesWritten;
    }


    /**
     * Resets the segment state like closeSegment, but deletes the partial file instead of
     * converting it, then logs the error.
     */
    public void abort(Throwable e) {
        writing = false;
        firstPtsUs = Long.MIN_VALUE;
        if (writer != null) {
            // The writer is closed without flushing its pending block, then the partial file is
            // removed; each step fails quietly on its own.
            final AlignedFileWriter _tracker = writer;
            SafeRunner.runQuietly(() -> {
                _tracker.broken = true;
                _tracker.close();
            });
            synchronized (FileRegistry.Holder.INSTANCE.lock) {
                FileRegistry.Holder.INSTANCE.activeFiles.remove(_tracker.key);
            }
            writer = null;
        }
        if (tempPath != null) {
            final String _path = tempPath;
            SafeRunner.runQuietly(() -> new File(_path).delete());
        }
        // tempPath still names the deleted file here, and bytesWritten still holds its count at
        // the point of failure.
        final String msg = "Mp4StreamWriterPhase abort file path=" + tempPath + " type=" + streamType + " writeBytes=" + bytesWritten;
        DeviceFeatures.logError(msg, e);
    }
}
