/*
 * A reusable Room statement that removes every GpsChunk row belonging to one track, which is bound
 * as its only parameter.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class DeleteChunkByTrackStatement extends SharedSQLiteStatement {
  public DeleteChunkByTrackStatement(@NonNull final GpsTrackDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    // Parameter 1 is the trackId, and all chunks of that track go in one statement.
    return "DELETE FROM GpsChunk WHERE trackId = ?";
  }
}
