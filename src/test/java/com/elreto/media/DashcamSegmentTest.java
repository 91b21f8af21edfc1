package com.elreto.media;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.util.AppUtils;

import app.camera.encoder.Mp4Recorder;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.P2000Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * A dashcam segment, written through the sink the recorder makes (MuxerFactory.create with its
 * record folder), is an MP4 named begin_end in the R day folder once it is closed, while the
 * program runs (not only at the next start's sweep).
 */
@RunWith(RobolectricTestRunner.class)
public class DashcamSegmentTest {

    @Test(timeout = 120000)
    public void closedSegmentBecomesAnMp4() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            String record = RecordStorageManager.INSTANCE.disks[0].getRecordPath();
            MuxerFactory.MediaSink sink = MuxerFactory.create(true, record, DipStreamType.R, null);
            MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1);
            sink.setTrackFormats(new MediaFormat[] {format});
            sink.setTimeOffset(1_700_000_000_000L);
            for (int i = 0; i < 10; i++) {
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.set(0, 50, 1_000_000L + i * 128_000L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                sink.writeSample(0, info, ByteBuffer.wrap(new byte[50]));
            }
            sink.end();
            // Begin 1.000 s, end at the last sample, 2.152 s after the offset; all ten samples
            // are in the file (the one just before the stream's end mark too).
            File mp4 = new File(record, "R/" + AppUtils.dayFormat.format(1_700_000_001_000L) + "/1700000001000_1700000002152.mp4");
            waitFor(mp4::exists);
            assertTrue(mp4.getPath(), mp4.exists());
            byte[] bytes = java.nio.file.Files.readAllBytes(mp4.toPath());
            int stsz = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("stsz");
            assertEquals(10, ByteBuffer.wrap(bytes, stsz + 12, 4).getInt());
        } finally {
            data.close();
        }
    }

    /**
     * The panorama recorder's video, as its encoder hands it on (the codec config first, then the
     * frames), is an MP4 in the R folder once the recorder stops.
     */
    @Test(timeout = 120000)
    public void recordedVideoBecomesAnMp4() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            Mp4Recorder recorder = data.recordingController.callback;
            // The dashcam encodes at its own quality (pBitrate 1.5 at 2560x1440), not the parked sentry's.
            assertEquals(5529600, recorder.encoder.bitRate);
            byte[] sps = {0, 0, 0, 1, 0x67, 0x42, (byte) 0xC0, 0x1F, (byte) 0xDA, 0x01, 0x40, 0x16, (byte) 0xE8, 0x06, (byte) 0xD0, (byte) 0xA1, 0x35};
            byte[] pps = {0, 0, 0, 1, 0x68, (byte) 0xCE, 0x06, (byte) 0xE2};
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
            format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
            format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
            recorder.encoder.outputFormat = format;
            ByteBuffer config = ByteBuffer.allocate(sps.length + pps.length).put(sps).put(pps);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, config.capacity(), 5_000_000L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            recorder.encoder.listener.writeEncodedBuffer(0, info, (ByteBuffer) config.flip());
            for (int i = 0; i < 8; i++) {
                byte[] frame = {0, 0, 0, 1, (byte) (i == 0 ? 0x65 : 0x41), 1, 2, 3, 4, 5, 6, 7};
                info = new MediaCodec.BufferInfo();
                info.set(0, frame.length, 5_000_000L + i * 40_000L, i == 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                recorder.encoder.listener.writeEncodedBuffer(0, info, ByteBuffer.wrap(frame));
            }
            waitFor(() -> recorder.muxer2 != null && recorder.muxer2.getWrittenBytes() >= 8 * 12);
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
            File days = new File(recorder.outputPath, "R");
            waitFor(() -> days.list() != null && days.list().length == 1 && new File(days, days.list()[0]).list().length == 1);
            String[] mp4 = days.list() == null ? null : new File(days, days.list()[0]).list();
            assertTrue("no MP4 in " + days, mp4 != null && mp4.length == 1 && mp4[0].endsWith(".mp4"));
        } finally {
            data.close();
        }
    }
}
