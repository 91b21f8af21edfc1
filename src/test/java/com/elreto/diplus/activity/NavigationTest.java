package com.elreto.diplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;
import com.elreto.diplus.ui.home.HomeFragment;
import com.elreto.diplus.ui.modern.ModernShellFragment;
import com.elreto.diplus.ui.modern.setting.ModernSettingsFragment;
import com.elreto.diplus.ui.modern.setting.ModernSystemSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SettingsClickListener;
import com.elreto.diplus.ui.modern.setting.SystemSettingsTask;
import com.elreto.diplus.ui.notifications.NotificationsFragment;
import com.elreto.diplus.ui.setting.OwnInstrumentSettingsDialog;
import com.elreto.diplus.ui.setting.SettingFragment;
import com.elreto.diplus.ui.trip.TripFragment;
import com.elreto.diplus.ui.video.VideoFragment;

import app.util.PermissionChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * From the launcher, every nav graph destination and every settings dialog or sub-screen the
 * settings code reaches opens with a view, while the auth key / expiry gate stays shut.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private ActivityController<NaviActivity> controller;
    private NaviActivity activity;

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Before
    public void startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        controller = Robolectric.buildActivity(NaviActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.uiInitialized && activity.navController != null);
        assertNotNull(activity.navController);
    }

    @After
    public void stopLauncher() {
        // The gate never opened on the way: no key was made, so the launcher is still expired.
        assertTrue(activity.isExpired());
        controller.pause().stop().destroy();
    }

    /** The fragment the nav host shows now, its view created. */
    private Fragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_navi);
        Fragment current = host.getChildFragmentManager().findFragmentById(host.getId());
        assertNotNull(current);
        assertNotNull(current.getView());
        return current;
    }

    private static DialogFragment assertShowing(FragmentManager manager, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        assertTrue(tag, dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void everyNavGraphDestinationOpensWithAView() {
        int[] ids = {R.id.navigation_modern_shell, R.id.navigation_video, R.id.navigation_home,
                R.id.navigation_trip, R.id.navigation_charging, R.id.navigation_setting};
        Class<?>[] kinds = {ModernShellFragment.class, VideoFragment.class, HomeFragment.class,
                TripFragment.class, NotificationsFragment.class, SettingFragment.class};
        for (int i = 0; i < ids.length; i++) {
            activity.navigateTo(ids[i]);
            assertEquals(kinds[i], shown().getClass());
            assertEquals(ids[i], activity.navController.getCurrentDestination().getId());
        }
    }

    @Test
    public void everyModernSettingsCardOpensItsDialog() {
        activity.navigateTo(R.id.navigation_modern_shell);
        ModernShellFragment shell = (ModernShellFragment) shown();
        shell.showPage(ModernShellFragment.TAG_SETTINGS);
        shadowOf(Looper.getMainLooper()).idle();
        ModernSettingsFragment settings = (ModernSettingsFragment) shell.getChildFragmentManager().findFragmentByTag(ModernShellFragment.TAG_SETTINGS);
        assertNotNull(settings.getView());
        FragmentManager manager = settings.getChildFragmentManager();
        // Actions 0 and 5..12 each open a dialog fragment under its tag, as the cards do on a tap.
        String[] tags = {"modern_settings_search", "modern_recording_settings", "modern_automation_settings",
                "modern_key_controls", "modern_interconnect_settings", "instrumentProjection",
                "modern_data_recording_settings", "modern_system_settings", "modern_about"};
        int[] actions = {0, 5, 6, 7, 8, 9, 10, 11, 12};
        for (int i = 0; i < actions.length; i++) {
            new SettingsClickListener(settings, actions[i]).onClick(settings.getView());
            assertShowing(manager, tags[i]).dismiss();
            manager.executePendingTransactions();
        }
        // The dialogs the settings code opens from within: the system dialog's built-in map switch,
        // the instrument projection's own-theme dialog, the setup assistant and the shell's ADB setup.
        new SettingsClickListener(settings, 11).onClick(settings.getView());
        ModernSystemSettingsDialogFragment system = (ModernSystemSettingsDialogFragment) assertShowing(manager, "modern_system_settings");
        new SystemSettingsTask(system, 11).run();
        assertShowing(system.getChildFragmentManager(), "builtin_map_switch");
        new OwnInstrumentSettingsDialog().show(manager, OwnInstrumentSettingsDialog.class.getSimpleName());
        assertShowing(manager, OwnInstrumentSettingsDialog.class.getSimpleName());
        settings.onAdbReady();
        assertShowing(manager, "modern_setup_assistant");
        shell.showAdbSetupDialog();
        assertShowing(shell.getChildFragmentManager(), ModernShellFragment.ADB_SETUP_RESULT);
        // The appearance action opens the shell's popup.
        new SettingsClickListener(settings, 1).onClick(settings.getView());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shell.dialog.isShowing());
        shell.dialog.dismiss();
    }

    @Test
    public void everyLegacySettingsSubScreenOpensWithAView() {
        String[] keys = {"screen_init", "screen_auth", "screen_sentry", "screen_keydown", "screen_xiaodi",
                "screen_vctrl", "screen_qly", "screen_ycs", "screen_tools", "screen_optimize", "screen_test"};
        for (String key : keys) {
            activity.navigateTo(R.id.navigation_setting);
            SettingFragment setting = (SettingFragment) shown();
            Preference entry = setting.findPreference(key);
            assertNotNull(key, entry);
            // A tap on the entry goes to onPreferenceStartFragment, which replaces the screen.
            entry.performClick();
            Fragment sub = shown();
            assertEquals(key, entry.getFragment(), sub.getClass().getName());
            setting.getParentFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void languageChangeRecreatesTheLauncherOnTheSameScreen() throws Exception {
        activity.navigateTo(R.id.navigation_setting);
        ((SettingFragment) shown()).findPreference("screen_auth").performClick();
        Fragment auth = shown();
        ((PreferenceFragmentCompat) auth).<ListPreference>findPreference("base_language").callChangeListener("en");
        shadowOf(Looper.getMainLooper()).idle();
        // The language applies by recreating the launcher, which finds its nav host again.
        NaviActivity recreated = controller.get();
        waitFor(() -> recreated.uiInitialized && recreated.navController != null);
        assertTrue(activity != recreated && activity.isDestroyed());
        activity = recreated;
        assertEquals(auth.getClass(), shown().getClass());
    }
}
