/*
 * Writes encoded camera output into MP4 files through a MediaSink held in muxer2, with one
 * FreeSpaceKeeper per output directory. The constructor calls connect with INIT, which only sets
 * the path and segment manager. start then creates the first writer and a "writeMp4" loop thread
 * before the base start. Later connect calls switch to a new directory by creating a new writer,
 * copying the time offset and track formats from muxer, and ending the old writer under its own
 * monitor. onEncodedBuffer copies each encoded buffer into a pooled buffer for writing, and
 * stopWorker shuts the thread down and ends the writer.
 */
package app.camera.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;

import app.media.MediaTrack;
import app.storage.DirectBufferHolder;
import app.storage.FreeSpaceKeeper;
import app.util.AppUtils;
import app.util.ByteBufferPool;
import app.util.DeviceFeatures;
import app.util.EventQueue;
import app.util.FrameExchange;
import app.util.TaskLoopThread;
import app.vehicle.DiplusStateSync;

import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.media.DipStreamType;
import com.elreto.media.MuxerFactory;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.function.Consumer;

/**
 * MP4 录像文件写入编码器。
 * 编码后数据写入 MP4 文件。
 */
public class Mp4Recorder extends CameraEncoder {

    /**
     * Chooses the "CDR" tag, stream type R and log prefixes when true, and "SDR" with stream type
     * A when false.
     */
    public final boolean isCdr;
    public final boolean useAudio;
    /**
     * This is minFreeMb in bytes: 200 MB gives 209715200. writeSample frees twice this amount on a
     * no-space error.
     */
    public final long maxBytes;
    /**
     * Microseconds. 60 seconds gives 60000000, and zero or negative seconds give 0.
     */
    public final long maxDurationUs;

    public Mp4Recorder(Handler segHandler, int cameraId, int backendType,
                       DiplusStateSync env, String initPath,
                       double minFreeGb, double maxFolderGb, double minFreeMb,
                       int maxSeconds, boolean isDriverRecord) {
        super(env, backendType, 0);
        this.tag = isDriverRecord ? "CDR" : "SDR";
        this.camera = null;
        this.isCdr = isDriverRecord;
        this.useAudio = true;
        // Scales megabytes to bytes with 1024 * 1024.
        this.maxBytes = (long) (minFreeMb * 1024.0 * 1024.0);
        // The cast to long before multiplying keeps large second counts from overflowing int.
        this.maxDurationUs = maxSeconds > 0 ? (long) maxSeconds * 1000_000L : 0;

        // 构造时立即启动段管理
        connect(initPath, minFreeGb, maxFolderGb, segHandler,
                PathChangeType.INIT);
        // These fields are set after connect has run from the constructor, so connect cannot see
        // their final values.
        this.bitRate = Integer.MAX_VALUE;
        this.cameraId = cameraId;
        this.useThread = true;
    }

    // ---- 输出路径 / 段管理 ----
    public MuxerFactory.MediaSink muxer2;
    public String outputPath;
    public FreeSpaceKeeper segmentManager;
    public ByteBuffer buffer;
    public MediaCodec.BufferInfo bufferInfo;
    /**
     * -1 stands for no pts recorded yet.
     */
    public long lastPtsUs = -1L;
    /** Set when the segment is to be cut at the next key frame. */
    public boolean started = false;

