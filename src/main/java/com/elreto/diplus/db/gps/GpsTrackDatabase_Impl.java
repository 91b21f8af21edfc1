/*
 * Implements the Room database declared in GpsTrackDatabase: it builds the SQLite open helper
 * whose delegate creates, drops and validates the GpsTrack, GpsChunk and GpsRecordingState tables,
 * and wires Room's invalidation tracker to those same three table names. When the database opens,
 * RoomOpenHelper drives the delegate: createAllTables for a new file, onValidateSchema to compare
 * the live schema with the expected one, and onOpen to hand the connection to the base class.
 * clearAllTables empties all three tables in one transaction, then checkpoints and, outside any
 * transaction, vacuums the file. Each DAO accessor lazily builds one implementation per database
 * instance and caches it.
 */
package com.elreto.diplus.db.gps;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;


import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.gps.chunks.GpsChunkDao;
import app.gps.chunks.GpsChunkDaoImpl;
import app.gps.chunks.GpsTrackDaoImpl;
import app.gps.chunks.RecordingStateDao;
import app.gps.chunks.RecordingStateDaoImpl;
import app.gps.chunks.TrackDao;

public final class GpsTrackDatabase_Impl extends GpsTrackDatabase {
  /**
   * Cached DAO instance, null until the first accessor call; volatile so a thread taking the
   * unsynchronized fast path in gpsRecordingStateDao sees a fully constructed object.
   */
  public volatile RecordingStateDaoImpl gpsRecordingStateDao;

  public volatile GpsTrackDaoImpl gpsTrackDao;

  public volatile GpsChunkDaoImpl gpsChunkDao;

