package app.calverel;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.common.StorageManagerBase;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.P2000Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashcam: with the car on, the panorama switch starts its recorder on the record disk; it stops with the car and records again at the ignition, leaving a record disk that fails; turning it off stops it. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaRecorderTest {

    @Test(timeout = 120000)
    public void panoramaSwitchStartsAndStopsTheRecorder() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            assertEquals("Cdr", data.recordingController.getLogTag());
            assertTrue(data.recordingController.callback.outputPath.startsWith(RecordStorageManager.INSTANCE.disks[0].getRecordPath()));

            // The car goes off: the recorder stops; it comes on again (the ignition): it records again.
            ProgramJoin.power(0);
            waitFor(() -> data.recordingController.state == 0);
            assertEquals(0, data.recordingController.state);
            ProgramJoin.power(2);
            waitFor(() -> data.recordingController.state == 2);
            RecordingController recorder = data.recordingController;
            assertEquals(2, recorder.state);

            // The record disk it writes on (the SD card; no card can be mounted here) fails: it moves to the internal one.
            StorageManagerBase.StorageDisk sd = RecordStorageManager.INSTANCE.disks[1];
            recorder.callback.outputPath = sd.getRecordPath();
            recorder.storageFlag.onDiskStateChanged(sd.path, StorageManagerBase.DiskState.UNAVAILABLE, "test");
            assertEquals(RecordStorageManager.INSTANCE.disks[0].getRecordPath(), recorder.callback.outputPath);

            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
            assertEquals(0, recorder.state);
            assertEquals(0, data.cdrState);
        } finally {
            data.close();
        }
    }

    /** The rear recorder switch (type 11, key 53) turned on with the car on: the host reports the rear recording (state bit 0); off clears it. */
    @Test(timeout = 120000)
    public void rearRecorderSwitchIsReportedAsRecording() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            waitFor(() -> data.persistentHost != null && data.persistentHost.running);
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 53, 1, null)});
            assertEquals(1, data.getState() & 1);
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 53, 0, null)});
            assertEquals(0, data.getState() & 1);
        } finally {
            data.close();
        }
    }

    /** A storage card mounted (the system's MEDIA_MOUNTED through MainService's receiver to the host): the recorder whose switch is on records. */
    @Test(timeout = 120000)
    public void cardMountedStartsTheSwitchedOnRecorder() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            waitFor(() -> data.persistentHost != null && data.persistentHost.running);
            // The panorama switch as saved on, its recorder not started yet.
            data.deviceSettings.panoramaCdrMode = 1;
            assertEquals(0, data.recordingController.state);
            RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MEDIA_MOUNTED,
                    android.net.Uri.parse("file:///storage/0000-0000")));
            waitFor(() -> data.recordingController.state == 2);
            assertEquals(2, data.recordingController.state);
        } finally {
            data.close();
        }
    }

    /** The record disk comes back (DiskState.NORMAL) while the recorder writes elsewhere: the recorder moves back to it. */
    @Test(timeout = 120000)
    public void recordDiskComingBackTakesTheRecorderBack() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            RecordingController recorder = data.recordingController;
            StorageManagerBase.StorageDisk internal = RecordStorageManager.INSTANCE.disks[0];
            // It had moved to the SD card while the internal disk was away; the internal disk is back.
            recorder.callback.outputPath = RecordStorageManager.INSTANCE.disks[1].getRecordPath();
            recorder.storageFlag.onDiskStateChanged(internal.path, StorageManagerBase.DiskState.NORMAL, "test");
            assertEquals(internal.getRecordPath(), recorder.callback.outputPath);
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
        } finally {
            data.close();
        }
    }

    /** The card it records on fails while the internal record folder cannot be made: once the folder can be made, the recorder's next check moves it there. */
    @Test(timeout = 120000)
    public void failedMoveToTheInternalDiskIsTriedAgain() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        java.io.File folder = new java.io.File(RecordStorageManager.INSTANCE.disks[0].getRecordPath());
        java.io.File aside = new java.io.File(folder.getPath() + ".aside");
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            RecordingController recorder = data.recordingController;
            app.camera.encoder.Mp4Recorder encoder = recorder.callback;
            com.elreto.media.MuxerFactory.MediaSink cardWriter = encoder.muxer2;
            StorageManagerBase.StorageDisk sd = RecordStorageManager.INSTANCE.disks[1];
            encoder.outputPath = sd.getRecordPath();
            // The internal record folder cannot be made (a dangling link stands in its place).
            folder.renameTo(aside);
            java.nio.file.Files.createSymbolicLink(folder.toPath(), new java.io.File(aside.getPath() + ".gone").toPath());
            recorder.storageFlag.onDiskStateChanged(sd.path, StorageManagerBase.DiskState.UNAVAILABLE, "test");
            assertSame(cardWriter, encoder.muxer2);
            java.nio.file.Files.delete(folder.toPath());
            aside.renameTo(folder);
            waitFor(() -> encoder.muxer2 != cardWriter);
            assertSame(encoder, recorder.callback);
            assertNotSame("the recorder still writes on the failed card", cardWriter, encoder.muxer2);
            assertNotNull(encoder.muxer2);
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
        } finally {
            if (java.nio.file.Files.isSymbolicLink(folder.toPath())) {
                java.nio.file.Files.delete(folder.toPath());
                aside.renameTo(folder);
            }
            data.close();
        }
    }

    /** At start the recorder's leftovers are swept: a stale file that is no stream is removed. */
    @Test(timeout = 120000)
    public void startupSweepsTheRecordersLeftovers() throws Exception {
        // The recorder's temp folder as the services set it at start (AppUtils.tmpDir).
        java.io.File stray = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "vandiplus/tmp/stray.part");
        stray.getParentFile().mkdirs();
        java.nio.file.Files.write(stray.toPath(), new byte[] {1});
        stray.setLastModified(System.currentTimeMillis() - 120_000);
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            waitFor(() -> !stray.exists());
            assertFalse(stray.exists());
        } finally {
            program.host.hostService.close();
        }
    }
}
