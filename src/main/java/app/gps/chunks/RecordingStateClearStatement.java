/*
 * Supplies the parameterless statement that deletes every row of GpsRecordingState. Room compiles
 * it once and lends it out through acquire and release, as RecordingStateDaoImpl.clear does.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class RecordingStateClearStatement extends SharedSQLiteStatement {
  public RecordingStateClearStatement(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  public final String createQuery() {
    final String _query = "DELETE FROM GpsRecordingState";
    return _query;
  }
}
