/*
 * A Room adapter that deletes a GpsChunk entity by matching its primary key.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class GpsChunkDeleteAdapter extends EntityDeletionOrUpdateAdapter<GpsChunk> {
  public GpsChunkDeleteAdapter(@NonNull final GpsTrackDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    return "DELETE FROM `GpsChunk` WHERE `id` = ?";
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement, final GpsChunk entity) {
    // Only the id is bound, so the other fields of the passed chunk play no part in which row is
    // removed.
    statement.bindLong(1, entity.id);
  }
}
