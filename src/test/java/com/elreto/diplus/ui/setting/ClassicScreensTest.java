package com.elreto.diplus.ui.setting;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.common.KeyEditTextPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classic XiaoDi and cast-device screens save what is entered where the program reads it. */
@RunWith(RobolectricTestRunner.class)
public class ClassicScreensTest {
    private ProgramJoin program;
    private NaviActivity activity;

    @Before
    public void start() throws Exception {
        program = new ProgramJoin(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.connected);
    }

    @After
    public void stop() {
        if (program.host.hostService != null) program.host.hostService.close();
    }

    private <T extends Fragment> T show(T screen) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
    }

    /** A command added on the XiaoDi screen is one of the host's XiaoDi commands (record 0). */
    @Test
    public void xiaodiCommandAddedReachesTheHost() {
        Preference add = show(new XiaoDiFragment()).findPreference("xiaodi_add");
        add.callChangeListener(new KeyEditTextPreference.KeyValuePair("回家模式", "迪加打开空调"));
        assertTrue(activity.getHostString(0), activity.getHostString(0).contains("回家模式"));
    }

    /** A cast device added and named on the device screens is in MainService's device list. */
    @Test
    public void castDeviceAddedOnItsScreenIsListedByMainService() throws Exception {
        show(new DiYcsFragment()).findPreference("ycs_add").performClick();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.executePendingTransactions();
        DiYcsItemFragment item = (DiYcsItemFragment) manager.findFragmentById(android.R.id.content);
        item.findPreference("tmp_diycs_e" + R.string.ycs_item_name).callChangeListener("Tablet");
        manager.popBackStack();
        manager.executePendingTransactions();
        waitFor(() -> DiYcsFragment.devices.values().stream().anyMatch(device -> "Tablet".equals(device.name)));
        assertTrue(activity.service.getSessionId().contains("Tablet"));
    }
}
