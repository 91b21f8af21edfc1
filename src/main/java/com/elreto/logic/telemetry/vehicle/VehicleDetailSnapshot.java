/*
 * Holds one immutable, serializable reading of vehicle state: timestamps, drive and charging
 * status, energy counters, battery-pack detail and an optional diagnostic charge range. Three
 * shorter constructors fill in defaults and delegate to the full constructor, which is the only
 * place fields are assigned; Builder collects the same values in mutable public fields and hands
 * them to that constructor in build(). Unset battery values are marked with -1 or NaN sentinels,
 * while the validMask bits, whose flags are the VALID_ constants, mark individual signals as
 * present. Equality and hashing compare every stored value, doubles bit for bit, so two snapshots
 * built from identical inputs are interchangeable as map keys or in sets.
 */
package com.elreto.logic.telemetry.vehicle;

import java.io.Serializable;
import java.util.Objects;

/** Immutable vehicle detail snapshot. */
public final class VehicleDetailSnapshot implements Serializable {
    /**
     * Each VALID_ constant is a single distinct bit (bits 8, 9, 12, 13 and 14), so they combine
     * with OR without overlapping; for example VALID_BATTERY_PACK_VOLTAGE | VALID_SOC_PERMILLE is
     * 256 + 4096 = 4352, and testing (mask & VALID_SOC_PERMILLE) != 0 on that value gives true.
     */
    public static final long VALID_BATTERY_PACK_VOLTAGE = 1L << 8;
    public static final long VALID_BATTERY_PACK_CURRENT = 1L << 9;
    public static final long VALID_CELL_VOLTAGE_PAIR = 1L << 13;
    public static final long VALID_BATTERY_TEMPERATURE_PAIR = 1L << 14;
    public static final long VALID_SOC_PERMILLE = 1L << 12;

    /**
     * Fixed stream version so serialized snapshots stay readable while the field layout is
     * unchanged; changing fields without updating it can make old streams fail or deserialize with
     * defaults.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The deprecated timestamps always hold the same values as wallMs and elapsedMs, because the
     * full constructor copies one parameter into both; equals and hashCode read only these
     * deprecated fields.
     */
    @Deprecated public final long wallTimeMs;
    @Deprecated public final long elapsedTimeMs;
    public final long wallMs;
    public final long elapsedMs;
    public final int powerLevel;
    public final int gear;
    public final int motionState;
    public final int gearGroup;
    public final int chargingPhase;
    public final int qualityFlags;
    public final boolean engineRunning;
    public final boolean acOn;

    public final double speed;
    public final int engineSpeed;
    public final int acPowerState;
    public final double soc;
    public final boolean socPrecise;
    public final double fuelPercent;
    public final double mileage;
    public final double evMileage;
    public final double totalElecCon;
    public final double totalFuelCon;
    public final double externalChargingPower;
    public final double externalChargingTotal;
    public final int chargingGunState;
    public final int chargingWorkState;
    /**
     * Always a copy of chargingWorkState, assigned from the same constructor parameter, so it can
     * never differ from it; equals and hashCode leave it out for that reason.
     */
    public final int chargerWorkState;
    public final int chargingBatteryState;
    public final double chargingPower;
    public final double chargingCapacity;
    public final double batteryPackVoltage;
    public final double batteryPackCurrent;
    public final int batterySoh;
    public final int batteryCellCount;
    public final int batteryAvailablePower;
    /** Pair values in deci-degrees Celsius for temperatures, millivolts for voltage, permille for SOC. */
    public final int cellVoltageHighMv;
    public final int cellVoltageLowMv;
    public final int batteryTempHighDeciC;
    public final int batteryTempLowDeciC;
    public final int socPermille;
    /**
     * Bit set describing which signals are present; both the realtime constructor and a fresh
     * Builder leave it at 0, so no VALID_ bit is set unless a caller supplies one.
     */
    public final long validMask;
    public final long sourceGeneration;
    /**
     * Null when built through any constructor other than the full one, and from a Builder whose
     * field was never set. If non-null, its runtime class must itself be Serializable, or writing
     * the snapshot fails with NotSerializableException.
     */
    public final ChargeCounterRange diagnosticCharge;

