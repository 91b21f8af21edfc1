/*
 * Defines one Room table row per charging session: plug, charge and unplug timestamps, SoC
 * readings, energy and battery statistics, and the source segment range the row was built from.
 * Each field is private and reached through a getter and setter pair that only stores and returns
 * the value, so any derivation or consistency between fields is left to callers. Column names come
 * from @ColumnInfo where given and otherwise from the field name, and the indices declared on the
 * class refer to those column names. The diagnostic summary lives only in memory.
 */
package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;

/**
 * The (state, lastSourceSegmentId) index serves lookups by state alone or by state plus
 * lastSourceSegmentId, but not by lastSourceSegmentId alone, because SQLite uses a composite index
 * only from its leftmost column; both names are field-derived column names, so renaming either
 * field must be matched here.
 */
@Entity(tableName = "ChargingSession",
        indices = {
                @Index(value = "plug_in_wall_ms"),
                @Index(value = "first_charge_wall_ms"),
                @Index(value = {"state", "lastSourceSegmentId"})
        })
public final class ChargingSession {
    @PrimaryKey
    private long sessionId;
    // The wall-clock columns carry explicit snake_case names, so these Java field names can change
    // without touching the schema.
    @ColumnInfo(name = "plug_in_wall_ms")
    private long plugInWallMs;
    @ColumnInfo(name = "first_charge_wall_ms")
    private long firstChargeWallMs;
    @ColumnInfo(name = "last_charge_wall_ms")
    private long lastChargeWallMs;
    @ColumnInfo(name = "unplug_wall_ms")
    private long unplugWallMs;
    @ColumnInfo(name = "ending_wall_ms")
    private long endingWallMs;
    @ColumnInfo(name = "updated_wall_ms")
    private long updatedWallMs;
    // Fields without @ColumnInfo take their column name straight from the field name, so renaming
    // such a field renames its column.
    private double plugSoc;
    private double peakSoc;
    private double unplugSoc;
    private double chargeStartSoc;
    private double chargeEndSoc;
    // Any int is stored without a range check; this column leads the composite index declared on
    // the class.
    private int state;
    private int finishReason;
    private int qualityFlags;
    // Second column of the composite index, so within one state value the index is ordered by this
    // id.
    private long lastSourceSegmentId;
    private long firstSourceSegmentId;
    private double startExternalChargingTotal;
    private double endExternalChargingTotal;
    // Set independently of the two totals above; no code in this class computes one from the
    // others.
    private double externalChargingDelta;
    private int chargeIntervalCount;
    private int projectionVersion;

    // A column default only applies to rows written without the column, such as existing rows when
    // a migration adds it; Room's generated insert binds every field, so new objects store their
    // Java value, here 0.
    @ColumnInfo(defaultValue = "0")
    private long plugDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long chargingDurationMs;
    @ColumnInfo(defaultValue = "0")
    private double chargedEnergy;
    @ColumnInfo(defaultValue = "0")
    private long batteryEnergyCoverageMs;
    @ColumnInfo(defaultValue = "0")
    private long batteryEnergyGapMs;
    @ColumnInfo(defaultValue = "0")
    private double batteryEnergyKwh;
    // The column default is -1, but the field has no initializer, so an object built with new
    // holds 0 and Room inserts 0, not -1, unless the setter is called.
    @ColumnInfo(defaultValue = "-1")
    private int batteryAvailablePowerRaw;
    @ColumnInfo(defaultValue = "0")
    private double sessionChargingCapacity;
    // Stored as an INTEGER column in SQLite; the default 0 reads back as false.
    @ColumnInfo(defaultValue = "0")
    private boolean preciseSoc;

    // The same split holds for each -1 column through batterySoh: only rows filled by the SQL
    // default hold -1, while objects built in Java start at 0.0 or 0.
    @ColumnInfo(defaultValue = "-1")
    private double batteryVoltageMax;
    @ColumnInfo(defaultValue = "-1")
    private double batteryVoltageMin;
    @ColumnInfo(defaultValue = "-1")
    private double batteryCurrentMax;
    @ColumnInfo(defaultValue = "-1")
    private double batteryCurrentMin;
    @ColumnInfo(defaultValue = "-1")
    private int batteryCellCount;
    @ColumnInfo(defaultValue = "-1")
    private int batterySoh;
    @ColumnInfo(defaultValue = "0")
    private double maxBatteryPower;
    @ColumnInfo(defaultValue = "0")
    private double maxChargingPower;
    @ColumnInfo(defaultValue = "0")
    private double estimatedUsableCapacityKwh;
    // @NonNull makes Room declare the column NOT NULL; the initializer gives new objects the same
    // NONE value as the column default.
    @NonNull
    @ColumnInfo(defaultValue = "NONE")
    private String energySource = "NONE";
    // Here the initializer matches the column default, so new objects and migrated rows both start
    // at -1.
    @ColumnInfo(defaultValue = "-1")
    private double diagnosticChargingDelta = -1d;
    @NonNull
    @ColumnInfo(defaultValue = "NONE")
    private String capacityConfidence = "NONE";
    @ColumnInfo(defaultValue = "0")
    private double sourceMismatch;
    // Plain int column with no declared default; a new object holds 0 until setEvidenceMask is
    // called.
    private int evidenceMask;
    // @Ignore keeps this out of the table, so an object loaded by Room has null here until
    // setBatteryDiagnostics is called.
    @Ignore
    private ChargingDiagnosticSummary batteryDiagnostics;

