package com.elreto.diplus.ui.setting;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.setting.sentry.StallSettingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The classic video settings screens show the stored choices and write the ones picked. */
@RunWith(RobolectricTestRunner.class)
public class ClassicVideoSettingsTest {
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

    private ListPreference list(PreferenceFragmentCompat screen, String key) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) screen).commitNow();
        return screen.findPreference(key);
    }

    @Test
    public void parkedSentryQualityListHoldsEveryPreset() {
        ListPreference quality = list(new StallSettingFragment(), "av_quality");
        // A first start stores preset 4 (the lowest bitrate), the last of the five.
        assertEquals("4", quality.getValue());
        quality.callChangeListener("1");
        assertEquals(1.5f, activity.state.cBitrate, 0f);
        assertEquals(1, activity.state.getQualityLevel(0));
    }

    @Test
    public void pickedVideoSizeBecomesTheResolution() {
        ListPreference size = list(new RtvsSettingFragment(), "avSize");
        CharSequence picked = size.getEntryValues()[0];
        size.callChangeListener(picked.toString());
        assertEquals(picked, activity.state.width + "x" + activity.state.height);
    }

    @Test
    public void storageQuotaPageReadsTheDisksFigures() {
        storage.StorageInfo sdcard = com.elreto.diplus.ui.common.StorageQuotaPreference.queryStorage("/storage/sdcard", () -> false);
        assertNotNull(sdcard);
        assertEquals(null, com.elreto.diplus.ui.common.StorageQuotaPreference.queryStorage("/elsewhere", () -> false));
    }
}
