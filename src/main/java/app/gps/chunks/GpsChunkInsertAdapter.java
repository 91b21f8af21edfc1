/*
 * A Room insertion adapter that writes every column of a GpsChunk. Its bind method fills the 17
 * placeholders of the INSERT in the exact order of the column list in createQuery.
 */
package app.gps.chunks;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

public final class GpsChunkInsertAdapter extends EntityInsertionAdapter<GpsChunk> {
  public GpsChunkInsertAdapter(@NonNull final GpsTrackDatabase database) {
    super(database);
  }

  @Override
  @NonNull
  public final String createQuery() {
    // nullif(?, 0) stores a chunk whose id is 0 with a NULL key for the table to fill. OR ABORT
    // makes any constraint conflict fail the statement.
    return "INSERT OR ABORT INTO `GpsChunk` (`id`,`trackId`,`sessionId`,`sequence`,`startTimeMs`,`endTimeMs`,`startElapsedTimeMs`,`endElapsedTimeMs`,`pointCount`,`minLatitudeE6`,`maxLatitudeE6`,`minLongitudeE6`,`maxLongitudeE6`,`payloadBytes`,`crc32`,`codecVersion`,`payload`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final void bind(@NonNull final SupportSQLiteStatement statement, final GpsChunk entity) {
    // Placeholder positions must match the column order above, and adding a column means shifting
    // every later index.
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
    // A missing payload is written as SQL NULL instead of passing null to bindBlob.
    if (entity.payload == null) {
      statement.bindNull(17);
    } else {
      statement.bindBlob(17, entity.payload);
    }
  }
}