    /**
     * Realtime-only constructor. Signals not given here default to invalid sentinel values
     * (-1 or NaN).
     */
    public VehicleDetailSnapshot(long wallTimeMs, long elapsedTimeMs, int motionState, int gear,
            int chargingPhase, int qualityFlags, boolean engineRunning, boolean acOn,
            double soc, double fuelPercent, double mileage, double evMileage,
            double totalElecCon, double totalFuelCon, double externalChargingPower,
            double externalChargingTotal, int chargingGunState, int chargingWorkState) {
        // Maps the realtime arguments onto the full constructor: gear is passed as both gear and
        // gearGroup, powerLevel, speed, engineSpeed and acPowerState become 0, socPrecise is
        // false, and the five pair values, validMask and sourceGeneration become 0. Note the
        // parameter order here is motionState then gear, unlike the longer constructors, which
        // take powerLevel, gear, motionState and gearGroup.
        this(wallTimeMs, elapsedTimeMs, 0, gear, motionState, gear, chargingPhase, qualityFlags,
                engineRunning, acOn, 0d, 0, 0, soc, false, fuelPercent, mileage, evMileage,
                totalElecCon, totalFuelCon, externalChargingPower, externalChargingTotal,
                chargingGunState, chargingWorkState, -1, Double.NaN, Double.NaN, Double.NaN,
                Double.NaN, -1, -1, -1, 0, 0, 0, 0, 0, 0L, 0L);
    }

    /**
     * Delegates with all five pair values (cell voltages, battery temperatures, socPermille) set
     * to 0 and diagnosticCharge null; battery detail values are stored exactly as the caller
     * passes them, with no sentinel substitution.
     */
    public VehicleDetailSnapshot(long wallTimeMs, long elapsedTimeMs, int powerLevel, int gear,
            int motionState, int gearGroup, int chargingPhase, int qualityFlags,
            boolean engineRunning, boolean acOn, double speed, int engineSpeed,
            int acPowerState, double soc, boolean socPrecise, double fuelPercent,
            double mileage, double evMileage, double totalElecCon, double totalFuelCon,
            double externalChargingPower, double externalChargingTotal, int chargingGunState,
            int chargingWorkState, int chargingBatteryState, double chargingPower,
            double chargingCapacity, double batteryPackVoltage, double batteryPackCurrent,
            int batterySoh, int batteryCellCount, int batteryAvailablePower,
            long validMask, long sourceGeneration) {
        this(wallTimeMs, elapsedTimeMs, powerLevel, gear, motionState, gearGroup, chargingPhase,
                qualityFlags, engineRunning, acOn, speed, engineSpeed, acPowerState, soc,
                socPrecise, fuelPercent, mileage, evMileage, totalElecCon, totalFuelCon,
                externalChargingPower, externalChargingTotal, chargingGunState, chargingWorkState,
                chargingBatteryState, chargingPower, chargingCapacity, batteryPackVoltage,
                batteryPackCurrent, batterySoh, batteryCellCount, batteryAvailablePower,
                0, 0, 0, 0, 0, validMask, sourceGeneration, null);
    }

    /**
     * Same as the full constructor except that diagnosticCharge is always null.
     */
    public VehicleDetailSnapshot(long wallTimeMs, long elapsedTimeMs, int powerLevel, int gear,
            int motionState, int gearGroup, int chargingPhase, int qualityFlags,
            boolean engineRunning, boolean acOn, double speed, int engineSpeed,
            int acPowerState, double soc, boolean socPrecise, double fuelPercent,
            double mileage, double evMileage, double totalElecCon, double totalFuelCon,
            double externalChargingPower, double externalChargingTotal, int chargingGunState,
            int chargingWorkState, int chargingBatteryState, double chargingPower,
            double chargingCapacity, double batteryPackVoltage, double batteryPackCurrent,
            int batterySoh, int batteryCellCount, int batteryAvailablePower,
            int cellVoltageHighMv, int cellVoltageLowMv, int batteryTempHighDeciC,
            int batteryTempLowDeciC, int socPermille, long validMask, long sourceGeneration) {
        this(wallTimeMs, elapsedTimeMs, powerLevel, gear, motionState, gearGroup, chargingPhase,
                qualityFlags, engineRunning, acOn, speed, engineSpeed, acPowerState, soc,
                socPrecise, fuelPercent, mileage, evMileage, totalElecCon, totalFuelCon,
                externalChargingPower, externalChargingTotal, chargingGunState, chargingWorkState,
                chargingBatteryState, chargingPower, chargingCapacity, batteryPackVoltage,
                batteryPackCurrent, batterySoh, batteryCellCount, batteryAvailablePower,
                cellVoltageHighMv, cellVoltageLowMv, batteryTempHighDeciC, batteryTempLowDeciC,
                socPermille, validMask, sourceGeneration, null);
    }

