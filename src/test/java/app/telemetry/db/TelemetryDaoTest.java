package app.telemetry.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.elreto.diplus.service.P2000Service;
import com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot;

@RunWith(RobolectricTestRunner.class)
public class TelemetryDaoTest {
    private VehicleTelemetryDatabase db;
    private TelemetryDao dao;

    @Before
    public void open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
                VehicleTelemetryDatabase.class).allowMainThreadQueries().build();
        dao = db.telemetryDao();
    }

    @After
    public void close() {
        db.close();
    }

    private static VehicleSegment segment(long id, long startWall, long endWall, boolean closed) {
        VehicleSegment s = new VehicleSegment();
        s.setSegmentId(id);
        s.setStartWallMs(startWall);
        s.setEndWallMs(endWall);
        s.setClosed(closed);
        return s;
    }

    @Test
    public void segmentsAndRecorderStateRoundTrip() {
        RecorderState state = new RecorderState();
        state.recorderName = "vehicle-recorder";
        state.segmentId = 3L;
        state.sequence = 17L;
        state.machineState = new byte[]{1, 2, 3};
        state.formatVersion = 1;
        state.algorithmVersion = 4;
        dao.saveSegmentAndRecorderState(state, segment(3L, 3000L, 3500L, false));
        dao.insertSegment(segment(1L, 1000L, 1500L, true));
        dao.insertSegment(segment(2L, 2000L, 2500L, true));

        RecorderState read = dao.getRecorderState();
        assertNotNull(read);
        assertEquals(3L, read.segmentId);
        assertEquals(17L, read.sequence);
        assertArrayEquals(new byte[]{1, 2, 3}, read.machineState);
        assertEquals(4, read.algorithmVersion);

        assertEquals(3L, dao.getOpenSegment().getSegmentId());
        assertEquals(3L, dao.countSegments());
        assertEquals(2L, dao.getMaxClosedSegmentId());
        assertEquals(2, dao.getSegmentsInRangeLimited(2L, 3L).size());
        assertEquals(2L, dao.getSegmentsBefore(10, 3000L).get(0).getSegmentId());
        assertEquals(2L, dao.getMinClosedSegmentIdFrom(2500L));
        // only the closed rows go
        assertEquals(2, dao.deleteClosedSegments());
        assertEquals(1L, dao.countSegments());
        assertEquals(3L, dao.getMinSegmentId());
    }

    @Test
    public void chargingSessionsReplaceOnlyFinishedInRange() {
        ArrayList<ChargingSession> sessions = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            ChargingSession c = new ChargingSession();
            c.setSessionId(i);
            c.setState(i == 3 ? 1 : 3);
            c.setPlugInWallMs(i * 1000L);
            c.setFirstSourceSegmentId(i * 10L);
            c.setLastSourceSegmentId(i * 10L + 5L);
            sessions.add(c);
        }
        dao.insertChargingSessions(sessions);
        assertEquals(25L, dao.getChargingSessionLastSegmentId(21L));

        ChargingSession replacement = new ChargingSession();
        replacement.setSessionId(9L);
        replacement.setState(3);
        replacement.setFirstSourceSegmentId(10L);
        replacement.setLastSourceSegmentId(20L);
        dao.replaceChargingSessionsInRange(new ArrayList<>(Arrays.asList(replacement)), 0L, 100L);

        assertNull(dao.findChargingSession(1L));
        assertNull(dao.findChargingSession(2L));
        // state 1 is still open and stays
        assertNotNull(dao.findChargingSession(3L));
        assertNotNull(dao.findChargingSession(9L));
        assertEquals(1, dao.deleteChargingSession(9L));
        assertEquals(1, dao.getChargingSessionsBefore(10, Long.MAX_VALUE).size());
    }

    @Test
    public void tripsCheckpointsElevationAndDiagnostics() {
        TripProjection trip = new TripProjection();
        trip.setTripId(5L);
        trip.setStartWallMs(100L);
        trip.setEndWallMs(900L);
        trip.setClosed(true);
        trip.setFirstSourceSegmentId(1L);
        trip.setLastSourceSegmentId(4L);
        dao.insertTripProjection(trip);
        assertEquals(5L, dao.getNextClosedTrip(0L, 0L, 0L).getTripId());
        assertNull(dao.getNextClosedTrip(0L, 100L, 5L));
        assertEquals(4L, dao.getTripProjectionLastSegmentId(2L));

        ProjectionCheckpoint checkpoint = new ProjectionCheckpoint();
        checkpoint.projectionKey = "trip";
        checkpoint.version = 8;
        checkpoint.sourceSegmentId = 4L;
        checkpoint.sessionId = 5L;
        checkpoint.state = new byte[]{9};
        dao.insertProjectionCheckpoint(checkpoint);
        ProjectionCheckpoint readCheckpoint = dao.getProjectionCheckpoint("trip");
        assertEquals(8, readCheckpoint.version);
        assertEquals(5L, readCheckpoint.sessionId);
        assertNull(dao.getProjectionCheckpoint("charging"));

        TripElevationSummary elevation = new TripElevationSummary();
        elevation.tripId = 5L;
        dao.insertTripElevations(new ArrayList<>(Arrays.asList(elevation)));
        assertEquals(1L, dao.countTripElevations());
        assertNotNull(dao.getTripElevation(5L));

        ChargingDiagnosticSummary diagnostic = new ChargingDiagnosticSummary();
        diagnostic.sessionId = 7L;
        diagnostic.curveAvailable = true;
        diagnostic.curveFileBytes = 300L;
        dao.insertChargingDiagnostic(diagnostic);
        assertEquals(300L, dao.sumChargingCurveFileBytes());
        assertEquals(1, dao.clearChargingCurves(7L, 1234L));
        assertEquals(0L, dao.sumChargingCurveFileBytes());
        assertEquals(1234L, dao.getChargingDiagnostic(7L).updatedWallMs);

        assertEquals(1, dao.deleteAllTripProjections());
        assertNull(dao.getTripProjection(5L));
    }

    private static VehicleDetailSnapshot sample(long t, int motion, double mileage) {
        VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
        b.wallTimeMs = 1_700_000_000_000L + t;
        b.elapsedTimeMs = 1_000_000L + t;
        b.motionState = motion;
        b.powerLevel = motion;
        b.speed = motion == 2 ? 30.0 : 0.0;
        b.mileage = mileage;
        return b.build();
    }

    /** The host stores the segments its machine closes, and a drive between two stops becomes a closed trip. */
    @Test
    public void closedSegmentsOfTheHostAreStoredAndCloseATrip() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            ProgramJoin.waitFor(() -> service.persistentHost != null && service.persistentHost.running
                    && service.persistentHost.locationService.segmentRecorder.dao != null);
            PersistentTelemetryHost telemetry = service.persistentHost.locationService;
            for (VehicleDetailSnapshot s : new VehicleDetailSnapshot[] {sample(0L, 0, 1000), sample(60_000L, 2, 1000),
                    sample(600_000L, 2, 1100), sample(1_200_000L, 0, 1200), sample(9_000_000L, 0, 1200)}) {
                telemetry.executor.submit(() -> telemetry.processSnapshot(s)).get();
            }
            TelemetryDao store = telemetry.segmentRecorder.dao;
            telemetry.executor.submit(() -> {
                assertTrue(store.getMaxClosedSegmentId() > 0L);
                // the drive, 1000 to 1200 in tenths of a kilometre: 20 km
                assertTrue(store.getTripProjectionsBefore(10, Long.MAX_VALUE).stream()
                        .anyMatch(trip -> trip.isClosed() && trip.getEndMileage() == 1200 && Math.abs(trip.getDistanceKm() - 20) < 1e-6));
            }).get();
        } finally {
            service.close();
        }
    }

    private static void feed(PersistentTelemetryHost telemetry, VehicleDetailSnapshot... samples) throws Exception {
        for (VehicleDetailSnapshot s : samples) telemetry.executor.submit(() -> telemetry.processSnapshot(s)).get();
    }

    private static PersistentTelemetryHost telemetryOf(P2000Service service) throws Exception {
        ProgramJoin.waitFor(() -> service.persistentHost != null && service.persistentHost.running
                && service.persistentHost.locationService.segmentRecorder.dao != null);
        return service.persistentHost.locationService;
    }

    /** A trip open when the host restarts goes on from the stored trip state: one trip from 500 to 520 km. */
    @Test
    public void aTripOpenAcrossAHostRestartGoesOn() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            feed(telemetryOf(service), sample(0L, 0, 5000), sample(60_000L, 2, 5000), sample(600_000L, 1, 5100));
            service.restart();
            PersistentTelemetryHost telemetry = telemetryOf(service);
            feed(telemetry, sample(700_000L, 2, 5100), sample(1_200_000L, 0, 5200), sample(9_000_000L, 0, 5200));
            TelemetryDao store = telemetry.segmentRecorder.dao;
            telemetry.executor.submit(() -> {
                assertTrue(String.valueOf(store.getTripProjectionsBefore(10, Long.MAX_VALUE).size()),
                        store.getTripProjectionsBefore(10, Long.MAX_VALUE).stream().anyMatch(trip -> trip.isClosed()
                                && trip.getStartMileage() == 5000 && Math.abs(trip.getDistanceKm() - 20) < 1e-6));
            }).get();
        } finally {
            service.close();
        }
    }

    /** A trip keeps the fuel level of its start and the EV mileage driven (stored in tenths of a km). */
    @Test
    public void aTripKeepsItsStartFuelAndEvDistance() throws Exception {
        P2000Service service = ProgramJoin.startHost();
        try {
            PersistentTelemetryHost telemetry = telemetryOf(service);
            long[] times = {0L, 60_000L, 600_000L, 1_200_000L, 9_000_000L};
            int[] motions = {0, 2, 2, 0, 0};
            double[] fuel = {61, 60, 58, 57, 57};
            for (int i = 0; i < times.length; i++) {
                VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
                b.wallTimeMs = 1_700_000_000_000L + times[i];
                b.elapsedTimeMs = 1_000_000L + times[i];
                b.motionState = motions[i];
                b.powerLevel = motions[i];
                b.speed = motions[i] == 2 ? 30.0 : 0.0;
                b.mileage = i < 2 ? 7000 : 7200;
                b.evMileage = i < 2 ? 500 : 600;
                b.fuelPercent = fuel[i];
                feed(telemetry, b.build());
            }
            TelemetryDao store = telemetry.segmentRecorder.dao;
            telemetry.executor.submit(() -> {
                TripProjection trip = store.getTripProjectionsBefore(10, Long.MAX_VALUE).stream()
                        .filter(t -> t.isClosed() && t.getEndMileage() == 7200).findFirst().get();
                assertEquals(60.0, trip.getFuelPercentStart(), 1e-9);
                assertEquals(10.0, trip.getEvDistanceKm(), 1e-9);
            }).get();
        } finally {
            service.close();
        }
    }
}
