/*
 * Supplies Room with a 38-column INSERT OR REPLACE for TripProjection, so saving a projection
 * again replaces the row it clashes with. bind reads each value through the entity's getters and
 * binds it at its column's position. Times, durations, segment ids, flags and version go through
 * bindLong, while distances, deltas, energy, speeds, charge, fuel and mileage go through
 * bindDouble.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class TripProjectionInserter extends EntityInsertionAdapter<TripProjection> {
   public TripProjectionInserter(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      // The 38 placeholders must match the 38 columns one for one. A column added or moved here
      // has to be matched by the bind index below, or later values shift into the wrong columns.
      return "INSERT OR REPLACE INTO `TripProjection` (`tripId`,`start_wall_ms`,`end_wall_ms`,`movingDurationMs`,`inGearIdleDurationMs`,`parkedReadyDurationMs`,`engineRunningDurationMs`,`acOnDurationMs`,`distance`,`evDistance`,`electricDelta`,`fuelDelta`,`averageSpeed`,`maxSpeed`,`firstSourceSegmentId`,`lastSourceSegmentId`,`qualityFlags`,`projectionVersion`,`closed`,`totalDurationMs`,`parkGearDurationMs`,`reverseGearDurationMs`,`neutralGearDurationMs`,`driveGearDurationMs`,`manualGearDurationMs`,`sportGearDurationMs`,`unknownGearDurationMs`,`distanceKm`,`evDistanceKm`,`electricNetKwh`,`electricFlow`,`averageSpeedKph`,`socStart`,`socEnd`,`fuelPercentStart`,`fuelPercentEnd`,`startMileage`,`endMileage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   public void bind(SupportSQLiteStatement statement, TripProjection projection) {
      // Positions 1 to 8 hold the trip id, the start and end wall times and four activity
      // durations, all as integers.
      statement.bindLong(1, projection.getTripId());
      statement.bindLong(2, projection.getStartWallMs());
      statement.bindLong(3, projection.getEndWallMs());
      statement.bindLong(4, projection.getMovingDurationMs());
      statement.bindLong(5, projection.getInGearIdleDurationMs());
      statement.bindLong(6, projection.getParkedReadyDurationMs());
      statement.bindLong(7, projection.getEngineRunningDurationMs());
      statement.bindLong(8, projection.getAcOnDurationMs());
      // The unitless distance and evDistance are kept here, and their kilometre forms are bound
      // separately at positions 28 and 29.
      statement.bindDouble(9, projection.getDistance());
      statement.bindDouble(10, projection.getEvDistance());
      statement.bindDouble(11, projection.getElectricDelta());
      statement.bindDouble(12, projection.getFuelDelta());
      statement.bindDouble(13, projection.getAverageSpeed());
      statement.bindDouble(14, projection.getMaxSpeed());
      statement.bindLong(15, projection.getFirstSourceSegmentId());
      statement.bindLong(16, projection.getLastSourceSegmentId());
      statement.bindLong(17, projection.getQualityFlags());
      statement.bindLong(18, projection.getProjectionVersion());
      // closed is stored as 1 or 0 because SQLite has no boolean type.
      statement.bindLong(19, projection.isClosed() ? 1L : 0L);
      // From here the columns continue with the total duration and then one duration for each gear
      // state, unknown included.
      statement.bindLong(20, projection.getTotalDurationMs());
      statement.bindLong(21, projection.getParkGearDurationMs());
      statement.bindLong(22, projection.getReverseGearDurationMs());
      statement.bindLong(23, projection.getNeutralGearDurationMs());
      statement.bindLong(24, projection.getDriveGearDurationMs());
      statement.bindLong(25, projection.getManualGearDurationMs());
      statement.bindLong(26, projection.getSportGearDurationMs());
      statement.bindLong(27, projection.getUnknownGearDurationMs());
      statement.bindDouble(28, projection.getDistanceKm());
      statement.bindDouble(29, projection.getEvDistanceKm());
      statement.bindDouble(30, projection.getElectricNetKwh());
      // electricFlow is the only text column and the only value this method may bind as NULL.
      if (projection.getElectricFlow() == null) {
         statement.bindNull(31);
      } else {
         statement.bindString(31, projection.getElectricFlow());
      }

      // The positions from here to the end take the average speed in kph, then start and end pairs
      // for charge, fuel percentage and mileage.
      statement.bindDouble(32, projection.getAverageSpeedKph());
      statement.bindDouble(33, projection.getSocStart());
      statement.bindDouble(34, projection.getSocEnd());
      statement.bindDouble(35, projection.getFuelPercentStart());
      statement.bindDouble(36, projection.getFuelPercentEnd());
      statement.bindDouble(37, projection.getStartMileage());
      statement.bindDouble(38, projection.getEndMileage());
   }
}
