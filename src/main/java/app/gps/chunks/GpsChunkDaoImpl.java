/*
 * Data access for the GpsChunk table, built on a Room database. Each write (insert, update, delete
 * by entity, delete by id) runs inside a database transaction that commits only if the statement
 * returns without throwing. Each read builds a pooled RoomSQLiteQuery, binds its arguments, runs
 * it through DBUtil.query, maps every row into a fresh GpsChunk, and closes the cursor and
 * releases the query in a finally block. The paged reads take the last key the caller has seen (id
 * or sequence) and cap each page at 64 or 200 rows, so callers loop by passing back the last key
 * returned. The aggregate reads return one long, with 0 when nothing matches.
 */
package app.gps.chunks;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

import java.util.ArrayList;

public final class GpsChunkDaoImpl implements GpsChunkDao {
  /**
   * Database shared by every method, both for transactions and for DBUtil.query; all adapters and
   * the shared statement are built against this same instance in the constructor.
   */
  public final RoomDatabase __db;

  public final GpsChunkInsertAdapter __insertionAdapterOfGpsChunk;

  public final GpsChunkDeleteAdapter __deletionAdapterOfGpsChunk;

  public final GpsChunkUpdateAdapter __updateAdapterOfGpsChunk;

  /**
   * Shared delete-by-id statement; deleteById acquires it, binds the id and must release it after
   * use, so two calls never hold the same bound statement at once.
   */
  public final SharedSQLiteStatement __preparedStmtOfDeleteChunkById;

  /**
   * Passes the one database to every adapter and statement so they all work on the same connection
   * pool and transactions; the GpsTrackDatabase argument is stored as the plain RoomDatabase
   * field.
   */
  public GpsChunkDaoImpl(@NonNull final GpsTrackDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGpsChunk = new GpsChunkInsertAdapter(__db);
    this.__updateAdapterOfGpsChunk = new GpsChunkUpdateAdapter(__db);
    this.__deletionAdapterOfGpsChunk = new GpsChunkDeleteAdapter(__db);
    this.__preparedStmtOfDeleteChunkById = new DeleteChunkByIdStatement(__db);
    // Created but not kept by this DAO
    new DeleteChunkByTrackStatement(__db);
  }

