/*
 * Delivers BOOT_COMPLETED straight to BootReceiver and reads back the activity it started.
 * boot_type "0", or no value, goes to StartMainServiceActivity with onBoot set and starts no
 * service directly. "1" opens NaviActivity as ACTION_MAIN with onBoot, and any other value opens
 * NaviActivity without the extra.
 */
package com.elreto.diplus.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.activity.StartMainServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot start through BootReceiver for each boot_type (the tests run at API 35). */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private Intent boot(String bootType) {
        Application app = RuntimeEnvironment.getApplication();
        // null writes nothing, so the key stays absent in the fresh test application.
        if (bootType != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("boot_type", bootType).commit();
        }
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Only the next started activity is returned; tests that care about services ask the
        // shadow separately.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bootTypeZeroStartsTheMainServiceThroughTheStarterActivity() {
        Intent started = boot("0");
        assertEquals(StartMainServiceActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("onBoot", false));
        // The service is started only through the starter activity, never by the receiver itself.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void missingBootTypeMeansZero() {
        Intent started = boot(null);
        assertEquals(StartMainServiceActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootTypeOneOpensTheNavigationMarkedAsBoot() {
        Intent started = boot("1");
        assertEquals(NaviActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("onBoot", false));
        assertEquals(Intent.ACTION_MAIN, started.getAction());
    }

    @Test
    public void otherBootTypeOpensTheNavigationWithoutTheBootMark() {
        Intent started = boot("2");
        assertEquals(NaviActivity.class.getName(), started.getComponent().getClassName());
        // Other boot types leave the extra out entirely, not set to false.
        assertFalse(started.hasExtra("onBoot"));
    }
}
