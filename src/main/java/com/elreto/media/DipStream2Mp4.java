/*
 * Turns a recorded raw stream file into an MP4 on a record disk, and also writes that raw format.
 * writeHeader and writeTail lay out the file: a big-endian header (magic, version, time mapping,
 * stream type, a time value, parcel-marshalled formats), then 20-byte sample headers each followed
 * by a payload, closed by an all-zero header, the end time and metadata. probe reads the header
 * back through readStreamHeader, picks and prepares a disk through the storage host, muxes the
 * samples into a temporary MP4 and moves it into a dated folder. It then fsyncs the file, deletes
 * the source on success or invalid input, and updates the disk's state. readStreamHeader and
 * writeSample set fields (timeMapping, timeOffset, streamType, startTimeUs) that probe later reads
 * to name the output.
 */
package com.elreto.media;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;
import android.system.Os;
import android.system.OsConstants;

import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.MimeTypes;
import androidx.media3.container.XmpData;
import androidx.media3.transformer.InAppMuxer;
import androidx.media3.transformer.Muxer;

import app.peltezo.AlignedFileWriter;
import app.storage.TimeScaler;
import app.util.AppUtils;
import app.util.DeviceFeatures;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * One instance converts one source file; probe fills storage, streamType, timeMapping, timeOffset
 * and startTimeUs as it runs, so an instance is not meant to be shared across threads.
 */
