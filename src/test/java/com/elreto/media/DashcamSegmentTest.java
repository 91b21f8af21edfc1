package com.elreto.media;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import app.util.AppUtils;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.RecordStorageManager;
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
            // Begin 1.000 s, the last sample kept 2.024 s after the offset.
            File mp4 = new File(record, "R/" + AppUtils.dayFormat.format(1_700_000_001_000L) + "/1700000001000_1700000002024.mp4");
            waitFor(mp4::exists);
            assertTrue(mp4.getPath(), mp4.exists());
        } finally {
            data.close();
        }
    }
}
