/*
 * A Room update adapter that rewrites every column of an existing GpsChunk row. bind fills the 17
 * SET values in column order and then binds the id once more as the 18th parameter for the WHERE
 * clause.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class GpsChunkUpdateAdapter extends EntityDeletionOrUpdateAdapter<GpsChunk> {
  public GpsChunkUpdateAdapter(@NonNull final GpsTrackDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    // id appears both in SET and in WHERE with the same value, so an update rewrites the row in
    // place and never moves it to a new key.
    return "UPDATE OR ABORT `GpsChunk` SET `id` = ?,`trackId` = ?,`sessionId` = ?,`sequence` = ?,`startTimeMs` = ?,`endTimeMs` = ?,`startElapsedTimeMs` = ?,`endElapsedTimeMs` = ?,`pointCount` = ?,`minLatitudeE6` = ?,`maxLatitudeE6` = ?,`minLongitudeE6` = ?,`maxLongitudeE6` = ?,`payloadBytes` = ?,`crc32` = ?,`codecVersion` = ?,`payload` = ? WHERE `id` = ?";
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement, final GpsChunk entity) {
    // Positions 1–17 follow the same column order as the insert adapter's bind.
    statement.bindLong(1, entity.id);
    statement.bindLong(2, entity.trackId);
    statement.bindLong(3, entity.sessionId);
    statement.bindLong(4, entity.sequence);
    statement.bindLong(5, entity.startTimeMs);
    statement.bindLong(6, entity.endTimeMs);
    statement.bindLong(7, entity.startElapsedTimeMs);
    statement.bindLong(8, entity.endElapsedTimeMs);
    statement.bindLong(9, entity.pointCount);
    statement.bindLong(10, entity.minLatitudeE6);
    statement.bindLong(11, entity.maxLatitudeE6);
    statement.bindLong(12, entity.minLongitudeE6);
    statement.bindLong(13, entity.maxLongitudeE6);
    statement.bindLong(14, entity.payloadBytes);
    statement.bindLong(15, entity.crc32);
    statement.bindLong(16, entity.codecVersion);
    // A null payload clears the stored blob to SQL NULL.
    if (entity.payload == null) {
      statement.bindNull(17);
    } else {
      statement.bindBlob(17, entity.payload);
    }
    // If no row has this id, nothing changes and Room reports zero updated rows.
    statement.bindLong(18, entity.id);
  }
}
