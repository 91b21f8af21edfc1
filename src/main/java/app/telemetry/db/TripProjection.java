/*
 * Defines one Room table row per trip: start and end times, mileage, fuel and SoC readings,
 * distances, speeds, electric figures, per-condition and per-gear durations, and the source
 * segment range it came from. Each field is private and exposed through a getter and setter that
 * only store and return the value, so keeping fields consistent with one another is up to callers.
 * Start and end times carry explicit column names and are each indexed on their own; an elevation
 * summary is held in memory only.
 */
package app.telemetry.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.elreto.diplus.db.telemetry.TripElevationSummary;

/**
 * Two single-column indices rather than one composite, so a query filtering on start_wall_ms or on
 * end_wall_ms alone can each use one.
 */
@Entity(tableName = "TripProjection",
        indices = {
                @Index("start_wall_ms"),
                @Index("end_wall_ms")
        })
public final class TripProjection {
    @PrimaryKey
    private long tripId;
    @ColumnInfo(name = "start_wall_ms")
    private long startWallMs;
    @ColumnInfo(name = "end_wall_ms")
    private long endWallMs;
    // Column default -1 applies only when a row is written without this column, as with existing
    // rows when a migration adds it; an object built with new holds 0.0 here and Room stores that
    // 0.0.
    @ColumnInfo(defaultValue = "-1")
    private double startMileage;
    @ColumnInfo(defaultValue = "-1")
    private double endMileage;
    @ColumnInfo(defaultValue = "-1")
    private double fuelPercentStart;
    @ColumnInfo(defaultValue = "-1")
    private double fuelPercentEnd;
    // The same applies to the two SoC columns: -1 only from the SQL default, 0.0 from a fresh Java
    // object.
    @ColumnInfo(defaultValue = "-1")
    private double socStart;
    @ColumnInfo(defaultValue = "-1")
    private double socEnd;
    // Default 0 matches a fresh Java object, so migrated rows and new objects agree here.
    @ColumnInfo(defaultValue = "0")
    private double electricNetKwh;
    // distance, evDistance, averageSpeed and the km or kph columns are separate fields; no code
    // here converts or copies one into another, so setting distance leaves distanceKm unchanged.
    private double distance;
    @ColumnInfo(defaultValue = "0")
    private double distanceKm;
    @ColumnInfo(defaultValue = "0")
    private double evDistanceKm;
    private double maxSpeed;
    private double averageSpeed;
    @ColumnInfo(defaultValue = "0")
    private double averageSpeedKph;
    private double fuelDelta;
    private double evDistance;
    private double electricDelta;
    // @NonNull makes the column NOT NULL, and the initializer matches the column default, so new
    // objects and migrated rows both start with BALANCED.
    @NonNull
    @ColumnInfo(defaultValue = "BALANCED")
    private String electricFlow = "BALANCED";
    // Stored as an INTEGER column in SQLite; it has no column default, and a new object starts
    // false.
    private boolean closed;
    // Stored independently of the other durations; no code here sums the gear or condition
    // durations into this total.
    @ColumnInfo(defaultValue = "0")
    private long totalDurationMs;
    // These five duration fields have no @ColumnInfo, so their column names are the field names
    // and they carry no SQL default.
    private long parkedReadyDurationMs;
    private long engineRunningDurationMs;
    private long movingDurationMs;
    private long inGearIdleDurationMs;
    private long acOnDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long driveGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long reverseGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long neutralGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long parkGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long manualGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long sportGearDurationMs;
    @ColumnInfo(defaultValue = "0")
    private long unknownGearDurationMs;
    private long firstSourceSegmentId;
    private long lastSourceSegmentId;
    private int projectionVersion;
    private int qualityFlags;
    // @Ignore keeps this summary out of the table, so trips loaded by Room have null here until
    // setElevation is called.
    @Ignore
    private TripElevationSummary elevation;

    public long getTripId() {
        return tripId;
    }

    // Must be set before insert as the key is not generated; changing it on a loaded object points
    // a later update at another row.
    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    public long getStartWallMs() {
        return startWallMs;
    }

    public void setStartWallMs(long startWallMs) {
        this.startWallMs = startWallMs;
    }

    public long getEndWallMs() {
        return endWallMs;
    }

    public void setEndWallMs(long endWallMs) {
        this.endWallMs = endWallMs;
    }

    public double getStartMileage() {
        return startMileage;
    }

    public void setStartMileage(double startMileage) {
        this.startMileage = startMileage;
    }

    public double getEndMileage() {
        return endMileage;
    }

    public void setEndMileage(double endMileage) {
        this.endMileage = endMileage;
    }

    public double getFuelPercentStart() {
        return fuelPercentStart;
    }

    public void setFuelPercentStart(double fuelPercentStart) {
        this.fuelPercentStart = fuelPercentStart;
    }

    public double getFuelPercentEnd() {
        return fuelPercentEnd;
    }

    public void setFuelPercentEnd(double fuelPercentEnd) {
        this.fuelPercentEnd = fuelPercentEnd;
    }

    public double getSocStart() {
        return socStart;
    }

    public void setSocStart(double socStart) {
        this.socStart = socStart;
    }

    public double getSocEnd() {
        return socEnd;
    }

    public void setSocEnd(double socEnd) {
        this.socEnd = socEnd;
    }

    public double getElectricNetKwh() {
        return electricNetKwh;
    }

