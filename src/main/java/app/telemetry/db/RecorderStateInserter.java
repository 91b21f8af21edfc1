package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

/**
 * Room insertion adapter for RecorderState, replacing any row with the same key.
 */
public final class RecorderStateInserter extends EntityInsertionAdapter<RecorderState> {
   public RecorderStateInserter(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      return "INSERT OR REPLACE INTO `RecorderState` (`stateKey`,`activeSegmentId`,`sourceGeneration`,`last_wall_ms`,`last_elapsed_ms`,`pendingDisconnectWallMs`,`activeState`,`stateCodecVersion`,`algorithmVersion`,`updated_wall_ms`) VALUES (?,?,?,?,?,?,?,?,?,?)";
   }

   /**
    * Field names differ from the column names, so the mapping rests purely on position: key to
    * stateKey, recordCount to pendingDisconnectWallMs, data to activeState, and so on.
    */
   public void bind(SupportSQLiteStatement statement, RecorderState state) {
      // A null key is bound as SQL NULL instead of failing in bindString.
      if (state.key == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, state.key);
      }

      statement.bindLong(2, state.sourceSegmentId);
      statement.bindLong(3, state.sourceOffset);
      statement.bindLong(4, state.lastWallMs);
      statement.bindLong(5, state.lastElapsedMs);
      statement.bindLong(6, state.recordCount);
      if (state.data == null) {
         statement.bindNull(7);
      } else {
         statement.bindBlob(7, state.data);
      }

      statement.bindLong(8, state.status);
      statement.bindLong(9, state.flags);
      statement.bindLong(10, state.updatedWallMs);
   }
}
