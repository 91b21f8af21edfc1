package com.elreto.diplus.ui.modern;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import app.theme.ModernPrefs;
import com.google.android.material.button.MaterialButtonToggleGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start page picked in the shell's appearance popup is the page the next shell opens on. */
@RunWith(RobolectricTestRunner.class)
public class ModernShellStartPageTest {

    @Test
    public void videoPickedAsStartPageOpensFirst() throws Exception {
        ProgramJoin.prepare(RuntimeEnvironment.getApplication());
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.uiInitialized && activity.navController != null);
        ModernShellFragment shell = new ModernShellFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shell).commitNow();
        assertEquals(ModernShellFragment.TAG_USAGE, shell.currentPage);

        shell.showAppearancePopup();
        ((MaterialButtonToggleGroup) shell.dialog.findViewById(R.id.startGroup)).check(R.id.startVideo);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("video", activity.state.modernStartPage);

        ModernShellFragment next = new ModernShellFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, next).commitNow();
        assertEquals(ModernShellFragment.TAG_VIDEO, next.currentPage);
        assertTrue(next.getChildFragmentManager().findFragmentByTag(ModernShellFragment.TAG_VIDEO).isVisible());
    }

    /** The pick reaches the logic host, so the host's settings that the next saved setting answers with keep it. */
    @Test
    public void pickedStartPageOutlastsTheNextSavedSetting() throws Exception {
        ProgramJoin program = new ProgramJoin(RuntimeEnvironment.getApplication());
        try {
            NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
            waitFor(() -> activity.connected && activity.uiInitialized);
            ModernShellFragment shell = new ModernShellFragment();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shell).commitNow();
            shell.showAppearancePopup();
            ((MaterialButtonToggleGroup) shell.dialog.findViewById(R.id.startGroup)).check(R.id.startVideo);
            shadowOf(Looper.getMainLooper()).idle();
            // The floating-ball switch, saved through the host as the system dialog saves it.
            activity.changeSettingBool(10, 0, true);
            assertEquals("video", program.host.hostService.settings.modernStartPage);
            assertFalse(ModernPrefs.isUsageStartPage(activity));
        } finally {
            if (program.host.hostService != null) program.host.hostService.close();
        }
    }

    /** The first-run guide's ADB step, closed once ADB has granted the permissions, opens the setup assistant. */
    @Test
    public void firstRunGuideOpensTheSetupAssistantOnceAdbIsReady() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ProgramJoin.prepare(app);
        NaviActivity activity = Robolectric.buildActivity(NaviActivity.class).setup().get();
        waitFor(() -> activity.uiInitialized && activity.navController != null);
        ModernShellFragment shell = new ModernShellFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shell).commitNow();
        // The guide's ADB step is open (state 2, as maybeStartFirstRunGuide leaves it; this host has no adbd).
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(ModernShellFragment.KEY_GUIDE_STATE, 2).commit();
        shell.showAdbSetupDialog();
        shell.getChildFragmentManager().executePendingTransactions();
        // The ADB shell grants the permission; the user closes the step.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SECURE_SETTINGS);
        ((DialogFragment) shell.getChildFragmentManager().findFragmentByTag(ModernShellFragment.ADB_SETUP_RESULT)).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = shell.getChildFragmentManager().findFragmentByTag(ModernShellFragment.TAG_SETTINGS);
        assertNotNull("no settings page to hand the guide over to", settings);
        settings.getChildFragmentManager().executePendingTransactions();
        assertNotNull(settings.getChildFragmentManager().findFragmentByTag("modern_setup_assistant"));
    }
}
