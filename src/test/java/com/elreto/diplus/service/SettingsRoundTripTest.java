package com.elreto.diplus.service;

import static com.elreto.diplus.ProgramJoin.waitFor;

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
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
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
import com.elreto.diplus.ui.modern.usage.ModernChargingFragment;
import com.elreto.diplus.ui.modern.usage.ChargingDiagnosticDialogFragment;
import com.elreto.diplus.ui.modern.usage.ModernSolteTecFragment;
import com.elreto.diplus.ui.modern.usage.ModernAlarmFragment;
import com.elreto.diplus.ui.modern.video.ModernVideoPageFragment;
import com.elreto.diplus.ui.home.HomeFragment;
import com.elreto.diplus.ui.trip.TripFragment;
import com.elreto.diplus.ui.notifications.NotificationsFragment;
import com.elreto.diplus.ui.video.PlayerFragment;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.db.telemetry.SolteTecSession;

import androidx.fragment.app.Fragment;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;
import app.telemetry.db.ChargingSession;
import app.video.popup.ClickListener;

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


    private SignedLogicHostService host;
    private ActivityController<NaviActivity> controller;
    private NaviActivity activity;

    /** The program joined as it joins itself: the logic host, MainService bound to it, the launcher. */
    @Before
    public void startProgram() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(RuntimeEnvironment.getApplication());
        host = program.host;
        assertNotNull(host.hostService);
        MainService main = program.main;
        // Once bound, the data service hands MainService the runtime settings it runs by.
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

        // The trip's elevation curve (data service call 17) is the GPS track's points within the trip.
        com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = host.hostService.persistentHost.locationService;
        Thread gps = new Thread(() -> {
            telemetry.gpsSource.setRecording(true);
            for (int i = 0; i < 3; i++) {
                telemetry.gpsSource.appendPoint(new app.trackdb.GpsPoint(1_700_000_100_000L + i * 60_000L, i, 22_500_000L,
                        114_000_000L, 40 + i, 90, 300, 500, true));
            }
        });
        gps.start();
        gps.join();
        String series = telemetry.getPowerSeries(60, 5000, 7L, -1L);
        assertTrue(series, series.contains("\"altitudeMeters\":42") && series.contains("\"tripId\":7"));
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
        // Its start time is the page's start metric (3).
        assertEquals(app.util.AppUtils.logTimeFormat.format(page.tripProjection.getStartWallMs()), page.labels[3]);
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

    private <T extends Fragment> T show(T page) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    private VehicleTelemetryRecorder recorder() throws InterruptedException {
        VehicleTelemetryRecorder recorder = host.hostService.persistentHost.locationService.segmentRecorder;
        waitFor(() -> recorder.dao != null);
        return recorder;
    }

    /** With the car on, the host's trip store is open once its start has settled. */
    private jalmerio.AndroidJalmeRio tripStore() throws InterruptedException {
        jalmerio.AndroidJalmeRio store = host.hostService.persistentHost.storageManager.store;
        waitFor(() -> store.enabled && !host.hostService.persistentHost.resumePending);
        assertTrue(store.enabled);
        com.elreto.diplus.ProgramJoin.clearTripStore(store);
        return store;
    }

    /** Runs a store write on its own thread (Room refuses the main one). */
    private static void write(Runnable write) throws InterruptedException {
        Thread writer = new Thread(write);
        writer.start();
        writer.join();
    }

    /** A one-byte recording on that day in the first record folder of type 1, the browsers' mode 2. */
    private java.io.File record(String day, long start) throws Exception {
        java.io.File folder = new java.io.File(host.hostService.persistentHost.webServer.host.getDirectories(1).get(0), day);
        java.io.File clip = new java.io.File(folder, start + "_" + (start + 60_000) + ".mp4");
        folder.mkdirs();
        java.nio.file.Files.write(clip.toPath(), new byte[] {1});
        return clip;
    }

    private ModernVideoPageFragment videoPage(int count) throws InterruptedException {
        ModernVideoPageFragment page = new ModernVideoPageFragment();
        Bundle args = new Bundle();
        args.putBoolean("filters", true);
        args.putInt("page_index", 2);
        page.setArguments(args);
        show(page);
        waitFor(() -> page.adapter.getCurrentList().size() == count);
        assertEquals(count, page.adapter.getCurrentList().size());
        return page;
    }

    @Test
    public void chargingSessionShowsInTheChargingTabAndOpensItsDiagnostics() throws Exception {
        VehicleTelemetryRecorder recorder = recorder();
        ChargingSession session = new ChargingSession();
        session.setSessionId(1_900_000_000_000L);
        session.setPlugInWallMs(1_900_000_000_000L);
        session.setChargeStartSoc(20);
        session.setChargeEndSoc(80);
        write(() -> recorder.dao.insertChargingSession(session));
        // The tab's first page comes through the client, MainService and the data service.
        ModernChargingFragment page = show(new ModernChargingFragment());
        waitFor(() -> page.needsRefresh);
        assertEquals("20% \u2192 80%", page.binding.heroValue.getText().toString());
        // The session's row opens its battery diagnostics, which ask the data service for its curve.
        ModernChargingFragment.ChargingItem latest = (ModernChargingFragment.ChargingItem) page.items.get(0);
        ((ModernChargingFragment.ChargingAdapter) page.adapter).onSessionSelected.accept(latest.session);
        shadowOf(Looper.getMainLooper()).idle();
        ChargingDiagnosticDialogFragment dialog = (ChargingDiagnosticDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("charging_battery_diagnostics");
        assertEquals(1_900_000_000_000L, dialog.sessionId);
        waitFor(() -> dialog.binding.progress.getVisibility() == View.GONE);
        // The query answered (no curve was recorded for it), rather than failing.
        assertEquals(activity.getString(R.string.charging_diagnostics_curve_removed), dialog.binding.selectedPoint.getText().toString());
    }

    /** A legacy refuel row shows none of the charging figures that a recycled row last held. */
    @Test
    public void legacyRefuelRowShowsNoFiguresOfTheRowItRecycles() throws Exception {
        ChargingSession session = new ChargingSession();
        session.setSessionId(1_900_000_000_000L);
        session.setPlugInWallMs(1_900_000_000_000L);
        VehicleTelemetryRecorder recorder = recorder();
        write(() -> recorder.dao.insertChargingSession(session));
        ModernChargingFragment page = show(new ModernChargingFragment());
        waitFor(() -> page.needsRefresh);
        ModernChargingFragment.ChargingAdapter adapter = (ModernChargingFragment.ChargingAdapter) page.adapter;
        ChargingLog refuel = new ChargingLog();
        refuel.setChargingType(1);
        adapter.items.add(new ModernChargingFragment.ChargingItem(null, refuel));
        ModernChargingFragment.ChargingAdapter.ChargingRowHolder holder = adapter.onCreateViewHolder(page.binding.recyclerView, 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, adapter.items.size() - 1);
        for (TextView figure : new TextView[] {holder.binding.j, holder.binding.i, holder.binding.b}) {
            boolean shown = true;
            for (View view = figure; view != holder.itemView; view = (View) view.getParent()) {
                shown &= view.getVisibility() == View.VISIBLE;
            }
            assertFalse("a legacy refuel row shows " + figure.getText(), shown);
        }
    }

    @Test
    public void offPowerSessionShowsInTheOffPowerTab() throws Exception {
        VehicleTelemetryRecorder recorder = recorder();
        SolteTecSession session = new SolteTecSession();
        session.id = session.startWallMs = 1_900_000_000_000L;
        session.closed = session.startKnown = session.endKnown = true;
        session.socStart = 80;
        session.socEnd = 78.5;
        write(() -> recorder.dao.insertSolteTecSession(session));
        ModernSolteTecFragment page = show(new ModernSolteTecFragment());
        waitFor(() -> page.needsRefresh);
        assertEquals(1_900_000_000_000L, ((SolteTecSession) page.items.get(0)).id);
        assertEquals("-1.5%", page.binding.heroValue.getText().toString());
        // Its detail dialog pages the session's journal through the client (query 19), as SolteTecTask does.
        com.elreto.logic.telemetry.soltetec.SolteTecPoint point = new com.elreto.logic.telemetry.soltetec.SolteTecPoint();
        point.sequence = 1;
        point.wallMs = session.id;
        com.elreto.logic.telemetry.soltetec.SolteTecJournal.append(
                host.hostService.persistentHost.locationService.energyRecorder.spoolFile(session.id), session, java.util.Arrays.asList(point));
        String journal = com.elreto.diplus.logic.client.LogicServiceClient.instance.query(19, 2000, session.id, -1L);
        assertTrue(journal, journal.contains("\"sequence\":1") && journal.contains("\"id\":1900000000000"));
    }

    @Test
    public void alarmStoredByTheHostShowsInTheAlarmTab() throws Exception {
        AlarmLog alarm = new AlarmLog();
        alarm.setTime(1_900_000_000_000L);
        alarm.setAlarmType(1);
        alarm.setAlarm("12V low");
        tripStore().insertTrip(alarm);
        ModernAlarmFragment page = show(new ModernAlarmFragment());
        waitFor(() -> page.needsRefresh);
        assertEquals(activity.getString(R.string.modern_usage_alarm_power_loss), page.binding.heroValue.getText().toString());
        assertTrue(page.binding.heroDetail.getText().toString().endsWith(" \u00b7 12V low"));
    }

    @Test
    public void videoFilterShowsOnlyTheRecordingsItNames() throws Exception {
        record("20261217", 1766000000000L);
        record("20261217", 1766000100000L);
        ModernVideoPageFragment page = videoPage(2);
        // The index reports people in the older recording; the person chip (filter 1) reloads the list.
        page.selectedVideos.get(1).person = 12;
        page.filter = 1;
        page.loadVideos();
        waitFor(() -> page.adapter.getCurrentList().size() == 1);
        assertEquals(1, page.adapter.getCurrentList().size());
        assertEquals(12, page.adapter.getCurrentList().get(0).person);
    }

    @Test
    public void selectedRecordingsAreDeletedThroughTheLocalApi() throws Exception {
        java.io.File clip = record("20261216", 1765900000000L);
        ModernVideoPageFragment page = videoPage(1);
        // "Select all", then "delete" and its confirmation.
        new ClickListener(page, 0).onClick(null);
        assertTrue(page.selectionMode);
        assertEquals(View.VISIBLE, page.binding.videoSelectionBar.getVisibility());
        new ClickListener(page, 1).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !clip.exists() && page.adapter.getCurrentList().isEmpty());
        assertFalse(clip.exists());
        assertTrue(page.adapter.getCurrentList().isEmpty());
    }

    @Test
    public void deletingOneOfTwoSelectedDayRecordingsLeavesTheCountOfOne() throws Exception {
        record("20261220", 1766200000000L);
        record("20261220", 1766200100000L);
        ModernVideoPageFragment page = videoPage(2);
        // One recording selected, then "delete" and its confirmation; the page hands its count to the day header.
        page.adapter.toggleSelection(page.adapter.getCurrentList().get(0).file.getPath());
        new ClickListener(page, 1).onClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> page.adapter.getCurrentList().size() == 1);
        assertEquals(1, page.adapter.getCurrentList().size());
        assertEquals(1, page.itemCount);
    }

    @Test
    public void classicVideoTabListsTheNewestDaysRecordings() throws Exception {
        record("20261201", 1764550000000L);
        java.io.File clip = record("20261218", 1766050000000L);
        PlayerFragment page = new PlayerFragment();
        Bundle args = new Bundle();
        args.putInt("position", 2);
        page.setArguments(args);
        show(page);
        waitFor(() -> page.adapter.videos != null && !page.adapter.videos.isEmpty());
        assertEquals(1, page.adapter.getItemCount());
        assertEquals(clip.getName(), page.adapter.videos.get(0).file.getName());
    }

    @Test
    public void classicTripListsShowTheStoredTrip() throws Exception {
        TripInfo trip = TripInfo.createEmpty();
        trip.setTimeStart(1_900_000_000_000L);
        trip.setTimeEnd(1_900_000_600_000L);
        tripStore().database().tripDao().insert(trip);
        // The trip tab asks the data service; the charging tab reads the store itself.
        TripFragment trips = show(new TripFragment());
        assertEquals(1_900_000_000_000L, ((TripInfo) trips.binding.listView.getAdapter().getItem(0)).getTimeStart());
        NotificationsFragment all = show(new NotificationsFragment());
        android.widget.Adapter listed = all.binding.listView.getAdapter();
        assertEquals(1_900_000_000_000L, ((TripInfo) listed.getItem(listed.getCount() - 1)).getTimeStart());
    }

    @Test
    public void homeShowsTheTripTheHostIsTracking() throws Exception {
        TripInfo trip = TripInfo.createEmpty();
        trip.setTimeStart(System.currentTimeMillis() - 1_800_000L);
        trip.setMileageStart(1000);
        trip.setMileageEnd(1125);
        host.hostService.persistentHost.voiceController.currentTrip = trip;
        HomeFragment home = show(new HomeFragment());
        waitFor(() -> "12.5km".contentEquals(home.binding.mileage.getText()));
        assertEquals("12.5km", home.binding.mileage.getText().toString());
    }

    @Test
    public void homeShowsTheFuelLevelFallingDuringTheTrip() throws Exception {
        TripInfo trip = TripInfo.createEmpty();
        trip.setTimeStart(System.currentTimeMillis() - 1_800_000L);
        trip.setElecPerStart(80);
        trip.setElecPerEnd(70);
        // A hybrid burning fuel on the way: its tank goes from 60 % to 55 %.
        trip.setFuelPerStart(60);
        trip.setFuelPerEnd(55);
        host.hostService.persistentHost.voiceController.currentTrip = trip;
        HomeFragment home = show(new HomeFragment());
        waitFor(() -> home.binding.conChange.getText().toString().startsWith("80.0% -> "));
        assertEquals("80.0% -> 70.0% 60% -> 55%", home.binding.conChange.getText().toString());
    }

    @Test
    public void homeShowsNoAverageSpeedForATripNotOneSecondOld() throws Exception {
        TripInfo trip = TripInfo.createEmpty();
        trip.setMileageStart(1000);
        trip.setMileageEnd(1000);
        host.hostService.persistentHost.voiceController.currentTrip = trip;
        HomeFragment home = show(new HomeFragment());
        waitFor(() -> "0.0km".contentEquals(home.binding.mileage.getText()));
        // The trip the host tracks started this very moment: no whole second has passed, so there
        // is no average speed yet (it showed NaNkm/h, 0 km over 0 s).
        trip.setTimeStart(System.currentTimeMillis());
        home.updateTripInfo();
        assertEquals("-", home.binding.avgspeed.getText().toString());
    }
}
