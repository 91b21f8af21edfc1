/*
 * Turns an ordered stream of vehicle detail snapshots into one ChargeSignal per sample, keeping
 * its state across calls in public fields. update first clears the stored history when the
 * snapshot's source generation changes. It then runs a gun-state machine that debounces
 * disconnects for 5 seconds and infers the connection from power, battery state, capacity and SOC
 * evidence. Finally it returns the result as booleans plus state and event bit masks. Checkpoint
 * carries the same fields so restore can resume a resolver, and the stored previous readings feed
 * the next call's comparisons.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.Serializable;

/** Resolves the charging signals of vehicle samples into a charging session state. */
public final class ChargeSignalResolver {

    /**
     * A disconnected gun must persist this long, measured from the first disconnected sample,
     * before charging ends.
     */
    public static final long CONFIRMATION_MS = 5_000L;

    /**
     * Stays false until the first update; that first sample only seeds charging from its gun
     * state.
     */
    public boolean started;
    public boolean charging;
    public boolean connected;
    /**
     * Long.MIN_VALUE means no snapshot seen yet, so the first update never counts as a generation
     * change.
     */
    public long sourceGeneration = Long.MIN_VALUE;
    /**
     * The three pending fields describe a disconnect awaiting confirmation. A null pendingSample
     * means none is pending.
     */
    public long pendingWallMs;
    public long pendingElapsedMs;
    public VehicleDetailSnapshot pendingSample;
    /**
     * NaN marks "no previous value". Every comparison below requires a finite value in range, so
     * NaN disables it.
     */
    public double previousConnectedSoc = Double.NaN;
    public double previousConnectedMileage = Double.NaN;
    public double previousExternalTotal = Double.NaN;
    /**
     * Power above 0.05 has been seen in the current charging cycle. It is cleared whenever
     * charging starts or is false.
     */
    public boolean positivePowerSeen;
    public double previousChargingCapacity = Double.NaN;

    /**
     * A null checkpoint leaves the state unchanged. For a checkpoint versioned below
     * CHECKPOINT_VERSION, capacity falls back to NaN and positivePowerSeen to false instead of the
     * stored values.
     */
    public final void restore(Checkpoint checkpoint) {
        if (checkpoint == null) {
            return;
        }
        started = Checkpoint.isInitialized(checkpoint);
        charging = Checkpoint.isCharging(checkpoint);
        connected = Checkpoint.isConnected(checkpoint);
        sourceGeneration = Checkpoint.getSourceGeneration(checkpoint);
        pendingWallMs = Checkpoint.getPendingDisconnectWallMs(checkpoint);
        pendingElapsedMs = Checkpoint.getPendingDisconnectElapsedMs(checkpoint);
        pendingSample = Checkpoint.getPendingDisconnectSample(checkpoint);
        previousConnectedSoc = Checkpoint.getPreviousConnectedSoc(checkpoint);
        previousConnectedMileage = Checkpoint.getPreviousConnectedMileage(checkpoint);
        previousExternalTotal = Checkpoint.getPreviousExternalTotal(checkpoint);
        boolean hasVersionedPayload = Checkpoint.getCheckpointVersion(checkpoint)
                >= Checkpoint.CHECKPOINT_VERSION;
        previousChargingCapacity = hasVersionedPayload
                ? Checkpoint.getPreviousChargingCapacity(checkpoint)
                : Double.NaN;
        positivePowerSeen = hasVersionedPayload
                && Checkpoint.isPositiveChargingPowerSeen(checkpoint);
    }

