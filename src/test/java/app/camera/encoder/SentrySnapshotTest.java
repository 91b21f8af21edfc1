package app.camera.encoder;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;

import android.hardware.bydauto.AbsBYDAutoDevice;
import android.media.MediaCodec;

import app.calverel.AlarmSender;
import app.calverel.SentryManager;
import app.vehicle.DiplusStateSync;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.host.persistent.PersistentLogicHost;
import com.elreto.diplus.service.P2000Service;
import com.elreto.media.DipStreamType;
import com.elreto.media.MuxerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/**
 * The parked sentry's picture of an event reaches the logic host (2003 and 2004) stamped with the
 * wall time of the frame it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SentrySnapshotTest {

    @Test(timeout = 120000)
    public void eventPictureReachesTheHostWithItsFrameTime() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            waitFor(() -> data.persistentHost != null && data.persistentHost.running);
            PersistentLogicHost host = data.persistentHost;
            SentryManager manager = data.sentryManager;
            String path = RecordStorageManager.INSTANCE.disks[0].getRecordPath();
            // The sentry recorder as the sentry's tick builds it (the tick is not in the sources), its
            // readback sized and its writer made as its start does.
            SentryRecorder sentry = new SentryRecorder(data.callbackThread.handler, 0, 0, new DiplusStateSync(data.controlContext),
                    path, 1.0, 10.0, 50.0, 5, 10, 30, false, new AlarmSender(manager.new SentryTick()), null);
            sentry.onResolutionChanged(320, 320);
            sentry.mp4Writer = MuxerFactory.create(true, path, DipStreamType.A, sentry.writerCallback);
            // The first encoded video frame (at 1 s) fixes the recording's wall-clock base.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.set(0, 8, 1_000_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            CameraEncoder.handleVideoBuffer(sentry, 0, ByteBuffer.wrap(new byte[8]), info);
            // Armed, a vibration comes while the readback hands on its picture of 3 s (in ns).
            sentry.outputSeen = true;
            sentry.counter.set(1);
            sentry.bufferFeeder.frame.timestamp = 3_000_000_000L;
            sentry.bufferFeeder.consumer.accept(sentry.bufferFeeder.frame);
            new PipelineTask(sentry, 1).run();
            new PipelineTask(sentry, 0).run();

            long frameTime = sentry.baseVideoWallTime + 3000L;
            waitFor(() -> host.stateDispatcher.valueAt(2004).value != null);
            assertEquals(Long.valueOf(frameTime), host.stateDispatcher.valueAt(2003).value);
        } finally {
            data.close();
            AbsBYDAutoDevice.resetAll();
        }
    }

    /** A folder that cannot be made at the switch is tried again with the same path, and the storage moves once it can be made. */
    @Test
    public void switchRetriedAfterAFailedFolderMovesTheStorage() throws Exception {
        java.io.File root = RuntimeEnvironment.getApplication().getFilesDir();
        java.io.File blocker = new java.io.File(root, "blocked");
        java.nio.file.Files.write(blocker.toPath(), new byte[0]);
        String target = new java.io.File(blocker, "sentry").getPath();
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        SentryRecorder sentry = new SentryRecorder(handler, 0, 0, new DiplusStateSync(null), new java.io.File(root, "first").getPath(),
                1.0, 10.0, 50.0, 5, 10, 30, false, null, null);
        sentry.connect(target, 1.0, 10.0, handler, com.elreto.diplus.avc.PathChangeType.CHECK);
        blocker.delete();
        sentry.connect(target, 1.0, 10.0, handler, com.elreto.diplus.avc.PathChangeType.CHECK);
        assertEquals(target, sentry.storage.folderPath);
    }
}
