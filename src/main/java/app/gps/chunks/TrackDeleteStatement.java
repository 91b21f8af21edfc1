/*
 * Supplies the shared delete-by-id statement for GpsTrack. Its single placeholder takes the track
 * id and must be bound before each run.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class TrackDeleteStatement extends SharedSQLiteStatement {
  public TrackDeleteStatement(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  @NonNull
  public final String createQuery() {
    final String _query = "DELETE FROM GpsTrack WHERE id = ?";
    return _query;
  }
}