    /**
     * Throws on null. Each call mutates the fields, so feeding the same snapshot twice can give a
     * different result; for example, a second disconnected sample 5 s later confirms a disconnect.
     */
    public final ChargeSignal update(VehicleDetailSnapshot snapshot) {
        if (snapshot == null) {
            throw new IllegalArgumentException("sample == null");
        }

        // A new generation drops the pending disconnect and all previous readings, so no delta
        // compares readings from two generations. charging and connected are kept.
        boolean resetPending = sourceGeneration != Long.MIN_VALUE
                && snapshot.sourceGeneration != sourceGeneration;
        if (resetPending) {
            pendingWallMs = 0L;
            pendingElapsedMs = 0L;
            pendingSample = null;
            previousConnectedSoc = Double.NaN;
            previousConnectedMileage = Double.NaN;
            previousExternalTotal = Double.NaN;
            previousChargingCapacity = Double.NaN;
            positivePowerSeen = false;
        }
        sourceGeneration = snapshot.sourceGeneration;

        boolean wasCharging = charging;
        boolean wasConnected = connected;
        boolean startedNow = false;
        boolean cancelled = false;
        boolean finishedNow = false;
        VehicleDetailSnapshot finishedSample = null;

        // On the first sample, charging follows gun states 2..5 and no transition event fires.
        if (!started) {
            started = true;
            charging = isWorking(snapshot.chargingGunState);
        } else if (wasCharging) {
            // Gun state 1: disconnected
            if (snapshot.chargingGunState == 1) {
                // The first disconnected sample starts the debounce and reports startedNow, while
                // charging stays true.
                if (pendingSample == null) {
                    pendingSample = snapshot;
                    pendingWallMs = snapshot.wallTimeMs;
                    pendingElapsedMs = snapshot.elapsedTimeMs;
                    startedNow = true;
                } else {
                    // Uses the elapsed clock unless it went backwards, then falls back to wall
                    // time clamped at 0. For example, a pending disconnect at elapsed 10000 and a
                    // current sample at 15200 give 5200 >= 5000, so the disconnect is confirmed
                    // and the first disconnected sample becomes finishedSample.
                    long elapsed = snapshot.elapsedTimeMs >= pendingElapsedMs
                            ? snapshot.elapsedTimeMs - pendingElapsedMs
                            : Math.max(0L, snapshot.wallTimeMs - pendingWallMs);
                    if (elapsed >= CONFIRMATION_MS) {
                        finishedNow = true;
                        finishedSample = pendingSample;
                        charging = false;
                        pendingWallMs = 0L;
                        pendingElapsedMs = 0L;
                        pendingSample = null;
                    }
                }
            } else if (isWorking(snapshot.chargingGunState)) {
                // A working gun cancels a pending disconnect. Gun states that are neither 1 nor
                // 2..5 leave it untouched.
                cancelled = pendingSample != null;
                pendingWallMs = 0L;
                pendingElapsedMs = 0L;
                pendingSample = null;
            }
        } else if (isWorking(snapshot.chargingGunState)) {
            // Charging resumes immediately when the gun works; only stopping is debounced.
            charging = true;
            pendingWallMs = 0L;
            pendingElapsedMs = 0L;
            pendingSample = null;
        }

        // A false-to-true work cycle starts fresh.
        if ((!wasCharging && charging) || !charging) {
            // The flag is also cleared on every sample while charging is false.
            positivePowerSeen = false;
        }

        // Moving means motion state 2 or a finite speed of magnitude at least 1. Driving also
        // includes a positive power level in gear group 2 or 4.
        boolean moving = snapshot.motionState == 2
                || (Double.isFinite(snapshot.speed) && Math.abs(snapshot.speed) >= 1d);
        boolean driving = moving
                || (snapshot.powerLevel > 0
                && (snapshot.gearGroup == 2
                || snapshot.gearGroup == 4));
        boolean charged = charging && snapshot.chargingWorkState == 2;
        boolean bmsReason = charging && (
                snapshot.chargingWorkState == 3
                        || snapshot.chargingWorkState == 4);
        // A BMS state in 0..13 is valid. State 1 means full, and any other valid state while
        // charging sets bmsCharging.
        boolean bmsState = snapshot.chargingBatteryState >= 0
                && snapshot.chargingBatteryState <= 13;
        boolean batteryFull = charging && snapshot.chargingBatteryState == 1;
        boolean bmsCharging = charging && bmsState && !batteryFull;
        // Power is plausible only if finite and within 0..500, and above 0.05 it counts as power
        // charging.
        boolean currentPower = Double.isFinite(snapshot.chargingPower)
                && snapshot.chargingPower >= 0d
                && snapshot.chargingPower <= 500d;
        boolean powerCharging = charging && currentPower && snapshot.chargingPower > 0.05d;
        if (powerCharging) {
            positivePowerSeen = true;
        }
        // Capacity must grow by more than 1e-9 since the last charging sample. The baseline is NaN
        // after a non-charging sample, so the first charging sample never advances.
        boolean capacityAdvancing = charging
                && isNonNegative(previousChargingCapacity)
                && isNonNegative(snapshot.chargingCapacity)
                && snapshot.chargingCapacity - previousChargingCapacity > 1e-9d;
        // SOC rose by at least one point while the mileage did not advance.
        boolean socRisingParked = charging
                && !driving
                && isPercentRange(previousConnectedSoc)
                && isPercentRange(snapshot.soc)
                && snapshot.soc - previousConnectedSoc >= 1d
                && !(isNonNegative(previousConnectedMileage)
                && isNonNegative(snapshot.mileage)
                && snapshot.mileage - previousConnectedMileage >= 0.1d);
        // Unlike the other checks, this does not require charging, because the total is tracked
        // across all samples.
        boolean externalAdvancing = isNonNegative(previousExternalTotal)
                && isNonNegative(snapshot.externalChargingTotal)
                && snapshot.externalChargingTotal - previousExternalTotal > 1e-9d;
        // Capacity growth counts as physical evidence only when no valid BMS state is reported.
        boolean physicalEvidence = charged || batteryFull || powerCharging || (!bmsState && capacityAdvancing);
        // SOC growth alone confirms a connection only when there is no BMS state, no physical
        // evidence and no BMS reason.
        boolean pendingConfirmation = socRisingParked && !bmsState && !physicalEvidence && !bmsReason;
        // This holds when power was seen earlier in this cycle and is now plausible but at most
        // 0.05, while charging and already connected.
        boolean positiveGunHold = charging
                && wasConnected
                && positivePowerSeen
                && currentPower
                && !powerCharging;
        // Suspected charging without evidence forces connected to false rather than keeping it,
        // and it suppresses the finished event.
        boolean chargeSuspectHold = !physicalEvidence && (bmsReason || bmsCharging || positiveGunHold);
        // Not charging or driving always clears connected. For example, a parked vehicle that is
        // charging with power 0, BMS state 5 and work state 0 has no evidence but has bmsCharging,
        // so the suspect hold sets connected to false.
        if (charging && !driving) {
            if (physicalEvidence || pendingConfirmation) {
                connected = true;
            } else if (chargeSuspectHold) {
                connected = false;
            }
            // Otherwise the previous connection state is kept.
        } else {
            connected = false;
        }

        // Each state bit mirrors one boolean computed above.
        int stateFlags = 0;
        if (charging) stateFlags |= ChargeSignal.STATE_CHARGING;
        if (charged) stateFlags |= ChargeSignal.STATE_CHARGED;
        if (bmsReason) stateFlags |= ChargeSignal.STATE_BMS_REASON;
        if (socRisingParked) stateFlags |= ChargeSignal.STATE_SOC_RISING;
        if (finishedNow) stateFlags |= ChargeSignal.STATE_FINISHED;
        if (driving) stateFlags |= ChargeSignal.STATE_DRIVING;
        if (externalAdvancing) stateFlags |= ChargeSignal.STATE_EXTERNAL_ADVANCING;
        if (batteryFull) stateFlags |= ChargeSignal.STATE_BATTERY_FULL;
        if (powerCharging) stateFlags |= ChargeSignal.STATE_POWER_CHARGING;
        if (capacityAdvancing) stateFlags |= ChargeSignal.STATE_CAPACITY_ADVANCING;
        if (bmsCharging) stateFlags |= ChargeSignal.STATE_BMS_STATE_CHARGING;
        if (positiveGunHold) stateFlags |= ChargeSignal.STATE_POSITIVE_POWER_GUN_HOLD;

        int eventFlags = cancelled ? ChargeSignal.EVENT_CANCELLED : 0;
        // Unlike physicalEvidence, this leaves out capacity growth.
        boolean chargeHasActivePhysicalEvidence = charged || batteryFull || powerCharging;
        // A new connection found without charged, full or power evidence is flagged as ambiguous.
        if (!wasConnected && connected && !chargeHasActivePhysicalEvidence) {
            eventFlags |= ChargeSignal.EVENT_AMBIGUOUS_DETECTED;
        }
        // A lost connection counts as finished only when the suspect hold did not cause it.
        if (wasConnected && !connected && !chargeSuspectHold) {
            eventFlags |= ChargeSignal.EVENT_FINISHED;
        }
        // Flags a connected vehicle that drives, or physical evidence alongside a BMS reason or
        // BMS charging state.
        if ((wasConnected && driving) || (physicalEvidence && (bmsReason || bmsCharging))) {
            eventFlags |= ChargeSignal.EVENT_DIAGNOSTIC_SUSPECT;
        }

        // SOC and mileage baselines move only while charging and only to valid values, so an
        // invalid reading keeps the last good baseline. Leaving charging clears them along with
        // capacity and the power flag.
        if (charging) {
            if (isPercentRange(snapshot.soc)) {
                previousConnectedSoc = snapshot.soc;
            }
            if (isNonNegative(snapshot.mileage)) {
                previousConnectedMileage = snapshot.mileage;
            }
        } else {
            previousConnectedSoc = Double.NaN;
            previousConnectedMileage = Double.NaN;
            previousChargingCapacity = Double.NaN;
            positivePowerSeen = false;
        }
        // This runs after the clearing above, so only charging samples with a valid capacity set
        // the baseline.
        if (charging && isNonNegative(snapshot.chargingCapacity)) {
            previousChargingCapacity = snapshot.chargingCapacity;
        }
        // This baseline survives charging stops; only a generation change clears it.
        if (isNonNegative(snapshot.externalChargingTotal)) {
            previousExternalTotal = snapshot.externalChargingTotal;
        }

        // sessionConfirmed needs connected plus physical evidence, SOC confirmation, or a
        // connection carried across a generation change.
        ChargeSignal signal = new ChargeSignal(charging, connected, wasConnected != connected, startedNow, cancelled, finishedNow,
                finishedSample,
                connected && (physicalEvidence || pendingConfirmation
                        || (resetPending && wasConnected)),
                chargeSuspectHold, driving, stateFlags, eventFlags);
        // What the segment machine reads: the gun is held plugged while no disconnect is pending,
        // a confirmed disconnect restarts the segment at the first unplugged sample, and a sample
        // that still shows physical evidence has no tail after its last evidence.
        signal.plugConnected = charging && pendingSample == null;
        signal.hardReset = finishedNow;
        signal.resetSample = finishedSample;
        // The vehicle was connected when the debounced disconnect was confirmed.
        signal.unexpectedDisconnected = finishedNow && wasConnected;
        signal.dropTail = chargeHasActivePhysicalEvidence;
        // This mirrors the EVENT_FINISHED bit of eventFlags.
        signal.segmentClosed = (eventFlags & ChargeSignal.EVENT_FINISHED) != 0;
        return signal;
    }