    public long getSessionId() {
        return sessionId;
    }

    // Must be called before insert since the key is not generated; changing it on a loaded object
    // makes a later update target a different row.
    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getPlugInWallMs() {
        return plugInWallMs;
    }

    public void setPlugInWallMs(long plugInWallMs) {
        this.plugInWallMs = plugInWallMs;
    }

    public long getFirstChargeWallMs() {
        return firstChargeWallMs;
    }

    public void setFirstChargeWallMs(long firstChargeWallMs) {
        this.firstChargeWallMs = firstChargeWallMs;
    }

    public long getLastChargeWallMs() {
        return lastChargeWallMs;
    }

    public void setLastChargeWallMs(long lastChargeWallMs) {
        this.lastChargeWallMs = lastChargeWallMs;
    }

    public long getUnplugWallMs() {
        return unplugWallMs;
    }

    public void setUnplugWallMs(long unplugWallMs) {
        this.unplugWallMs = unplugWallMs;
    }

    public long getEndingWallMs() {
        return endingWallMs;
    }

    public void setEndingWallMs(long endingWallMs) {
        this.endingWallMs = endingWallMs;
    }

    public long getUpdatedWallMs() {
        return updatedWallMs;
    }

    public void setUpdatedWallMs(long updatedWallMs) {
        this.updatedWallMs = updatedWallMs;
    }

    public double getPlugSoc() {
        return plugSoc;
    }

    public void setPlugSoc(double plugSoc) {
        this.plugSoc = plugSoc;
    }

    public double getPeakSoc() {
        return peakSoc;
    }

    public void setPeakSoc(double peakSoc) {
        this.peakSoc = peakSoc;
    }

    public double getUnplugSoc() {
        return unplugSoc;
    }

    public void setUnplugSoc(double unplugSoc) {
        this.unplugSoc = unplugSoc;
    }

    public double getChargeStartSoc() {
        return chargeStartSoc;
    }

    public void setChargeStartSoc(double chargeStartSoc) {
        this.chargeStartSoc = chargeStartSoc;
    }

    public double getChargeEndSoc() {
        return chargeEndSoc;
    }

    public void setChargeEndSoc(double chargeEndSoc) {
        this.chargeEndSoc = chargeEndSoc;
    }

    public int getState() {
        return state;
    }

    // Any int is accepted; no check ties it to finishReason or the timestamps.
    public void setState(int state) {
        this.state = state;
    }

    public int getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(int finishReason) {
        this.finishReason = finishReason;
    }

    public int getQualityFlags() {
        return qualityFlags;
    }

    public void setQualityFlags(int qualityFlags) {
        this.qualityFlags = qualityFlags;
    }

    public long getLastSourceSegmentId() {
        return lastSourceSegmentId;
    }

    public void setLastSourceSegmentId(long lastSourceSegmentId) {
        this.lastSourceSegmentId = lastSourceSegmentId;
    }

    public long getFirstSourceSegmentId() {
        return firstSourceSegmentId;
    }

    public void setFirstSourceSegmentId(long firstSourceSegmentId) {
        this.firstSourceSegmentId = firstSourceSegmentId;
    }

    public double getStartExternalChargingTotal() {
        return startExternalChargingTotal;
    }

    public void setStartExternalChargingTotal(double startExternalChargingTotal) {
        this.startExternalChargingTotal = startExternalChargingTotal;
    }

    public double getEndExternalChargingTotal() {
        return endExternalChargingTotal;
    }

    public void setEndExternalChargingTotal(double endExternalChargingTotal) {
        this.endExternalChargingTotal = endExternalChargingTotal;
    }

    public double getExternalChargingDelta() {
        return externalChargingDelta;
    }

    public void setExternalChargingDelta(double externalChargingDelta) {
        this.externalChargingDelta = externalChargingDelta;
    }

    public int getChargeIntervalCount() {
        return chargeIntervalCount;
    }

    public void setChargeIntervalCount(int chargeIntervalCount) {
        this.chargeIntervalCount = chargeIntervalCount;
    }

    public int getProjectionVersion() {
        return projectionVersion;
    }

    public void setProjectionVersion(int projectionVersion) {
        this.projectionVersion = projectionVersion;
    }

    public long getPlugDurationMs() {
        return plugDurationMs;
    }

    public void setPlugDurationMs(long plugDurationMs) {
        this.plugDurationMs = plugDurationMs;
    }

    public long getChargingDurationMs() {
        return chargingDurationMs;
    }

    public void setChargingDurationMs(long chargingDurationMs) {
        this.chargingDurationMs = chargingDurationMs;
    }

    public double getChargedEnergy() {
        return chargedEnergy;
    }

