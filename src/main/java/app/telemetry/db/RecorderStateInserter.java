/*
 * Supplies Room with a ten-column INSERT OR REPLACE for RecorderState and binds one entity into
 * it. A row that clashes on a key is replaced rather than rejected, and bind fills the
 * placeholders strictly by position.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class RecorderStateInserter extends EntityInsertionAdapter<RecorderState> {
   public RecorderStateInserter(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      return "INSERT OR REPLACE INTO `RecorderState` (`stateKey`,`activeSegmentId`,`sourceGeneration`,`last_wall_ms`,`last_elapsed_ms`,`pendingDisconnectWallMs`,`activeState`,`stateCodecVersion`,`algorithmVersion`,`updated_wall_ms`) VALUES (?,?,?,?,?,?,?,?,?,?)";
   }

   /**
    * The mapping rests on position: recorderName to stateKey, segmentId to activeSegmentId,
    * machineState to activeState, and so on.
    */
   public void bind(SupportSQLiteStatement statement, RecorderState state) {
      if (state.recorderName == null) {
         statement.bindNull(1);
      } else {
         statement.bindString(1, state.recorderName);
      }

      statement.bindLong(2, state.segmentId);
      // sequence is written to the sourceGeneration column.
      statement.bindLong(3, state.sequence);
      statement.bindLong(4, state.lastWallTimeMs);
      statement.bindLong(5, state.lastElapsedTimeMs);
      // sessionStartMs is written to pendingDisconnectWallMs. The field and column names differ
      // here, so only the position keeps the two lists in step.
      statement.bindLong(6, state.sessionStartMs);
      if (state.machineState == null) {
         statement.bindNull(7);
      } else {
         // The machineState bytes are stored as a BLOB, and null becomes SQL NULL.
         statement.bindBlob(7, state.machineState);
      }

      // formatVersion fills stateCodecVersion, and algorithmVersion fills the column of the same
      // name.
      statement.bindLong(8, state.formatVersion);
      statement.bindLong(9, state.algorithmVersion);
      statement.bindLong(10, state.updatedWallMs);
   }
}