    // ---- 帧协调 ----
    public FrameExchange bufferPool;
    public final EventQueue bufferPool2 = new EventQueue(300);
    public final ByteBufferPool readOnlyPool = new ByteBufferPool();
    public TaskLoopThread writerThread;
    public int bufferSize;
    @Override
    public final synchronized void connect(String newPath, double minFreePercent,
                                           double maxFolderPercent, Handler handler, PathChangeType type) {
        // Reconnecting to the current path does nothing. Only the log line records the call.
        if (newPath != null && newPath.equals(outputPath)) {
            String tag = isCdr ? "[AVMCRecord]" : "[AVMCRecordSentry]";
            String msg = tag + " 存储目录未变化, 跳过changeVideoPath: " + newPath + ", reason=" + type;
            AdbHelper appCache = AppUtils.appCache;
            Log.d("diplus", msg);
            return;
        }
        MuxerFactory.MediaSink old = muxer2;
        // outputPath changes only after the directory check. If mkdir fails, the recorder keeps
        // the old writer, segment manager and path, so the next check tries the switch again.
        File dir = new File(newPath);
        // Creating the directory is attempted only when it does not exist. Failure returns before
        // any field changes.
        if (!dir.exists() && !AppUtils.ensureDirectory(dir)) {
            AppUtils.log("创建文件夹错误:" + newPath);
            String msg = "AVMCRecord changeVideoPath mkdir failed path=" + newPath
                    + " oldMuxer=" + (old != null) + " isCDR=" + isCdr + " reason=" + type;
            File externalLogDir = DeviceFeatures.logDir;
            if (externalLogDir != null) AppUtils.writeLog(externalLogDir.getPath(), msg);
            return;
        }
        outputPath = newPath;
        // Both limits are multiplied by 1073741824, so 2.0 becomes 2147483648 bytes.
        segmentManager = new FreeSpaceKeeper(newPath,
                (long) (minFreePercent * 1073741824.0),
                (long) (maxFolderPercent * 1073741824.0),
                handler);
        // With no writer yet, as on the INIT call from the constructor, only the path and segment
        // manager change. start creates the first writer.
        if (old != null) {
            // The new writer is created and published in muxer2 before the old one ends, so muxer2
            // points to a live writer during the switch.
            MuxerFactory.MediaSink newWriter = MuxerFactory.create(
                    useAudio, newPath, isCdr ? DipStreamType.R : DipStreamType.A, null);
            // The new file gets the current time offset and track formats, so it does not wait for
            // the encoder to report formats again.
            if (muxer != null) {
                newWriter.setTimeOffset(baseVideoWallTime);
                MediaFormat[] formats = muxer.getOutputFormats();
                if (formats != null) newWriter.setTrackFormats(formats);
            }
            muxer2 = newWriter;
            // The old writer ends while its monitor is held, so the end cannot run in the middle
            // of another synchronized use of the same sink.
            synchronized ((Object) old) {
                old.end();
            }
            MediaTrack target = muxer;
            // After the switch, the track source is reset.
            if (target != null) target.reset();
        }
        AppUtils.log((isCdr ? "记录仪" : "") + "设置存储目录:" + newPath + " " + type);
    }

    @Override
    public final String getName() {
        return outputPath;
    }

    @Override
    public final void start(String outputPath, int mode, int bufferSize,
                             float frameRate, int bitRate, boolean useThread) {
        // connect() 已在构造时调用，此处只做剩余初始化
        if (segmentManager == null) {
            AppUtils.log("[AVMCRecord] start skipped, no output path, isCDR=" + isCdr);
            return;
        }
        Handler handler = segmentManager.handler;
        String path = this.outputPath;
        DipStreamType cam = isCdr ? DipStreamType.R : DipStreamType.A;
        // Creates the first writer; later writers come from connect.
        muxer2 = MuxerFactory.create(useAudio, path, cam, null);

        (writerThread = new TaskLoopThread("writeMp4", null,
                new androidx.camera.camera2.internal.compat.workaround.a(this, 28)::process)).start();
        // Mode 0 becomes 5, and 5 or 6 become negative, so 0 ends as -5 and 6 as -6. Other modes
        // pass through unchanged.
        if (mode == 0) mode = 5;
        if (mode == 5 || mode == 6) mode = -mode;
        super.start(outputPath, mode, bufferSize, frameRate, bitRate, useThread);
    }