    /**
     * Canonical constructor: every other constructor and Builder.build() end here. Values are
     * stored unchanged, with no range or consistency checks, so sentinels, NaN and out-of-range
     * numbers pass straight through to the fields.
     */
    public VehicleDetailSnapshot(long wallTimeMs, long elapsedTimeMs, int powerLevel, int gear,
            int motionState, int gearGroup, int chargingPhase, int qualityFlags,
            boolean engineRunning, boolean acOn, double speed, int engineSpeed,
            int acPowerState, double soc, boolean socPrecise, double fuelPercent,
            double mileage, double evMileage, double totalElecCon, double totalFuelCon,
            double externalChargingPower, double externalChargingTotal, int chargingGunState,
            int chargingWorkState, int chargingBatteryState, double chargingPower,
            double chargingCapacity, double batteryPackVoltage, double batteryPackCurrent,
            int batterySoh, int batteryCellCount, int batteryAvailablePower,
            int cellVoltageHighMv, int cellVoltageLowMv, int batteryTempHighDeciC,
            int batteryTempLowDeciC, int socPermille, long validMask,
            long sourceGeneration, ChargeCounterRange diagnosticCharge) {
        this.wallTimeMs = wallTimeMs;
        this.elapsedTimeMs = elapsedTimeMs;
        // wallMs and elapsedMs are filled from the same parameters as the deprecated fields so
        // both name sets read the same values.
        this.wallMs = wallTimeMs;
        this.elapsedMs = elapsedTimeMs;
        this.powerLevel = powerLevel;
        this.gear = gear;
        this.motionState = motionState;
        this.gearGroup = gearGroup;
        this.chargingPhase = chargingPhase;
        this.qualityFlags = qualityFlags;
        this.engineRunning = engineRunning;
        this.acOn = acOn;
        this.speed = speed;
        this.engineSpeed = engineSpeed;
        this.acPowerState = acPowerState;
        this.soc = soc;
        this.socPrecise = socPrecise;
        this.fuelPercent = fuelPercent;
        this.mileage = mileage;
        this.evMileage = evMileage;
        this.totalElecCon = totalElecCon;
        this.totalFuelCon = totalFuelCon;
        this.externalChargingPower = externalChargingPower;
        this.externalChargingTotal = externalChargingTotal;
        this.chargingGunState = chargingGunState;
        this.chargingWorkState = chargingWorkState;
        // chargerWorkState deliberately reuses chargingWorkState; there is no separate parameter
        // for it.
        this.chargerWorkState = chargingWorkState;
        this.chargingBatteryState = chargingBatteryState;
        this.chargingPower = chargingPower;
        this.chargingCapacity = chargingCapacity;
        this.batteryPackVoltage = batteryPackVoltage;
        this.batteryPackCurrent = batteryPackCurrent;
        this.batterySoh = batterySoh;
        this.batteryCellCount = batteryCellCount;
        this.batteryAvailablePower = batteryAvailablePower;
        this.cellVoltageHighMv = cellVoltageHighMv;
        this.cellVoltageLowMv = cellVoltageLowMv;
        this.batteryTempHighDeciC = batteryTempHighDeciC;
        this.batteryTempLowDeciC = batteryTempLowDeciC;
        this.socPermille = socPermille;
        this.validMask = validMask;
        this.sourceGeneration = sourceGeneration;
        this.diagnosticCharge = diagnosticCharge;
    }

