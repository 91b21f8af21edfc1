package com.elreto.diplus.host.persistent;

import static com.elreto.diplus.ProgramJoin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elreto.diplus.logic.AgentSignalBatch;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's GPS track: the car link's locations reach the track and the open trip's elevation, across the car's off and on. */
@RunWith(RobolectricTestRunner.class)
public class GpsTrackTest {
    private P2000Service service;

    @Before
    public void startHost() throws Exception {
        service = com.elreto.diplus.ProgramJoin.startHost();
        waitFor(() -> service.persistentHost != null && service.persistentHost.running);
    }

    @After
    public void stopHost() {
        service.close();
    }

    /** The GPS track recording that the car's switching off stopped starts again when the car comes back on. */
    @Test
    public void gpsTrackRecordsAgainWhenTheCarComesBackOn() throws Exception {
        PersistentLogicHost host = service.persistentHost;
        GpsTrackRecorder gps = host.locationService.gpsSource;
        service.settings.recordGpsTrack = true;
        host.locationService.updateRecording(true);
        waitFor(() -> gps.recording);
        com.elreto.diplus.ProgramJoin.power(0);
        waitFor(() -> !host.storageManager.store.enabled && !gps.recording);
        com.elreto.diplus.ProgramJoin.power(2);
        waitFor(() -> host.storageManager.store.enabled && gps.recording);
        assertTrue(gps.recording);
    }

    /** A logic restart while the car is off (power level 0 at its start) does not keep the GPS track off for the next drive. */
    @Test
    public void gpsTrackRecordsOnTheDriveAfterARestartWhileTheCarWasOff() throws Exception {
        PersistentLogicHost host = service.persistentHost;
        GpsTrackRecorder gps = host.locationService.gpsSource;
        service.settings.recordGpsTrack = true;
        com.elreto.diplus.ProgramJoin.power(0);
        waitFor(() -> !host.storageManager.store.enabled);
        service.restart();
        waitFor(() -> host.running && !host.locationService.storageAvailable);
        com.elreto.diplus.ProgramJoin.power(2);
        waitFor(() -> host.locationService.storageAvailable && gps.recording);
        assertTrue("GPS track not recording on the drive", gps.recording);
    }

    /** A GPS fix taken while a trip is open counts for that trip's elevation (climb and descent). */
    @Test
    public void gpsFixDuringATripCountsForItsElevation() throws Exception {
        assertEquals(1, fixDuringAnOpenTrip(System.currentTimeMillis()).sampleCount);
    }

    /** The open trip's elevation is stored while the trip runs (with its state, for a restart to resume), not only when it closes. */
    @Test
    public void openTripElevationIsStoredWhileItRuns() throws Exception {
        long now = System.currentTimeMillis();
        elevation.ElevationState trip = fixDuringAnOpenTrip(now);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
        b.wallTimeMs = now + 1000L;
        b.elapsedTimeMs = android.os.SystemClock.elapsedRealtime();
        b.powerLevel = 1;
        b.motionState = 2;
        b.speed = 30.0;
        b.mileage = 1000;
        VehicleDetailSnapshot s = b.build();
        com.elreto.diplus.db.telemetry.TripElevationSummary stored = telemetry.executor.submit(() -> {
            telemetry.processSnapshot(s);
            return telemetry.segmentRecorder.dao.getTripElevation(trip.tripId);
        }).get();
        assertTrue("no elevation stored for the open trip", stored != null);
        assertEquals(1, stored.sampleCount);
        assertTrue(!stored.closed && stored.stateBlob != null);
    }

    /** A trip opened by two snapshots ending a minute before now, and a GPS fix at now pushed by the car link; the trip's elevation. */
    private elevation.ElevationState fixDuringAnOpenTrip(long now) throws Exception {
        PersistentLogicHost host = service.persistentHost;
        PersistentTelemetryHost telemetry = host.locationService;
        waitFor(() -> telemetry.segmentRecorder.dao != null);
        for (int motion = 0; motion <= 2; motion += 2) {
            VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
            b.wallTimeMs = now - 120_000L + motion * 30_000L;
            b.elapsedTimeMs = android.os.SystemClock.elapsedRealtime() - 120_000L + motion * 30_000L;
            b.powerLevel = 1;
            b.motionState = motion;
            b.speed = motion == 2 ? 30.0 : 0.0;
            b.mileage = 1000;
            VehicleDetailSnapshot s = b.build();
            telemetry.executor.submit(() -> telemetry.processSnapshot(s)).get();
        }
        elevation.ElevationState trip = telemetry.elevationRecorder.accumulator;
        assertTrue(trip != null);
        telemetry.updateRecording(true);
        waitFor(() -> telemetry.gpsSource.recording);
        host.lastIds = new int[] {1005};
        service.pushSignals(new AgentSignalBatch(1, 1L, 1L, true, false, true, 0L, new int[] {1005}, new byte[] {5},
                new int[] {0}, null, null, new String[] {"116.4,39.9,90,50,500," + now + ",1,0,5.0,1"}));
        waitFor(() -> trip.sampleCount > 0);
        return trip;
    }

