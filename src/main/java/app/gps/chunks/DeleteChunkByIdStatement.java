/*
 * A reusable Room statement that deletes the single GpsChunk row whose id is bound to its only
 * parameter.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class DeleteChunkByIdStatement extends SharedSQLiteStatement {
  public DeleteChunkByIdStatement(@NonNull final GpsTrackDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    // Parameter 1 is the chunk id, and an id with no matching row deletes nothing.
    return "DELETE FROM GpsChunk WHERE id = ?";
  }
}