    public void setElectricNetKwh(double electricNetKwh) {
        this.electricNetKwh = electricNetKwh;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getDistanceKm() {
        return distanceKm;
    }

    public void setDistanceKm(double distanceKm) {
        this.distanceKm = distanceKm;
    }

    public double getEvDistanceKm() {
        return evDistanceKm;
    }

    public void setEvDistanceKm(double evDistanceKm) {
        this.evDistanceKm = evDistanceKm;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getAverageSpeedKph() {
        return averageSpeedKph;
    }

    public void setAverageSpeedKph(double averageSpeedKph) {
        this.averageSpeedKph = averageSpeedKph;
    }

    public double getFuelDelta() {
        return fuelDelta;
    }

    public void setFuelDelta(double fuelDelta) {
        this.fuelDelta = fuelDelta;
    }

    public double getEvDistance() {
        return evDistance;
    }

    public void setEvDistance(double evDistance) {
        this.evDistance = evDistance;
    }

    public double getElectricDelta() {
        return electricDelta;
    }

    public void setElectricDelta(double electricDelta) {
        this.electricDelta = electricDelta;
    }

    public String getElectricFlow() {
        return electricFlow;
    }

    // This setter carries no @NonNull, but the column is NOT NULL: a null passed here is stored in
    // the object and fails only when Room writes the row.
    public void setElectricFlow(String electricFlow) {
        this.electricFlow = electricFlow;
    }

    // Room accepts the is prefix as the getter for the boolean closed field.
    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public long getTotalDurationMs() {
        return totalDurationMs;
    }

    public void setTotalDurationMs(long totalDurationMs) {
        this.totalDurationMs = totalDurationMs;
    }

    public long getParkedReadyDurationMs() {
        return parkedReadyDurationMs;
    }

    // The parameter name differs from the field; Room pairs this setter with the field by the
    // method name, so the parameter name has no effect.
    public void setParkedReadyDurationMs(long durationMs) {
        this.parkedReadyDurationMs = durationMs;
    }

    public long getEngineRunningDurationMs() {
        return engineRunningDurationMs;
    }

    public void setEngineRunningDurationMs(long engineRunningDurationMs) {
        this.engineRunningDurationMs = engineRunningDurationMs;
    }

    public long getMovingDurationMs() {
        return movingDurationMs;
    }

    public void setMovingDurationMs(long movingDurationMs) {
        this.movingDurationMs = movingDurationMs;
    }

    public long getInGearIdleDurationMs() {
        return inGearIdleDurationMs;
    }

    public void setInGearIdleDurationMs(long inGearIdleDurationMs) {
        this.inGearIdleDurationMs = inGearIdleDurationMs;
    }

    public long getAcOnDurationMs() {
        return acOnDurationMs;
    }

    public void setAcOnDurationMs(long acOnDurationMs) {
        this.acOnDurationMs = acOnDurationMs;
    }

    public long getDriveGearDurationMs() {
        return driveGearDurationMs;
    }

    public void setDriveGearDurationMs(long driveGearDurationMs) {
        this.driveGearDurationMs = driveGearDurationMs;
    }

    public long getReverseGearDurationMs() {
        return reverseGearDurationMs;
    }

    public void setReverseGearDurationMs(long reverseGearDurationMs) {
        this.reverseGearDurationMs = reverseGearDurationMs;
    }

    public long getNeutralGearDurationMs() {
        return neutralGearDurationMs;
    }

    public void setNeutralGearDurationMs(long neutralGearDurationMs) {
        this.neutralGearDurationMs = neutralGearDurationMs;
    }

    public long getParkGearDurationMs() {
        return parkGearDurationMs;
    }

    public void setParkGearDurationMs(long parkGearDurationMs) {
        this.parkGearDurationMs = parkGearDurationMs;
    }

    public long getManualGearDurationMs() {
        return manualGearDurationMs;
    }

    public void setManualGearDurationMs(long manualGearDurationMs) {
        this.manualGearDurationMs = manualGearDurationMs;
    }

    public long getSportGearDurationMs() {
        return sportGearDurationMs;
    }

    public void setSportGearDurationMs(long sportGearDurationMs) {
        this.sportGearDurationMs = sportGearDurationMs;
    }

    public long getUnknownGearDurationMs() {
        return unknownGearDurationMs;
    }

    public void setUnknownGearDurationMs(long unknownGearDurationMs) {
        this.unknownGearDurationMs = unknownGearDurationMs;
    }

    public long getFirstSourceSegmentId() {
        return firstSourceSegmentId;
    }

    public void setFirstSourceSegmentId(long firstSourceSegmentId) {
        this.firstSourceSegmentId = firstSourceSegmentId;
    }

    public long getLastSourceSegmentId() {
        return lastSourceSegmentId;
    }

    // Only assigns; no check keeps it at or above firstSourceSegmentId.
    public void setLastSourceSegmentId(long lastSourceSegmentId) {
        this.lastSourceSegmentId = lastSourceSegmentId;
    }

    public int getProjectionVersion() {
        return projectionVersion;
    }

    public void setProjectionVersion(int projectionVersion) {
        this.projectionVersion = projectionVersion;
    }

    public int getQualityFlags() {
        return qualityFlags;
    }

    public void setQualityFlags(int qualityFlags) {
        this.qualityFlags = qualityFlags;
    }

    // Returns null for any trip loaded by Room, since the field is not persisted.
    public TripElevationSummary getElevation() {
        return elevation;
    }

    public void setElevation(TripElevationSummary elevation) {
        this.elevation = elevation;
    }
}
