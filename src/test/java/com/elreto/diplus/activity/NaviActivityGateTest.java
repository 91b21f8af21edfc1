package com.elreto.diplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.elreto.diplus.R;

import app.util.PermissionChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher under Robolectric: privacy accepted and permissions held, it builds its host UI,
 * binds MainService through its action, and stays expired because no valid auth key exists.
 */
@RunWith(RobolectricTestRunner.class)
public class NaviActivityGateTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void startsTheHostUiAndRefusesAnUnknownAuthKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        // The launcher's storage probe asks for the first external storage dir, which a car has.
        ShadowEnvironment.addExternalDir("sdcard");

        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class).setup();
        NaviActivity activity = controller.get();
        try {
            waitFor(() -> activity.uiInitialized && activity.binding != null);
            assertTrue(activity.uiInitialized);
            assertTrue(activity.binding.bottomNav.getMenu().size() > 0);

            // The host service is started and bound through its action, for this package.
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals("com.elreto.diplus.service", service.getAction());
            assertEquals("com.elreto.diplus", service.getPackage());

            // Before any key the launcher is "not started", which counts as expired.
            assertEquals(activity.getString(R.string.no_start), activity.expiredMessage);
            assertTrue(activity.isExpired());

            // A key pushed by the service that nothing can verify leaves the gate closed.
            activity.messageHandler.onMessage(102, "0123456789ABCDEF0123456789ABCDEF");
            assertTrue(activity.isExpired());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCancelledPermissionRequestKeepsTheHostUiUnbuilt() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class).setup();
        NaviActivity activity = controller.get();
        try {
            // An empty result (the request was cancelled) counts as a denial.
            activity.onRequestPermissionsResult(10001, new String[0], new int[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.uiInitialized);
            assertEquals(activity.getString(R.string.no_permission), ShadowToast.getTextOfLatestToast());
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_request_permissions", true));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    /** On a first run the privacy policy is asked first; accepting it is kept and the host UI is built. */
    @Test
    public void acceptedPrivacyPolicyIsKeptAndLeadsToTheHostUi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class).setup();
        NaviActivity activity = controller.get();
        try {
            AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(privacy.isShowing());
            assertEquals(activity.getString(R.string.privacy_policy_title),
                    ((android.widget.TextView) privacy.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertFalse(activity.uiInitialized);
            privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> activity.uiInitialized);
            assertTrue(activity.uiInitialized);
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("need_accept", true));
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
