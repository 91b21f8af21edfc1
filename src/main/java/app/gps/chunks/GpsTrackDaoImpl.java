/*
 * Reads and writes GpsTrack rows through Room for the TrackDao interface, using the one database
 * handle passed to the constructor. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments and runs it through DBUtil.query. It then maps the cursor by hand into TrackEntity or
 * TrackSummary objects, closing the cursor and releasing the query in a finally block. Each
 * insert, update or delete runs inside its own transaction on that handle and returns a row id or
 * an affected-row count. Every method calls assertNotSuspendingTransaction before touching the
 * database, so these blocking calls must not run inside a suspending Room transaction.
 */
package app.gps.chunks;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.gps.GpsTrackDatabase;

import java.util.ArrayList;

public final class GpsTrackDaoImpl implements TrackDao {
    /**
     * Shared handle: every query runs against it, and every write opens and ends its transaction
     * on it.
     */
    public final RoomDatabase database;

    /**
     * Used only by insertTrack, which returns the id its insertAndReturnId call reports.
     */
    public final TrackInsertionAdapter insertionAdapter;

    /**
     * Used only by updateTrack; its handle call returns the count of rows changed, which
     * updateTrack passes back.
     */
    public final TrackUpdateAdapter updateAdapter;

    /**
     * Reusable delete statement with one bind slot for the track id, acquired at the start of each
     * deleteTrack call and released at its end.
     */
    public final TrackDeleteStatement deleteStatement;

    /**
     * Builds every adapter and statement against the same database, so their writes take part in
     * the transactions this class opens on it.
     */
    public GpsTrackDaoImpl(GpsTrackDatabase gpsTrackDatabase) {
        this.database = gpsTrackDatabase;
        this.insertionAdapter = new TrackInsertionAdapter(gpsTrackDatabase);
        // Created but not kept
        new TrackDeletionAdapter(gpsTrackDatabase);
        this.updateAdapter = new TrackUpdateAdapter(gpsTrackDatabase);
        this.deleteStatement = new TrackDeleteStatement(gpsTrackDatabase);
    }

