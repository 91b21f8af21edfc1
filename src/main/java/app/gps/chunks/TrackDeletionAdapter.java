/*
 * Deletes a GpsTrack row by the primary key of a TrackEntity. Only the id is bound, so no other
 * field of the entity affects which row is removed.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class TrackDeletionAdapter extends EntityDeletionOrUpdateAdapter<TrackEntity> {
  public TrackDeletionAdapter(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final TrackEntity entity) {
    statement.bindLong(1, entity.id);
  }

  @Override
  @NonNull
  public final String createQuery() {
    return "DELETE FROM `GpsTrack` WHERE `id` = ?";
  }
}
