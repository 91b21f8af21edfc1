package com.elreto.diplus.host.persistent;

import static org.junit.Assert.assertTrue;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.ChangeSettingItem;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The GPS track switch turned on while the host runs has the host subscribe to the car's location signal (1005). */
@RunWith(RobolectricTestRunner.class)
public class GpsSwitchSubscriptionTest {
    @Test
    public void gpsTrackSwitchSubscribesTheLocationSignal() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        PersistentLogicHost host = program.host.hostService.persistentHost;
        try {
            ProgramJoin.waitFor(() -> host.lastIds.length > 0);
            assertTrue(Arrays.binarySearch(host.lastIds, 1005) < 0);
            // As the settings page sends its change (type 11, key 116).
            program.main.getRemote().applySettings(0L, new ChangeSettingItem[] {new ChangeSettingItem(11, 116, 1, null)});
            ProgramJoin.waitFor(() -> Arrays.binarySearch(host.lastIds, 1005) >= 0);
            assertTrue(Arrays.binarySearch(host.lastIds, 1005) >= 0);
        } finally {
            program.host.hostService.close();
        }
    }
}
