/*
 * Room entity for one row of the VehicleSegment table: a span of vehicle telemetry with elapsed
 * and wall-clock start and end times, durations, distance, fuel, electric and charging totals,
 * state of charge, battery, gear, plug and power readings, bit fields and a diagnostic blob. It
 * holds no logic, and its fields are reached through plain getters and setters that Room uses to
 * read and fill the object. TelemetryDao creates and updates rows by REPLACE insert on segmentId,
 * finds the open segment through closed = 0 and queries time ranges through start_wall_ms and
 * end_wall_ms, so the column names given here are the ones those SQL strings depend on.
 */
package app.telemetry.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Each index matches a query shape in TelemetryDao: start_wall_ms serves getSegmentsBefore and
 * getMinSegmentStartWall, (closed, segmentId) lets getOpenSegment, getMaxClosedSegmentId and the
 * LIMIT 512 subquery of deleteClosedSegments read rows by closed state in id order, and
 * (segment_type, start_wall_ms) covers lookups that filter by type and then range or sort by start
 * time.
 */
@Entity(
        tableName = "VehicleSegment",
        indices = {
                @Index("start_wall_ms"),
                @Index({"segment_type", "start_wall_ms"}),
                @Index({"closed", "segmentId"})
        }
)
public final class VehicleSegment {
    @PrimaryKey
    private long segmentId;
    // Room stores this boolean as 0 or 1, which is why the DAO compares closed = 0 and closed = 1;
    // a row with closed = 0 is never removed by deleteClosedSegments.
    private boolean closed;
    // The SQL names given through ColumnInfo here and below are the ones the index list and the
    // DAO query strings use, so renaming one means editing those strings as well.
    @ColumnInfo(name = "segment_type")
    private int segmentType;
    // No TelemetryDao query filters or sorts on the elapsed columns; the time lookups there use
    // start_wall_ms or end_wall_ms.
    @ColumnInfo(name = "start_elapsed_ms")
    private long startElapsedMs;
    @ColumnInfo(name = "end_elapsed_ms")
    private long endElapsedMs;
    // getSegmentsBefore pages backward on this value with segmentId breaking ties, and
    // getMinSegmentStartWall returns its smallest value, or 0 for an empty table.
    @ColumnInfo(name = "start_wall_ms")
    private long startWallMs;
    // getMinClosedSegmentIdFrom keeps only closed rows with end_wall_ms at or after its bound; for
    // a bound of 1000, a closed segment ending at 999 is skipped and one ending at 1000 counts.
    @ColumnInfo(name = "end_wall_ms")
    private long endWallMs;
    // durationMs and the other duration fields are stored as set; nothing in this class derives
    // them from the start and end times or checks that they agree.
    private long durationMs;
    private long movingDurationMs;
    private long engineRunningDurationMs;
    private long acOnDurationMs;
    private double distance;
    private double evDistance;
    // The fuel start, end, minimum, maximum and delta are independent columns; no code here keeps
    // the minimum and maximum around the start and end values or computes the delta from them.
    private double fuelStart;
    private double fuelEnd;
    private double fuelMin;
    private double fuelMax;
    private double fuelDelta;
    private double electricDelta;
    // The SQL default only applies to rows that get this column without a Room entity write;
    // objects built in Java start at 0.0 as well, so both paths give the same value.
    @ColumnInfo(defaultValue = "0")
    private double electricNetDelta;
    private double externalChargingDelta;
    private double maxSpeed;
    // Each start and end total pair is stored as given, beside separate delta columns, and nothing
    // here checks that a pair's difference matches its delta.
    private double startTotalFuelCon;
    private double endTotalFuelCon;
    private double startTotalElecCon;
    private double endTotalElecCon;
    private double startMileage;
    private double endMileage;
    private double startEvMileage;
    private double endEvMileage;
    private double startExternalChargingTotal;
    private double endExternalChargingTotal;
    private double socStart;
    private double socEnd;
    private double socMin;
    private double socMax;
    // A 0 default reads back as false, so rows without an explicit value count as not precise.
    @ColumnInfo(defaultValue = "0")
    private boolean socStartPrecise;
    @ColumnInfo(defaultValue = "0")
    private boolean socEndPrecise;
    // The SQL default here is -1, but a newly constructed VehicleSegment holds 0.0 in this field
    // and a REPLACE insert writes that 0.0; only rows filled outside Room's entity insert get -1,
    // so a writer that wants -1 must set it explicitly.
    @ColumnInfo(defaultValue = "-1")
    private double batteryVoltageMin;
    @ColumnInfo(defaultValue = "-1")
    private double batteryVoltageMax;
    @ColumnInfo(defaultValue = "-1")
    private double batteryCurrentMin;
    @ColumnInfo(defaultValue = "-1")
    private double batteryCurrentMax;
    @ColumnInfo(defaultValue = "0")
    private double batteryPowerMax;
    @ColumnInfo(defaultValue = "0")
    private long batteryEnergyCoverageMs;
    @ColumnInfo(defaultValue = "0")
    private long batteryEnergyGapMs;
    @ColumnInfo(defaultValue = "0")
    private double batteryEnergyKwh;
    // Like the double columns above, these int columns default to -1 in SQL but to 0 in a fresh
    // Java object.
    @ColumnInfo(defaultValue = "-1")
    private int batteryCellCount;
    @ColumnInfo(defaultValue = "-1")
    private int batterySohStart;
    @ColumnInfo(defaultValue = "-1")
    private int batterySohEnd;
    @ColumnInfo(defaultValue = "-1")
    private int batteryAvailablePowerStart;
    @ColumnInfo(defaultValue = "-1")
    private int batteryAvailablePowerEnd;
    // The charging capacity start, end and maximum take the same -1 SQL default, while
    // chargingCapacityEnergy and maxChargingPower default to 0.
    @ColumnInfo(defaultValue = "-1")
    private double chargingCapacityStart;
    @ColumnInfo(defaultValue = "-1")
    private double chargingCapacityEnd;
    @ColumnInfo(defaultValue = "-1")
    private double chargingCapacityMax;
    @ColumnInfo(defaultValue = "0")
    private double chargingCapacityEnergy;
    @ColumnInfo(defaultValue = "0")
    private double maxChargingPower;
    @ColumnInfo(defaultValue = "0")
    private int gearStart;
    @ColumnInfo(defaultValue = "0")
    private int gearEnd;
    // From here on most columns have no ColumnInfo default; Room maps primitive fields to NOT NULL
    // columns, so a row added by raw SQL must supply each of them.
    private int gearGroupStart;
    private int gearGroupEnd;
    private int workStateStart;
    private int workStateEnd;
    private int closeReason;
    // evidenceMask, qualityFlags and validMask are stored as plain integers; this class neither
    // sets nor tests single bits.
    private int evidenceMask;
    private int qualityFlags;
    private int sampleCount;
    private int powerLevelStart;
    private int powerLevelEnd;
    private int plugStateStart;
    private int plugStateEnd;
    // Room stores this array as a BLOB, and as the only non-primitive field it is the only one
    // that can be null; the field keeps the caller's array reference as it is.
    private byte[] diagnosticCharge;
    private long firstChargeEvidenceWallMs;
    private long lastChargeEvidenceWallMs;
    @ColumnInfo(name = "source_generation")
    private long sourceGeneration;
    private long validMask;
    private int algorithmVersion;