    // Gun states 2..5 mean a plugged charging gun.
    private static boolean isWorking(int state) {
        return state >= 2
                && state <= 5;
    }

    /**
     * NaN and infinities are rejected.
     */
    public static boolean isNonNegative(double value) {
        return Double.isFinite(value) && value >= 0d;
    }

    /**
     * NaN and infinities are rejected, as are values outside 0..100.
     */
    public static boolean isPercentRange(double value) {
        return Double.isFinite(value) && value >= 0d && value <= 100d;
    }

    /**
     * Results of one update. The six non-final fields after the constructor are set by update
     * after construction.
     */
    public static final class ChargeSignal {
        public static final int STATE_CHARGING = 1 << 0;
        public static final int STATE_CHARGED = 1 << 1;
        public static final int STATE_BMS_REASON = 1 << 2;
        public static final int STATE_SOC_RISING = 1 << 3;
        public static final int STATE_FINISHED = 1 << 4;
        public static final int STATE_DRIVING = 1 << 5;
        public static final int STATE_EXTERNAL_ADVANCING = 1 << 6;
        public static final int STATE_BATTERY_FULL = 1 << 7;
        public static final int STATE_POWER_CHARGING = 1 << 8;
        public static final int STATE_CAPACITY_ADVANCING = 1 << 9;
        public static final int STATE_BMS_STATE_CHARGING = 1 << 10;
        public static final int STATE_POSITIVE_POWER_GUN_HOLD = 1 << 11;
        /**
         * Event bits reuse the values of the last four state bits, so they must be read from
         * eventFlags, never from stateFlags.
         */
        public static final int EVENT_AMBIGUOUS_DETECTED = 1 << 8;
        public static final int EVENT_FINISHED = 1 << 9;
        public static final int EVENT_CANCELLED = 1 << 10;
        public static final int EVENT_DIAGNOSTIC_SUSPECT = 1 << 11;