    /**
     * Each call returns a new Builder with its own defaults, so builders share no state.
     */
    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VehicleDetailSnapshot)) return false;
        VehicleDetailSnapshot that = (VehicleDetailSnapshot) other;
        // Doubles are compared by raw bit pattern rather than with ==, so NaN sentinels count as
        // equal to each other while 0.0 and -0.0 do not; for example two realtime snapshots with
        // NaN pack voltage compare equal, whereas == on NaN would make every such snapshot unequal
        // even to a copy of itself. There is no tolerance, so 12.0 and 12.000000001 differ.
        // Objects.equals treats two null diagnosticCharge values as equal.
        return wallTimeMs == that.wallTimeMs
                && elapsedTimeMs == that.elapsedTimeMs
                && powerLevel == that.powerLevel
                && gear == that.gear
                && motionState == that.motionState
                && gearGroup == that.gearGroup
                && chargingPhase == that.chargingPhase
                && qualityFlags == that.qualityFlags
                && engineRunning == that.engineRunning
                && acOn == that.acOn
                && Double.doubleToRawLongBits(speed) == Double.doubleToRawLongBits(that.speed)
                && engineSpeed == that.engineSpeed
                && acPowerState == that.acPowerState
                && Double.doubleToRawLongBits(soc) == Double.doubleToRawLongBits(that.soc)
                && socPrecise == that.socPrecise
                && Double.doubleToRawLongBits(fuelPercent) == Double.doubleToRawLongBits(that.fuelPercent)
                && Double.doubleToRawLongBits(mileage) == Double.doubleToRawLongBits(that.mileage)
                && Double.doubleToRawLongBits(evMileage) == Double.doubleToRawLongBits(that.evMileage)
                && Double.doubleToRawLongBits(totalElecCon) == Double.doubleToRawLongBits(that.totalElecCon)
                && Double.doubleToRawLongBits(totalFuelCon) == Double.doubleToRawLongBits(that.totalFuelCon)
                && Double.doubleToRawLongBits(externalChargingPower) == Double.doubleToRawLongBits(that.externalChargingPower)
                && Double.doubleToRawLongBits(externalChargingTotal) == Double.doubleToRawLongBits(that.externalChargingTotal)
                && chargingGunState == that.chargingGunState
                && chargingWorkState == that.chargingWorkState
                && chargingBatteryState == that.chargingBatteryState
                && Double.doubleToRawLongBits(chargingPower) == Double.doubleToRawLongBits(that.chargingPower)
                && Double.doubleToRawLongBits(chargingCapacity) == Double.doubleToRawLongBits(that.chargingCapacity)
                && Double.doubleToRawLongBits(batteryPackVoltage) == Double.doubleToRawLongBits(that.batteryPackVoltage)
                && Double.doubleToRawLongBits(batteryPackCurrent) == Double.doubleToRawLongBits(that.batteryPackCurrent)
                && batterySoh == that.batterySoh
                && batteryCellCount == that.batteryCellCount
                && batteryAvailablePower == that.batteryAvailablePower
                && cellVoltageHighMv == that.cellVoltageHighMv
                && cellVoltageLowMv == that.cellVoltageLowMv
                && batteryTempHighDeciC == that.batteryTempHighDeciC
                && batteryTempLowDeciC == that.batteryTempLowDeciC
                && socPermille == that.socPermille
                && validMask == that.validMask
                && sourceGeneration == that.sourceGeneration
                && Objects.equals(diagnosticCharge, that.diagnosticCharge);
    }

    @Override
    public int hashCode() {
        // Hashes the same values equals compares, with doubles converted through the same raw-bit
        // conversion, which keeps the equals/hashCode contract: equal snapshots always produce
        // equal hashes. The field order here differs from equals, which does not matter for
        // correctness. Objects.hash boxes every argument into a new array on each call, and a null
        // diagnosticCharge contributes 0.
        return Objects.hash(wallTimeMs, elapsedTimeMs, powerLevel, gear, motionState,
                gearGroup, chargingPhase, qualityFlags, engineRunning, acOn,
                Double.doubleToRawLongBits(soc), socPrecise,
                Double.doubleToRawLongBits(speed), engineSpeed, acPowerState,
                Double.doubleToRawLongBits(fuelPercent), Double.doubleToRawLongBits(mileage),
                Double.doubleToRawLongBits(evMileage), Double.doubleToRawLongBits(totalElecCon),
                Double.doubleToRawLongBits(totalFuelCon), Double.doubleToRawLongBits(externalChargingPower),
                Double.doubleToRawLongBits(externalChargingTotal), chargingGunState,
                chargingWorkState, chargingBatteryState, Double.doubleToRawLongBits(chargingPower),
                Double.doubleToRawLongBits(chargingCapacity), Double.doubleToRawLongBits(batteryPackVoltage),
                Double.doubleToRawLongBits(batteryPackCurrent), batterySoh, batteryCellCount,
                batteryAvailablePower, cellVoltageHighMv, cellVoltageLowMv, batteryTempHighDeciC,
                batteryTempLowDeciC, socPermille, validMask, sourceGeneration, diagnosticCharge);
    }

    /** Mutable field holder; battery detail values start as invalid sentinels (-1 or NaN). */
    public static final class Builder {
        /**
         * wallTimeMs and elapsedTimeMs feed both the deprecated and the current timestamp fields
         * of the built snapshot.
         */
        public long wallTimeMs;
        public long elapsedTimeMs;
        public int powerLevel;
        public int gear;
        public int motionState;
        public int gearGroup;
        public int chargingPhase;
        public int qualityFlags;
        public boolean engineRunning;
        public boolean acOn;
        public double speed;
        public int engineSpeed;
        public int acPowerState;
        public double soc;
        public boolean socPrecise;
        public double fuelPercent;
        public double mileage;
        public double evMileage;
        public double totalElecCon;
        public double totalFuelCon;
        public double externalChargingPower;
        public double externalChargingTotal;
        public int chargingGunState;
        public int chargingWorkState;
        /**
         * These defaults match the sentinels the realtime constructor passes, so a builder that
         * never touches battery detail yields the same -1 and NaN markers; all other numeric
         * fields start at Java's 0 or false.
         */
        public int chargingBatteryState = -1;
        public double chargingPower = Double.NaN;
        public double chargingCapacity = Double.NaN;
        public double batteryPackVoltage = Double.NaN;
        public double batteryPackCurrent = Double.NaN;
        public int batterySoh = -1;
        public int batteryCellCount = -1;
        public int batteryAvailablePower = -1;
        /**
         * The pair values default to 0, not to a sentinel, so a zero here means unset only when
         * the matching VALID_ bit is also clear in validMask.
         */
        public int cellVoltageHighMv;
        public int cellVoltageLowMv;
        public int batteryTempHighDeciC;
        public int batteryTempLowDeciC;
        public int socPermille;
        public long validMask;
        public long sourceGeneration;
        public ChargeCounterRange diagnosticCharge;

        /**
         * Reads the builder's current field values, so the builder can be reused: repeated calls
         * give equal but distinct snapshots, and later edits to the builder do not affect
         * snapshots already built. The diagnosticCharge reference, however, is passed through, not
         * copied, so the builder and every snapshot it produced share that object.
         */
        public final VehicleDetailSnapshot build() {
            return new VehicleDetailSnapshot(wallTimeMs, elapsedTimeMs, powerLevel, gear,
                    motionState, gearGroup, chargingPhase, qualityFlags, engineRunning, acOn,
                    speed, engineSpeed, acPowerState, soc, socPrecise, fuelPercent, mileage,
                    evMileage, totalElecCon, totalFuelCon, externalChargingPower,
                    externalChargingTotal, chargingGunState, chargingWorkState, chargingBatteryState,
                    chargingPower, chargingCapacity, batteryPackVoltage, batteryPackCurrent,
                    batterySoh, batteryCellCount, batteryAvailablePower, cellVoltageHighMv,
                    cellVoltageLowMv, batteryTempHighDeciC, batteryTempLowDeciC, socPermille,
                    validMask, sourceGeneration, diagnosticCharge);
        }
    }
}
