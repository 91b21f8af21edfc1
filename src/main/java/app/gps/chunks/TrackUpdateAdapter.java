/*
 * Binds a TrackEntity into Room's update statement for GpsTrack, which rewrites all sixteen
 * columns of the row whose id matches. Placeholders 1 to 16 follow the SET list in order and
 * placeholder 17 feeds the WHERE clause, so adding a column shifts that last index.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class TrackUpdateAdapter extends EntityDeletionOrUpdateAdapter<TrackEntity> {
  public TrackUpdateAdapter(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final TrackEntity entity) {
    // SET writes id back to the same value it is matched on, so the key does not change.
    statement.bindLong(1, entity.id);
    statement.bindLong(2, entity.sessionId);
    statement.bindLong(3, entity.startTimeMs);
    statement.bindLong(4, entity.endTimeMs);
    statement.bindLong(5, entity.startElapsedTimeMs);
    statement.bindLong(6, entity.endElapsedTimeMs);
    statement.bindLong(7, entity.chunkCount);
    statement.bindLong(8, entity.pointCount);
    statement.bindLong(9, entity.minLatitudeE6);
    statement.bindLong(10, entity.maxLatitudeE6);
    statement.bindLong(11, entity.minLongitudeE6);
    statement.bindLong(12, entity.maxLongitudeE6);
    statement.bindLong(13, entity.logicalBytes);
    statement.bindLong(14, entity.codecVersion);
    final int _tmp = entity.sealed ? 1 : 0;
    statement.bindLong(15, _tmp);
    statement.bindLong(16, entity.updatedAtMs);
    // The id is bound again to select the row. An entity whose id matches no row changes nothing.
    statement.bindLong(17, entity.id);
  }

  @Override
  @NonNull
  public final String createQuery() {
    // OR ABORT fails the statement on a constraint clash instead of resolving it.
    return "UPDATE OR ABORT `GpsTrack` SET `id` = ?,`sessionId` = ?,`startTimeMs` = ?,`endTimeMs` = ?,`startElapsedTimeMs` = ?,`endElapsedTimeMs` = ?,`chunkCount` = ?,`pointCount` = ?,`minLatitudeE6` = ?,`maxLatitudeE6` = ?,`minLongitudeE6` = ?,`maxLongitudeE6` = ?,`logicalBytes` = ?,`codecVersion` = ?,`sealed` = ?,`updatedAtMs` = ? WHERE `id` = ?";
  }
}
