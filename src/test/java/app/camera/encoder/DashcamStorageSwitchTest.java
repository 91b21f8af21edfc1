package app.camera.encoder;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.P2000Service;
import com.elreto.media.MuxerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

/** The dashcam's record disk fails while it records: the frames after the switch go to the writer on the new folder. */
@RunWith(RobolectricTestRunner.class)
public class DashcamStorageSwitchTest {

    @Test(timeout = 120000)
    public void keyFrameDuringTheSwitchGoesToTheNewWriter() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            Mp4Recorder recorder = data.recordingController.callback;
            recorder.encoder.outputFormat = MediaFormat.createVideoFormat("video/avc", 1280, 720);
            byte[] config = {0, 0, 0, 1, 0x67, 0x42, 0, 0, 0, 1, 0x68, (byte) 0xCE};
            send(recorder, config, 5_000_000L, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
            send(recorder, new byte[] {0, 0, 0, 1, 0x65, 1}, 5_040_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            MuxerFactory.MediaSink old = recorder.muxer2;
            waitFor(old::isStarted);

            // The SD card it writes on fails (as the storage manager's worker tells it) while the
            // writer thread is busy with the old writer; a key frame comes meanwhile.
            StorageManagerBase.StorageDisk sd = RecordStorageManager.INSTANCE.disks[1];
            recorder.outputPath = sd.getRecordPath();
            Thread storageWorker = new Thread(() -> data.recordingController.storageFlag.onDiskStateChanged(
                    sd.path, StorageManagerBase.DiskState.UNAVAILABLE, "test"));
            ArrayBlockingQueue<?> queue = (ArrayBlockingQueue<?>) recorder.bufferPool2.handle;
            synchronized (old) {
                storageWorker.start();
                waitFor(() -> storageWorker.getState() == Thread.State.BLOCKED);
                send(recorder, new byte[] {0, 0, 0, 1, 0x65, 2}, 6_040_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                waitFor(() -> queue.isEmpty() && recorder.writerThread.getState() != Thread.State.RUNNABLE);
            }
            storageWorker.join(10_000);
            waitFor(() -> recorder.writerThread.getState() == Thread.State.WAITING);
            assertNotSame(old, recorder.muxer2);
            assertTrue("the key frame after the switch went to the ended writer", recorder.muxer2.isStarted());
            assertFalse(old.isStarted());
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
        } finally {
            data.close();
        }
    }

    private static void send(Mp4Recorder recorder, byte[] bytes, long ptsUs, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, bytes.length, ptsUs, flags);
        recorder.encoder.listener.writeEncodedBuffer(0, info, ByteBuffer.wrap(bytes));
    }
}
