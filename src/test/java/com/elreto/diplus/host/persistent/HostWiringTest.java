package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.hardware.bydauto.charging.BYDAutoChargingDevice;
import android.hardware.bydauto.speed.BYDAutoSpeedDevice;
import android.hardware.bydauto.statistic.BYDAutoStatisticDevice;
import android.os.Binder;
import android.os.Looper;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.service.AgentCallback;
import com.elreto.diplus.service.IMainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.soltetec.SolteTecPoint;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What reaches the data service reaches the logic host: signal batches, the KPL agent, the main service as client. */
@RunWith(RobolectricTestRunner.class)
public class HostWiringTest {
    private P2000Service service;

    @Before
    public void startHost() throws Exception {
        service = com.elreto.diplus.ProgramJoin.startHost();
        waitFor(() -> service.persistentHost != null && service.persistentHost.running);
        assertTrue(service.persistentHost.running);
    }

    @After
    public void stopHost() {
        service.close();
    }

    @Test
    public void pushedSignalsReachTheConditionsSource() throws Exception {
        // A complete batch: signal 22 holds the int 7.
        service.pushSignals(new AgentSignalBatch(2, 1L, 1L, true, false, true, 0L,
                new int[] {22}, new byte[] {1}, new int[] {7}, null, null, null));
        PersistentLogicHost host = service.persistentHost;
        waitFor(() -> host.dataCache.lookup(22).present);
        assertEquals(7, host.stateDispatcher.valueAt(22).value);
    }

    @Test
    public void theKplAgentHoldsTheParkedScreen() throws Exception {
        AgentCallback agent = new AgentCallback.KplServiceStub() {
            @Override public boolean renewScreenHold(long tag, long deadline) { return true; }
        };
        service.registerAgent(agent);
        waitFor(() -> service.persistentHost.sensorHub.remote == agent);
        assertEquals(agent, service.persistentHost.sensorHub.remote);
    }

    /** The parked screen shown for 30 s (ParkedScreenTask's acquireRemote) asks the KPL agent to hold it past that time; its end lets the hold go (deadline 0). */
    @Test
    public void parkedScreenHoldReachesTheKplAgentAndIsLetGo() throws Exception {
        java.util.List<long[]> holds = new java.util.concurrent.CopyOnWriteArrayList<>();
        AgentCallback agent = new AgentCallback.KplServiceStub() {
            @Override public boolean renewScreenHold(long tag, long deadline) { holds.add(new long[] {tag, deadline}); return true; }
        };
        service.registerAgent(agent);
        WakeController wake = service.persistentHost.sensorHub;
        waitFor(() -> wake.remote == agent);
        long now = android.os.SystemClock.elapsedRealtime();
        assertTrue(wake.acquireRemote(30, 7L));
        assertEquals(1, holds.size());
        assertEquals(7L, holds.get(0)[0]);
        assertTrue("held until " + holds.get(0)[1], holds.get(0)[1] >= now + 30_000L);
        wake.releaseRemote(7L);
        assertEquals(2, holds.size());
        assertEquals(7L, holds.get(1)[0]);
        assertEquals(0L, holds.get(1)[1]);
    }

    @Test
    public void theMainServiceCountsAsAClient() throws Exception {
        service.setStateListener(IMainService.Stub.asInterface(new Binder()));
        waitFor(service::isConnected);
        assertTrue(service.isConnected());
    }

