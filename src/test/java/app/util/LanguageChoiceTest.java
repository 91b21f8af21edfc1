package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

import com.elreto.diplus.R;
import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.ui.setting.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Locale;

/** Classic settings pages opened from the launcher: the language choice, and the test page's auto-enable-ADB switch. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChoiceTest {

    private ActivityController<NaviActivity> controller;

    private NaviActivity ready() throws InterruptedException {
        NaviActivity activity = controller.get();
        long end = System.currentTimeMillis() + 15_000;
        while (!(activity.uiInitialized && activity.navController != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    /** The classic settings sub-page behind screen, opened from the launcher's settings tab. */
    private PreferenceFragmentCompat subPage(String screen) throws InterruptedException {
        NaviActivity activity = ready();
        activity.navigateTo(R.id.navigation_setting);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_navi);
        Fragment shown = host.getChildFragmentManager().findFragmentById(host.getId());
        if (shown instanceof SettingFragment) {
            ((SettingFragment) shown).findPreference(screen).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown = host.getChildFragmentManager().findFragmentById(host.getId());
        }
        return (PreferenceFragmentCompat) shown;
    }

    private void choose(String language) throws InterruptedException {
        subPage("screen_auth").<ListPreference>findPreference("base_language").callChangeListener(language);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followSystemBringsTheSystemLanguageBack() throws Exception {
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        controller = launched();
        try {
            choose("zh");
            assertEquals("zh", ready().getResources().getConfiguration().getLocales().get(0).getLanguage());
            choose("auto");
            assertEquals(system, ready().getResources().getConfiguration().getLocales().get(0));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The test page's auto-enable-ADB switch shows the choice it stored when the page opens again. */
    @Test
    public void autoAdbSwitchShowsTheStoredChoiceAgain() throws Exception {
        controller = launched();
        try {
            subPage("screen_test").findPreference("test_auto_enable_adb").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("switch shows the stored auto-enable choice",
                    subPage("screen_test").<SwitchPreferenceCompat>findPreference("test_auto_enable_adb").isChecked());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** The launcher past its privacy and permission steps. */
    private static ActivityController<NaviActivity> launched() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        return Robolectric.buildActivity(NaviActivity.class).setup();
    }
}