    public long getSegmentId() {
        return segmentId;
    }

    public boolean isClosed() {
        return closed;
    }

    public int getSegmentType() {
        return segmentType;
    }

    public long getStartElapsedMs() {
        return startElapsedMs;
    }

    public long getEndElapsedMs() {
        return endElapsedMs;
    }

    public long getStartWallMs() {
        return startWallMs;
    }

    public long getEndWallMs() {
        return endWallMs;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public long getMovingDurationMs() {
        return movingDurationMs;
    }

    public long getEngineRunningDurationMs() {
        return engineRunningDurationMs;
    }

    public long getAcOnDurationMs() {
        return acOnDurationMs;
    }

    public double getDistance() {
        return distance;
    }

    public double getEvDistance() {
        return evDistance;
    }

    public double getFuelStart() {
        return fuelStart;
    }

    public double getFuelEnd() {
        return fuelEnd;
    }

    public double getFuelMin() {
        return fuelMin;
    }

    public double getFuelMax() {
        return fuelMax;
    }

    public double getFuelDelta() {
        return fuelDelta;
    }

    public double getElectricDelta() {
        return electricDelta;
    }

    /**
     * Returns the net electric delta.
     */
    public double getElectricNetDelta() {
        return electricNetDelta;
    }

    public double getExternalChargingDelta() {
        return externalChargingDelta;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getStartTotalFuelCon() {
        return startTotalFuelCon;
    }

    public double getEndTotalFuelCon() {
        return endTotalFuelCon;
    }

    public double getStartTotalElecCon() {
        return startTotalElecCon;
    }

    public double getEndTotalElecCon() {
        return endTotalElecCon;
    }

    public double getStartMileage() {
        return startMileage;
    }

    public double getEndMileage() {
        return endMileage;
    }

    public double getStartEvMileage() {
        return startEvMileage;
    }

    public double getEndEvMileage() {
        return endEvMileage;
    }

    public double getStartExternalChargingTotal() {
        return startExternalChargingTotal;
    }

    public double getEndExternalChargingTotal() {
        return endExternalChargingTotal;
    }

    public double getSocStart() {
        return socStart;
    }

    public double getSocEnd() {
        return socEnd;
    }

    public double getSocMin() {
        return socMin;
    }

    public double getSocMax() {
        return socMax;
    }

    public boolean isSocStartPrecise() {
        return socStartPrecise;
    }

    public boolean isSocEndPrecise() {
        return socEndPrecise;
    }

    public double getBatteryVoltageMin() {
        return batteryVoltageMin;
    }

    public double getBatteryVoltageMax() {
        return batteryVoltageMax;
    }

    public double getBatteryCurrentMin() {
        return batteryCurrentMin;
    }

    public double getBatteryCurrentMax() {
        return batteryCurrentMax;
    }

    public double getBatteryPowerMax() {
        return batteryPowerMax;
    }

    public long getBatteryEnergyCoverageMs() {
        return batteryEnergyCoverageMs;
    }

    public long getBatteryEnergyGapMs() {
        return batteryEnergyGapMs;
    }

    public double getBatteryEnergyKwh() {
        return batteryEnergyKwh;
    }

    public int getBatteryCellCount() {
        return batteryCellCount;
    }

    public int getBatterySohStart() {
        return batterySohStart;
    }

    public int getBatterySohEnd() {
        return batterySohEnd;
    }

    public int getBatteryAvailablePowerStart() {
        return batteryAvailablePowerStart;
    }

    public int getBatteryAvailablePowerEnd() {
        return batteryAvailablePowerEnd;
    }

    public double getChargingCapacityStart() {
        return chargingCapacityStart;
    }

    public double getChargingCapacityEnd() {
        return chargingCapacityEnd;
    }

    public double getChargingCapacityMax() {
        return chargingCapacityMax;
    }

    public double getChargingCapacityEnergy() {
        return chargingCapacityEnergy;
    }

    public double getMaxChargingPower() {
        return maxChargingPower;
    }

    /**
     * Returns the gear observed at the segment start.
     */
    public int getGearStart() {
        return gearStart;
    }

    /**
     * Returns the gear observed at the segment end.
     */
    public int getGearEnd() {
        return gearEnd;
    }

    public int getGearGroupStart() {
        return gearGroupStart;
    }

    public int getGearGroupEnd() {
        return gearGroupEnd;
    }

    public int getWorkStateStart() {
        return workStateStart;
    }

    public int getWorkStateEnd() {
        return workStateEnd;
    }

    public int getCloseReason() {
        return closeReason;
    }

    public int getEvidenceMask() {
        return evidenceMask;
    }

    public int getQualityFlags() {
        return qualityFlags;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getPowerLevelStart() {
        return powerLevelStart;
    }

    public int getPowerLevelEnd() {
        return powerLevelEnd;
    }

    public int getPlugStateStart() {
        return plugStateStart;
    }

    public int getPlugStateEnd() {
        return plugStateEnd;
    }

    // Returns the stored array itself, not a copy, so changes made through the result alter this
    // entity and what a later insertSegment writes.
    public byte[] getDiagnosticCharge() {
        return diagnosticCharge;
    }

    public long getFirstChargeEvidenceWallMs() {
        return firstChargeEvidenceWallMs;
    }

    public long getLastChargeEvidenceWallMs() {
        return lastChargeEvidenceWallMs;
    }

    public long getSourceGeneration() {
        return sourceGeneration;
    }

    public long getValidMask() {
        return validMask;
    }

    public int getAlgorithmVersion() {
        return algorithmVersion;
    }

    // Changing the id of a loaded segment and saving it again inserts or overwrites the row under
    // the new id, while the row under the old id stays.
    public void setSegmentId(long value) {
        this.segmentId = value;
    }

    // Setting closed only changes this object; the stored row counts as closed for the DAO queries
    // once it is written through insertSegment, updateSegment or saveSegmentAndRecorderState.
    public void setClosed(boolean value) {
        this.closed = value;
    }

    public void setSegmentType(int value) {
        this.segmentType = value;
    }

    public void setStartElapsedMs(long value) {
        this.startElapsedMs = value;
    }

    public void setEndElapsedMs(long value) {
        this.endElapsedMs = value;
    }

    // The start wall time drives the ordering of getSegmentsBefore, and segments saved with the
    // same start time are ordered among themselves by segmentId, highest first.
    public void setStartWallMs(long value) {
        this.startWallMs = value;
    }

    // Setting the end wall time on an open segment does not affect getMinClosedSegmentIdFrom until
    // closed is also set and saved, because that query reads closed rows only.
    public void setEndWallMs(long value) {
        this.endWallMs = value;
    }

    public void setDurationMs(long value) {
        this.durationMs = value;
    }

    public void setMovingDurationMs(long value) {
        this.movingDurationMs = value;
    }

    public void setEngineRunningDurationMs(long value) {
        this.engineRunningDurationMs = value;
    }

    public void setAcOnDurationMs(long value) {
        this.acOnDurationMs = value;
    }

    public void setDistance(double value) {
        this.distance = value;
    }

    public void setEvDistance(double value) {
        this.evDistance = value;
    }

    public void setFuelStart(double value) {
        this.fuelStart = value;
    }

    public void setFuelEnd(double value) {
        this.fuelEnd = value;
    }

    public void setFuelMin(double value) {
        this.fuelMin = value;
    }

    public void setFuelMax(double value) {
        this.fuelMax = value;
    }

    public void setFuelDelta(double value) {
        this.fuelDelta = value;
    }

    public void setElectricDelta(double value) {
        this.electricDelta = value;
    }

    public void setElectricNetDelta(double value) {
        this.electricNetDelta = value;
    }

    public void setExternalChargingDelta(double value) {
        this.externalChargingDelta = value;
    }

    public void setMaxSpeed(double value) {
        this.maxSpeed = value;
    }

    public void setStartTotalFuelCon(double value) {
        this.startTotalFuelCon = value;
    }

    public void setEndTotalFuelCon(double value) {
        this.endTotalFuelCon = value;
    }

    public void setStartTotalElecCon(double value) {
        this.startTotalElecCon = value;
    }

    public void setEndTotalElecCon(double value) {
        this.endTotalElecCon = value;
    }

    public void setStartMileage(double value) {
        this.startMileage = value;
    }

    public void setEndMileage(double value) {
        this.endMileage = value;
    }

    public void setStartEvMileage(double value) {
        this.startEvMileage = value;
    }

    public void setEndEvMileage(double value) {
        this.endEvMileage = value;
    }

    public void setStartExternalChargingTotal(double value) {
        this.startExternalChargingTotal = value;
    }

    public void setEndExternalChargingTotal(double value) {
        this.endExternalChargingTotal = value;
    }

    public void setSocStart(double value) {
        this.socStart = value;
    }

    public void setSocEnd(double value) {
        this.socEnd = value;
    }

    public void setSocMin(double value) {
        this.socMin = value;
    }

    public void setSocMax(double value) {
        this.socMax = value;
    }

    public void setSocStartPrecise(boolean value) {
        this.socStartPrecise = value;
    }

    public void setSocEndPrecise(boolean value) {
        this.socEndPrecise = value;
    }

    public void setBatteryVoltageMin(double value) {
        this.batteryVoltageMin = value;
    }

    public void setBatteryVoltageMax(double value) {
        this.batteryVoltageMax = value;
    }

    public void setBatteryCurrentMin(double value) {
        this.batteryCurrentMin = value;
    }

    public void setBatteryCurrentMax(double value) {
        this.batteryCurrentMax = value;
    }

    public void setBatteryPowerMax(double value) {
        this.batteryPowerMax = value;
    }

    public void setBatteryEnergyCoverageMs(long value) {
        this.batteryEnergyCoverageMs = value;
    }

    public void setBatteryEnergyGapMs(long value) {
        this.batteryEnergyGapMs = value;
    }

    public void setBatteryEnergyKwh(double value) {
        this.batteryEnergyKwh = value;
    }

    public void setBatteryCellCount(int value) {
        this.batteryCellCount = value;
    }

    public void setBatterySohStart(int value) {
        this.batterySohStart = value;
    }

    public void setBatterySohEnd(int value) {
        this.batterySohEnd = value;
    }

    public void setBatteryAvailablePowerStart(int value) {
        this.batteryAvailablePowerStart = value;
    }

    public void setBatteryAvailablePowerEnd(int value) {
        this.batteryAvailablePowerEnd = value;
    }

    public void setChargingCapacityStart(double value) {
        this.chargingCapacityStart = value;
    }

    public void setChargingCapacityEnd(double value) {
        this.chargingCapacityEnd = value;
    }

    public void setChargingCapacityMax(double value) {
        this.chargingCapacityMax = value;
    }

    public void setChargingCapacityEnergy(double value) {
        this.chargingCapacityEnergy = value;
    }

    public void setMaxChargingPower(double value) {
        this.maxChargingPower = value;
    }

    public void setGearStart(int value) {
        this.gearStart = value;
    }

    public void setGearEnd(int value) {
        this.gearEnd = value;
    }

    public void setGearGroupStart(int value) {
        this.gearGroupStart = value;
    }

    public void setGearGroupEnd(int value) {
        this.gearGroupEnd = value;
    }

    public void setWorkStateStart(int value) {
        this.workStateStart = value;
    }

    public void setWorkStateEnd(int value) {
        this.workStateEnd = value;
    }

    public void setCloseReason(int value) {
        this.closeReason = value;
    }

    public void setEvidenceMask(int value) {
        this.evidenceMask = value;
    }

    public void setQualityFlags(int value) {
        this.qualityFlags = value;
    }

    public void setSampleCount(int value) {
        this.sampleCount = value;
    }

    public void setPowerLevelStart(int value) {
        this.powerLevelStart = value;
    }

    public void setPowerLevelEnd(int value) {
        this.powerLevelEnd = value;
    }

    public void setPlugStateStart(int value) {
        this.plugStateStart = value;
    }

    public void setPlugStateEnd(int value) {
        this.plugStateEnd = value;
    }

    public void setDiagnosticCharge(byte[] value) {
        this.diagnosticCharge = value;
    }

    public void setFirstChargeEvidenceWallMs(long value) {
        this.firstChargeEvidenceWallMs = value;
    }

    public void setLastChargeEvidenceWallMs(long value) {
        this.lastChargeEvidenceWallMs = value;
    }

    public void setSourceGeneration(long value) {
        this.sourceGeneration = value;
    }

    public void setValidMask(long value) {
        this.validMask = value;
    }

    // algorithmVersion is stored as given, and no DAO query filters on it or on sourceGeneration.
    public void setAlgorithmVersion(int value) {
        this.algorithmVersion = value;
    }
}