        public final boolean charging;
        public final boolean connected;
        public final boolean connectionChanged;
        public final boolean startedNow;
        public final boolean cancelled;
        public final boolean finishedNow;
        public final VehicleDetailSnapshot finishedSample;
        public final boolean sessionConfirmed;
        public final boolean hold;
        public final boolean driving;
        public final int stateFlags;
        public final int eventFlags;
        /** Segment type 5: a charging gun is plugged. */
        public final boolean dcCharge;
        /** Segment type 6: the charge is confirmed. */
        public final boolean decelerateCharge;
        public final boolean activeConnectionConfirmed;
        public final boolean sessionChanged;
        public final boolean suppressPause;
        public final int evidenceMask;
        public final int qualityFlags;
        public boolean plugConnected;
        public boolean hardReset;
        public VehicleDetailSnapshot resetSample;
        public boolean unexpectedDisconnected;
        public boolean dropTail;
        public boolean segmentClosed;

        public ChargeSignal(boolean charging, boolean connected, boolean connectionChanged, boolean startedNow,
                      boolean cancelled, boolean finishedNow, VehicleDetailSnapshot finishedSample,
                      boolean sessionConfirmed, boolean hold, boolean driving, int stateFlags, int eventFlags) {
            this.charging = charging;
            this.connected = connected;
            this.connectionChanged = connectionChanged;
            this.startedNow = startedNow;
            this.cancelled = cancelled;
            this.finishedNow = finishedNow;
            this.finishedSample = finishedSample;
            this.sessionConfirmed = sessionConfirmed;
            this.hold = hold;
            this.driving = driving;
            this.stateFlags = stateFlags;
            this.eventFlags = eventFlags;
            // These fields copy constructor arguments under second names: dcCharge from charging,
            // decelerateCharge from connected, activeConnectionConfirmed from sessionConfirmed,
            // and so on.
            this.dcCharge = charging;
            this.decelerateCharge = connected;
            this.activeConnectionConfirmed = sessionConfirmed;
            this.sessionChanged = connectionChanged;
            this.suppressPause = hold;
            this.evidenceMask = stateFlags;
            this.qualityFlags = eventFlags;
        }
    }

