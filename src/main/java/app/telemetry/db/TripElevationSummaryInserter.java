/*
 * Supplies Room with a twenty-column INSERT OR REPLACE for TripElevationSummary, so saving a
 * summary again replaces the earlier row on a key clash. bind copies each entity field into the
 * placeholder at the same position as its column.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class TripElevationSummaryInserter extends EntityInsertionAdapter<TripElevationSummary> {
   public TripElevationSummaryInserter(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      return "INSERT OR REPLACE INTO `TripElevationSummary` (`tripId`,`startWallMs`,`endWallMs`,`startAltitudeMeters`,`endAltitudeMeters`,`minAltitudeMeters`,`maxAltitudeMeters`,`ascentMeters`,`descentMeters`,`sampleCount`,`rejectedSampleCount`,`coveragePermille`,`source`,`validMask`,`qualityFlags`,`algorithmVersion`,`closed`,`stateCodecVersion`,`stateBlob`,`updatedWallMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   public void bind(SupportSQLiteStatement statement, TripElevationSummary summary) {
      // Every numeric field, from altitudes to counts to masks and flags, goes through bindLong,
      // so these values are stored as SQLite integers.
      statement.bindLong(1, summary.tripId);
      statement.bindLong(2, summary.startWallMs);
      statement.bindLong(3, summary.endWallMs);
      statement.bindLong(4, summary.startAltitudeMeters);
      statement.bindLong(5, summary.endAltitudeMeters);
      statement.bindLong(6, summary.minAltitudeMeters);
      statement.bindLong(7, summary.maxAltitudeMeters);
      statement.bindLong(8, summary.ascentMeters);
      statement.bindLong(9, summary.descentMeters);
      statement.bindLong(10, summary.sampleCount);
      statement.bindLong(11, summary.rejectedSampleCount);
      statement.bindLong(12, summary.coveragePermille);
      statement.bindLong(13, summary.source);
      statement.bindLong(14, summary.validMask);
      statement.bindLong(15, summary.qualityFlags);
      statement.bindLong(16, summary.algorithmVersion);
      // SQLite has no boolean type, so closed is stored as 1 for true and 0 for false.
      statement.bindLong(17, summary.closed ? 1L : 0L);
      statement.bindLong(18, summary.stateCodecVersion);
      // stateBlob is the only value this method can bind as NULL, and every other position always
      // receives a number.
      if (summary.stateBlob == null) {
         statement.bindNull(19);
      } else {
         statement.bindBlob(19, summary.stateBlob);
      }

      // updatedWallMs takes the twentieth and last placeholder, which closes the column list.
      statement.bindLong(20, summary.updatedWallMs);
   }
}