  @Override
  public long insertChunk(@NonNull final GpsChunk chunk) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfGpsChunk.insertAndReturnId(chunk);
      // Must sit after the write and before endTransaction; without it endTransaction treats the
      // transaction as failed and discards the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteChunk(@NonNull final GpsChunk chunk) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Failure here skips the success mark, so the finally block rolls back and nothing is
      // deleted.
      _total += __deletionAdapterOfGpsChunk.handle(chunk);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateChunk(@NonNull final GpsChunk chunk) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // Returns the number of rows updated, 0 when no row has the chunk's id.
      _total += __updateAdapterOfGpsChunk.handle(chunk);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(final long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChunkById.acquire();
    int _argIndex = 1;
    // The statement has a single placeholder, index 1, which receives the id.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction and inside finally, so the shared statement goes back
      // for reuse even when the delete throws.
      __preparedStmtOfDeleteChunkById.release(_stmt);
    }
  }

  @NonNull
  @Override
  public ArrayList<GpsChunk> selectByTrackId(final long trackId) {
    final String _sql = "SELECT * FROM GpsChunk WHERE trackId = ? ORDER BY sequence ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, trackId);
    __db.assertNotSuspendingTransaction();
    // The query runs outside any explicit transaction; the cursor must be closed in the finally
    // block below or it stays open.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once before the loop; a missing column throws here, before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfStartTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMs");
      final int _cursorIndexOfEndTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMs");
      final int _cursorIndexOfStartElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startElapsedTimeMs");
      final int _cursorIndexOfEndElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endElapsedTimeMs");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfMinLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLatitudeE6");
      final int _cursorIndexOfMaxLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLatitudeE6");
      final int _cursorIndexOfMinLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLongitudeE6");
      final int _cursorIndexOfMaxLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLongitudeE6");
      final int _cursorIndexOfPayloadBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadBytes");
      final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
      final int _cursorIndexOfCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "codecVersion");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      // The list is sized to the cursor's row count, so it does not grow while rows are added.
      final ArrayList<GpsChunk> _result = new ArrayList<GpsChunk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsChunk _item;
        _item = new GpsChunk();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        // sequence, pointCount, payloadBytes and codecVersion are read as int, all other numeric
        // columns as long; crc32 is a long, which holds every unsigned 32-bit checksum value
        // without going negative.
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.startTimeMs = _cursor.getLong(_cursorIndexOfStartTimeMs);
        _item.endTimeMs = _cursor.getLong(_cursorIndexOfEndTimeMs);
        _item.startElapsedTimeMs = _cursor.getLong(_cursorIndexOfStartElapsedTimeMs);
        _item.endElapsedTimeMs = _cursor.getLong(_cursorIndexOfEndElapsedTimeMs);
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.minLatitudeE6 = _cursor.getLong(_cursorIndexOfMinLatitudeE6);
        _item.maxLatitudeE6 = _cursor.getLong(_cursorIndexOfMaxLatitudeE6);
        _item.minLongitudeE6 = _cursor.getLong(_cursorIndexOfMinLongitudeE6);
        _item.maxLongitudeE6 = _cursor.getLong(_cursorIndexOfMaxLongitudeE6);
        _item.payloadBytes = _cursor.getInt(_cursorIndexOfPayloadBytes);
        _item.crc32 = _cursor.getLong(_cursorIndexOfCrc32);
        _item.codecVersion = _cursor.getInt(_cursorIndexOfCodecVersion);
        // payload is the only column checked for NULL, so a chunk stored without a payload comes
        // back with a null array.
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees the rows first; the query then returns
      // to RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  @Override
  public ArrayList<GpsChunk> selectOverlappingAfterId(final long startTimeMs, final long endTimeMs,
      final long afterId) {
    // Chunks whose time range overlaps [startTimeMs, endTimeMs], paged by id
    final String _sql = "SELECT * FROM GpsChunk WHERE startTimeMs <= ? AND endTimeMs >= ? AND id > ? ORDER BY id ASC LIMIT ?";
    // Four placeholders: end of window, start of window, last id seen, page size.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Bound first because the SQL's first placeholder is the upper bound tested against the
    // chunk's startTimeMs. For a window of 100 to 200, a chunk from 150 to 250 matches (150 <= 200
    // and 250 >= 100), but a chunk from 50 to 99 does not (99 < 100).
    _statement.bindLong(_argIndex, endTimeMs);
    _argIndex = 2;
    // Both bounds are inclusive: a chunk ending exactly at the window start, or starting exactly
    // at its end, is included.
    _statement.bindLong(_argIndex, startTimeMs);
    _argIndex = 3;
    // Only ids above the last one already seen are returned; the rows come in ascending id order,
    // so passing back the last id of a page yields the next page.
    _statement.bindLong(_argIndex, afterId);
    _argIndex = 4;
    // Page size of 64 rows; a page shorter than that means no further matching rows existed when
    // the query ran.
    _statement.bindLong(_argIndex, 64L);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfStartTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMs");
      final int _cursorIndexOfEndTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMs");
      final int _cursorIndexOfStartElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startElapsedTimeMs");
      final int _cursorIndexOfEndElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endElapsedTimeMs");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfMinLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLatitudeE6");
      final int _cursorIndexOfMaxLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLatitudeE6");
      final int _cursorIndexOfMinLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLongitudeE6");
      final int _cursorIndexOfMaxLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLongitudeE6");
      final int _cursorIndexOfPayloadBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadBytes");
      final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
      final int _cursorIndexOfCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "codecVersion");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final ArrayList<GpsChunk> _result = new ArrayList<GpsChunk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsChunk _item;
        _item = new GpsChunk();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.startTimeMs = _cursor.getLong(_cursorIndexOfStartTimeMs);
        _item.endTimeMs = _cursor.getLong(_cursorIndexOfEndTimeMs);
        _item.startElapsedTimeMs = _cursor.getLong(_cursorIndexOfStartElapsedTimeMs);
        _item.endElapsedTimeMs = _cursor.getLong(_cursorIndexOfEndElapsedTimeMs);
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.minLatitudeE6 = _cursor.getLong(_cursorIndexOfMinLatitudeE6);
        _item.maxLatitudeE6 = _cursor.getLong(_cursorIndexOfMaxLatitudeE6);
        _item.minLongitudeE6 = _cursor.getLong(_cursorIndexOfMinLongitudeE6);
        _item.maxLongitudeE6 = _cursor.getLong(_cursorIndexOfMaxLongitudeE6);
        _item.payloadBytes = _cursor.getInt(_cursorIndexOfPayloadBytes);
        _item.crc32 = _cursor.getLong(_cursorIndexOfCrc32);
        _item.codecVersion = _cursor.getInt(_cursorIndexOfCodecVersion);
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  @Override
  public ArrayList<GpsChunk> selectSpanningAfterId(final long timeMs, final long afterId) {
    final String _sql = "SELECT * FROM GpsChunk WHERE startTimeMs < ? AND endTimeMs >= ? AND id > ? ORDER BY id ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The start test is strict and the end test is inclusive. For timeMs 100, a chunk from 90 to
    // 100 matches, while a chunk from 100 to 150 does not, because 100 is not less than 100.
    _statement.bindLong(_argIndex, timeMs);
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeMs);
    _argIndex = 3;
    // Last id already seen; pass the last id of the previous page to continue.
    _statement.bindLong(_argIndex, afterId);
    _argIndex = 4;
    // Page size of 200 rows, larger than the 64 used by the overlap and per-track queries.
    _statement.bindLong(_argIndex, 200L);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfStartTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMs");
      final int _cursorIndexOfEndTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMs");
      final int _cursorIndexOfStartElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startElapsedTimeMs");
      final int _cursorIndexOfEndElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endElapsedTimeMs");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfMinLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLatitudeE6");
      final int _cursorIndexOfMaxLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLatitudeE6");
      final int _cursorIndexOfMinLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLongitudeE6");
      final int _cursorIndexOfMaxLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLongitudeE6");
      final int _cursorIndexOfPayloadBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadBytes");
      final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
      final int _cursorIndexOfCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "codecVersion");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final ArrayList<GpsChunk> _result = new ArrayList<GpsChunk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsChunk _item;
        _item = new GpsChunk();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.startTimeMs = _cursor.getLong(_cursorIndexOfStartTimeMs);
        _item.endTimeMs = _cursor.getLong(_cursorIndexOfEndTimeMs);
        _item.startElapsedTimeMs = _cursor.getLong(_cursorIndexOfStartElapsedTimeMs);
        _item.endElapsedTimeMs = _cursor.getLong(_cursorIndexOfEndElapsedTimeMs);
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.minLatitudeE6 = _cursor.getLong(_cursorIndexOfMinLatitudeE6);
        _item.maxLatitudeE6 = _cursor.getLong(_cursorIndexOfMaxLatitudeE6);
        _item.minLongitudeE6 = _cursor.getLong(_cursorIndexOfMinLongitudeE6);
        _item.maxLongitudeE6 = _cursor.getLong(_cursorIndexOfMaxLongitudeE6);
        _item.payloadBytes = _cursor.getInt(_cursorIndexOfPayloadBytes);
        _item.crc32 = _cursor.getLong(_cursorIndexOfCrc32);
        _item.codecVersion = _cursor.getInt(_cursorIndexOfCodecVersion);
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countEndedBefore(final long threshold) {
    final String _sql = "SELECT COUNT(*) FROM GpsChunk WHERE endTimeMs < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always yields one row, so the 0 branch only covers a cursor with no row at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long sumPayloadBytesEndedBefore(final long threshold) {
    // SUM over no rows is NULL, and COALESCE turns it into 0, so an empty match gives 0 instead of
    // a NULL read through getLong.
    final String _sql = "SELECT COALESCE(SUM(payloadBytes), 0) FROM GpsChunk WHERE endTimeMs < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        // The total is read as a long, so it can exceed the int range of any single payloadBytes
        // value.
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long sumPointCountEndedBefore(final long threshold) {
    final String _sql = "SELECT COALESCE(SUM(pointCount), 0) FROM GpsChunk WHERE endTimeMs < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long countDistinctTracksStartedBefore(final long threshold) {
    final String _sql = "SELECT COUNT(DISTINCT trackId) FROM GpsChunk WHERE startTimeMs < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  @Override
  public ArrayList<GpsChunk> selectOldestEndedBefore(final long threshold) {
    // Ordering is by endTimeMs only, so rows with equal endTimeMs come in whatever order SQLite
    // returns them.
    final String _sql = "SELECT * FROM GpsChunk WHERE endTimeMs < ? ORDER BY endTimeMs ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, threshold);
    _argIndex = 2;
    // Batch size of 200 rows per call.
    _statement.bindLong(_argIndex, 200L);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfStartTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMs");
      final int _cursorIndexOfEndTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMs");
      final int _cursorIndexOfStartElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startElapsedTimeMs");
      final int _cursorIndexOfEndElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endElapsedTimeMs");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfMinLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLatitudeE6");
      final int _cursorIndexOfMaxLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLatitudeE6");
      final int _cursorIndexOfMinLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLongitudeE6");
      final int _cursorIndexOfMaxLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLongitudeE6");
      final int _cursorIndexOfPayloadBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadBytes");
      final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
      final int _cursorIndexOfCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "codecVersion");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final ArrayList<GpsChunk> _result = new ArrayList<GpsChunk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsChunk _item;
        _item = new GpsChunk();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.startTimeMs = _cursor.getLong(_cursorIndexOfStartTimeMs);
        _item.endTimeMs = _cursor.getLong(_cursorIndexOfEndTimeMs);
        _item.startElapsedTimeMs = _cursor.getLong(_cursorIndexOfStartElapsedTimeMs);
        _item.endElapsedTimeMs = _cursor.getLong(_cursorIndexOfEndElapsedTimeMs);
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.minLatitudeE6 = _cursor.getLong(_cursorIndexOfMinLatitudeE6);
        _item.maxLatitudeE6 = _cursor.getLong(_cursorIndexOfMaxLatitudeE6);
        _item.minLongitudeE6 = _cursor.getLong(_cursorIndexOfMinLongitudeE6);
        _item.maxLongitudeE6 = _cursor.getLong(_cursorIndexOfMaxLongitudeE6);
        _item.payloadBytes = _cursor.getInt(_cursorIndexOfPayloadBytes);
        _item.crc32 = _cursor.getLong(_cursorIndexOfCrc32);
        _item.codecVersion = _cursor.getInt(_cursorIndexOfCodecVersion);
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  @Override
  public ArrayList<GpsChunk> selectByTrackAfterSequence(final int afterSequence, final long trackId,
      final long streamStartedAtMs) {
    final String _sql = "SELECT * FROM GpsChunk WHERE trackId = ? AND sequence > ? AND endTimeMs > ? ORDER BY sequence ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // The bind order follows the SQL, not the parameter list: trackId fills the first placeholder
    // even though afterSequence is the method's first argument.
    _statement.bindLong(_argIndex, trackId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterSequence);
    _argIndex = 3;
    // Strict comparison. With streamStartedAtMs 1000 and afterSequence 5, a chunk with sequence 6
    // ending at 1000 is skipped, while one with sequence 7 ending at 1001 is returned.
    _statement.bindLong(_argIndex, streamStartedAtMs);
    _argIndex = 4;
    // Page size of 64 rows; a shorter page means the track had no more matching chunks when the
    // query ran.
    _statement.bindLong(_argIndex, 64L);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "trackId");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
      final int _cursorIndexOfStartTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startTimeMs");
      final int _cursorIndexOfEndTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endTimeMs");
      final int _cursorIndexOfStartElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startElapsedTimeMs");
      final int _cursorIndexOfEndElapsedTimeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endElapsedTimeMs");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfMinLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLatitudeE6");
      final int _cursorIndexOfMaxLatitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLatitudeE6");
      final int _cursorIndexOfMinLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "minLongitudeE6");
      final int _cursorIndexOfMaxLongitudeE6 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxLongitudeE6");
      final int _cursorIndexOfPayloadBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "payloadBytes");
      final int _cursorIndexOfCrc32 = CursorUtil.getColumnIndexOrThrow(_cursor, "crc32");
      final int _cursorIndexOfCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "codecVersion");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final ArrayList<GpsChunk> _result = new ArrayList<GpsChunk>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GpsChunk _item;
        _item = new GpsChunk();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.trackId = _cursor.getLong(_cursorIndexOfTrackId);
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.sequence = _cursor.getInt(_cursorIndexOfSequence);
        _item.startTimeMs = _cursor.getLong(_cursorIndexOfStartTimeMs);
        _item.endTimeMs = _cursor.getLong(_cursorIndexOfEndTimeMs);
        _item.startElapsedTimeMs = _cursor.getLong(_cursorIndexOfStartElapsedTimeMs);
        _item.endElapsedTimeMs = _cursor.getLong(_cursorIndexOfEndElapsedTimeMs);
        _item.pointCount = _cursor.getInt(_cursorIndexOfPointCount);
        _item.minLatitudeE6 = _cursor.getLong(_cursorIndexOfMinLatitudeE6);
        _item.maxLatitudeE6 = _cursor.getLong(_cursorIndexOfMaxLatitudeE6);
        _item.minLongitudeE6 = _cursor.getLong(_cursorIndexOfMinLongitudeE6);
        _item.maxLongitudeE6 = _cursor.getLong(_cursorIndexOfMaxLongitudeE6);
        _item.payloadBytes = _cursor.getInt(_cursorIndexOfPayloadBytes);
        _item.crc32 = _cursor.getLong(_cursorIndexOfCrc32);
        _item.codecVersion = _cursor.getInt(_cursorIndexOfCodecVersion);
        if (_cursor.isNull(_cursorIndexOfPayload)) {
          _item.payload = null;
        } else {
          _item.payload = _cursor.getBlob(_cursorIndexOfPayload);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
