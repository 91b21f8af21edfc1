/*
 * Writes encoded samples into an MP4 file under basePath's 'vtmp' folder, creating the MediaMuxer
 * lazily on the first writeSample call. trackFormats must be assigned before that call, since each
 * format is added as a track before start(). Later calls record lastPtsUs, add info.size to
 * bytesWritten and pass the sample on to the muxer.
 */
package app.storage;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import app.util.AppUtils;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.media.DipStreamType;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class Mp4Muxer {

    public MediaMuxer muxer;
    public MediaFormat[] trackFormats;
    public String outputPath;

    public final String basePath;
    public final String fileSuffix;
    public final String tempDir;

    public long firstPtsUs = Long.MIN_VALUE; // 新文件第一帧的时间戳
    public boolean muxerStarted;
    public long lastPtsUs;
    public long timeOffset = 0;
    public long bytesWritten = 0;

    public Mp4Muxer(String basePath, DipStreamType type) {
        this.basePath = basePath;
        tempDir = basePath + "vtmp/";
        fileSuffix = DipStreamType.cov2NameAdd(type);
    }

    public final void writeSample(int trackIndex, MediaCodec.BufferInfo info, ByteBuffer byteBuffer) throws IOException {
        if (firstPtsUs < 0) {
            firstPtsUs = info.presentationTimeUs;
            muxerStarted = true;
            File dir = new File(tempDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // Example: a first sample at 5,000,000 µs with timeOffset 0 names the file tempDir +
            // 'T5000'.
            outputPath = tempDir + "T" + (firstPtsUs / 1000 + timeOffset);
            try {
                muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                AppUtils.logMessage("创建Muxer失败");
                // On failure the partial output is deleted through ActionTask kind 4, and the
                // IOException is rethrown.
                SafeRunner.runQuietly(new ActionTask(this, 4));
                muxerStarted = false;
                throw e;
            }
            for (MediaFormat format : trackFormats) {
                muxer.addTrack(format);
            }
            // 开始转封装
            muxer.start();
            bytesWritten = 0;
        }
        // A null buffer is skipped without touching the counters.
        if (muxer != null && byteBuffer != null) {
            lastPtsUs = info.presentationTimeUs;
            bytesWritten += info.size;
            muxer.writeSampleData(trackIndex, byteBuffer, info);
        }
    }
}
