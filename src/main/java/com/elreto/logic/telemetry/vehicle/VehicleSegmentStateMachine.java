/*
 * Splits a stream of vehicle telemetry samples into typed segments and summarizes each segment's
 * time, distance, energy, charge and battery figures. For each sample, process first updates the
 * ChargeSignalResolver, then classifies the sample. It then either extends the open ActiveSegment
 * through applySample, or closes it with closeActive and opens a new one; a resolver hard reset
 * goes through restart instead. Charge segments (type 6) keep a snapshot at their last confirmed
 * connection plus a tail of later samples, so a closed charge can be emitted as the confirmed part
 * and a separate type-5 tail. Copies of that state are kept in the pending fields while the plug
 * is connected, and restart uses them. serialize and restore carry the whole machine, including
 * the resolver's fields, through Java object serialization.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Holds at most one open segment. Within this class, segment ids come only from nextSegmentId,
 * which is only ever incremented or, on restore, raised to a floor.
 */
public final class VehicleSegmentStateMachine {

    /**
     * Updated exactly once per processed sample, before any classification, and its fields are
     * copied into the checkpoint by serialize.
     */
    public final ChargeSignalResolver chargeResolver = new ChargeSignalResolver();
    /**
     * Null until the first sample is processed, or after restoring a checkpoint that had no open
     * segment; process opens a segment whenever it finds this null.
     */
    public ActiveSegment active;
    /**
     * Copy of the active segment taken on the latest sample that reported the plug connected;
     * restart closes this copy instead of the live segment.
     */
    public SegmentSnapshot pendingFull;
    /**
     * The active segment's last charge-evidence snapshot, captured together with pendingFull; it
     * may be null when no connection was confirmed.
     */
    public SegmentSnapshot pendingEvidence;
    /**
     * Snapshot of the tail after the last evidence, captured together with pendingFull; null when
     * there is no tail yet.
     */
    public SegmentSnapshot pendingTail;
    public long nextSegmentId;

    public VehicleSegmentStateMachine(long baseSegmentId) {
        // Ids start at 1 or higher: a base of 0 or -5 yields 1, and a base of 40 yields 40.
        nextSegmentId = Math.max(1L, baseSegmentId);
    }

    // Segment types: 4 moving, 3 powered in gear group 2/4, 6 and 5 from charge signals,
    // 1 powered off, 2 powered on and stationary.
    public static int classify(VehicleDetailSnapshot sample, ChargeSignalResolver.ChargeSignal signal) {
        // Order of tests decides precedence: a moving sample is type 4 even if the resolver
        // reports a decelerate or DC charge.
        if (isMoving(sample)) return 4;
        // Positive power in gear group 2 or 4 wins over the charge signals, so such a sample is
        // type 3 even while charging.
        if (isEvRangeExtender(sample)) return 3;
        // When both charge flags are set, decelerateCharge is tested first, so the sample becomes
        // type 6, not 5.
        if (signal.decelerateCharge) return 6;
        if (signal.dcCharge) return 5;
        // Remaining stationary samples are split on powerLevel: 0 or below gives 1, and a positive
        // value gives 2.
        if (!isMoving(sample)) return isEvRangeExtender(sample)
                ? 3
                : sample.powerLevel <= 0 ? 1 : 2;
        return 4;
    }

    public synchronized ProcessResult process(VehicleDetailSnapshot sample) {
        // Rejected before the resolver is updated, so a null sample leaves the resolver's state
        // untouched.
        if (sample == null) throw new IllegalArgumentException("sample == null");
        // The resolver sees every sample first, including the first one and the one that triggers
        // a reset, so its state follows the full sample stream.
        ChargeSignalResolver.ChargeSignal signal = chargeResolver.update(sample);
        if (active == null) {
            // The first sample opens a segment and consumes an id; the result carries no closed
            // segments and newSegment true.
            active = new ActiveSegment(nextSegmentId++, classify(sample, signal), sample, signal);
            refreshPending(signal);
            return new ProcessResult(Collections.<SegmentSnapshot>emptyList(),
                    active.toSnapshot(0),
                    true);
        }
        // A reset is acted on only when the resolver also supplies the sample to restart from;
        // hardReset without resetSample falls through to normal handling.
        if (signal.hardReset && signal.resetSample != null) return restart(sample, signal);

        int type = classify(sample, signal);
        // Extends only when the type is unchanged and the gear did not move between two valid
        // gears. For example, in a type-4 segment with gearEnd 3, a sample in gear 4 forces a
        // split, but a sample in gear 0 does not.
        if (type == active.segmentType && !shouldSplitByGear(active.gearEnd, sample.gear)) {
            ActiveSegment.applySample(active, sample, signal);
            // When the resolver marks a segment closed, the old pending copies are dropped; the
            // next line captures new ones only if the plug is still reported connected.
            if (signal.segmentClosed) clearPending();
            refreshPending(signal);
            return new ProcessResult(Collections.<SegmentSnapshot>emptyList(),
                    active.toSnapshot(0),
                    false);
        }
        // The boundary sample is first applied to the old segment, so its end values and counters
        // reach that sample; the same sample then also opens the new segment.
        ActiveSegment.applySample(active, sample, signal);
        // Computed before active is replaced, because closeReason reads the old segment's type.
        int reason = closeReason(type, signal);
        // With dropTail set, includeTail is false, so a charge segment is emitted whole as one
        // snapshot instead of being split into evidence and tail.
        List<SegmentSnapshot> closed = closeActive(reason, !signal.dropTail);
        active = new ActiveSegment(nextSegmentId++, type, sample, signal);
        // Pending copies of the old segment are discarded, then recaptured from the new segment if
        // the plug is connected.
        clearPending();
        refreshPending(signal);
        return new ProcessResult(closed, active.toSnapshot(0), true);
    }

