package com.elreto.logic.telemetry.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

public class TelemetryStateMachinesTest {

    private static VehicleDetailSnapshot sample(long t, int gun, double chargingPower, int motion, int powerLevel) {
        VehicleDetailSnapshot.Builder b = VehicleDetailSnapshot.builder();
        b.wallTimeMs = 1_700_000_000_000L + t;
        b.elapsedTimeMs = 1_000_000L + t;
        b.chargingGunState = gun;
        b.chargingPower = chargingPower;
        b.motionState = motion;
        b.powerLevel = powerLevel;
        b.speed = motion == 2 ? 30.0 : 0.0;
        b.soc = 50.0;
        return b.build();
    }

    private static boolean containsType(List<VehicleSegmentStateMachine.SegmentSnapshot> segments, int type, int reason) {
        for (VehicleSegmentStateMachine.SegmentSnapshot s : segments) {
            if (s.segmentType == type && s.closeReason == reason) return true;
        }
        return false;
    }

    /** Parked, then a confirmed charge, then the gun pulled for longer than the confirmation window. */
    @Test
    public void segmentMachineSplitsParkedChargingAndUnplugged() {
        VehicleSegmentStateMachine machine = new VehicleSegmentStateMachine(1L);
        VehicleSegmentStateMachine.ProcessResult first = machine.process(sample(0L, 1, Double.NaN, 0, 0));
        assertEquals(1, first.current.segmentType);
        assertTrue(first.segments.isEmpty());

        VehicleSegmentStateMachine.ProcessResult charging = machine.process(sample(10_000L, 2, 7.0, 0, 0));
        assertEquals(6, charging.current.segmentType);
        assertTrue(containsType(charging.segments, 1, 2));
        // restored mid-charge (a host restart), the machine still waits out the confirmation window
        VehicleSegmentStateMachine resumed = VehicleSegmentStateMachine.restore(1L, machine.serialize());
        assertEquals(6, resumed.process(sample(20_000L, 1, Double.NaN, 0, 0)).current.segmentType);

        // The first unplugged sample only opens the confirmation window.
        VehicleSegmentStateMachine.ProcessResult pending = machine.process(sample(20_000L, 1, Double.NaN, 0, 0));
        assertEquals(6, pending.current.segmentType);
        assertTrue(pending.segments.isEmpty());

        VehicleSegmentStateMachine.ProcessResult unplugged = machine.process(sample(30_000L, 1, Double.NaN, 0, 0));
        assertTrue(containsType(unplugged.segments, 6, 4));
        assertEquals(1, unplugged.current.segmentType);
        // the new segment starts at the first unplugged sample
        assertEquals(1_700_000_020_000L, unplugged.current.startWallTimeMs);

        VehicleSegmentStateMachine.ProcessResult driving = machine.process(sample(40_000L, 1, Double.NaN, 2, 1));
        assertEquals(4, driving.current.segmentType);

        VehicleSegmentStateMachine restored = VehicleSegmentStateMachine.restore(1L, machine.serialize());
        assertNotNull(restored);
        assertEquals(driving.current.segmentId, restored.currentSnapshot().segmentId);
        assertNull(VehicleSegmentStateMachine.restore(1L, new byte[]{1, 2, 3}));
    }

    private static ChargingSessionStateMachine.SegmentSample charge(long id, int type, long wall, double soc, double energy) {
        return new ChargingSessionStateMachine.SegmentSample(id, type, wall, wall + 60_000L, 60_000L,
                soc, soc + 1.0, soc + 1.0, -1.0, -1.0, 0.0, -1.0, -1.0, energy, 7.0,
                false, false, energy, 60_000L, 0L, 7.0, -1.0, -1.0, -1.0, -1.0, -1, -1, -1, 0, 0);
    }

    @Test
    public void chargingMachineSettlesASessionWhenDrivingStarts() {
        ChargingSessionStateMachine machine = new ChargingSessionStateMachine();
        // ending evidence with nothing open is dropped
        ChargingSessionStateMachine.TransitionResult idle = machine.process(charge(1L, 1, 0L, 40.0, 0.0));
        assertNull(idle.current);
        assertNull(idle.finished);

        ChargingSessionStateMachine.TransitionResult open = machine.process(charge(2L, 6, 100_000L, 40.0, 1.5));
        assertNotNull(open.current);
        assertNull(open.finished);
        machine.process(charge(3L, 6, 160_000L, 41.0, 1.5));
        // restored mid-charge (a host restart), driving off still settles the open session
        ChargingSessionStateMachine resumed = ChargingSessionStateMachine.restore(machine.serialize());
        assertNotNull(resumed.process(charge(4L, 4, 220_000L, 42.0, 0.0)).finished);
        // an older segment changes nothing
        assertEquals(machine.process(charge(2L, 6, 100_000L, 40.0, 1.5)).current.sessionId, open.current.sessionId);

        ChargingSessionStateMachine.TransitionResult done = machine.process(charge(4L, 4, 220_000L, 42.0, 0.0));
        assertNull(done.current);
        assertNotNull(done.finished);
        assertTrue(done.finished.chargeIntervalCount > 0);

        ChargingSessionStateMachine copy = ChargingSessionStateMachine.restore(machine.serialize());
        assertNotNull(copy);
    }

    /** A 100 s drive segment in D starting at wall, its energy counter moving from startKwh to endKwh. */
    private static TripProjectionStateMachine.TripSegment drive(long id, long wall, double startKwh, double endKwh) {
        return new TripProjectionStateMachine.TripSegment(id, 4, 4, wall, wall + 100_000L, 100_000L, 100_000L, 0L, 0L,
                1.0, 1.0, endKwh - startKwh, 0.0, 30.0, 50.0, 49.0, -1.0, -1.0, 1000.0, 1001.0, startKwh, endKwh, 0, 0);
    }

    /** A counter jump of 50 kWh over a 5-minute gap (allowed: 0.2 kWh plus 1 kWh per hour) is left out of the trip's energy and flagged 0x10. */
    @Test
    public void tripLeavesOutAnImplausibleEnergyCounterJump() {
        TripProjectionStateMachine machine = new TripProjectionStateMachine();
        machine.transition(drive(1L, 0L, 90.0, 100.0));
        TripProjectionStateMachine.TripSummary trip = machine.transition(drive(2L, 400_000L, 150.0, 151.0)).open;
        assertEquals("trip energy", 11.0, trip.electricNetKwh, 1e-9);
        assertEquals("quality flag 0x10", 0x10, trip.qualityFlags & 0x10);
    }
}
