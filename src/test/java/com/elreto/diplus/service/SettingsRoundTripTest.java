package com.elreto.diplus.service;

import static org.junit.Assert.assertEquals;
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
import com.elreto.diplus.host.persistent.VehicleTelemetryRecorder;
import com.elreto.diplus.R;
import com.elreto.diplus.ui.modern.setting.ModernRecordingSettingsDialogFragment;
import com.elreto.diplus.ui.modern.setting.SettingsSearchTargets;
import com.elreto.diplus.ui.modern.setting.SettingsSwitches;
import com.elreto.diplus.logic.client.VideoRepository;
import com.elreto.diplus.ui.modern.usage.ModernTripFragment;
import com.elreto.diplus.ui.modern.usage.ModernVehicleDataFragment;

import app.http.server.CacheFileIndex;
import app.telemetry.db.TripProjection;

import app.util.PermissionChecker;

import java.util.List;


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
 * The screens and the data service that the logic host serves, joined through MainService: a
 * switch changed in the settings reaches the service and its reply comes back; a trip the host
 * stored reaches the usage screen.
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

    private SignedLogicHostService host;
    private ActivityController<NaviActivity> controller;
    private NaviActivity activity;

    /** The program joined as it joins itself: the logic host, MainService bound to it, the launcher. */
    @Before
    public void startProgram() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        // The car is powered on, so the logic host starts its data service.
        BYDAutoEventValue on = new BYDAutoEventValue();
        on.intValue = 1;
        BYDAutoBodyworkDevice.getInstance(app).set(new int[] {BYDAutoBodyworkDevice.POWER_LEVEL}, on);

        host = Robolectric.buildService(SignedLogicHostService.class).create().get();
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
        // Once bound, the data service hands MainService the runtime settings it runs by.
        waitFor(() -> main.settingsReceived);
        assertTrue(main.settingsReceived);

        controller = Robolectric.buildActivity(NaviActivity.class).setup();
        activity = controller.get();
        waitFor(() -> activity.connected);
        assertTrue(activity.connected);
    }

    @After
    public void stopProgram() {
        if (controller != null) controller.pause().stop().destroy();
        // One logic host per process: this one is closed before the next test starts its own.
        if (host.hostService != null) host.hostService.close();
    }

    @Test
    public void watermarkSwitchReachesTheServiceAndComesBack() throws Exception {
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
    }

    @Test
    public void tripStoredByTheHostShowsInTheUsageTrips() throws Exception {
        VehicleTelemetryRecorder recorder = host.hostService.persistentHost.locationService.segmentRecorder;
        waitFor(() -> recorder.dao != null);
        TripProjection trip = new TripProjection();
        trip.setTripId(7L);
        trip.setStartWallMs(1_700_000_000_000L);
        trip.setEndWallMs(1_700_000_600_000L);
        trip.setClosed(true);
        // The two distance members, tenths of a kilometre and kilometres, as the recorders set them.
        trip.setDistance(155.0);
        trip.setDistanceKm(15.5);
        // The host's recorder writes on its own thread (Room refuses the main one).
        Thread writer = new Thread(() -> recorder.dao.insertTripProjection(trip));
        writer.start();
        writer.join();

        // The trips tab's page load goes through the client, MainService and the data service to
        // the host's telemetry store.
        ModernTripFragment page = new ModernTripFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        List<?> trips = page.loadItems(activity);
        TripProjection shown = (TripProjection) trips.stream()
                .filter(item -> item instanceof TripProjection && ((TripProjection) item).getTripId() == 7L)
                .findFirst().orElse(null);
        assertNotNull(shown);
        assertEquals(1_700_000_000_000L, shown.getStartWallMs());
        page.onItemsChanged(new java.util.ArrayList<>(java.util.Collections.singletonList(shown)));
        assertEquals("15.5km", page.binding.heroValue.getText().toString());
    }

    @Test
    public void vehicleDataPageShowsTheTripTheHostIsRecording() throws Exception {
        // With the car on, the host records a trip; the live page asks for it once resumed and
        // shows it as the open trip.
        ModernVehicleDataFragment page = new ModernVehicleDataFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        waitFor(() -> page.tripProjection != null);
        assertNotNull(page.tripProjection);
        assertFalse(page.tripProjection.isClosed());
        assertTrue(page.tripStatus == 1 || page.tripStatus == 2);
    }

    @Test
    public void recordingOnDiskShowsInTheVideoBrowser() throws Exception {
        // A segment recorded on a day in the first record folder of type 1, the browser's mode 2.
        java.io.File folder = host.hostService.persistentHost.webServer.host.getDirectories(1).get(0);
        java.io.File clip = new java.io.File(new java.io.File(folder, "20261219"), "1766138400000_1766138460000.mp4");
        clip.getParentFile().mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[] {1});

        // The browser asks the local API for the days, then for that day's recordings.
        VideoRepository videos = new VideoRepository(activity, activity.state);
        java.util.concurrent.atomic.AtomicReference<List<?>> days = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.atomic.AtomicReference<List<CacheFileIndex.MediaItem2>> items = new java.util.concurrent.atomic.AtomicReference<>();
        Thread browser = new Thread(() -> {
            days.set(videos.listVideoDirs(2));
            items.set(videos.listVideos(2, "20261219"));
        });
        browser.start();
        browser.join();
        assertTrue(days.get().contains("20261219"));
        assertEquals(1, items.get().size());
        assertEquals(clip.getName(), items.get().get(0).file.getName());
        // Playing it opens the recording through the data service by its key.
        android.os.ParcelFileDescriptor played = activity.client.getDataService().openFile(items.get().get(0).key);
        assertNotNull(played);
        java.io.FileInputStream in = new java.io.FileInputStream(played.getFileDescriptor());
        assertEquals(1, in.read());
        assertEquals(-1, in.read());
    }
}