    public synchronized byte[] serialize() {
        // Copies the resolver's fields into its Checkpoint type so they are written in the same
        // object stream as the segment state.
        ChargeSignalResolver.Checkpoint resolverState = new ChargeSignalResolver.Checkpoint(
                chargeResolver.started, chargeResolver.connected,
                chargeResolver.charging, chargeResolver.sourceGeneration,
                chargeResolver.pendingWallMs, chargeResolver.pendingElapsedMs,
                chargeResolver.pendingSample, chargeResolver.previousConnectedSoc,
                chargeResolver.previousConnectedMileage, chargeResolver.previousExternalTotal,
                chargeResolver.previousChargingCapacity, chargeResolver.positivePowerSeen);
        // The live ActiveSegment is written with its full object graph, including
        // lastChargeEvidence and tailAfterLastEvidence.
        MachineCheckpoint checkpoint = new MachineCheckpoint(nextSegmentId, active,
                pendingFull, pendingEvidence, pendingTail, resolverState);
        // 2048 is only the initial buffer size; ByteArrayOutputStream grows as needed.
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(2048);
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(checkpoint);
            // Flushing pushes ObjectOutputStream's internal block buffer into the byte array
            // before it is read out.
            out.flush();
            return bytes.toByteArray();
        } catch (IOException ex) {
            // Any IOException, such as one raised for an object in the graph that is not
            // serializable, is rethrown as an unchecked exception.
            throw new IllegalStateException("车辆分段状态编码失败", ex);
        }
    }

    /**
     * Returns null for a null or empty payload, a payload holding another type, or any failure
     * while reading it, so callers must be ready to start a fresh machine.
     */
    public static VehicleSegmentStateMachine restore(long nextIdFloor, byte[] payload) {
        if (payload == null || payload.length == 0) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(payload))) {
            Object raw = in.readObject();
            if (!(raw instanceof MachineCheckpoint)) return null;
            MachineCheckpoint checkpoint = (MachineCheckpoint) raw;
            // The next id is the larger of the caller's floor and the saved counter, and at least
            // 1 through the constructor. For example, a floor of 40 and a saved 37 give 40.
            VehicleSegmentStateMachine machine = new VehicleSegmentStateMachine(
                    Math.max(nextIdFloor, checkpoint.nextSegmentId));
            machine.active = checkpoint.active;
            machine.pendingFull = checkpoint.pendingDisconnectFull;
            machine.pendingEvidence = checkpoint.pendingDisconnectEvidence;
            machine.pendingTail = checkpoint.pendingDisconnectTail;
            // Brings a segment saved with an older stateVersion up to the current field layout
            // before any sample is applied to it.
            if (machine.active != null) ActiveSegment.upgradeState(machine.active);
            machine.chargeResolver.restore(checkpoint.chargeResolver);
            return machine;
        } catch (IOException | ClassNotFoundException | RuntimeException ex) {
            return null;
        }
    }

    public synchronized SegmentSnapshot currentSnapshot() {
        // Reads the field once into a local; close reason 0 is the value used throughout for a
        // segment that is still open.
        ActiveSegment current = active;
        return current == null ? null : current.toSnapshot(0);
    }

    /**
     * Requires an open segment. Only a type-6 segment with includeTail set is split; every other
     * case yields one snapshot carrying closeReason.
     */
    public List<SegmentSnapshot> closeActive(int closeReason, boolean includeTail) {
        if (!includeTail || active.segmentType != 6) {
            return Collections.singletonList(active.toSnapshot(closeReason));
        }
        ArrayList<SegmentSnapshot> closed = new ArrayList<>(2);
        // The tail is passed as an open snapshot with reason 0; appendClosed then stamps the close
        // reason and a type onto it.
        appendClosed(closed, active.toSnapshot(closeReason),
                active.lastChargeEvidence,
                active.tailAfterLastEvidence == null ? null : active.tailAfterLastEvidence.toSnapshot(0),
                closeReason);
        return closed;
    }

    /**
     * Appends one or two snapshots to closed and may consume an id from nextSegmentId for the
     * tail.
     */
    public void appendClosed(ArrayList<SegmentSnapshot> closed, SegmentSnapshot current,
                             SegmentSnapshot evidence, SegmentSnapshot tail, int closeReason) {
        // Without evidence, or when the evidence reaches the segment's end, the whole segment is
        // emitted. For example, evidence ending at wall time 1000 and a segment ending at 1000
        // emit the full segment.
        if (evidence == null || evidence.endWallTimeMs >= current.endWallTimeMs) {
            // Two copies are made: the first adds quality flag 0x200 and the second sets the close
            // reason; the segment id is kept.
            SegmentSnapshot flagged = current.copyWith(current.segmentType,
                    current.qualityFlags | 0x200,
                    current.closeReason, current.segmentId);
            closed.add(flagged.copyWith(flagged.segmentType, flagged.qualityFlags, closeReason, flagged.segmentId));
            return;
        }
        // Otherwise the evidence snapshot, which ends at the last confirmed connection, is emitted
        // in place of the full segment, so samples after that point leave the charge segment.
        SegmentSnapshot abnormal = evidence.copyWith(evidence.segmentType,
                evidence.qualityFlags | 0x200,
                evidence.closeReason, evidence.segmentId);
        closed.add(abnormal.copyWith(abnormal.segmentType, abnormal.qualityFlags, closeReason, abnormal.segmentId));
        // The tail is emitted only if it spans positive wall time; a tail starting and ending at
        // 5000 is dropped. A kept tail becomes type 5 and takes a fresh id, replacing the 0 it was
        // created with.
        if (tail != null && tail.endWallTimeMs > tail.startWallTimeMs) {
            closed.add(tail.copyWith(5, tail.qualityFlags, closeReason, nextSegmentId++));
        }
    }

    // Close reason of the active segment when the next sample has type nextType.
    private int closeReason(int nextType, ChargeSignalResolver.ChargeSignal signal) {
        // Entering type 6 always gives reason 2, whatever the old type. This includes a gear split
        // inside a type-6 segment, since both types are 6.
        if (nextType == 6) return 2;
        int oldType = active.segmentType;
        // Switching into type 1 from any other type gives 10; this is tested before the rules for
        // leaving charge types.
        if (nextType == 1 && oldType != 1) {
            return 10;
        }
        // Leaving a type-6 segment: an unexpected disconnect gives 5, a DC charge on the next step
        // gives 3, and anything else gives 4.
        if (oldType == 6) {
            if (signal.unexpectedDisconnected) return 5;
            if (signal.dcCharge) return 3;
            return 4;
        }
        // Leaving type 5 for another type gives 5 or 4 in the same way; every other change, for
        // example 4 to 2 or a gear split from 4 to 4, gives 1.
        return oldType == 5 && nextType != 5
                ? signal.unexpectedDisconnected ? 5 : 4
                : 1;
    }

    /**
     * Closes the current state with reason 4, opens a segment at the resolver's reset sample, and
     * then places the triggering sample. It may return several closed snapshots.
     */
    public ProcessResult restart(VehicleDetailSnapshot sample, ChargeSignalResolver.ChargeSignal signal) {
        ArrayList<SegmentSnapshot> closed = new ArrayList<>(2);
        // A pending copy means the plug was reported connected earlier in this segment, so the
        // emitted segment ends at the last such sample rather than at the live segment's end.
        if (pendingFull != null) {
            if (pendingFull.segmentType == 6) {
                // A pending charge segment is split into evidence and tail just as closeActive
                // would split a live one.
                appendClosed(closed, pendingFull, pendingEvidence, pendingTail, 4);
            } else {
                // Other pending types are re-issued with reason 4 and keep their id.
                closed.add(pendingFull.copyWith(pendingFull.segmentType, pendingFull.qualityFlags,
                        4, pendingFull.segmentId));
            }
        } else {
            // With no pending copy, the live segment is closed instead; the tail is requested only
            // for type 6.
            closed.addAll(closeActive(4, active.segmentType == 6));
        }
        VehicleDetailSnapshot reset = signal.resetSample;
        // The reset sample is classified without the charge signals.
        int resetType = isMoving(reset) ? 4
                : isEvRangeExtender(reset) ? 3
                : reset.powerLevel <= 0 ? 1 : 2;
        // The reset segment is built from the reset sample but with the current step's signal, so
        // its evidence mask and quality flags come from this step.
        active = new ActiveSegment(nextSegmentId++, resetType, reset, signal);
        // Pending copies are cleared and, unlike in process, not recaptured here; they stay empty
        // until a later sample arrives with the plug connected.
        clearPending();
        int nextType = classify(sample, signal);
        // The triggering sample is placed only if it is later on either clock. For example, with a
        // reset at elapsed time 1000 and a sample at elapsed time 1000 with equal wall time, the
        // reset sample alone forms the new segment.
        if (sample.elapsedTimeMs > reset.elapsedTimeMs || sample.wallTimeMs > reset.wallTimeMs) {
            // Here a matching type always extends the segment; unlike in process, gear changes are
            // not checked.
            if (nextType == active.segmentType) ActiveSegment.applySample(active, sample, signal);
            else {
                ActiveSegment.applySample(active, sample, signal);
                // A type change closes the reset segment with reason 1 after it has absorbed the
                // sample, and the sample then opens a further segment with its own id.
                closed.add(active.toSnapshot(1));
                active = new ActiveSegment(nextSegmentId++, nextType, sample, signal);
            }
        }
        return new ProcessResult(closed,
                active.toSnapshot(0),
                true);
    }

    private boolean shouldSplitByGear(int previousGear, int nextGear) {
        // Splits only between two valid gears from 1 to 6 that differ. For example, 2 to 5 splits,
        // while 0 to 3 or 3 to 7 does not.
        return previousGear >= 1 && previousGear <= 6
                && nextGear >= 1 && nextGear <= 6
                && previousGear != nextGear;
    }

    public void refreshPending(ChargeSignalResolver.ChargeSignal signal) {
        // Captures copies only while the plug is reported connected; otherwise the previous copies
        // are kept unchanged until something clears them.
        if (signal.plugConnected && active != null) {
            pendingFull = active.toSnapshot(0);
            // Holds the same immutable evidence snapshot object that the segment refers to.
            pendingEvidence = active.lastChargeEvidence;
            pendingTail = active.tailAfterLastEvidence == null
                    ? null : active.tailAfterLastEvidence.toSnapshot(0);
        }
    }

    private void clearPending() {
        pendingFull = null;
        pendingEvidence = null;
        pendingTail = null;
    }

    public static boolean isMoving(VehicleDetailSnapshot sample) {
        // A sample counts as moving when motionState is 2 or when speed is finite with magnitude
        // at least 1. For example, -1.5 counts, 0.8 does not, and NaN is ignored.
        return sample.motionState == 2
                || Double.isFinite(sample.speed) && Math.abs(sample.speed) >= 1d;
    }

    private static boolean isEvRangeExtender(VehicleDetailSnapshot sample) {
        // Zero or negative power never qualifies, whatever the gear group.
        if (sample.powerLevel <= 0) return false;
        int group = sample.gearGroup;
        return group == 2 || group == 4;
    }

    /**
     * Mutable accumulator for one open segment. Start values are fixed at construction, while
     * accumulate updates end values, running totals, and minimum and maximum values per sample. It
     * is Serializable so that checkpoints can hold it, and stateVersion tells upgradeState which
     * fields an older saved copy lacks.
     */
    public static final class ActiveSegment implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long segmentId;
        private final long sourceGeneration;
        private final int segmentType;
        private final long startWallTimeMs;
        private final long startElapsedTimeMs;
        private final int powerLevelStart;
        private int gearStart;

        private final int gearGroupStart;
        private final int plugStateStart;
        private final int workStateStart;
        private final double socStart;
        private final boolean socStartPrecise;
        private boolean socEndPrecise;
        private final double fuelStart;
        private final double startMileage;
        private final double startEvMileage;
        private final double startTotalElecCon;
        private final double startTotalFuelCon;
        private final double startExternalChargingTotal;
        /**
         * Diagnostic charge range merged from qualifying samples; it stays null until one
         * qualifies.
         */
        private ChargeCounterRange diagnosticCharge;
        /**
         * Holds -1 when the sample carried no finite, non-negative capacity; accumulate fills it
         * from the first valid reading.
         */
        private double chargingCapacityStart;
        private long endWallTimeMs;
        private long endElapsedTimeMs;
        private int powerLevelEnd;
        private int gearEnd;

        private int gearGroupEnd;
        private int plugStateEnd;
        private int workStateEnd;
        private double socEnd;
        /**
         * socMin and socMax start at -1 when the first value is not a percentage; the first valid
         * value replaces the sentinel, and max works unchanged because any valid value exceeds -1.
         */
        private double socMin;
        private double socMax;
        private double fuelEnd;
        private double fuelMin;
        private double fuelMax;
        private double endMileage;
        private double endEvMileage;
        private double endTotalElecCon;
        private double endTotalFuelCon;
        private double endExternalChargingTotal;
        private double distance;
        private double evDistance;
        private double electricNetDelta;
        private double fuelDelta;
        private double externalChargingDelta;
        private double chargingCapacityEnd;
        private double chargingCapacityMax;
        /**
         * Peak capacity reading of the current charging session; it is -1 outside type-6 segments.
         */
        private double chargingCapacityCurrentMax;
        /**
         * Sum of the peaks of earlier sessions that ended with a detected counter reset.
         */
        private double chargingCapacityCompleted;
        /**
         * Completed sessions plus the current peak; it is only maintained for type-6 segments.
         */
        private double chargingCapacityEnergy;
        private double maxChargingPower;
        /**
         * Trapezoid integral of battery power in kWh over steps where both ends were eligible; the
         * time covered goes to coverage, and skipped time goes to gap.
         */
        private double batteryEnergyKwh;
        private long batteryEnergyCoverageMs;
        private long batteryEnergyGapMs;
        /**
         * Power and eligibility of the previous sample, used as the left end of the next trapezoid
         * step.
         */
        private double lastBatteryPower;
        private boolean lastBatteryPowerEligible;
        private double batteryPowerMax;
        private double batteryVoltageMin;
        private double batteryVoltageMax;
        private double batteryCurrentMin;
        private double batteryCurrentMax;
        private int batterySohStart;
        private int batterySohEnd;
        private int batteryCellCount;
        private int batteryAvailablePowerStart;
        private int batteryAvailablePowerEnd;
        private double maxSpeed;

        /**
         * Sum of step deltas from accumulate, not end minus start, so clock jumps are handled the
         * same way as in every other duration.
         */
        private long durationMs;

        private long movingDurationMs;
        private long engineRunningDurationMs;
        private long acOnDurationMs;
        /**
         * Engine and AC time is credited per step using the state from the previous sample.
         */
        private boolean lastEngineRunning;
        private boolean lastAcOn;

        /**
         * 0 means no evidence has been recorded yet; set once, on the first confirmed connection.
         */
        private long firstChargeEvidenceWallMs;
        private long lastChargeEvidenceWallMs;
        private SegmentSnapshot lastChargeEvidence;
        /**
         * Separate accumulator, with id 0 and type 5, for samples after the last confirmed
         * connection; it is restarted at each new evidence sample.
         */
        private ActiveSegment tailAfterLastEvidence;

        /**
         * Bit sets combined with OR over all samples, so once a bit is set it stays set.
         */
        private int evidenceMask;
        private long validMask;
        private int qualityFlags;
        private long lastSourceGeneration;
        private int sampleCount;
        /**
         * Segments built here start at version 3; upgradeState raises older restored ones to 3.
         */
        private int stateVersion;

        public ActiveSegment(long segmentId, int segmentType, VehicleDetailSnapshot sample, ChargeSignalResolver.ChargeSignal signal) {
            this.segmentId = segmentId;
            sourceGeneration = sample.sourceGeneration;
            this.segmentType = segmentType;
            startWallTimeMs = sample.wallTimeMs;
            startElapsedTimeMs = sample.elapsedTimeMs;
            powerLevelStart = sample.powerLevel;
            gearStart = sample.gear;
            gearGroupStart = sample.gearGroup;
            plugStateStart = sample.chargingGunState;
            workStateStart = sample.chargingWorkState;
            socStart = sample.soc;
            // Marked precise only when the sample says so and the value lies between 0 and 100.
            socStartPrecise = sample.socPrecise && isPercent(socStart);
            socEndPrecise = socStartPrecise;
            fuelStart = sample.fuelPercent;
            startMileage = sample.mileage;
            startEvMileage = sample.evMileage;
            startTotalElecCon = sample.totalElecCon;
            startTotalFuelCon = sample.totalFuelCon;
            mergeDiagnosticCharge(sample);
            startExternalChargingTotal = sample.externalChargingTotal;
            // -1 is the sentinel for a missing or invalid capacity reading.
            chargingCapacityStart = isNonNegative(sample.chargingCapacity) ? sample.chargingCapacity : -1d;
            chargingCapacityEnd = chargingCapacityStart;
            chargingCapacityMax = chargingCapacityStart;
            // Only charge segments track a session peak; other types keep -1.
            chargingCapacityCurrentMax = segmentType == 6
                    ? chargingCapacityStart : -1d;
            // A charge segment that starts with a valid reading counts that reading as energy of
            // its first session.
            chargingCapacityEnergy = segmentType == 6
                    && chargingCapacityStart >= 0d ? chargingCapacityStart : 0d;
            endWallTimeMs = sample.wallTimeMs;
            endElapsedTimeMs = sample.elapsedTimeMs;
            powerLevelEnd = sample.powerLevel;
            gearEnd = sample.gear;
            gearGroupEnd = sample.gearGroup;
            plugStateEnd = sample.chargingGunState;
            workStateEnd = sample.chargingWorkState;
            socEnd = sample.soc;
            socMin = isPercent(sample.soc) ? sample.soc : -1d;
            socMax = socMin;
            fuelEnd = sample.fuelPercent;
            fuelMin = isPercent(sample.fuelPercent) ? sample.fuelPercent : -1d;
            fuelMax = fuelMin;
            endMileage = sample.mileage;
            endEvMileage = sample.evMileage;
            endTotalElecCon = sample.totalElecCon;
            endTotalFuelCon = sample.totalFuelCon;
            endExternalChargingTotal = sample.externalChargingTotal;
            // Negative speed is clamped to 0 and non-finite speed counts as 0.
            maxSpeed = Double.isFinite(sample.speed) ? Math.max(0d, sample.speed) : 0d;
            maxChargingPower = isChargingPowerValid(sample.chargingPower) ? sample.chargingPower : 0d;
            batteryVoltageMin = isBatteryVoltageValid(sample.batteryPackVoltage) ? sample.batteryPackVoltage : -1d;
            batteryVoltageMax = batteryVoltageMin;
            batteryCurrentMin = isBatteryCurrentValid(sample.batteryPackCurrent)
                    ? sample.batteryPackCurrent : Double.NaN;
            batteryCurrentMax = batteryCurrentMin;
            // SOH outside 0 to 100 is stored as -1; cell counts outside 1 to 1000 and available
            // power of 0xFFFF or more are likewise stored as -1.
            batterySohStart = sample.batterySoh >= 0 && sample.batterySoh <= 100 ? sample.batterySoh : -1;
            batterySohEnd = batterySohStart;
            batteryCellCount = sample.batteryCellCount > 0 && sample.batteryCellCount <= 1000
                    ? sample.batteryCellCount : -1;
            batteryAvailablePowerStart = sample.batteryAvailablePower >= 0
                    && sample.batteryAvailablePower < 0xFFFF ? sample.batteryAvailablePower : -1;
            batteryAvailablePowerEnd = batteryAvailablePowerStart;
            lastBatteryPower = batteryPower(sample);
            // Power counts toward integration only when the battery state is 1, the gun state is 2
            // to 5, and batteryPower produced a finite value.
            lastBatteryPowerEligible = sample.chargingBatteryState == 1
                    && sample.chargingGunState >= 2 && sample.chargingGunState <= 5
                    && Double.isFinite(lastBatteryPower);
            // Without an eligible first sample, batteryPowerMax stays at its default 0.
            if (lastBatteryPowerEligible) batteryPowerMax = lastBatteryPower;

            evidenceMask = signal.evidenceMask;
            validMask = sample.validMask;
            sampleCount = 1;
            qualityFlags = sample.qualityFlags | signal.qualityFlags;
            lastEngineRunning = sample.engineRunning;
            lastAcOn = sample.acOn;
            lastSourceGeneration = sample.sourceGeneration;
            stateVersion = 3;
            // A charge segment that opens on a confirmed connection records evidence at once, so
            // its tail also starts at this first sample.
            if (segmentType == 6 && signal.activeConnectionConfirmed) {
                recordChargeEvidence(sample, signal);
            }
        }

        /**
         * Version 3 or higher is left untouched. Below 2, the derived totals are rebuilt from
         * start and end values and the capacity fields are reset to unknown. Every version below 3
         * then loses its battery metrics, which cannot be rebuilt. For example, a version-1
         * segment with mileage 100 to 112.5 gets distance 12.5.
         */
        public static void upgradeState(ActiveSegment segment) {
            if (segment.stateVersion >= 3) return;
            if (segment.stateVersion < 2) {
                segment.durationMs = Math.max(0L, segment.endElapsedTimeMs
                        - segment.startElapsedTimeMs);
                segment.distance = delta(segment.startMileage,
                        segment.endMileage);
                segment.evDistance = delta(segment.startEvMileage,
                        segment.endEvMileage);
                if (isNonNegative(segment.startTotalElecCon)
                        && isNonNegative(segment.endTotalElecCon)) {
                    double net = segment.endTotalElecCon - segment.startTotalElecCon;
                    // A net electric change beyond the tolerance for the segment's duration is
                    // stored as 0.
                    segment.electricNetDelta = withinEnergyTolerance(
                            segment.durationMs, net) ? net : 0d;
                }
                segment.fuelDelta = delta(segment.startTotalFuelCon,
                        segment.endTotalFuelCon);
                segment.externalChargingDelta = delta(segment.startExternalChargingTotal,
                        segment.endExternalChargingTotal);
                segment.chargingCapacityStart = -1d;
                segment.chargingCapacityEnd = -1d;
                segment.chargingCapacityMax = -1d;
                segment.chargingCapacityCurrentMax = -1d;
                segment.chargingCapacityEnergy = 0d;
                segment.maxChargingPower = 0d;
            }
            // Battery figures are reset to their unknown sentinels: -1, NaN or 0, as in the
            // constructor for invalid input.
            segment.socEndPrecise = false;
            segment.batteryEnergyKwh = 0d;
            segment.batteryEnergyCoverageMs = 0L;
            segment.batteryEnergyGapMs = 0L;
            segment.batteryPowerMax = 0d;
            segment.batteryVoltageMin = -1d;
            segment.batteryVoltageMax = -1d;
            segment.batteryCurrentMin = Double.NaN;
            segment.batteryCurrentMax = Double.NaN;
            segment.batterySohStart = -1;
            segment.batterySohEnd = -1;
            segment.batteryCellCount = -1;
            segment.batteryAvailablePowerStart = -1;
            segment.batteryAvailablePowerEnd = -1;
            segment.lastBatteryPower = Double.NaN;
            segment.lastBatteryPowerEligible = false;
            segment.lastSourceGeneration = segment.sourceGeneration;
            segment.stateVersion = 3;
        }

        public static void applySample(ActiveSegment segment, VehicleDetailSnapshot sample,
                                       ChargeSignalResolver.ChargeSignal signal) {
            int evidenceMask = signal.evidenceMask;
            int stepQualityFlags = signal.qualityFlags;
            // The main segment always takes the sample first, so evidence recorded next already
            // includes this sample.
            segment.accumulate(sample, evidenceMask, stepQualityFlags);
            if (segment.segmentType != 6) return;
            // On a confirmed connection, evidence moves to this sample and the tail restarts here;
            // otherwise an existing tail absorbs the sample. Before the first evidence there is no
            // tail, so the sample only reaches the main segment.
            if (signal.activeConnectionConfirmed) segment.recordChargeEvidence(sample, signal);
            else if (segment.tailAfterLastEvidence != null) {
                segment.tailAfterLastEvidence.accumulate(sample, evidenceMask, stepQualityFlags);
            }
        }

        public void accumulate(VehicleDetailSnapshot sample, int evidenceMask, int stepQualityFlags) {
            mergeDiagnosticCharge(sample);
            this.evidenceMask |= evidenceMask;
            // Step length uses the elapsed clock unless it went backwards, and then falls back to
            // the wall-clock gap clamped at 0. For example, end elapsed 5000, sample elapsed 4000
            // and a wall gap of 3000 give delta 3000.
            long delta = sample.elapsedTimeMs >= endElapsedTimeMs
                    ? sample.elapsedTimeMs - endElapsedTimeMs
                    : Math.max(0L, sample.wallTimeMs - endWallTimeMs);
            double batteryPower = batteryPower(sample);
            boolean batteryPowerEligible = sample.chargingBatteryState == 1
                    && sample.chargingGunState >= 2 && sample.chargingGunState <= 5
                    && Double.isFinite(batteryPower);
            // Integrates only when both ends are eligible and time advanced. For example, 50 kW
            // then 70 kW over 60000 ms adds 60 × 60000 / 3600000 = 1.0 kWh.
            if (lastBatteryPowerEligible && batteryPowerEligible && delta > 0L) {
                if (delta <= 120_000L) {
                    batteryEnergyKwh += (lastBatteryPower + batteryPower) * 0.5d
                            * delta / 3_600_000d;
                    batteryEnergyCoverageMs += delta;
                } else {
                    batteryEnergyGapMs += delta;
                    qualityFlags |= 4;
                }
            } else if (segmentType == 6 && delta > 0L) {
                batteryEnergyGapMs += delta;
            }
            lastBatteryPower = batteryPower;
            lastBatteryPowerEligible = batteryPowerEligible;
            durationMs += delta;
            if (segmentType == 4) movingDurationMs += delta;
            if (lastEngineRunning) engineRunningDurationMs += delta;
            if (lastAcOn) acOnDurationMs += delta;
            // A change of source generation sets flag 8, and either clock going backwards sets
            // flag 2.
            if (sample.sourceGeneration != lastSourceGeneration) {
                qualityFlags |= 8;
            }
            if (sample.elapsedTimeMs < endElapsedTimeMs || sample.wallTimeMs < endWallTimeMs) {
                qualityFlags |= 2;
            }
            // Non-finite or negative readings are skipped and leave endMileage unchanged. A drop
            // of more than 1e-9 is not subtracted and sets flag 1, but the lower reading still
            // becomes the new end. For example, end 100 and sample 99.5 set flag 1 and give
            // endMileage 99.5.
            if (isNonNegative(sample.mileage)) {
                if (isNonNegative(endMileage)) {
                    double value = sample.mileage - endMileage;
                    if (value >= -1e-9d) distance += Math.max(0d, value);
                    else qualityFlags |= 1;
                }
                endMileage = sample.mileage;
            }
            if (isNonNegative(sample.evMileage)) {
                if (isNonNegative(endEvMileage)) {
                    double value = sample.evMileage - endEvMileage;
                    if (value >= -1e-9d) evDistance += Math.max(0d, value);
                    else qualityFlags |= 1;
                }
                endEvMileage = sample.evMileage;
            }
            if (isNonNegative(sample.totalElecCon)) {
                // Changes in both directions are kept, because this is a net counter. A step is
                // accepted if within tolerance for its delta; otherwise it sets flag 0x10 and is
                // skipped while the end still moves.
                if (isNonNegative(endTotalElecCon)) {
                    double value = sample.totalElecCon - endTotalElecCon;
                    if (withinEnergyTolerance(delta, value)) electricNetDelta += value;
                    else qualityFlags |= 0x10;
                }
                endTotalElecCon = sample.totalElecCon;
            }
            if (isNonNegative(sample.totalFuelCon)) {
                if (isNonNegative(endTotalFuelCon)) {
                    double value = sample.totalFuelCon - endTotalFuelCon;
                    if (value >= -1e-9d) fuelDelta += Math.max(0d, value);
                    else qualityFlags |= 1;
                }
                endTotalFuelCon = sample.totalFuelCon;
            }
            if (isNonNegative(sample.externalChargingTotal)) {
                if (isNonNegative(endExternalChargingTotal)) {
                    double value = sample.externalChargingTotal - endExternalChargingTotal;
                    // A drop in the external charging total sets flag 0x20 instead of flag 1.
                    if (value >= -1e-9d) externalChargingDelta += Math.max(0d, value);
                    else qualityFlags |= 0x20;
                }
                endExternalChargingTotal = sample.externalChargingTotal;
            }
            double capacity = sample.chargingCapacity;
            if (isNonNegative(capacity)) {
                // The first valid reading after an unknown start initializes end, max and, for
                // charge segments, the session values.
                if (!isNonNegative(chargingCapacityEnd)) {
                    chargingCapacityEnd = capacity;
                    chargingCapacityMax = capacity;
                    if (segmentType == 6) {
                        chargingCapacityCurrentMax = capacity;
                        chargingCapacityEnergy = capacity;
                    }
                } else {
                    if (segmentType == 6) {
                        double drop = isNonNegative(chargingCapacityEnd)
                                && isNonNegative(capacity)
                                ? chargingCapacityEnd - capacity : 0d;
                        // A drop of at least 0.5 counts as a counter reset when the new reading is
                        // at most 0.2, or when the drop is at least half the previous reading. For
                        // example, 20 to 12 is no reset, and the session peak stays 20; 20 to 9 is
                        // a reset and adds 20 to the completed total.
                        boolean reset = drop >= 0.5d
                                && (capacity <= 0.2d
                                || drop >= Math.max(0.5d, chargingCapacityEnd * 0.5d));
                        if (reset) {
                            chargingCapacityCompleted += Math.max(0d, chargingCapacityCurrentMax);
                            chargingCapacityCurrentMax = capacity;
                        } else {
                            chargingCapacityCurrentMax = Math.max(chargingCapacityCurrentMax, capacity);
                        }
                        // For example, one completed peak of 20 and a current peak of 6 give an
                        // energy of 26.
                        chargingCapacityEnergy = chargingCapacityCompleted
                                + Math.max(0d, chargingCapacityCurrentMax);
                    }
                    chargingCapacityEnd = capacity;
                    chargingCapacityMax = Math.max(chargingCapacityMax, capacity);
                }
            }

            endWallTimeMs = sample.wallTimeMs;
            endElapsedTimeMs = sample.elapsedTimeMs;
            powerLevelEnd = sample.powerLevel;
            // Gear readings outside 1 to 6 do not overwrite gearEnd, so shouldSplitByGear compares
            // against the last real gear.
            if (sample.gear >= 1 && sample.gear <= 6) gearEnd = sample.gear;
            gearGroupEnd = sample.gearGroup;
            plugStateEnd = sample.chargingGunState;
            workStateEnd = sample.chargingWorkState;
            socEnd = sample.soc;
            // Precision reflects only the latest sample, unlike socStartPrecise, which is fixed at
            // creation.
            socEndPrecise = sample.socPrecise && isPercent(socEnd);
            if (isPercent(sample.soc)) {
                socMin = socMin < 0d ? sample.soc : Math.min(socMin, sample.soc);
                socMax = Math.max(socMax, sample.soc);
            }
            fuelEnd = sample.fuelPercent;
            if (isPercent(sample.fuelPercent)) {
                fuelMin = fuelMin < 0d ? sample.fuelPercent : Math.min(fuelMin, sample.fuelPercent);
                fuelMax = Math.max(fuelMax, sample.fuelPercent);
            }
            maxSpeed = Math.max(maxSpeed, Double.isFinite(sample.speed) ? Math.max(0d, sample.speed) : 0d);
            if (isChargingPowerValid(sample.chargingPower)) {
                maxChargingPower = Math.max(maxChargingPower, sample.chargingPower);
            }
            if (isBatteryVoltageValid(sample.batteryPackVoltage)) {
                // The voltage minimum uses the -1 sentinel. The current minimum and maximum use
                // NaN instead, because valid currents can be negative.
                batteryVoltageMin = batteryVoltageMin < 0d ? sample.batteryPackVoltage
                        : Math.min(batteryVoltageMin, sample.batteryPackVoltage);
                batteryVoltageMax = Math.max(batteryVoltageMax, sample.batteryPackVoltage);
            }
            if (isBatteryCurrentValid(sample.batteryPackCurrent)) {
                batteryCurrentMin = Double.isFinite(batteryCurrentMin)
                        ? Math.min(batteryCurrentMin, sample.batteryPackCurrent)
                        : sample.batteryPackCurrent;
                batteryCurrentMax = Double.isFinite(batteryCurrentMax)
                        ? Math.max(batteryCurrentMax, sample.batteryPackCurrent)
                        : sample.batteryPackCurrent;
            }
            if (batteryPowerEligible) batteryPowerMax = Math.max(batteryPowerMax, batteryPower);
            if (sample.batterySoh >= 0 && sample.batterySoh <= 100) {
                // SOH start is the first valid reading seen, even if it arrives after the segment
                // opened.
                if (batterySohStart < 0) batterySohStart = sample.batterySoh;
                batterySohEnd = sample.batterySoh;
            }
            if (sample.batteryCellCount > 0 && sample.batteryCellCount <= 1000) {
                batteryCellCount = sample.batteryCellCount;
            }
            if (sample.batteryAvailablePower >= 0
                    && sample.batteryAvailablePower < 0xFFFF) {
                if (batteryAvailablePowerStart < 0)
                    batteryAvailablePowerStart = sample.batteryAvailablePower;
                batteryAvailablePowerEnd = sample.batteryAvailablePower;
            }
            this.validMask |= sample.validMask;
            // Combines the sample's own flags with the resolver's flags for this step and any
            // flags set above.
            this.qualityFlags |= sample.qualityFlags | stepQualityFlags;
            lastEngineRunning = sample.engineRunning;
            lastAcOn = sample.acOn;
            lastSourceGeneration = sample.sourceGeneration;
            sampleCount++;
        }

        public void recordChargeEvidence(VehicleDetailSnapshot sample, ChargeSignalResolver.ChargeSignal signal) {
            // Only the first call sets the first time; every call moves the last time and the
            // evidence snapshot.
            if (firstChargeEvidenceWallMs == 0L) firstChargeEvidenceWallMs = sample.wallTimeMs;
            lastChargeEvidenceWallMs = sample.wallTimeMs;
            // Taken after accumulate has run, so the evidence includes the current sample; a
            // previously recorded tail is replaced, not merged.
            lastChargeEvidence = toSnapshot(0);
            // The new tail starts from this sample with id 0 and type 5; appendClosed gives it a
            // real id when it is emitted.
            tailAfterLastEvidence = new ActiveSegment(0L, 5, sample, signal);
        }

        // Merges the sample's diagnostic charge range while stationary with the engine off,
        // if it was seen within the last 15 seconds.
        public void mergeDiagnosticCharge(VehicleDetailSnapshot sample) {
            ChargeCounterRange incoming = sample.diagnosticCharge;
            // A NaN speed passes this test, because !(NaN > 0) is true.
            if (incoming != null && !sample.engineRunning && !(sample.speed > 0d)) {
                long lastWallMs = incoming.lastWallMs;
                long wallMs = sample.wallMs;
                // A reading stamped later than the sample's time, or more than 15000 ms older, is
                // ignored.
                if (lastWallMs <= wallMs && wallMs - lastWallMs <= 15_000L) {
                    diagnosticCharge = diagnosticCharge != null ? diagnosticCharge.merge(incoming) : incoming;
                }
            }
        }

        public SegmentSnapshot toSnapshot(int closeReason) {
            // Immutable copy of the current totals; the evidence snapshot and the tail are not
            // part of it.
            return new SegmentSnapshot(segmentId, sourceGeneration, segmentType,
                    startWallTimeMs, endWallTimeMs, startElapsedTimeMs, endElapsedTimeMs, durationMs,
                    powerLevelStart, powerLevelEnd, gearStart, gearEnd, gearGroupStart, gearGroupEnd,
                    plugStateStart, plugStateEnd, workStateStart, workStateEnd,
                    socStart, socEnd, socMin, socMax, fuelStart, fuelEnd, fuelMin, fuelMax,
                    startMileage, endMileage, distance, startEvMileage, endEvMileage, evDistance,
                    startTotalElecCon, endTotalElecCon, electricNetDelta, startTotalFuelCon,
                    endTotalFuelCon, fuelDelta, startExternalChargingTotal, endExternalChargingTotal,
                    externalChargingDelta, chargingCapacityStart, chargingCapacityEnd,
                    chargingCapacityMax, chargingCapacityEnergy, maxChargingPower,
                    socStartPrecise, socEndPrecise, batteryEnergyKwh, batteryEnergyCoverageMs,
                    batteryEnergyGapMs, batteryPowerMax, batteryVoltageMin, batteryVoltageMax,
                    batteryCurrentMin, batteryCurrentMax, batterySohStart, batterySohEnd,
                    batteryCellCount, batteryAvailablePowerStart, batteryAvailablePowerEnd,
                    movingDurationMs, engineRunningDurationMs, acOnDurationMs, maxSpeed,
                    firstChargeEvidenceWallMs, lastChargeEvidenceWallMs, evidenceMask, validMask,
                    sampleCount, qualityFlags, closeReason, diagnosticCharge);
        }

        private static boolean isChargingPowerValid(double value) {
            // Charging power is valid only when finite and between 0 and 500.
            return Double.isFinite(value) && value >= 0d && value <= 500d;
        }

        public static double batteryPower(VehicleDetailSnapshot sample) {
            if (!isBatteryVoltageValid(sample.batteryPackVoltage)
                    || !isBatteryCurrentValid(sample.batteryPackCurrent)) {
                return Double.NaN;
            }
            // Sign-flipped product in kilowatts, so a negative pack current yields positive power.
            // For example, 400 V and -150 A give 60. Results outside 0 to 500, including any
            // positive current, become NaN.
            double power = -sample.batteryPackVoltage * sample.batteryPackCurrent / 1000d;
            return power >= 0d && power <= 500d ? power : Double.NaN;
        }

        public static boolean isBatteryVoltageValid(double value) {
            // Pack voltage is valid only when finite and between 100 and 1000.
            return Double.isFinite(value) && value >= 100d && value <= 1000d;
        }

        public static boolean isBatteryCurrentValid(double value) {
            // Pack current of either sign is valid when finite with magnitude up to 1000.
            return Double.isFinite(value) && Math.abs(value) <= 1000d;
        }
    }

    public static boolean isPercent(double value) {
        // NaN and infinities fail, and so do values outside 0 to 100.
        return Double.isFinite(value) && value >= 0d && value <= 100d;
    }

    public static boolean isNonNegative(double value) {
        return Double.isFinite(value) && value >= 0d;
    }

    public static double delta(double start, double end) {
        // Gives 0 when either end is missing or the counter went down. For example, 100 to 90
        // gives 0, and 100 to 112.5 gives 12.5.
        return isNonNegative(start) && isNonNegative(end) && end >= start ? end - start : 0d;
    }

    public static boolean withinEnergyTolerance(long durationMs, double value) {
        // The tolerance grows by 1000 per hour plus a fixed 0.2. For example, 60000 ms allows
        // 60000 × 1000 / 3600000 + 0.2 ≈ 16.87; negative durations count as 0.
        double tolerance = Math.max(0L, durationMs) * 1_000d / 3_600_000d + 0.2d;
        return Math.abs(value) <= tolerance;
    }

    /**
     * segments holds the snapshots closed by this call, in order; current is the open segment;
     * newSegment is true when this call opened a segment.
     */
    public static final class ProcessResult {
        public final List<SegmentSnapshot> segments;
        public final SegmentSnapshot current;
        public final boolean newSegment;

        public ProcessResult(List<SegmentSnapshot> segments, SegmentSnapshot current,
                             boolean newSegment) {
            // Copied into an unmodifiable list, and a null element throws a NullPointerException
            // here.
            List<SegmentSnapshot> copy = new ArrayList<>(segments.size());
            for (SegmentSnapshot segment : segments) {
                copy.add(Objects.requireNonNull(segment));
            }
            this.segments = Collections.unmodifiableList(copy);
            this.current = current;
            this.newSegment = newSegment;
        }
    }

    /**
     * Immutable record of a segment; the constructor clamps durations, distances, positive deltas
     * and energies to 0 or more.
     */
    public static final class SegmentSnapshot implements Serializable {
        private static final long serialVersionUID = 1L;

        public final long segmentId;
        public final long sourceGeneration;
        public final int segmentType;
        public final long startWallTimeMs;
        public final long endWallTimeMs;
        public final long startElapsedTimeMs;
        public final long endElapsedTimeMs;
        public final long durationMs;
        public final int powerLevelStart;
        public final int powerLevelEnd;
        public final int gearStart;
        public final int gearEnd;
        public final int gearGroupStart;
        public final int gearGroupEnd;
        public final int plugStateStart;
        public final int plugStateEnd;
        public final int workStateStart;
        public final int workStateEnd;
        public final double socStart;
        public final double socEnd;
        public final double socMin;
        public final double socMax;
        public final double fuelStart;
        public final double fuelEnd;
        public final double fuelMin;
        public final double fuelMax;
        public final double startMileage;
        public final double endMileage;
        public final double distance;
        public final double startEvMileage;
        public final double endEvMileage;
        public final double evDistance;
        public final double startTotalElecCon;
        public final double endTotalElecCon;
        public final double electricNetDelta;
        /**
         * Derived from electricNetDelta with negatives clamped to 0, while electricNetDelta itself
         * keeps its sign.
         */
        public final double electricDelta;
        public final double startTotalFuelCon;
        public final double endTotalFuelCon;
        public final double fuelDelta;
        public final double startExternalChargingTotal;
        public final double endExternalChargingTotal;
        public final double externalChargingDelta;
        public final double chargingCapacityStart;
        public final double chargingCapacityEnd;
        public final double chargingCapacityMax;
        public final double chargingCapacityEnergy;
        public final double maxChargingPower;
        public final boolean socStartPrecise;
        public final boolean socEndPrecise;
        public final double batteryEnergyKwh;
        public final long batteryEnergyCoverageMs;
        public final long batteryEnergyGapMs;
        public final double batteryPowerMax;
        public final double batteryVoltageMin;
        public final double batteryVoltageMax;
        public final double batteryCurrentMin;
        public final double batteryCurrentMax;
        public final int batterySohStart;
        public final int batterySohEnd;
        public final int batteryCellCount;
        public final int batteryAvailablePowerStart;
        public final int batteryAvailablePowerEnd;
        public final long movingDurationMs;
        public final long engineRunningDurationMs;
        public final long acOnDurationMs;
        public final double maxSpeed;
        public final long firstChargeEvidenceWallMs;
        public final long lastChargeEvidenceWallMs;
        public final int evidenceMask;
        public final long validMask;
        public final int sampleCount;
        public final int qualityFlags;
        public final int closeReason;
        public final ChargeCounterRange diagnosticCharge;

        public SegmentSnapshot(long segmentId, long sourceGeneration, int segmentType,
                               long startWallTimeMs, long endWallTimeMs, long startElapsedTimeMs, long endElapsedTimeMs,
                               long durationMs, int powerLevelStart, int powerLevelEnd, int gearStart, int gearEnd,
                               int gearGroupStart, int gearGroupEnd, int plugStateStart, int plugStateEnd,
                               int workStateStart, int workStateEnd,
                               double socStart, double socEnd, double socMin, double socMax,
                               double fuelStart, double fuelEnd, double fuelMin, double fuelMax,
                               double startMileage, double endMileage, double distance, double startEvMileage,
                               double endEvMileage, double evDistance, double startTotalElecCon, double endTotalElecCon,
                               double electricNetDelta, double startTotalFuelCon, double endTotalFuelCon,
                               double fuelDelta, double startExternalChargingTotal, double endExternalChargingTotal,
                               double externalChargingDelta, double chargingCapacityStart, double chargingCapacityEnd,
                               double chargingCapacityMax, double chargingCapacityEnergy, double maxChargingPower,
                               boolean socStartPrecise, boolean socEndPrecise,
                               double batteryEnergyKwh, long batteryEnergyCoverageMs, long batteryEnergyGapMs,
                               double batteryPowerMax, double batteryVoltageMin, double batteryVoltageMax,
                               double batteryCurrentMin, double batteryCurrentMax, int batterySohStart,
                               int batterySohEnd, int batteryCellCount,
                               int batteryAvailablePowerStart, int batteryAvailablePowerEnd,
                               long movingDurationMs,
                               long engineRunningDurationMs, long acOnDurationMs, double maxSpeed,
                               long firstChargeEvidenceWallMs,
                               long lastChargeEvidenceWallMs, int evidenceMask, long validMask,
                               int sampleCount, int qualityFlags, int closeReason,
                               ChargeCounterRange diagnosticCharge) {
            this.segmentId = segmentId;
            this.sourceGeneration = sourceGeneration;
            this.segmentType = segmentType;
            this.startWallTimeMs = startWallTimeMs;
            this.endWallTimeMs = endWallTimeMs;
            this.startElapsedTimeMs = startElapsedTimeMs;
            this.endElapsedTimeMs = endElapsedTimeMs;
            this.durationMs = Math.max(0L, durationMs);
            this.powerLevelStart = powerLevelStart;
            this.powerLevelEnd = powerLevelEnd;
            this.gearStart = gearStart;
            this.gearEnd = gearEnd;
            this.gearGroupStart = gearGroupStart;
            this.gearGroupEnd = gearGroupEnd;
            this.plugStateStart = plugStateStart;
            this.plugStateEnd = plugStateEnd;
            this.workStateStart = workStateStart;
            this.workStateEnd = workStateEnd;
            this.socStart = socStart;
            this.socEnd = socEnd;
            this.socMin = socMin;
            this.socMax = socMax;
            this.fuelStart = fuelStart;
            this.fuelEnd = fuelEnd;
            this.fuelMin = fuelMin;
            this.fuelMax = fuelMax;
            this.startMileage = startMileage;
            this.endMileage = endMileage;
            this.distance = Math.max(0d, distance);
            this.startEvMileage = startEvMileage;
            this.endEvMileage = endEvMileage;
            this.evDistance = Math.max(0d, evDistance);
            this.startTotalElecCon = startTotalElecCon;
            this.endTotalElecCon = endTotalElecCon;
            this.electricNetDelta = electricNetDelta;
            this.electricDelta = Math.max(0d, electricNetDelta);
            this.startTotalFuelCon = startTotalFuelCon;
            this.endTotalFuelCon = endTotalFuelCon;
            this.fuelDelta = Math.max(0d, fuelDelta);
            this.startExternalChargingTotal = startExternalChargingTotal;
            this.endExternalChargingTotal = endExternalChargingTotal;
            this.externalChargingDelta = Math.max(0d, externalChargingDelta);
            this.chargingCapacityStart = chargingCapacityStart;
            this.chargingCapacityEnd = chargingCapacityEnd;
            this.chargingCapacityMax = chargingCapacityMax;
            this.chargingCapacityEnergy = Math.max(0d, chargingCapacityEnergy);
            this.maxChargingPower = Math.max(0d, maxChargingPower);
            this.socStartPrecise = socStartPrecise;
            this.socEndPrecise = socEndPrecise;
            this.batteryEnergyKwh = Math.max(0d, batteryEnergyKwh);
            this.batteryEnergyCoverageMs = Math.max(0L, batteryEnergyCoverageMs);
            this.batteryEnergyGapMs = Math.max(0L, batteryEnergyGapMs);
            this.batteryPowerMax = Math.max(0d, batteryPowerMax);
            this.batteryVoltageMin = batteryVoltageMin;
            this.batteryVoltageMax = batteryVoltageMax;
            this.batteryCurrentMin = batteryCurrentMin;
            this.batteryCurrentMax = batteryCurrentMax;
            this.batterySohStart = batterySohStart;
            this.batterySohEnd = batterySohEnd;
            this.batteryCellCount = batteryCellCount;
            this.batteryAvailablePowerStart = batteryAvailablePowerStart;
            this.batteryAvailablePowerEnd = batteryAvailablePowerEnd;
            this.movingDurationMs = movingDurationMs;
            this.engineRunningDurationMs = engineRunningDurationMs;
            this.acOnDurationMs = acOnDurationMs;
            this.maxSpeed = maxSpeed;
            this.firstChargeEvidenceWallMs = firstChargeEvidenceWallMs;
            this.lastChargeEvidenceWallMs = lastChargeEvidenceWallMs;
            this.evidenceMask = evidenceMask;
            this.validMask = validMask;
            this.sampleCount = sampleCount;
            this.qualityFlags = qualityFlags;
            this.closeReason = closeReason;
            this.diagnosticCharge = diagnosticCharge;
        }

        /**
         * Copies every figure and replaces only the type, flags, close reason and id; each
         * argument is applied through the constructor, so clamping runs again.
         */
        public SegmentSnapshot copyWith(int newType, int newFlags, int newCloseReason, long newId) {
            return new SegmentSnapshot(newId, sourceGeneration, newType,
                    startWallTimeMs, endWallTimeMs, startElapsedTimeMs, endElapsedTimeMs,
                    durationMs, powerLevelStart, powerLevelEnd, gearStart, gearEnd,
                    gearGroupStart, gearGroupEnd, plugStateStart, plugStateEnd,
                    workStateStart, workStateEnd,
                    socStart, socEnd, socMin, socMax, fuelStart, fuelEnd, fuelMin, fuelMax,
                    startMileage, endMileage, distance, startEvMileage, endEvMileage, evDistance,
                    startTotalElecCon, endTotalElecCon, electricNetDelta,
                    startTotalFuelCon, endTotalFuelCon, fuelDelta,
                    startExternalChargingTotal, endExternalChargingTotal, externalChargingDelta,
                    chargingCapacityStart, chargingCapacityEnd, chargingCapacityMax,
                    chargingCapacityEnergy, maxChargingPower, socStartPrecise, socEndPrecise,
                    batteryEnergyKwh, batteryEnergyCoverageMs, batteryEnergyGapMs,
                    batteryPowerMax,
                    batteryVoltageMin, batteryVoltageMax, batteryCurrentMin, batteryCurrentMax,
                    batterySohStart, batterySohEnd, batteryCellCount,
                    batteryAvailablePowerStart, batteryAvailablePowerEnd,
                    movingDurationMs, engineRunningDurationMs, acOnDurationMs, maxSpeed,
                    firstChargeEvidenceWallMs, lastChargeEvidenceWallMs, evidenceMask, validMask,
                    sampleCount, newFlags, newCloseReason, diagnosticCharge);
        }
    }

    /**
     * Serialized form of the machine; the three pendingDisconnect fields hold pendingFull,
     * pendingEvidence and pendingTail respectively.
     */
    public static final class MachineCheckpoint implements Serializable {
        private static final long serialVersionUID = 1L;

        private final long nextSegmentId;
        private final ActiveSegment active;
        private final SegmentSnapshot pendingDisconnectFull;
        private final SegmentSnapshot pendingDisconnectEvidence;
        private final SegmentSnapshot pendingDisconnectTail;
        private final ChargeSignalResolver.Checkpoint chargeResolver;

        public MachineCheckpoint(long nextSegmentId, ActiveSegment active,
                                 SegmentSnapshot pendingDisconnectFull,
                                 SegmentSnapshot pendingDisconnectEvidence,
                                 SegmentSnapshot pendingDisconnectTail,
                                 ChargeSignalResolver.Checkpoint chargeResolver) {
            this.nextSegmentId = nextSegmentId;
            this.active = active;
            this.pendingDisconnectFull = pendingDisconnectFull;
            this.pendingDisconnectEvidence = pendingDisconnectEvidence;
            this.pendingDisconnectTail = pendingDisconnectTail;
            this.chargeResolver = chargeResolver;
        }
    }
}