  @Override
  @NonNull
  public SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The delegate carries schema version 1; the two hash strings passed after it are what
    // RoomOpenHelper checks against the hash stored in room_master_table to decide whether the
    // file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running createAllTables on a file that already
        // holds some of these tables does not fail; the id columns use AUTOINCREMENT, so SQLite
        // never reuses a deleted row's id.
        executeStatements(db,
            "CREATE TABLE IF NOT EXISTS `GpsTrack` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` INTEGER NOT NULL, `startTimeMs` INTEGER NOT NULL, `endTimeMs` INTEGER NOT NULL, `startElapsedTimeMs` INTEGER NOT NULL, `endElapsedTimeMs` INTEGER NOT NULL, `chunkCount` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `minLatitudeE6` INTEGER NOT NULL, `maxLatitudeE6` INTEGER NOT NULL, `minLongitudeE6` INTEGER NOT NULL, `maxLongitudeE6` INTEGER NOT NULL, `logicalBytes` INTEGER NOT NULL, `codecVersion` INTEGER NOT NULL, `sealed` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL)",
            "CREATE INDEX IF NOT EXISTS `index_GpsTrack_startTimeMs` ON `GpsTrack` (`startTimeMs`)",
            "CREATE INDEX IF NOT EXISTS `index_GpsTrack_endTimeMs` ON `GpsTrack` (`endTimeMs`)",
            "CREATE TABLE IF NOT EXISTS `GpsChunk` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackId` INTEGER NOT NULL, `sessionId` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `startTimeMs` INTEGER NOT NULL, `endTimeMs` INTEGER NOT NULL, `startElapsedTimeMs` INTEGER NOT NULL, `endElapsedTimeMs` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `minLatitudeE6` INTEGER NOT NULL, `maxLatitudeE6` INTEGER NOT NULL, `minLongitudeE6` INTEGER NOT NULL, `maxLongitudeE6` INTEGER NOT NULL, `payloadBytes` INTEGER NOT NULL, `crc32` INTEGER NOT NULL, `codecVersion` INTEGER NOT NULL, `payload` BLOB)");
        // The unique index on (trackId, sequence) means an insert of a second chunk with the same
        // sequence for the same track fails with a constraint error, while equal sequences under
        // different trackIds are allowed.
        executeStatements(db,
            "CREATE UNIQUE INDEX IF NOT EXISTS `index_GpsChunk_trackId_sequence` ON `GpsChunk` (`trackId`, `sequence`)",
            "CREATE INDEX IF NOT EXISTS `index_GpsChunk_startTimeMs` ON `GpsChunk` (`startTimeMs`)",
            "CREATE INDEX IF NOT EXISTS `index_GpsChunk_endTimeMs` ON `GpsChunk` (`endTimeMs`)",
            "CREATE TABLE IF NOT EXISTS `GpsRecordingState` (`id` INTEGER NOT NULL, `activeTrackId` INTEGER NOT NULL, `nextChunkSequence` INTEGER NOT NULL, `lastPointTimeMs` INTEGER NOT NULL, `lastElapsedTimeMs` INTEGER NOT NULL, `updatedAtMs` INTEGER NOT NULL, `cleanupRunning` INTEGER NOT NULL, `cleanupCutoffTimeMs` INTEGER NOT NULL, `cleanupDeletedPoints` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds a single row with id 42; INSERT OR REPLACE overwrites it, so
        // recreating tables always leaves exactly one stored identity hash, the same one given to
        // RoomOpenHelper below.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd18ae8ec6d0dc69bbacbcd7669a9dd82')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Drops the three entity tables; their indexes go with them, and room_master_table is left
        // in place.
        db.execSQL("DROP TABLE IF EXISTS `GpsTrack`");
        db.execSQL("DROP TABLE IF EXISTS `GpsChunk`");
        db.execSQL("DROP TABLE IF EXISTS `GpsRecordingState`");
        // Registered callbacks hear about the destructive migration only after the tables are
        // gone; when no callbacks were registered the list is null and nothing is called.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Forwards creation of a brand-new database to each registered callback; table creation
        // itself has already happened in createAllTables.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection must be stored before the invalidation tracker is initialised and before
        // callbacks run, because both may use the database through the base class.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Removes any full-text-search sync triggers before migrations run so that migration steps
        // that alter tables are not blocked by them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected shape of GpsTrack: each Column gives name, type, not-null flag, primary-key
        // position and default; for example id is INTEGER, not null, position 1 in the key, while
        // every other column has position 0, meaning it is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsGpsTrack = new HashMap<String, TableInfo.Column>(16);
        _columnsGpsTrack.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("startTimeMs", new TableInfo.Column("startTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("endTimeMs", new TableInfo.Column("endTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("startElapsedTimeMs", new TableInfo.Column("startElapsedTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("endElapsedTimeMs", new TableInfo.Column("endElapsedTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("chunkCount", new TableInfo.Column("chunkCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("pointCount", new TableInfo.Column("pointCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("minLatitudeE6", new TableInfo.Column("minLatitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("maxLatitudeE6", new TableInfo.Column("maxLatitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("minLongitudeE6", new TableInfo.Column("minLongitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("maxLongitudeE6", new TableInfo.Column("maxLongitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("logicalBytes", new TableInfo.Column("logicalBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("codecVersion", new TableInfo.Column("codecVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("sealed", new TableInfo.Column("sealed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsTrack.put("updatedAtMs", new TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsTrack = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsTrack = new HashSet<TableInfo.Index>(2);
        _indicesGpsTrack.add(new TableInfo.Index("index_GpsTrack_startTimeMs", false, Arrays.asList("startTimeMs"), Arrays.asList("ASC")));
        _indicesGpsTrack.add(new TableInfo.Index("index_GpsTrack_endTimeMs", false, Arrays.asList("endTimeMs"), Arrays.asList("ASC")));
        // Builds the expected table description from the column, foreign-key and index sets and
        // reads the actual one from the open database, so the two can be compared field by field.
        final TableInfo _infoGpsTrack = new TableInfo("GpsTrack", _columnsGpsTrack, _foreignKeysGpsTrack, _indicesGpsTrack);
        final TableInfo _existingGpsTrack = TableInfo.read(db, "GpsTrack");
        // Any difference in columns, types, nullability, key positions or indexes fails
        // validation; the returned message lists the expected and found descriptions so the
        // mismatch can be read off directly.
        if (!_infoGpsTrack.equals(_existingGpsTrack)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsTrack(com.elreto.diplus.db.gps.GpsTrack).\n"
                  + " Expected:\n" + _infoGpsTrack + "\n"
                  + " Found:\n" + _existingGpsTrack);
        }
        // Same check for GpsChunk, whose seventeen columns include a BLOB payload alongside its
        // integer metadata.
        final HashMap<String, TableInfo.Column> _columnsGpsChunk = new HashMap<String, TableInfo.Column>(17);
        _columnsGpsChunk.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("trackId", new TableInfo.Column("trackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("startTimeMs", new TableInfo.Column("startTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("endTimeMs", new TableInfo.Column("endTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("startElapsedTimeMs", new TableInfo.Column("startElapsedTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("endElapsedTimeMs", new TableInfo.Column("endElapsedTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("pointCount", new TableInfo.Column("pointCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("minLatitudeE6", new TableInfo.Column("minLatitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("maxLatitudeE6", new TableInfo.Column("maxLatitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("minLongitudeE6", new TableInfo.Column("minLongitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("maxLongitudeE6", new TableInfo.Column("maxLongitudeE6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("payloadBytes", new TableInfo.Column("payloadBytes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("crc32", new TableInfo.Column("crc32", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsChunk.put("codecVersion", new TableInfo.Column("codecVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // payload is the only column in any of the three tables declared nullable, matching the
        // BLOB column created without NOT NULL.
        _columnsGpsChunk.put("payload", new TableInfo.Column("payload", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsChunk = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsChunk = new HashSet<TableInfo.Index>(3);
        // The first Index argument marks uniqueness: true here for the (trackId, sequence) pair,
        // false for the two time indexes, mirroring the CREATE statements above.
        _indicesGpsChunk.add(new TableInfo.Index("index_GpsChunk_trackId_sequence", true, Arrays.asList("trackId", "sequence"), Arrays.asList("ASC", "ASC")));
        _indicesGpsChunk.add(new TableInfo.Index("index_GpsChunk_startTimeMs", false, Arrays.asList("startTimeMs"), Arrays.asList("ASC")));
        _indicesGpsChunk.add(new TableInfo.Index("index_GpsChunk_endTimeMs", false, Arrays.asList("endTimeMs"), Arrays.asList("ASC")));
        final TableInfo _infoGpsChunk = new TableInfo("GpsChunk", _columnsGpsChunk, _foreignKeysGpsChunk, _indicesGpsChunk);
        final TableInfo _existingGpsChunk = TableInfo.read(db, "GpsChunk");
        if (!_infoGpsChunk.equals(_existingGpsChunk)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsChunk(com.elreto.diplus.db.gps.GpsChunk).\n"
                  + " Expected:\n" + _infoGpsChunk + "\n"
                  + " Found:\n" + _existingGpsChunk);
        }
        // GpsRecordingState has a plain INTEGER primary key with no AUTOINCREMENT and no indexes,
        // so callers choose the id value themselves.
        final HashMap<String, TableInfo.Column> _columnsGpsRecordingState = new HashMap<String, TableInfo.Column>(9);
        _columnsGpsRecordingState.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("activeTrackId", new TableInfo.Column("activeTrackId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("nextChunkSequence", new TableInfo.Column("nextChunkSequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("lastPointTimeMs", new TableInfo.Column("lastPointTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("lastElapsedTimeMs", new TableInfo.Column("lastElapsedTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("updatedAtMs", new TableInfo.Column("updatedAtMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("cleanupRunning", new TableInfo.Column("cleanupRunning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("cleanupCutoffTimeMs", new TableInfo.Column("cleanupCutoffTimeMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGpsRecordingState.put("cleanupDeletedPoints", new TableInfo.Column("cleanupDeletedPoints", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGpsRecordingState = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGpsRecordingState = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGpsRecordingState = new TableInfo("GpsRecordingState", _columnsGpsRecordingState, _foreignKeysGpsRecordingState, _indicesGpsRecordingState);
        final TableInfo _existingGpsRecordingState = TableInfo.read(db, "GpsRecordingState");
        if (!_infoGpsRecordingState.equals(_existingGpsRecordingState)) {
          return new RoomOpenHelper.ValidationResult(false, "GpsRecordingState(com.elreto.diplus.db.gps.GpsRecordingState).\n"
                  + " Expected:\n" + _infoGpsRecordingState + "\n"
                  + " Found:\n" + _existingGpsRecordingState);
        }
        // Reached only when all three tables matched; checks run in order GpsTrack, GpsChunk,
        // GpsRecordingState and stop at the first mismatch.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d18ae8ec6d0dc69bbacbcd7669a9dd82", "996cad5c07f4950ce11234b366f9c7a9");
    // The SQLite helper gets the context, file name and the callback built above; the factory from
    // the configuration decides which SQLite implementation backs it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Empty shadow-table and view maps mean only direct writes to these three tables trigger
    // invalidation for observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "GpsTrack", "GpsChunk", "GpsRecordingState");
  }

  @Override
  public void clearAllTables() {
    // Fails fast on the main thread because the deletes, checkpoint and VACUUM below block on disk
    // I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes share one transaction, so either all tables are emptied or, if a
      // statement throws, none of them are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `GpsTrack`");
      _db.execSQL("DELETE FROM `GpsChunk`");
      _db.execSQL("DELETE FROM `GpsRecordingState`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes pending changes back to the main
      // file; VACUUM is then run only when no outer transaction is still open, since SQLite
      // rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO is mapped to an empty list, so none of them requires a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TrackDao.class, Collections.emptyList());
    _typeConvertersMap.put(GpsChunkDao.class, Collections.emptyList());
    _typeConvertersMap.put(RecordingStateDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // An empty set: no auto-migration needs a spec class.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No auto-migrations exist at schema version 1, so an empty list is returned.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public RecordingStateDao gpsRecordingStateDao() {
    // Double-checked locking: the unsynchronized read returns the cached DAO once set; otherwise
    // the lock on this database is taken and the field rechecked, so two racing threads still end
    // up sharing a single instance.
    if (gpsRecordingStateDao != null) {
      return gpsRecordingStateDao;
    } else {
      synchronized(this) {
        if(gpsRecordingStateDao == null) {
          gpsRecordingStateDao = new RecordingStateDaoImpl(this);
        }
        return gpsRecordingStateDao;
      }
    }
  }

  @Override
  public TrackDao gpsTrackDao() {
    // Same lazy, lock-guarded creation as gpsRecordingStateDao, here for the track DAO.
    if (gpsTrackDao != null) {
      return gpsTrackDao;
    } else {
      synchronized(this) {
        if(gpsTrackDao == null) {
          gpsTrackDao = new GpsTrackDaoImpl(this);
        }
        return gpsTrackDao;
      }
    }
  }

  @Override
  public GpsChunkDao gpsChunkDao() {
    // Same lazy, lock-guarded creation for the chunk DAO; all three accessors lock on this, so
    // creating one DAO briefly blocks creation of the others.
    if (gpsChunkDao != null) {
      return gpsChunkDao;
    } else {
      synchronized(this) {
        if(gpsChunkDao == null) {
          gpsChunkDao = new GpsChunkDaoImpl(this);
        }
        return gpsChunkDao;
      }
    }
  }
}