@SuppressLint("UnsafeOptInUsageError")
public final class DipStream2Mp4 {
    /**
     * When null, probe tries to extract the formats from the source channel instead.
     */
    public Format[] formats;
    //所在存储盘
    public StorageManagerBase.StorageDisk storage;
    /**
     * 60,000 milliseconds.
     */
    public static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);

    /**
     * The fixed part is 40 bytes, followed by each format as a 4-byte length plus its bytes.
     * Example: two formats marshalling to 300 and 200 bytes give formatsBytesLen = 304 + 204 =
     * 508, and a buffer of 548 bytes.
     */
    public static void writeHeader(AlignedFileWriter writer, Format[] formats, DipStreamType streamType, long createTimeMillis, TimeScaler timeMapping, long lastModified) throws IOException {
        List<byte[]> formatBytes = new ArrayList<>(formats.length);
        int formatsBytesLen = 0;
        for (Format format : formats) {
            Bundle bundle = format.toBundle();
            // The parcel is recycled in finally, so it goes back to the pool even when writeBundle
            // or marshall throws.
            Parcel parcel = Parcel.obtain();
            byte[] bundleBytes;
            try {
                parcel.writeBundle(bundle);
                bundleBytes = parcel.marshall();
            } finally {
                parcel.recycle();
            }
            formatBytes.add(bundleBytes);
            // The 4 covers the length prefix written before each entry, so the total stored below
            // is exactly the span readStreamHeader skips.
            formatsBytesLen += 4 + bundleBytes.length;
        }

        // The terms add up to 40 bytes, the last 4 being the formats total itself;
        // readStreamHeader reads the same 40-byte block.
        ByteBuffer buffer =
                ByteBuffer.allocateDirect(
                        4
                                + 2
                                + (4
                                + 8) // mTimeFactor mBaseTimestampUs
                                + 8
                                + 2
                                + 8
                                + 4
                                + formatsBytesLen);

        buffer.order(ByteOrder.BIG_ENDIAN);

        // MAGIC
        buffer.putInt(0xCAFEBABE);

        // VERSION
        buffer.putShort((short) 3);

        long baseTimestamp = 0;
        // With no mapping, factor 0 and base 0 are written; readStreamHeader creates a TimeScaler
        // only when the factor is above 0.
        if (timeMapping == null) {
            buffer.putInt(0);
        } else {
            buffer.putInt(timeMapping.factor);
            baseTimestamp = timeMapping.baseTimestamp;
        }
        buffer.putLong(baseTimestamp);
        buffer.putLong(lastModified);
        buffer.putShort(streamType.getVal());
        // readStreamHeader loads this slot into timeOffset, which probe adds to the time in the
        // output file name.
        buffer.putLong(createTimeMillis);

        // formats
        buffer.putInt(formatsBytesLen);
        for (byte[] bytes : formatBytes) {
            buffer.putInt(bytes.length);
            buffer.put(bytes);
        }
        // Flip so the writer sends from position 0 up to the last byte put.
        buffer.flip();
        ByteBuffer[] srcs = {buffer};
        writer.write(srcs);
    }

    /**
     * Ends a stream written by writeHeader and sample records: an all-zero sample header (the end
     * mark the converter stops at), then the end time in milliseconds, the metadata length and
     * the metadata bytes (length 0 when there are none); then the file is closed.
     */
    public static void writeTail(AlignedFileWriter writer, long endMillis, byte[] metadata) throws IOException {
        int metaLen = metadata == null ? 0 : metadata.length;
        // Size is 20 for the end-mark header, 8 for endMillis and 4 for the length; 10 bytes of
        // metadata give a 42-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect(20 + 8 + 4 + metaLen);
        buffer.order(ByteOrder.BIG_ENDIAN);
        // Track, time, flags and size, all zero, in the same order SampleHeader reads them.
        buffer.putInt(0);
        buffer.putLong(0L);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putLong(endMillis);
        buffer.putInt(metaLen);
        if (metaLen > 0) {
            buffer.put(metadata);
        }
        buffer.flip();
        try {
            writer.write(new ByteBuffer[]{buffer});
        } finally {
            writer.close();
        }
    }

    public long timeOffset;         //时间戳偏移
    public DipStreamType streamType;
    public long startTimeUs; // Timestamp of the latest track-0 sample, in microseconds.

    /**
     * May be null; probe checks before calling it.
     */
    public final MuxerFactory.Listener listener;
    public interface StorageHost {
    }
    /**
     * probe casts this to RecordStorageManager, so any other implementation fails with a
     * ClassCastException there.
     */
    public final StorageHost storageHost;
    public final String sourcePath;
    public final byte[] metadata;
    public TimeScaler timeMapping;
    public final String nameSuffix;
    public final long lastModified;
    public long dateMillis;          //文件时间戳

    /**
     * streamType, timeMapping and timeOffset are not set here; probe fills them from the source
     * header before they are used.
     */
    public DipStream2Mp4(String filePath, byte[] metadata, String nameSuffix, long dateMillis, long lastModified, MuxerFactory.Listener listener, Format[] formats, StorageHost storageHost) {
        this.metadata = metadata;
        this.sourcePath = filePath;
        this.storageHost = storageHost;
        this.formats = formats;
        this.nameSuffix = nameSuffix;
        this.dateMillis = dateMillis;
        this.lastModified = lastModified;
        this.listener = listener;
    }


    /**
     * Matches a capital T followed only by digits, capturing the digits: "T12" gives "12", while
     * "T" or "T1a" do not match.
     */
    public static final Pattern TRACK_ID_PATTERN = Pattern.compile("^T(\\d+)$");

    /**
     * Outcomes of probe: SUCCESS and SOURCE_INVALID lead to the source being deleted,
     * TARGET_WRITE_FAILED keeps it and cools down an external disk, and SKIP and STOP leave both
     * the source and the disk state untouched.
     */
    public enum ProbeResult {
        SUCCESS,
        SOURCE_INVALID,
        TARGET_WRITE_FAILED,
        SKIP,
        STOP,
    }

    /**
     * One 20-byte big-endian sample header, read in the order int track, long time, int flags, int
     * size; the constructor advances the buffer's position by 20.
     */
    public static final class SampleHeader {
        public final int trackIndex;
        public final long timeUs;
        public final int flags;
        public final int size;

        public SampleHeader(ByteBuffer buffer) {
            trackIndex = buffer.getInt();
            timeUs = buffer.getLong();
            flags = buffer.getInt();
            size = buffer.getInt();
        }
    }

    /**
     * Runs the whole conversion for sourcePath and returns its outcome. The labelled blocks shape
     * the flow: breaking out of read ends at the source-deletion step, breaking out of convert
     * ends at the temp-file cleanup, and breaking out of done skips both and goes straight to the
     * disk-state update.
     */
    public final ProbeResult probe() {
        // results starts as SOURCE_INVALID, so leaving the read block without setting it (no
        // formats found, or an open or read exception caught below) still leads to the source
        // being deleted.
        ProbeResult[] results = {ProbeResult.SOURCE_INVALID};
        ProbeResult result;
        File[] tempFiles = new File[1];
        done:
        {
            read:
            try (FileInputStream source = new FileInputStream(sourcePath);
                 FileChannel channel = source.getChannel()) {
                // Taken before any reading, so the check reflects whether formats were passed to
                // the constructor.
                boolean needInitFormats = formats == null;
                readStreamHeader(channel);
                if (!SafeRunner.callOrDefault(()-> {
                    if (needInitFormats) {
                        formats = DeviceFeatures.extractFormat(channel);
                        if (AppUtils.isEmpty(formats)) {
                            return false;
                        }
                    }
                    return true;
                }, Boolean.FALSE)) {
                    break read;
                }
                // A null disk gives SKIP and the sentinel gives STOP; both leave through done, so
                // the source stays and the switch at the end does nothing.
                RecordStorageManager sm = (RecordStorageManager)storageHost;
                storage = sm.selectRecordDisk(streamType, lastModified);
                if (storage == null) {
                    result = ProbeResult.SKIP;
                    break done;
                }
                if (storage == RecordStorageManager.unavailableDisk) {
                    result = ProbeResult.STOP;
                    break done;
                }
                if(!sm.prepareStorage(sourcePath, storage)) {
                    result = ProbeResult.TARGET_WRITE_FAILED;
                    break done;
                }
                // The temporary folder sits under the same record path as the final file, which
                // keeps the later renameTo on one disk.
                File tmpDir = new File(storage.getRecordPath() + "vtmp/");
                boolean tmpDirCreated = false;
                // The loop body runs exactly once. A path that exists but is not a directory
                // leaves tmpDirCreated false. For internal storage, File.mkdir creates only the
                // last folder, so its parent must already exist.
                do {
                    if (tmpDir.isDirectory()) {
                        tmpDirCreated = true;
                    } else if (!tmpDir.exists()) {
                        if (storage.isInternal()) {
                            tmpDirCreated = tmpDir.mkdir() && tmpDir.isDirectory();
                        } else {
                            tmpDirCreated = AppUtils.ensureDirectory(tmpDir) && tmpDir.isDirectory();
                        }
                    }
                } while (false);
                if (!tmpDirCreated) {
                    AppUtils.logMessage("Dip创建临时文件夹错误:" + tmpDir.getPath());
                    result = ProbeResult.TARGET_WRITE_FAILED;
                    break done;
                }
                // Source "seg1" becomes "seg1.tmp.mp4" in the temporary folder.
                tempFiles[0] = new File(tmpDir, new File(sourcePath).getName() + ".tmp.mp4");
                // The muxer is declared inside the try, so this array is how the outer catch
                // reaches it to release it.
                InAppMuxer[] muxers = new InAppMuxer[1];
                convert:
                try {
                    InAppMuxer muxer = new InAppMuxer.Factory.Builder()
                            .setFragmentedMp4Enabled(false)
                            .build()
                            .create(tempFiles[0].getPath());
                    muxers[0] = muxer;
                    // The index returned by addTrack is not kept; each sample header's trackIndex
                    // goes straight to writeSampleData, so stream track numbers must match the
                    // order of formats here.
                    for (Format format : formats) {
                        // 缺少 csd-0 时注入默认的 AudioSpecificConfig
                        if (MimeTypes.AUDIO_AAC.equals(format.sampleMimeType)
                                && format.initializationData.size() == 0) {
                            // AAC-LC, 8kHz, mono: ASC = 0x1588
                            byte[] defaultCsd = new byte[] {0x15, (byte) 0x88};
                            // buildUpon makes a changed copy, so only the track handed to the
                            // muxer gets the default config, not the entry in formats.
                            format = format.buildUpon().setInitializationData(
                                    Collections.singletonList(defaultCsd)).build();
                        }
                        muxer.addTrack(format);
                    }

                    // Sized for exactly one SampleHeader.
                    ByteBuffer headerBuf = ByteBuffer.allocateDirect(20);
                    headerBuf.order(ByteOrder.BIG_ENDIAN);
                    // Starts at 102,400 bytes and grows only when a payload is larger.
                    ByteBuffer sampleBuf = ByteBuffer.allocateDirect(100 * 1024);
                    SampleHeader previous = null;
                    int sampleCount = 0;
                    try {
                        while (DeviceFeatures.readHeader(channel, headerBuf)) {
                            SampleHeader next = new SampleHeader(headerBuf);
                            // A header that is all zeros in flags, size and time marks the end of
                            // the stream. The pending sample, read in full, is written below.
                            if (next.flags == 0 && next.size == 0 && next.timeUs == 0) {
                                break;
                            }
                            // A negative flags or size value is taken as corrupt input; the
                            // pending sample is dropped and the loop ends.
                            if (next.flags < 0 || next.size < 0) {
                                previous = null;
                                break;
                            }
                            // A sample is written only once the next header has been read. The
                            // payload of "previous" is still in sampleBuf at this point, so this
                            // call must come before sampleBuf is cleared or replaced below. If the
                            // stream is then cut short, that last sample is dropped because
                            // previous is set to null.
                            sampleCount += writeSample(previous, sampleBuf, muxer);

                            int need = next.size; // 数据体实际长度（可能为 0）
                            if (need > sampleBuf.capacity()) {
                                // A 200,000-byte payload replaces the buffer with one of 300,000
                                // bytes, so slightly larger payloads that follow reuse it.
                                int newCapacity = (int) (need * 1.5);
                                sampleBuf = ByteBuffer.allocateDirect(newCapacity);
                            }
                            sampleBuf.clear();
                            // The limit makes readPayload fill exactly this sample's payload; for
                            // a size of 0 the buffer stays empty and writeSample still writes a
                            // zero-length sample.
                            sampleBuf.limit(need);

                            if (need > 0) {
                                if (!DeviceFeatures.readPayload(channel, sampleBuf)) {
                                    // 数据体不完整，丢弃该 sample
                                    previous = null;
                                    break;
                                }
                            }

                            // Cleared so the next readHeader fills the header buffer from the
                            // start.
                            headerBuf.clear();
                            previous = next;
                        }
                        // This writes the final pending sample after a clean end of input: the
                        // end mark, or readHeader returning false.
                        sampleCount += writeSample(previous, sampleBuf, muxer);
                    } catch (Throwable t) {
                        // Out-of-space errors release quietly so the result stays
                        // TARGET_WRITE_FAILED. Other errors release directly, and if that release
                        // throws, the outer catch replaces SOURCE_INVALID with
                        // TARGET_WRITE_FAILED.
                        if (AppUtils.isNoSpaceError(t)) {
                            results[0] = ProbeResult.TARGET_WRITE_FAILED;
                            DeviceFeatures.logWithException("DipStream2Mp4 target write failed during sample conversion src="
                                    + sourcePath + " storage=" + (storage == null ? "null" : storage.path)
                                    + " sampleCount=" + sampleCount, t);
                            SafeRunner.runQuietly(() -> muxer.release(true));
                        } else {
                            results[0] = ProbeResult.SOURCE_INVALID;
                            DeviceFeatures.logWithException("DipStream2Mp4 source invalid during sample conversion src="
                                    + sourcePath + " storage=" + (storage == null ? "null" : storage.path)
                                    + " sampleCount=" + sampleCount, t);
                            muxer.release(true);
                        }
                        break convert;
                    }
                    // Fewer than 5 samples counts as an invalid source: 4 samples fall through to
                    // the code after this block. Every branch inside ends with break convert, so
                    // that code runs only in the too-few case.
                    if (sampleCount >= 5) {
                        // Added before release(false) so the metadata goes into the finished file.
                        if (metadata != null) {
                            muxer.addMetadata(new Metadata(new XmpData(metadata)));
                        }
                        // 正常关闭并写完 mp4 文件
                        muxer.release(false);

                        // Example: startTimeUs 2,500,000 with no mapping and timeOffset 1,000
                        // gives finalTime 2,500 + 1,000 = 3,500. With dateMillis D and suffix
                        // "_a", the name is "D_3500_a.mp4".
                        long time = timeMapping == null ? startTimeUs : timeMapping.scale(startTimeUs);
                        long finalTime = time / 1000 + timeOffset;
                        String cameraDir = DipStreamType.cov2NameAdd(streamType);
                        String camDirSuffix = cameraDir.length() > 0 ? (cameraDir + "/") : "";
                        // tmpDir's parent is the record path itself, so the output lands beside
                        // the temporary folder, not in it.
                        String targetPath = tmpDir.getParent() + "/" + camDirSuffix + AppUtils.dayFormat.format(dateMillis) + "/"
                                + dateMillis + "_" + finalTime + nameSuffix + ".mp4";
                        if (listener != null) {
                            // Runs before the folder is made and the file moved, so the listener
                            // hears of the path even when the move then fails.
                            listener.onSegment(5, finalTime, targetPath);
                        }
                        File targetFile = new File(targetPath);
                        File targetDir = targetFile.getParentFile();
                        if (targetDir.exists() || AppUtils.ensureDirectory(targetDir)) {
                            if (tempFiles[0].renameTo(targetFile)) {
                                if (forceSync(targetFile)) {
                                    // Cleared so the cleanup below does not delete the moved file.
                                    tempFiles[0] = null;
                                    results[0] = ProbeResult.SUCCESS;
                                    break convert;
                                } else {
                                    AppUtils.logMessage("Dip同步文件失败: " + targetFile.getPath());
                                    result = ProbeResult.TARGET_WRITE_FAILED;
                                    results[0] = result;
                                    break convert;
                                }
                            } else {
                                AppUtils.logMessage("Dip重命名文件失败: " + tempFiles[0].getPath() + " -> " + targetFile.getPath());
                                result = ProbeResult.TARGET_WRITE_FAILED;
                                results[0] = result;
                                break convert;
                            }
                        } else {
                            AppUtils.logMessage("Dip创建文件夹错误:" + targetDir.getPath());
                            result = ProbeResult.TARGET_WRITE_FAILED;
                            results[0] = result;
                            break convert;
                        }
                    }
                    // sample 过少，视为无效源文件
                    results[0] = ProbeResult.SOURCE_INVALID;
                    muxer.release(true);
                    String message = "DipStream2Mp4 SOURCE_INVALID sampleCount=" + sampleCount + " src=" + sourcePath
                            + " storage=" + (storage == null ? "null" : storage.path) + " lastModified=" + lastModified;
                    File logFile = DeviceFeatures.logFile;
                    if (logFile != null) {
                        AppUtils.writeLog(logFile.getPath(), message);
                    }
                } catch (Throwable t) {
                    // Catches failures from muxer creation, addTrack and the finishing steps; any
                    // of them counts as a target write failure.
                    results[0] = ProbeResult.TARGET_WRITE_FAILED;
                    DeviceFeatures.logWithException("DipStream2Mp4 convert exception src=" + sourcePath + " temp=" + tempFiles[0] + " storage=" + (storage == null ? "null" : storage.path), t);
                    if (muxers[0] != null) {
                        SafeRunner.runQuietly(() -> muxers[0].release(true));
                    }
                }
                // Still set on every path except success, so the partial or unmoved temporary file
                // is removed.
                if(tempFiles[0] != null) {
                    SafeRunner.runQuietly(()-> {AppUtils.deleteFiles(tempFiles, 0, tempFiles.length);});
                }
            } catch (Exception t) {
                DeviceFeatures.logWithException("DipStream2Mp4 open/read exception src=" + sourcePath, t);
            }
            // TARGET_WRITE_FAILED keeps the source in place; only these two outcomes delete it.
            if (results[0] == ProbeResult.SUCCESS || results[0] == ProbeResult.SOURCE_INVALID) {
                if (results[0] == ProbeResult.SOURCE_INVALID) {
                    String message = "DipStream2Mp4 delete source after SOURCE_INVALID src=" + sourcePath;
                    File logFile = DeviceFeatures.logFile;
                    if (logFile != null) {
                        AppUtils.writeLog(logFile.getPath(), message);
                    }
                }
                SafeRunner.runQuietly(()-> {AppUtils.deleteFile(sourcePath);});
            }
            result = results[0];
        }
        // 根据试探结果更新存储盘状态
        RecordStorageManager manager = (RecordStorageManager) storageHost;
        StorageManagerBase.StorageDisk disk = storage;
        // SOURCE_INVALID, SKIP and STOP leave the disk state as it is.
        switch (result) {
            case SUCCESS:
                // The lock on the manager serializes these updates with any other code that locks
                // it; internal disks never change state here.
                synchronized (manager) {
                    if (disk != null && !disk.isInternal()) {
                        manager.setDiskState(disk, StorageManagerBase.DiskState.NORMAL, "试探写入成功");
                    }
                }
                break;
            case TARGET_WRITE_FAILED:
                synchronized (manager) {
                    if (disk != null && !disk.isInternal()) {
                        // failCount is capped at 4, so BACKOFF_MS must have at least 5
                        // entries. Every failure after the fourth keeps the longest delay.
                        disk.failCount = Math.min(disk.failCount + 1, 4);
                        // Example: failCount 1 becomes 2, and the disk stays cooled down until now
                        // plus BACKOFF_MS[2].
                        disk.coolDownUntilMs = System.currentTimeMillis() + StorageManagerBase.BACKOFF_MS[disk.failCount];
                        manager.setDiskState(disk, StorageManagerBase.DiskState.COOL_DOWN, "试探写入失败");
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * Returns true once the file's data and metadata are forced to storage and its parent folder
     * is fsynced, so that the rename into it also persists. Any failure is logged and gives false.
     * Opening with "rw" creates the file if it is absent.
     */
    public static boolean forceSync(File target) {
        try {
            try (RandomAccessFile raf = new RandomAccessFile(target, "rw");
                 FileChannel channel = raf.getChannel()) {
                channel.force(true);
            }
            File parent = target.getParentFile();
            if (parent != null) {
                FileDescriptor dirFd = null;
                try {
                    dirFd = Os.open(parent.getPath(), OsConstants.O_RDONLY, 0);
                    Os.fsync(dirFd);
                } finally {
                    if (dirFd != null) {
                        Os.close(dirFd);
                    }
                }
            }
            return true;
        } catch (Throwable t) {
            AppUtils.logError(t);
            return false;
        }
    }

    /**
     * Takes the stream type, time offset and time mapping (factor and base) that writeHeader
     * stored; a factor of 0 means no mapping. The channel is left at the first sample, past the
     * formats.
     */
    public final void readStreamHeader(FileChannel channel) throws IOException {
        // Rewinds first, so the result does not depend on where the channel was.
        channel.position(0);
        // Holds the fixed 40 bytes that writeHeader writes before the formats, ending with the
        // formats' byte total.
        ByteBuffer fixed = ByteBuffer.allocate(40).order(ByteOrder.BIG_ENDIAN);
        // On a short read or wrong magic the method returns with every field unchanged.
        if (!DeviceFeatures.readFully(channel, fixed) || fixed.getInt() != 0xCAFEBABE) return;
        // The version is read past but not checked.
        fixed.getShort();
        int factor = fixed.getInt();
        long baseTimestamp = fixed.getLong();
        if (factor > 0) {
            timeMapping = new TimeScaler(factor);
            timeMapping.baseTimestamp = baseTimestamp;
        }
        // Skips the lastModified value.
        fixed.getLong();
        streamType = DipStreamType.fromVal(fixed.getShort());
        timeOffset = fixed.getLong();
        // Skips all format entries using the stored total, which lands on the first sample header.
        channel.position(channel.position() + fixed.getInt());
    }

    /**
     * Writes the pending sample and returns 1, or returns 0 for a null header, which lets probe
     * add the result straight to its count. Flipping turns the filled payload into the readable
     * range. Each track-0 sample overwrites startTimeUs, which probe later uses to name the file.
     */
    public final int writeSample(SampleHeader header, ByteBuffer buffer, InAppMuxer muxer) throws Muxer.MuxerException {
        if (header == null) {
            return 0;
        }
        buffer.flip();
        if (header.trackIndex == 0) {
            startTimeUs = header.timeUs;
        }
        muxer.writeSampleData(header.trackIndex, buffer, header.timeUs, header.flags);
        return 1;
    }
}
