/*
 * Supplies Room with the SQL and parameter binding for saving ProjectionCheckpoint rows. Room
 * prepares the statement from createQuery and then calls bind for each entity, filling the six
 * placeholders in column order.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class ProjectionCheckpointInserter extends EntityInsertionAdapter<ProjectionCheckpoint> {
   public ProjectionCheckpointInserter(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      // OR REPLACE deletes any row that collides on a unique or primary key before writing, so
      // saving a checkpoint a second time overwrites the old row instead of failing.
      return "INSERT OR REPLACE INTO `ProjectionCheckpoint` (`projectionType`,`projectionVersion`,`lastClosedSegmentId`,`activeProjectionId`,`state`,`updated_wall_ms`) VALUES (?,?,?,?,?,?)";
   }

   /**
    * Binds by position; projectionKey goes to projectionType, version to projectionVersion and
    * sessionId to activeProjectionId.
    */
   public void bind(SupportSQLiteStatement statement, ProjectionCheckpoint checkpoint) {
      // A missing key is stored as SQL NULL, and bindString is only reached with a non-null value.
      if (checkpoint.projectionKey == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, checkpoint.projectionKey);
      }

      statement.bindLong(2, checkpoint.version);
      statement.bindLong(3, checkpoint.sourceSegmentId);
      statement.bindLong(4, checkpoint.sessionId);
      if (checkpoint.state == null) {
         statement.bindNull(5);
      } else {
         // The state bytes are stored unchanged as a BLOB, and a null array becomes NULL.
         statement.bindBlob(5, checkpoint.state);
      }

      statement.bindLong(6, checkpoint.updatedWallMs);
   }
}
