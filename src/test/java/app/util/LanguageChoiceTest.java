package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Resources;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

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

/** The launcher's language choice: a language, then "follow system" again. */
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

    private void choose(String language) throws InterruptedException {
        NaviActivity activity = ready();
        activity.navigateTo(R.id.navigation_setting);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_navi);
        Fragment shown = host.getChildFragmentManager().findFragmentById(host.getId());
        if (shown instanceof SettingFragment) {
            ((SettingFragment) shown).findPreference("screen_auth").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown = host.getChildFragmentManager().findFragmentById(host.getId());
        }
        ((PreferenceFragmentCompat) shown).<ListPreference>findPreference("base_language").callChangeListener(language);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void followSystemBringsTheSystemLanguageBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        Locale system = Resources.getSystem().getConfiguration().getLocales().get(0);
        controller = Robolectric.buildActivity(NaviActivity.class).setup();
        try {
            choose("zh");
            assertEquals("zh", ready().getResources().getConfiguration().getLocales().get(0).getLanguage());
            choose("auto");
            assertEquals(system, ready().getResources().getConfiguration().getLocales().get(0));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