    /**
     * Deletes the track with the given id and returns the number of rows removed, which is 0 when
     * no row has that id.
     */
    @Override
    public final int deleteTrack(long id) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        TrackDeleteStatement trackDeleteStatement = this.deleteStatement;
        SupportSQLiteStatement statement = trackDeleteStatement.acquire();
        // Slot 1 is the statement's only placeholder, and the id is bound before the transaction
        // starts.
        statement.bindLong(1, id);
        roomDatabase.beginTransaction();
        try {
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the delete back before the exception propagates.
            int updatedRows = statement.executeUpdateDelete();
            roomDatabase.setTransactionSuccessful();
            return updatedRows;
        } finally {
            roomDatabase.endTransaction();
            // Runs after endTransaction on both success and failure, so the statement is always
            // handed back for the next call.
            trackDeleteStatement.release(statement);
        }
    }

    /**
     * Returns the track with this id, or null when the query yields no row.
     */
    @Override
    public final TrackEntity getTrackById(long id) {
        // The 1 passed to acquire is the count of ? placeholders, matching the single bindLong
        // below.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM GpsTrack WHERE id = ? LIMIT 1", 1);
        query.bindLong(1, id);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // Indexes are looked up by name once, before any row is read; getColumnIndexOrThrow
            // throws if any of these sixteen columns is absent, so a renamed column fails here
            // rather than filling the wrong field.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeMs");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "endTimeMs");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "startElapsedTimeMs");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "endElapsedTimeMs");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "chunkCount");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "pointCount");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "minLatitudeE6");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLatitudeE6");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "minLongitudeE6");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLongitudeE6");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "logicalBytes");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "codecVersion");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "sealed");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAtMs");
            // moveToFirst is false for an empty result, which leaves trackEntity null and skips
            // the mapping.
            TrackEntity trackEntity = cursor.moveToFirst() ? new TrackEntity() : null;
            if (trackEntity != null) {
                trackEntity.id = cursor.getLong(columnIndexOrThrow);
                trackEntity.sessionId = cursor.getLong(columnIndexOrThrow2);
                trackEntity.startTimeMs = cursor.getLong(columnIndexOrThrow3);
                trackEntity.endTimeMs = cursor.getLong(columnIndexOrThrow4);
                trackEntity.startElapsedTimeMs = cursor.getLong(columnIndexOrThrow5);
                trackEntity.endElapsedTimeMs = cursor.getLong(columnIndexOrThrow6);
                // chunkCount and codecVersion are read as int; every other numeric column is read
                // as long.
                trackEntity.chunkCount = cursor.getInt(columnIndexOrThrow7);
                trackEntity.pointCount = cursor.getLong(columnIndexOrThrow8);
                trackEntity.minLatitudeE6 = cursor.getLong(columnIndexOrThrow9);
                trackEntity.maxLatitudeE6 = cursor.getLong(columnIndexOrThrow10);
                trackEntity.minLongitudeE6 = cursor.getLong(columnIndexOrThrow11);
                trackEntity.maxLongitudeE6 = cursor.getLong(columnIndexOrThrow12);
                trackEntity.logicalBytes = cursor.getLong(columnIndexOrThrow13);
                trackEntity.codecVersion = cursor.getInt(columnIndexOrThrow14);
                // sealed is stored as an integer: any nonzero value maps to true, and 0 maps to
                // false.
                trackEntity.sealed = cursor.getInt(columnIndexOrThrow15) != 0;
                trackEntity.updatedAtMs = cursor.getLong(columnIndexOrThrow16);
            }
            return trackEntity;
        } finally {
            // Runs on a found row, a null result or a thrown lookup alike, so the cursor is closed
            // and the pooled query returned in every case.
            cursor.close();
            query.release();
        }
    }

    /**
     * Aggregates the whole GpsTrack table into one TrackSummary and adds a count of all GpsChunk
     * rows.
     */
    @Override
    public final TrackSummary getSummary() {
        // An aggregate without GROUP BY returns exactly one row even on an empty table, and
        // COALESCE turns the NULL that SUM, MIN and MAX give there into 0. For example, with no
        // tracks every field is 0 except chunkCount, which still counts every GpsChunk row because
        // that subquery has no filter.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) AS trackCount, (SELECT COUNT(*) FROM GpsChunk) AS chunkCount, COALESCE(SUM(pointCount), 0) AS pointCount, COALESCE(MIN(startTimeMs), 0) AS oldestPointTimeMs, COALESCE(MAX(endTimeMs), 0) AS newestPointTimeMs, COALESCE(SUM(logicalBytes), 0) AS logicalBytes FROM GpsTrack", 0);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            // moveToFirst lands on that single aggregate row, so trackSummary is created here.
            TrackSummary trackSummary = cursor.moveToFirst() ? new TrackSummary() : null;
            if (trackSummary != null) {
                // Columns are read by position, 0 to 5 in SELECT order, so reordering the SELECT
                // list without changing these indexes would swap fields.
                trackSummary.trackCount = cursor.getLong(0);
                trackSummary.chunkCount = cursor.getLong(1);
                trackSummary.pointCount = cursor.getLong(2);
                trackSummary.oldestPointTimeMs = cursor.getLong(3);
                trackSummary.newestPointTimeMs = cursor.getLong(4);
                trackSummary.logicalBytes = cursor.getLong(5);
            }
            return trackSummary;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns up to limit tracks with the latest endTimeMs first, or an empty list when the table
     * has no rows.
     */
    @Override
    public final ArrayList listRecentTracks(int limit) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM GpsTrack ORDER BY endTimeMs DESC LIMIT ?", 1);
        // SQLite treats a negative LIMIT as no bound and LIMIT 0 as no rows. So limit -1 returns
        // every track, and 0 returns an empty list.
        query.bindLong(1, limit);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeMs");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "endTimeMs");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "startElapsedTimeMs");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "endElapsedTimeMs");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "chunkCount");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "pointCount");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "minLatitudeE6");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLatitudeE6");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "minLongitudeE6");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLongitudeE6");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "logicalBytes");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "codecVersion");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "sealed");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAtMs");
            // Presized to the number of rows the cursor holds.
            ArrayList arrayList = new ArrayList(cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row, the first
            // included, exactly once.
            while (cursor.moveToNext()) {
                TrackEntity trackEntity = new TrackEntity();
                trackEntity.id = cursor.getLong(columnIndexOrThrow);
                trackEntity.sessionId = cursor.getLong(columnIndexOrThrow2);
                trackEntity.startTimeMs = cursor.getLong(columnIndexOrThrow3);
                trackEntity.endTimeMs = cursor.getLong(columnIndexOrThrow4);
                trackEntity.startElapsedTimeMs = cursor.getLong(columnIndexOrThrow5);
                trackEntity.endElapsedTimeMs = cursor.getLong(columnIndexOrThrow6);
                trackEntity.chunkCount = cursor.getInt(columnIndexOrThrow7);
                trackEntity.pointCount = cursor.getLong(columnIndexOrThrow8);
                trackEntity.minLatitudeE6 = cursor.getLong(columnIndexOrThrow9);
                trackEntity.maxLatitudeE6 = cursor.getLong(columnIndexOrThrow10);
                trackEntity.minLongitudeE6 = cursor.getLong(columnIndexOrThrow11);
                trackEntity.maxLongitudeE6 = cursor.getLong(columnIndexOrThrow12);
                trackEntity.logicalBytes = cursor.getLong(columnIndexOrThrow13);
                trackEntity.codecVersion = cursor.getInt(columnIndexOrThrow14);
                trackEntity.sealed = cursor.getInt(columnIndexOrThrow15) != 0;
                trackEntity.updatedAtMs = cursor.getLong(columnIndexOrThrow16);
                arrayList.add(trackEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Pages backward in time: returns up to limit tracks whose endTimeMs is strictly below the
     * given value, latest first. Passing the endTimeMs of the last track on one page fetches the
     * next page.
     */
    @Override
    public final ArrayList listTracksEndedBefore(int limit, long endTimeMs) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM GpsTrack WHERE endTimeMs < ? ORDER BY endTimeMs DESC LIMIT ?", 2);
        // Binding follows the placeholder order, not the parameter order: endTimeMs fills slot 1
        // and limit fills slot 2. For example, with tracks ending at 1000, 999 and 500, an
        // endTimeMs of 1000 and a limit of 1 return only the 999 track, because the comparison is
        // strict.
        query.bindLong(1, endTimeMs);
        query.bindLong(2, limit);
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(roomDatabase, query, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "startTimeMs");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "endTimeMs");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "startElapsedTimeMs");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "endElapsedTimeMs");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "chunkCount");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "pointCount");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "minLatitudeE6");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLatitudeE6");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "minLongitudeE6");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "maxLongitudeE6");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "logicalBytes");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "codecVersion");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "sealed");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAtMs");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                TrackEntity trackEntity = new TrackEntity();
                trackEntity.id = cursor.getLong(columnIndexOrThrow);
                trackEntity.sessionId = cursor.getLong(columnIndexOrThrow2);
                trackEntity.startTimeMs = cursor.getLong(columnIndexOrThrow3);
                trackEntity.endTimeMs = cursor.getLong(columnIndexOrThrow4);
                trackEntity.startElapsedTimeMs = cursor.getLong(columnIndexOrThrow5);
                trackEntity.endElapsedTimeMs = cursor.getLong(columnIndexOrThrow6);
                trackEntity.chunkCount = cursor.getInt(columnIndexOrThrow7);
                trackEntity.pointCount = cursor.getLong(columnIndexOrThrow8);
                trackEntity.minLatitudeE6 = cursor.getLong(columnIndexOrThrow9);
                trackEntity.maxLatitudeE6 = cursor.getLong(columnIndexOrThrow10);
                trackEntity.minLongitudeE6 = cursor.getLong(columnIndexOrThrow11);
                trackEntity.maxLongitudeE6 = cursor.getLong(columnIndexOrThrow12);
                trackEntity.logicalBytes = cursor.getLong(columnIndexOrThrow13);
                trackEntity.codecVersion = cursor.getInt(columnIndexOrThrow14);
                trackEntity.sealed = cursor.getInt(columnIndexOrThrow15) != 0;
                trackEntity.updatedAtMs = cursor.getLong(columnIndexOrThrow16);
                arrayList.add(trackEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts the entity in its own transaction and returns the row id reported by
     * insertAndReturnId.
     */
    @Override
    public final long insertTrack(TrackEntity trackEntity) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            // A throw from the adapter skips setTransactionSuccessful, so endTransaction rolls the
            // insert back and the exception reaches the caller.
            long rowId = this.insertionAdapter.insertAndReturnId(trackEntity);
            roomDatabase.setTransactionSuccessful();
            return rowId;
        } finally {
            roomDatabase.endTransaction();
        }
    }

    /**
     * Writes the entity through the update adapter in its own transaction and returns the row
     * count that handle reports.
     */
    @Override
    public final int updateTrack(TrackEntity trackEntity) {
        RoomDatabase roomDatabase = this.database;
        roomDatabase.assertNotSuspendingTransaction();
        roomDatabase.beginTransaction();
        try {
            int updatedRows = this.updateAdapter.handle(trackEntity) + 0;
            roomDatabase.setTransactionSuccessful();
            return updatedRows;
        } finally {
            roomDatabase.endTransaction();
        }
    }
}
