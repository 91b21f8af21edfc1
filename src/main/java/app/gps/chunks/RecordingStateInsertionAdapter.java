/*
 * Binds a RecordingStateEntity into Room's insert-or-replace statement for GpsRecordingState. The
 * nine placeholders are filled in the column order of the query text, so bind and createQuery must
 * change together. The three cleanup columns have no fields on the entity and get zero on every
 * write, so each replace resets them.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class RecordingStateInsertionAdapter extends EntityInsertionAdapter<RecordingStateEntity> {
  public RecordingStateInsertionAdapter(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final RecordingStateEntity entity) {
    // stateId is 1 for every entity and goes into the id column, so OR REPLACE swaps out the row
    // already stored under that key.
    statement.bindLong(1, entity.stateId);
    statement.bindLong(2, entity.activeTrackId);
    statement.bindLong(3, entity.nextChunkSequence);
    statement.bindLong(4, entity.lastPointTimeMs);
    statement.bindLong(5, entity.lastElapsedTimeMs);
    statement.bindLong(6, entity.updatedAtMs);
    // The cleanup columns are always written with their defaults
    statement.bindLong(7, 0);
    statement.bindLong(8, 0L);
    statement.bindLong(9, 0L);
  }

  @Override
  @NonNull
  public final String createQuery() {
    return "INSERT OR REPLACE INTO `GpsRecordingState` (`id`,`activeTrackId`,`nextChunkSequence`,`lastPointTimeMs`,`lastElapsedTimeMs`,`updatedAtMs`,`cleanupRunning`,`cleanupCutoffTimeMs`,`cleanupDeletedPoints`) VALUES (?,?,?,?,?,?,?,?,?)";
  }
}
