package app.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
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

/** The classic test page's "auto enable adb" switch shows the choice it stored when the page opens again. */
@RunWith(RobolectricTestRunner.class)
public class AutoAdbSwitchTest {

    private ActivityController<NaviActivity> controller;

    private SwitchPreferenceCompat openSwitch() throws InterruptedException {
        NaviActivity activity = controller.get();
        long end = System.currentTimeMillis() + 15_000;
        while (!(activity.uiInitialized && activity.navController != null) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        activity.navigateTo(R.id.navigation_setting);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_navi);
        Fragment shown = host.getChildFragmentManager().findFragmentById(host.getId());
        if (shown instanceof SettingFragment) {
            ((SettingFragment) shown).findPreference("screen_test").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            shown = host.getChildFragmentManager().findFragmentById(host.getId());
        }
        return ((PreferenceFragmentCompat) shown).findPreference("test_auto_enable_adb");
    }

    @Test
    public void storedChoiceIsShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        controller = Robolectric.buildActivity(NaviActivity.class).setup();
        try {
            openSwitch().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activityBack();
            assertTrue("switch shows the stored auto-enable choice", openSwitch().isChecked());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private void activityBack() {
        controller.get().getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