    /** Each later location the car link pushes (an incremental batch) adds a point to the GPS track, not only the first. */
    @Test
    public void laterLocationsAddTrackPoints() throws Exception {
        GpsTrackRecorder gps = twoFixesPushed(System.currentTimeMillis());
        waitFor(() -> gps.pendingPoints.samples.size() == 2);
        assertEquals(2, gps.pendingPoints.samples.size());
    }

    /** GPS recording on, and two fixes a second apart after start pushed by the car link, the first as a full batch. */
    private GpsTrackRecorder twoFixesPushed(long start) throws Exception {
        PersistentLogicHost host = service.persistentHost;
        GpsTrackRecorder gps = host.locationService.gpsSource;
        host.locationService.updateRecording(true);
        waitFor(() -> gps.recording);
        host.lastIds = new int[] {1005};
        for (int i = 1; i <= 2; i++) {
            service.pushSignals(new AgentSignalBatch(1, 1L, i, i == 1, false, true, 0L, new int[] {1005}, new byte[] {5},
                    new int[] {0}, null, null, new String[] {"116.4,39.9,90,50,500," + (start + i * 1000L) + ",1,0,5.0,1"}));
        }
        return gps;
    }

    /** The data-recording settings' GPS cleanup (data service range query 6) deletes the track points before its date. */
    @Test
    public void gpsHistoryBeforeTheCutoffIsDeleted() throws Exception {
        long start = System.currentTimeMillis() - 10_000L;
        GpsTrackRecorder gps = twoFixesPushed(start);
        waitFor(() -> gps.pendingPoints.samples.size() == 2);
        // a cutoff between the two fixes deletes the first only
        assertEquals(1, new org.json.JSONObject(service.queryRange(6, 0, start + 1500L, 0L)).getInt("deletedPoints"));
        String answer = service.queryRange(6, 0, System.currentTimeMillis(), 0L);
        org.json.JSONObject json = new org.json.JSONObject(answer);
        assertTrue(answer, json.getBoolean("success"));
        assertEquals(1, json.getInt("deletedPoints"));
    }

    /** A cleanup while the track records (nothing of it deleted) leaves the track's points and start in its stored row. */
    @Test
    public void cleanupWhileRecordingKeepsTheRunningTracksPoints() throws Exception {
        long start = System.currentTimeMillis() - 10_000L;
        GpsTrackRecorder gps = twoFixesPushed(start);
        waitFor(() -> gps.pendingPoints.samples.size() == 2);
        service.queryRange(6, 0, start - 60_000L, 0L);
        service.pushSignals(new AgentSignalBatch(1, 1L, 3, false, false, true, 0L, new int[] {1005}, new byte[] {5},
                new int[] {0}, null, null, new String[] {"116.4,39.9,90,50,500," + (start + 3000L) + ",1,0,5.0,1"}));
        waitFor(() -> gps.lastPointTimeMs == start + 3000L);
        PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        long id = telemetry.executor.submit(() -> gps.currentSession.id).get();
        telemetry.updateRecording(false);
        waitFor(() -> !gps.recording);
        app.gps.chunks.TrackEntity track = telemetry.executor.submit(() -> {
            gps.openDatabase(false);
            app.gps.chunks.TrackEntity row = gps.sessionDao.getTrackById(id);
            gps.closeIfIdle();
            return row;
        }).get();
        assertEquals(3, track.pointCount);
        assertEquals(start + 1000L, track.startTimeMs);
    }

    /** The cleanup cuts a stored chunk that spans its date: the chunk, and its track, keep only the fix from the date on. */
    @Test
    public void aChunkSpanningTheCutoffIsRewrittenFromIt() throws Exception {
        long start = System.currentTimeMillis() - 10_000L;
        GpsTrackRecorder gps = twoFixesPushed(start);
        waitFor(() -> gps.pendingPoints.samples.size() == 2);
        service.queryRange(6, 0, start + 1500L, 0L);
        service.persistentHost.locationService.executor.submit(() -> {
            java.util.List<app.gps.chunks.GpsChunk> chunks = gps.chunkDao.selectByTrackId(gps.currentSession.id);
            assertEquals(1, chunks.size());
            assertEquals(1, chunks.get(0).pointCount);
            assertEquals(start + 2000L, chunks.get(0).startTimeMs);
            assertEquals(1, com.elreto.logic.telemetry.gps.GpsChunkCodec.decode(chunks.get(0).payload).size());
            assertEquals(start + 2000L, gps.sessionDao.getTrackById(gps.currentSession.id).startTimeMs);
        }).get();
    }
}
