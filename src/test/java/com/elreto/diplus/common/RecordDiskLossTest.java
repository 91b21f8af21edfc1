package com.elreto.diplus.common;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.common.StorageManagerBase.DiskState;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.P2000Service;

import app.calverel.RecordingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dashcam leaves a record disk as soon as the storage manager reports that disk unavailable. */
@RunWith(RobolectricTestRunner.class)
public class RecordDiskLossTest {

    @Test(timeout = 120000)
    public void recorderOnTheLostDiskMovesToTheInternalOne() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        P2000Service data = program.host.hostService;
        try {
            data.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 1, null)});
            waitFor(() -> data.recordingController.state == 2);
            RecordingController recorder = data.recordingController;
            String internal = RecordStorageManager.INSTANCE.disks[0].getRecordPath();
            StorageManagerBase.StorageDisk sd = RecordStorageManager.INSTANCE.disks[1];
            // The recorder writes on the SD card (no card can be mounted here), which then fails.
            recorder.callback.outputPath = sd.getRecordPath();
            recorder.storageFlag.onDiskStateChanged(sd.path, DiskState.UNAVAILABLE, "test");
            assertEquals(internal, recorder.callback.outputPath);
            data.applySettings(2L, new ChangeSettingItem[] {new ChangeSettingItem(11, 56, 0, null)});
        } finally {
            data.close();
        }
    }
}
