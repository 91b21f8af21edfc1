/*
 * Binds every TrackEntity field into Room's insert statement for GpsTrack, one placeholder per
 * column in the order of the query text. With OR ABORT, an insert whose id already exists fails
 * rather than overwriting the row.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class TrackInsertionAdapter extends EntityInsertionAdapter<TrackEntity> {
  public TrackInsertionAdapter(@NonNull final GpsTrackDatabase db) {
    super(db);
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement,
      @NonNull final TrackEntity entity) {
    // The query wraps this placeholder in nullif(?, 0). An id of 0 becomes NULL and SQLite assigns
    // a new row id, while any other value is stored as given.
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
    // The boolean is stored as an integer: 1 for true, 0 for false.
    final int _tmp = entity.sealed ? 1 : 0;
    statement.bindLong(15, _tmp);
    statement.bindLong(16, entity.updatedAtMs);
  }

  @Override
  @NonNull
  public final String createQuery() {
    return "INSERT OR ABORT INTO `GpsTrack` (`id`,`sessionId`,`startTimeMs`,`endTimeMs`,`startElapsedTimeMs`,`endElapsedTimeMs`,`chunkCount`,`pointCount`,`minLatitudeE6`,`maxLatitudeE6`,`minLongitudeE6`,`maxLongitudeE6`,`logicalBytes`,`codecVersion`,`sealed`,`updatedAtMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }
}