    public void setChargedEnergy(double chargedEnergy) {
        this.chargedEnergy = chargedEnergy;
    }

    public long getBatteryEnergyCoverageMs() {
        return batteryEnergyCoverageMs;
    }

    public void setBatteryEnergyCoverageMs(long batteryEnergyCoverageMs) {
        this.batteryEnergyCoverageMs = batteryEnergyCoverageMs;
    }

    public long getBatteryEnergyGapMs() {
        return batteryEnergyGapMs;
    }

    public void setBatteryEnergyGapMs(long batteryEnergyGapMs) {
        this.batteryEnergyGapMs = batteryEnergyGapMs;
    }

    public double getBatteryEnergyKwh() {
        return batteryEnergyKwh;
    }

    public void setBatteryEnergyKwh(double batteryEnergyKwh) {
        this.batteryEnergyKwh = batteryEnergyKwh;
    }

    public int getBatteryAvailablePowerRaw() {
        return batteryAvailablePowerRaw;
    }

    public void setBatteryAvailablePowerRaw(int batteryAvailablePowerRaw) {
        this.batteryAvailablePowerRaw = batteryAvailablePowerRaw;
    }

    public double getSessionChargingCapacity() {
        return sessionChargingCapacity;
    }

    public void setSessionChargingCapacity(double sessionChargingCapacity) {
        this.sessionChargingCapacity = sessionChargingCapacity;
    }

    // Room accepts the is prefix as the getter for a boolean field.
    public boolean isPreciseSoc() {
        return preciseSoc;
    }

    public void setPreciseSoc(boolean preciseSoc) {
        this.preciseSoc = preciseSoc;
    }

    public double getBatteryVoltageMax() {
        return batteryVoltageMax;
    }

    public void setBatteryVoltageMax(double batteryVoltageMax) {
        this.batteryVoltageMax = batteryVoltageMax;
    }

    public double getBatteryVoltageMin() {
        return batteryVoltageMin;
    }

    public void setBatteryVoltageMin(double batteryVoltageMin) {
        this.batteryVoltageMin = batteryVoltageMin;
    }

    public double getBatteryCurrentMax() {
        return batteryCurrentMax;
    }

    public void setBatteryCurrentMax(double batteryCurrentMax) {
        this.batteryCurrentMax = batteryCurrentMax;
    }

    public double getBatteryCurrentMin() {
        return batteryCurrentMin;
    }

    public void setBatteryCurrentMin(double batteryCurrentMin) {
        this.batteryCurrentMin = batteryCurrentMin;
    }

    public int getBatteryCellCount() {
        return batteryCellCount;
    }

    public void setBatteryCellCount(int batteryCellCount) {
        this.batteryCellCount = batteryCellCount;
    }

    public int getBatterySoh() {
        return batterySoh;
    }

    public void setBatterySoh(int batterySoh) {
        this.batterySoh = batterySoh;
    }

    public double getMaxBatteryPower() {
        return maxBatteryPower;
    }

    public void setMaxBatteryPower(double maxBatteryPower) {
        this.maxBatteryPower = maxBatteryPower;
    }

    public double getMaxChargingPower() {
        return maxChargingPower;
    }

    public void setMaxChargingPower(double maxChargingPower) {
        this.maxChargingPower = maxChargingPower;
    }

    public double getEstimatedUsableCapacityKwh() {
        return estimatedUsableCapacityKwh;
    }

    public void setEstimatedUsableCapacityKwh(double estimatedUsableCapacityKwh) {
        this.estimatedUsableCapacityKwh = estimatedUsableCapacityKwh;
    }

    @NonNull
    public String getEnergySource() {
        return energySource;
    }

    // @NonNull is only an annotation and is not checked at call time; a null passed here fails
    // only when Room writes the NOT NULL column.
    public void setEnergySource(@NonNull String energySource) {
        this.energySource = energySource;
    }

    public double getDiagnosticChargingDelta() {
        return diagnosticChargingDelta;
    }

    public void setDiagnosticChargingDelta(double diagnosticChargingDelta) {
        this.diagnosticChargingDelta = diagnosticChargingDelta;
    }

    @NonNull
    public String getCapacityConfidence() {
        return capacityConfidence;
    }

    // Same rule as setEnergySource: null is not rejected here, only at write time by the NOT NULL
    // column.
    public void setCapacityConfidence(@NonNull String capacityConfidence) {
        this.capacityConfidence = capacityConfidence;
    }

    public double getSourceMismatch() {
        return sourceMismatch;
    }

    public void setSourceMismatch(double sourceMismatch) {
        this.sourceMismatch = sourceMismatch;
    }

    public int getEvidenceMask() {
        return evidenceMask;
    }

    public void setEvidenceMask(int evidenceMask) {
        this.evidenceMask = evidenceMask;
    }

    // Returns null for any object Room has loaded, since the field is not persisted.
    public ChargingDiagnosticSummary getBatteryDiagnostics() {
        return batteryDiagnostics;
    }

    public void setBatteryDiagnostics(ChargingDiagnosticSummary batteryDiagnostics) {
        this.batteryDiagnostics = batteryDiagnostics;
    }
}