    /** The car's speed and charge set on the SDK stand-in, its gun in and charging at 7.2 kW. */
    private static void chargingAt(double speed, double soc) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, speed);
        com.elreto.diplus.ProgramJoin.set(BYDAutoStatisticDevice.getInstance(context), BYDAutoStatisticDevice.ELEC_PERCENTAGE, 0, soc);
        com.elreto.diplus.ProgramJoin.set(BYDAutoChargingDevice.getInstance(context), BYDAutoChargingDevice.CHARGING_GUN_STATE, 3, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(BYDAutoChargingDevice.getInstance(context), BYDAutoChargingDevice.CHARGING_POWER, 0, 7.2);
    }

    /** The telemetry recorder's sample holds the car's speed, charge and charging gun as the SDK listeners keep them. */
    @Test
    public void telemetrySampleHoldsTheCarsReadings() throws Exception {
        chargingAt(50.0, 70.0);
        waitFor(() -> service.getData().peak == 7.2);
        VehicleDetailSnapshot sample = service.persistentHost.locationService.buildSnapshot(1L);
        assertEquals(50.0, sample.speed, 0);
        assertEquals(70.0, sample.soc, 0);
        assertEquals(2, sample.chargingPhase);
    }

    /** The AC switched on (the SDK's start state 1, which AcListener keeps): the telemetry sample counts the AC as on. */
    @Test
    public void telemetrySampleHoldsTheAcSwitchedOn() throws Exception {
        android.hardware.bydauto.ac.BYDAutoAcDevice ac = android.hardware.bydauto.ac.BYDAutoAcDevice.getInstance(RuntimeEnvironment.getApplication());
        com.elreto.diplus.ProgramJoin.set(ac, android.hardware.bydauto.ac.BYDAutoAcDevice.AC_START_STATE, 1, BYDAutoEventValue.NO_VALUE);
        waitFor(() -> service.getData().range == 1);
        VehicleDetailSnapshot sample = service.persistentHost.locationService.buildSnapshot(1L);
        assertTrue("AC on", sample.acOn);
    }

    /** A drive the car reports as 30 km on its odometer (tenths of a km) and 12 km on its EV mileage (km): its trip holds 12 km on the battery. */
    @Test
    public void tripHoldsTheCarsEvMileageInKm() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        BYDAutoStatisticDevice stats = BYDAutoStatisticDevice.getInstance(context);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        waitFor(() -> telemetry.segmentRecorder.dao != null);
        com.elreto.diplus.ProgramJoin.set(stats, BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 8000, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(stats, BYDAutoStatisticDevice.EVMILEAGE, 60, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 30.0);
        waitFor(() -> service.getData().currentSpeed == 30.0 && service.getData().evMileage == 60);
        telemetry.enqueueRefresh(true);
        com.elreto.diplus.ProgramJoin.set(stats, BYDAutoStatisticDevice.MILEAGE_NUMBER + 2, 8300, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(stats, BYDAutoStatisticDevice.EVMILEAGE, 72, BYDAutoEventValue.NO_VALUE);
        waitFor(() -> service.getData().totalMileage == 8300 && service.getData().evMileage == 72);
        telemetry.enqueueRefresh(true);
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 0.0);
        waitFor(() -> service.getData().currentSpeed == 0.0);
        telemetry.enqueueRefresh(true);
        app.telemetry.db.TripProjection trip = telemetry.executor.submit(() -> telemetry.segmentRecorder.dao
                .getTripProjectionsBefore(10, Long.MAX_VALUE).stream().filter(t -> t.getEndMileage() == 8300).findFirst().get()).get();
        assertEquals(30.0, trip.getDistanceKm(), 1e-9);
        assertEquals(12.0, trip.getEvDistanceKm(), 1e-9);
    }

    /** The fisheye view's source is idle while the car drives in gear (its speed, not the accelerator's depth). */
    @Test
    public void fisheyeSourceIsIdleWhileTheCarDrives() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        com.elreto.diplus.ProgramJoin.set(android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.getInstance(context),
                android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, 4, BYDAutoEventValue.NO_VALUE);
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 50.0);
        waitFor(() -> service.getData().gear != 0 && service.getData().currentSpeed == 50.0);
        assertTrue(service.getData().gear != 0);
        org.junit.Assert.assertFalse(service.persistentHost.detector.source.isActive());
        // Stopped, still in gear: the source is active.
        com.elreto.diplus.ProgramJoin.set(BYDAutoSpeedDevice.getInstance(context), BYDAutoSpeedDevice.SPEED, 0, 0.0);
        waitFor(() -> service.getData().currentSpeed == 0.0);
        assertTrue(service.persistentHost.detector.source.isActive());
    }
    /** A charge record closes when a reading with gained battery power comes while the gun is out (gun state 1). */
    @Test
    public void chargeRecordClosesWhenTheGunIsOut() throws Exception {
        com.elreto.diplus.ProgramJoin.set(BYDAutoChargingDevice.getInstance(RuntimeEnvironment.getApplication()),
                BYDAutoChargingDevice.CHARGING_GUN_STATE, 1, BYDAutoEventValue.NO_VALUE);
        waitFor(() -> service.getData().speedUnit == 1);
        com.elreto.diplus.service.TripRecorder writer = service.persistentHost.voiceController.primaryWriter;
        com.elreto.diplus.db.bm.TripInfo before = new com.elreto.diplus.db.bm.TripInfo();
        com.elreto.diplus.db.bm.TripInfo after = new com.elreto.diplus.db.bm.TripInfo();
        before.setPowerStart(40);
        after.setPowerStart(60);
        synchronized (writer) {
            writer.currentTrip = com.elreto.diplus.service.TripRecorder.createRecord(before, 0L);
        }
        writer.onTripUpdate(after, before);
        assertEquals(60, writer.currentTrip.getPrePower(), 0);
    }

    /** 重算充电记录 (the system settings' recalculate) rebuilds the charging records from the stored trips. */
    @Test
    public void recalculateCommandRebuildsTheChargingRecords() throws Exception {
        PersistentLogicHost host = service.persistentHost;
        jalmerio.AndroidJalmeRio store = host.storageManager.store;
        waitFor(() -> host.voiceController.started);
        com.elreto.diplus.ProgramJoin.clearTripStore(store);
        com.elreto.diplus.db.bm.TripInfo first = new com.elreto.diplus.db.bm.TripInfo();
        com.elreto.diplus.db.bm.TripInfo second = new com.elreto.diplus.db.bm.TripInfo();
        first.setTimeStart(1_700_000_000_000L);
        first.setTimeEnd(1_700_000_600_000L);
        first.setMileageStart(1000);
        first.setMileageEnd(1100);
        first.setPowerEnd(10);
        second.setTimeStart(1_700_001_000_000L);
        second.setTimeEnd(1_700_001_600_000L);
        second.setMileageStart(1100);
        second.setMileageEnd(1200);
        second.setPowerEnd(20);
        Thread writer = new Thread(() -> store.database().tripInfoDao().insert(first, second));
        writer.start();
        writer.join();
        service.resolveName("迪加重算充电记录");
        java.util.concurrent.atomic.AtomicInteger records = new java.util.concurrent.atomic.AtomicInteger();
        waitFor(() -> {
            Thread reader = new Thread(() -> records.set(store.database().chargingLogDao().loadRecords().size()));
            reader.start();
            try { reader.join(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            return records.get() == 1;
        });
        assertEquals(1, records.get());
    }

    /** A trip reading that starts at another mileage than the last one ended is kept in the alarm log as lost data. */
    @Test
    public void mileageGapBetweenTripReadingsIsLoggedAsAnAlarm() throws Exception {
        com.elreto.diplus.db.bm.TripInfo before = new com.elreto.diplus.db.bm.TripInfo();
        com.elreto.diplus.db.bm.TripInfo after = new com.elreto.diplus.db.bm.TripInfo();
        before.setMileageEnd(1000);
        after.setMileageStart(1200);
        java.util.List<?> alarms = alarmsAfterTripUpdate(before, after);
        assertEquals(1, alarms.size());
        app.obbetra.AlarmLog alarm = (app.obbetra.AlarmLog) alarms.get(0);
        assertEquals(2, alarm.getAlarmType());
        assertEquals("数据丢失:里程100.0 -> 120.0", alarm.getAlarm());
    }

    /** A trip reading that starts at a lower charge than the session last had is kept in the alarm log as a charge drop. */
    @Test
    public void chargeDropBetweenTripReadingsIsLoggedAsAnAlarm() throws Exception {
        com.elreto.diplus.db.bm.TripInfo before = new com.elreto.diplus.db.bm.TripInfo();
        com.elreto.diplus.db.bm.TripInfo after = new com.elreto.diplus.db.bm.TripInfo();
        before.setElecPerStart(80);
        after.setElecPerStart(70);
        java.util.List<?> alarms = alarmsAfterTripUpdate(before, after);
        assertEquals(1, alarms.size());
        assertEquals("掉电告警80.0 -> 70.0", ((app.obbetra.AlarmLog) alarms.get(0)).getAlarm());
    }

    /** A reading that shows both a charge drop and a mileage gap keeps both alarms (the log is keyed by time). */
    @Test
    public void chargeDropAndMileageGapInOneReadingAreBothLogged() throws Exception {
        com.elreto.diplus.db.bm.TripInfo before = new com.elreto.diplus.db.bm.TripInfo();
        com.elreto.diplus.db.bm.TripInfo after = new com.elreto.diplus.db.bm.TripInfo();
        before.setElecPerStart(80);
        before.setMileageEnd(1000);
        after.setElecPerStart(70);
        after.setMileageStart(1200);
        assertEquals(2, alarmsAfterTripUpdate(before, after).size());
    }

    /** The alarm log after the trip tracker reads after following before, on its own thread as the program runs it (the store is not read on the main thread). */
    private java.util.List<?> alarmsAfterTripUpdate(com.elreto.diplus.db.bm.TripInfo before, com.elreto.diplus.db.bm.TripInfo after) throws Exception {
        com.elreto.diplus.service.TripRecorder writer = service.persistentHost.voiceController.primaryWriter;
        com.elreto.diplus.ProgramJoin.clearTripStore(service.persistentHost.databaseHolder);
        after.setTimeStart(1_700_000_000_000L);
        java.util.List<?>[] alarms = {null};
        Thread tracker = new Thread(() -> {
            synchronized (writer) {
                writer.currentTrip = com.elreto.diplus.service.TripRecorder.createRecord(before, 0L);
            }
            writer.onTripUpdate(after, before);
            alarms[0] = service.persistentHost.databaseHolder.database().alarmLogDao().selectOlderThan(10, Long.MAX_VALUE);
        });
        tracker.start();
        tracker.join();
        return alarms[0];
    }

    /** A GPS track point holds the speed in tenths of km/h (the agent's fix text carries 500 for 50 km/h). */
    @Test
    public void gpsTrackPointHoldsTheSpeedInTenthsOfKmh() throws Exception {
        PersistentLogicHost host = service.persistentHost;
        GpsTrackRecorder gps = host.locationService.gpsSource;
        host.locationService.updateRecording(true);
        waitFor(() -> gps.recording);
        host.lastIds = new int[] {1005};
        String fix = "116.4,39.9,90,50,500," + System.currentTimeMillis() + ",1,0,5.0,1";
        service.pushSignals(new AgentSignalBatch(1, 1L, 1L, true, false, true, 0L,
                new int[] {1005}, new byte[] {5}, new int[] {0}, null, null, new String[] {fix}));
        waitFor(() -> !gps.pendingPoints.samples.isEmpty());
        assertEquals(500, gps.pendingPoints.samples.get(0).getSpeedTenthKmh());
    }
    /** An off-power point carries the car's energy counter once the counter has reported. */
    @Test
    public void offPowerPointCarriesTheEnergyCounter() throws Exception {
        com.elreto.diplus.ProgramJoin.set(BYDAutoStatisticDevice.getInstance(RuntimeEnvironment.getApplication()),
                BYDAutoStatisticDevice.TOTAL_ELEC_CON, 0, 1234.5);
        waitFor(() -> service.getData().totalElecCon == 1234.5);
        com.elreto.diplus.ProgramJoin.power(0);
        waitFor(() -> service.getData().powerLevel == 0);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        telemetry.enqueueRefresh(true);
        waitFor(() -> telemetry.energyRecorder.lastPoint != null);
        assertEquals(1234.5, telemetry.energyRecorder.lastPoint.counterKwh, 0);
        // A counter stamped (on the elapsed clock) after the snapshot is not yet the snapshot's.
        SolteTecPoint taken = telemetry.energyRecorder.lastPoint;
        service.getData().statisticUpdateTime = android.os.SystemClock.elapsedRealtime() + 60_000L;
        telemetry.enqueueRefresh(true);
        waitFor(() -> telemetry.energyRecorder.lastPoint != taken);
        assertEquals("counter stamped after the snapshot taken", -1.0, telemetry.energyRecorder.lastPoint.counterKwh, 0);
    }

    /** The off-power detail's journal page (data service call 19) holds the running session's newest point, which the session keeps in memory until its next flush. */
    @Test
    public void offPowerJournalPageHoldsTheRunningSessionsNewestPoint() throws Exception {
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        SolteTecStore store = telemetry.energyRecorder;
        long wall = System.currentTimeMillis();
        long elapsed = android.os.SystemClock.elapsedRealtime();
        String page = telemetry.executor.submit(() -> {
            // the car off: a first point opens the session (written out), one 15 s later with another SOC is kept
            for (int i = 0; i < 2; i++) {
                SolteTecPoint point = new SolteTecPoint();
                point.wallMs = wall + i * 15_000L;
                point.soc = 80 - i;
                point.camera = point.sentry = 0;
                store.onPoint(0, elapsed + i * 15_000L, point);
            }
            // the page as the data service's call 19 reads it, on the telemetry worker
            return (String) telemetry.runWithTimeout("{}", new RangeQuery(2000, 0, store.segment.session.id, -1L, telemetry));
        }).get();
        assertTrue(page, page.contains("\"sequence\":2"));
    }

    /** 设置音量N sets the music stream's volume through the host's command runner. */
    @Test
    public void volumeCommandSetsTheMusicStream() throws Exception {
        android.media.AudioManager audio = service.appContext.getSystemService(android.media.AudioManager.class);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 2, 0);
        service.persistentHost.commandHost.runScript("迪加设置音量7", false, 0);
        waitFor(() -> audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) == 7);
        assertEquals(7, audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
    }

    /**
     * 开始喊话 puts the audio into communication mode (the talk route). On the car the audio
     * service takes a mode only from an app holding MODIFY_AUDIO_SETTINGS (a normal permission,
     * held when the manifest requests it); Robolectric takes it from anyone.
     */
    @Test
    public void megaphoneCommandSwitchesTheTalkRouteWithThePermissionTheModeNeeds() throws Exception {
        android.media.AudioManager audio = service.appContext.getSystemService(android.media.AudioManager.class);
        service.persistentHost.commandHost.runScript("迪加开始喊话", false, 0);
        waitFor(() -> audio.getMode() == android.media.AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(android.media.AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        assertTrue("talk route set without MODIFY_AUDIO_SETTINGS requested", java.util.Arrays.asList(requested)
                .contains(android.Manifest.permission.MODIFY_AUDIO_SETTINGS));
    }

    /**
     * 开启哨兵模式 suspends the ACC state machine and 关闭哨兵模式 resumes it: its 10 s settle runs
     * again and takes the vehicle sample (the sample tracker's last run moves on).
     */
    @Test
    public void sentryModeOffResumesTheAccSettle() throws Exception {
        PersistentLogicHost host = service.persistentHost;
        // Parked in P, where the machine settles: the start's settle takes a sample.
        com.elreto.diplus.ProgramJoin.set(android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.getInstance(RuntimeEnvironment.getApplication()),
                android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, 1, BYDAutoEventValue.NO_VALUE);
        waitFor(() -> host.sampleTracker.lastRunAt != 0L);
        assertTrue(host.sampleTracker.lastRunAt != 0L);
        host.commandHost.runScript("迪加开启哨兵模式", false, 0);
        long settled = host.sampleTracker.lastRunAt;
        host.commandHost.runScript("迪加关闭哨兵模式", false, 0);
        waitFor(() -> host.sampleTracker.lastRunAt > settled);
        assertTrue("no ACC settle after sentry mode off", host.sampleTracker.lastRunAt > settled);
    }

    /** While the car charges, the charging session's battery curve (ChargeCurveRecorder2) answers the diagnostics' query. */
    @Test
    public void chargingSessionRecordsItsBatteryCurve() throws Exception {
        chargingAt(0.0, 50.0);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        waitFor(() -> {
            telemetry.enqueueRefresh(true);
            return telemetry.chargeRecorder.activeSessionId > 0;
        });
        String curve = telemetry.getBatterySeries(60, 5000, telemetry.chargeRecorder.activeSessionId, -1);
        assertTrue(curve, curve.contains("\"seriesAvailable\":true"));
    }

    /** A refresh without a snapshot (processSnapshot still runs the charge-curve step) takes the charging session all the same. */
    @Test
    public void chargingSessionIsTakenOnARefreshWithoutASnapshot() throws Exception {
        chargingAt(0.0, 50.0);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        waitFor(() -> {
            telemetry.enqueueRefresh(true);
            return telemetry.chargeRecorder.activeSessionId > 0;
        });
        long session = telemetry.chargeRecorder.activeSessionId;
        long taken = telemetry.executor.submit(() -> {
            telemetry.chargeRecorder.onSnapshot(null, null); // the recorder left the session
            telemetry.processSnapshot(null);
            return telemetry.chargeRecorder.activeSessionId;
        }).get();
        assertEquals(session, taken);
    }

    /** The logic host stopped during a charge keeps the charge curve's samples not yet committed in the tail file, which the next start picks up. */
    @Test
    public void chargeCurveTailHoldsEverySampleAtTheStop() throws Exception {
        // Parked in P and charging.
        com.elreto.diplus.ProgramJoin.set(android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.getInstance(RuntimeEnvironment.getApplication()),
                android.hardware.bydauto.gearbox.BYDAutoGearboxDevice.GEARBOX_AUTO_MODE_TYPE, 1, BYDAutoEventValue.NO_VALUE);
        chargingAt(0.0, 50.0);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        waitFor(() -> {
            telemetry.enqueueRefresh(true);
            return telemetry.chargeRecorder.spool.pending.size() >= 2;
        });
        java.io.File tail = telemetry.chargeRecorder.spool.tailFile();
        service.close();
        assertEquals(telemetry.chargeRecorder.spool.pending.size(),
                app.battery.SampleCodec.decode(ChargeCurveSpool.readAll(tail)).samples.size());
    }
}
