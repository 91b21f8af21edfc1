package com.elreto.diplus.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.preference.PreferenceManager;

import com.elreto.diplus.activity.NaviActivity;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SettingsSearchTargets;
import com.elreto.diplus.ui.modern.setting.SettingsSwitches;

import app.util.PermissionChecker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * A switch changed in the settings reaches the data service that the logic host serves, and the
 * state read back from the service shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsRoundTripTest {

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Lets the fake clock run, so the host's delayed bind retries come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void watermarkSwitchReachesTheServiceAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        // The car is powered on, so the logic host starts its data service.
        BYDAutoEventValue on = new BYDAutoEventValue();
        on.intValue = 1;
        BYDAutoBodyworkDevice.getInstance(app).set(new int[] {BYDAutoBodyworkDevice.POWER_LEVEL}, on);

        SignedLogicHostService host = Robolectric.buildService(SignedLogicHostService.class).create().get();
        assertNotNull(host.hostService);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SignedLogicHostService.class),
                new ComponentName(app, SignedLogicHostService.class), host.onBind(new Intent()));
        // The user allowed the service to start by itself (the ADB setup switch), so it runs the host.
        app.getSharedPreferences("adb_bootstrap", 4).edit().putBoolean("auto_enabled_v2", true).commit();
        Intent start = new Intent("com.elreto.diplus.service").setPackage("com.elreto.diplus");
        MainService main = Robolectric.buildService(MainService.class, new Intent(start)).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName(app, MainService.class), main.onBind(start));
        waitFor(() -> main.getRemote() != null);

        ActivityController<NaviActivity> controller = Robolectric.buildActivity(NaviActivity.class).setup();
        NaviActivity activity = controller.get();
        waitFor(() -> activity.connected);
        assertTrue(activity.connected);

        // The recording dialog's CDR watermark switch (index 12), on by default, is clicked off while
        // the service holds a change the screen has not seen yet (the rear watermark,
        // index 11, off by default).
        assertTrue(host.hostService.settings.watermarkCdr);
        assertFalse(SettingsSwitches.read(activity.state, 11));
        host.hostService.settings.watermarkRear = true;
        ModernRecordingSettingsDialogFragment dialog = new ModernRecordingSettingsDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "recording");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.scope = ModernRecordingSettingsDialogFragment.Scope.CDR;
        dialog.advanced = true;
        dialog.refreshUi();
        View card = SettingsSearchTargets.find(dialog.getView(), R.string.modern_recording_watermark);
        ((CompoundButton) ((ViewGroup) ((ViewGroup) card).getChildAt(0)).getChildAt(1)).performClick();
        assertFalse(host.hostService.settings.watermarkCdr);
        // The service's reply replaces the screen's state: both switches read as the service has them.
        assertFalse(SettingsSwitches.read(activity.state, 12));
        assertTrue(SettingsSwitches.read(activity.state, 11));
        controller.pause().stop().destroy();
    }
}
