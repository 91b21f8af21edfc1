/*
 * Declares a Room database at schema version 1 over track, chunk and recording-state entities,
 * with one abstract accessor per DAO, plus two static helpers that run raw SQL on a
 * SupportSQLiteDatabase.
 */
package com.elreto.diplus.db.gps;

import android.database.Cursor;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.gps.chunks.GpsChunk;
import app.gps.chunks.GpsChunkDao;
import app.gps.chunks.RecordingStateDao;
import app.gps.chunks.RecordingStateEntity;
import app.gps.chunks.TrackDao;
import app.gps.chunks.TrackEntity;

@Database(
        entities = {TrackEntity.class, GpsChunk.class,
                RecordingStateEntity.class},
        version = 1,
        exportSchema = true
)
public abstract class GpsTrackDatabase extends RoomDatabase {
    public static final int DEFAULT_VALUE = 0;

    public abstract RecordingStateDao gpsRecordingStateDao();

    public abstract TrackDao gpsTrackDao();

    public abstract GpsChunkDao gpsChunkDao();

    /** Runs the given statements in order on the database. */
    public static void executeStatements(SupportSQLiteDatabase db, String... statements) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    // Opens a cursor for the query and steps to its first row so the statement actually runs; the
    // rows are discarded, and try-with-resources closes the cursor even if moveToFirst throws.
    public static void runQueryAndClose(SupportSQLiteDatabase db, String sql) {
        try (Cursor cursor = db.query(sql)) {
            cursor.moveToFirst();
        }
    }
}