    /**
     * Serializable copy of the resolver state. Its static accessors take the checkpoint and throw
     * NullPointerException on null.
     */
    public static final class Checkpoint implements Serializable {
        public static final int CHECKPOINT_VERSION = 1;

        private static final long serialVersionUID = 1L;

        private final int checkpointVersion;
        private final boolean initialized;
        private final boolean charging;
        private final boolean connected;
        private final long sourceGeneration;
        private final long pendingDisconnectWallMs;
        private final long pendingDisconnectElapsedMs;
        private final VehicleDetailSnapshot pendingDisconnectSample;
        private final double previousConnectedSoc;
        private final double previousConnectedMileage;
        private final double previousExternalTotal;
        private final double previousChargingCapacity;
        private final boolean positiveChargingPowerSeen;

        /**
         * The argument order puts connected before charging, unlike the field order, so swapping
         * the two arguments swaps the restored flags.
         */
        public Checkpoint(boolean initialized, boolean connected, boolean charging, long sourceGeneration,
                          long pendingDisconnectWallMs, long pendingDisconnectElapsedMs,
                          VehicleDetailSnapshot pendingDisconnectSample, double previousConnectedSoc,
                          double previousConnectedMileage, double previousExternalTotal,
                          double previousChargingCapacity, boolean positiveChargingPowerSeen) {
            // Every constructed checkpoint carries the current version, which restore checks
            // before reading capacity and the power flag.
            this.checkpointVersion = CHECKPOINT_VERSION;
            this.initialized = initialized;
            this.charging = charging;
            this.connected = connected;
            this.sourceGeneration = sourceGeneration;
            this.pendingDisconnectWallMs = pendingDisconnectWallMs;
            this.pendingDisconnectElapsedMs = pendingDisconnectElapsedMs;
            this.pendingDisconnectSample = pendingDisconnectSample;
            this.previousConnectedSoc = previousConnectedSoc;
            this.previousConnectedMileage = previousConnectedMileage;
            this.previousExternalTotal = previousExternalTotal;
            this.previousChargingCapacity = previousChargingCapacity;
            this.positiveChargingPowerSeen = positiveChargingPowerSeen;
        }

        public static int getCheckpointVersion(Checkpoint candidate) {
            return candidate.checkpointVersion;
        }

        public static boolean isInitialized(Checkpoint candidate) {
            return candidate.initialized;
        }

        public static boolean isCharging(Checkpoint candidate) {
            return candidate.charging;
        }

        public static boolean isConnected(Checkpoint candidate) {
            return candidate.connected;
        }

        public static long getSourceGeneration(Checkpoint candidate) {
            return candidate.sourceGeneration;
        }

        public static long getPendingDisconnectWallMs(Checkpoint candidate) {
            return candidate.pendingDisconnectWallMs;
        }

        public static long getPendingDisconnectElapsedMs(Checkpoint candidate) {
            return candidate.pendingDisconnectElapsedMs;
        }

        public static VehicleDetailSnapshot getPendingDisconnectSample(Checkpoint candidate) {
            return candidate.pendingDisconnectSample;
        }

        public static double getPreviousConnectedSoc(Checkpoint candidate) {
            return candidate.previousConnectedSoc;
        }

        public static double getPreviousConnectedMileage(Checkpoint candidate) {
            return candidate.previousConnectedMileage;
        }

        public static double getPreviousExternalTotal(Checkpoint candidate) {
            return candidate.previousExternalTotal;
        }

        public static double getPreviousChargingCapacity(Checkpoint candidate) {
            return candidate.previousChargingCapacity;
        }

        public static boolean isPositiveChargingPowerSeen(Checkpoint candidate) {
            return candidate.positiveChargingPowerSeen;
        }
    }
}
