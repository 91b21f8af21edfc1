package com.elreto.diplus.service;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import androidx.preference.PreferenceManager;

import app.util.PermissionChecker;

import com.elreto.diplus.ProgramJoin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The APS host's "aps.ok" broadcast hands its data service to MainService (no signed host bound). */
@RunWith(RobolectricTestRunner.class)
public class ApsHostBindTest {

    @Test
    public void apsBroadcastBindsItsDataService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramJoin.prepare(app);
        // The data service an APS process would run; only its broadcast reaches MainService.
        P2000Service aps = Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
        app.getSharedPreferences("adb_bootstrap", 4).edit().putBoolean("auto_enabled_v2", true).commit();
        Intent start = new Intent("com.elreto.diplus.service").setPackage("com.elreto.diplus");
        MainService main = Robolectric.buildService(MainService.class, start).create().startCommand(0, 1).get();

        try {
            Intent ok = new Intent("com.elreto.diplus.aps.ok").setPackage("com.elreto.diplus")
                    .putExtra("idds", new IDDSParcelable(aps));
            // Delivered by hand to the receivers registered for it (the test runtime lacks a pending-result class).
            for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(ok)) {
                receiver.onReceive(main, ok);
            }
            ProgramJoin.waitFor(() -> main.getRemote() != null);
            assertSame(aps, main.getRemote());
        } finally {
            // One logic host per process: closed before the next test starts its own.
            aps.close();
        }
    }
}