    @Override
    public final synchronized void stopWorker(boolean isDel) {
        // running is read before the base stop, so the teardown below depends on the state from
        // before this call.
        boolean run = this.running;
        super.stopWorker(isDel);
        // The writer thread and writer are torn down only if the encoder was running or a delete
        // was requested.
        if (run || isDel) {
            TaskLoopThread t = writerThread;
            if (t != null) {
                writerThread = null;
                // The thread field is cleared before shutdown, and the writer is ended after it.
                t.shutdown();
            }
            MuxerFactory.MediaSink writer = muxer2;
            if (writer != null) {
                muxer2 = null;
                // A failure while ending the writer is logged and does not stop the rest of
                // stopWorker.
                try {
                    synchronized ((Object) writer) {
                        writer.end();
                    }
                    Log.d("diplus", "end mp4");
                } catch (Throwable th) {
                    AppUtils.logError(th);
                }
            }
        }
        if (isDel) {
            DiplusStateSync state = this.stateSync;
        }
    }

    @Override
    public final void onEncodedBuffer(int track, MediaCodec.BufferInfo info, ByteBuffer data) {
        // The read-only view has its own position, so copying from it leaves the caller's buffer
        // position and limit unchanged.
        ByteBuffer readOnly = data.asReadOnlyBuffer();
        int size = info.size;
        // The pooled buffer is requested at info.size bytes. put then copies every remaining byte
        // of the view, and flip makes the copy readable from position 0.
        ByteBuffer buf = readOnlyPool.obtain(size);
        buf.put(readOnly);
        ((Buffer) buf).flip();
        SafeRunner.runQuietly(new androidx.media3.exoplayer.analytics.g(this, buf, info, track, 1));
    }

    /**
     * Write failures never propagate to the caller. They are logged and the path is marked
     * unavailable.
     */
    public final void writeSample(MuxerFactory.MediaSink writer, int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        try {
            writer.writeSample(track, info, data);
        } catch (Throwable th) {
            // On a no-space error, twice maxBytes is freed before logging. Any write failure
            // then marks the whole output path unavailable.
            if (AppUtils.isNoSpaceError(th)) {
                // For example, with maxBytes 209715200, this asks the segment manager to free
                // 419430400 bytes.
                segmentManager.ensureFreeSpace(maxBytes * 2);
            }
            AppUtils.logError(th);
            AppUtils.log("[AVMCRecord] 写入错误, 标记存储不可用: " + outputPath + ", err=" + th.getMessage());
            DeviceFeatures.logErrorWithDetail(
                    "AVMCRecord write failed path=" + outputPath
                            + " track=" + track + " ptsUs=" + info.presentationTimeUs
                            + " flags=" + info.flags + " size=" + info.size, th);
            RecordStorageManager.INSTANCE.markUnavailable(outputPath);
        }
    }

    @Override
    public final void attachOutput(MediaTrack sink, int width, int height) {
        // Raw frames take 1.5 bytes per pixel: 1280x720 gives 1382400.
        bufferSize = width * height * 3 / 2;
        bufferPool = new FrameExchange(bufferSize, 0);
        Consumer<Boolean> cb = readyCallback;
        // The ready callback fires once the frame exchange exists, so onSampleData can use it from
        // then on.
        if (cb != null) cb.accept(Boolean.TRUE);
    }

    @Override
    public final void onSampleData(byte[] data, int flags, int format, int bitDepth, int width, int height,
                                   long timestamp) {
        // When no slot is free, the frame is not copied into the exchange, but it still goes on to
        // the base class.
        DirectBufferHolder frame = bufferPool.obtainFrame(timestamp);
        if (frame != null) {
            // Exactly bufferSize bytes are copied, so data must hold at least width * height * 3 /
            // 2 bytes.
            frame.buffer.put(data, 0, bufferSize);
            bufferPool.release();
        }
        super.onSampleData(data, flags, format, bitDepth, width, height, timestamp);
    }
}
