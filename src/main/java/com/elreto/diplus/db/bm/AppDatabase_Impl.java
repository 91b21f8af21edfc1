/*
 * Supplies the concrete database behind AppDatabase: how Room creates, drops, checks and tracks
 * the four tables, and one DAO object of each kind per database instance. When the file is opened,
 * RoomOpenHelper drives the delegate built in createOpenHelper. A new file gets createAllTables
 * and then onCreate. An older file runs the registered migrations between onPreMigrate and
 * onPostMigrate and is then checked by onValidateSchema, and each successful open ends in onOpen.
 * Table names and columns appear in the CREATE statements, the schema check and the invalidation
 * tracker, so a column change must agree in all of them and in a new Migration.
 */
package com.elreto.diplus.db.bm;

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

import app.obbetra.AlarmLogDao;
import app.obbetra.AlarmLogDaoImpl;
import app.obbetra.ChargingLogDao;
import app.obbetra.ChargingLogDaoImpl;
import app.obbetra.LogDao;
import app.obbetra.TripDaoImpl;
import app.obbetra.TripInfoDao;

public final class AppDatabase_Impl extends AppDatabase {
	/**
	 * Volatile so the unlocked first check in each getter sees a fully built DAO published by
	 * another thread; each field stays null until its getter is first called.
	 */
	public volatile ChargingLogDaoImpl chargingLogDaoImpl;
	public volatile AlarmLogDaoImpl alarmLogDaoImpl;
	public volatile TripDaoImpl tripInfoDaoImpl;
	@Override
	public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// The version given to the delegate must equal the version in the @Database annotation
		// (4), or the migration path Room computes will not line up.
		final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
			@Override
			public void createAllTables(SupportSQLiteDatabase db) {
				// Four tables are handled throughout this class: BmInfo plus the three that the
				// migrations in AppDatabase create.
				db.execSQL("CREATE TABLE IF NOT EXISTS `BmInfo` (`time` INTEGER NOT NULL, `preTime` INTEGER NOT NULL, `power` REAL NOT NULL, `mileage` INTEGER NOT NULL, `evMileage` INTEGER NOT NULL, `elecCon` REAL NOT NULL, `elecPer` REAL NOT NULL, `fuelCon` REAL NOT NULL, `fuelPer` INTEGER NOT NULL, PRIMARY KEY(`time`))");
				// TripInfo is keyed on time_end rather than time_start; its column list already
				// includes gunState and batteryPower, the same shape MIGRATION_1_2 followed by
				// MIGRATION_3_4 produces.
				db.execSQL("CREATE TABLE IF NOT EXISTS `TripInfo` (`time_start` INTEGER NOT NULL, `preTime` INTEGER NOT NULL, `power_start` REAL NOT NULL, `mileage_start` INTEGER NOT NULL, `evMileage_start` INTEGER NOT NULL, `elecCon_start` REAL NOT NULL, `elecPer_start` REAL NOT NULL, `fuelCon_start` REAL NOT NULL, `fuelPer_start` INTEGER NOT NULL, `time_end` INTEGER NOT NULL, `power_end` REAL NOT NULL, `mileage_end` INTEGER NOT NULL, `evMileage_end` INTEGER NOT NULL, `elecCon_end` REAL NOT NULL, `elecPer_end` REAL NOT NULL, `fuelCon_end` REAL NOT NULL, `fuelPer_end` INTEGER NOT NULL, `avgSpeed` REAL NOT NULL, `travelTime` REAL NOT NULL, `mileage` REAL NOT NULL, `gunState` INTEGER NOT NULL, `batteryPower` REAL NOT NULL, PRIMARY KEY(`time_end`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS `ChargingLog` (`time` INTEGER NOT NULL, `preTime` INTEGER NOT NULL, `prePower` REAL NOT NULL, `power` REAL NOT NULL, `preMileage` INTEGER NOT NULL, `mileage` INTEGER NOT NULL, `preEvMileage` INTEGER NOT NULL, `evMileage` INTEGER NOT NULL, `preElecCon` REAL NOT NULL, `elecCon` REAL NOT NULL, `preElecPer` REAL NOT NULL, `elecPer_start` REAL NOT NULL, `elecPer_end` REAL NOT NULL, `preFuelCon` REAL NOT NULL, `fuelCon` REAL NOT NULL, `preFuelPer` INTEGER NOT NULL, `fuelPer_start` INTEGER NOT NULL, `fuelPer_end` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `tripCount` INTEGER NOT NULL, `missing` INTEGER NOT NULL, `chargingType` INTEGER NOT NULL, PRIMARY KEY(`time`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS `AlarmLog` (`time` INTEGER NOT NULL, `alarmType` INTEGER NOT NULL, `alarm` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`time`))");
				// Room's bookkeeping table holds one row with id 42; INSERT OR REPLACE on that
				// fixed id keeps it to a single row.
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// On later opens RoomOpenHelper reads this hash and compares it with the first
				// hash passed to its constructor; if they differ, the open fails instead of using
				// a mismatched schema.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c77e87591582b65fb91787bc1b8f0d98')");
			}

			@Override
			public void dropAllTables(SupportSQLiteDatabase db) {
				// No foreign keys link the tables, so the order of the drops does not matter.
				db.execSQL("DROP TABLE IF EXISTS `BmInfo`");
				db.execSQL("DROP TABLE IF EXISTS `TripInfo`");
				db.execSQL("DROP TABLE IF EXISTS `ChargingLog`");
				db.execSQL("DROP TABLE IF EXISTS `AlarmLog`");
				// Copied to a local so the loop works on a single list reference.
				final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
				if (_callbacks != null) {
					for (RoomDatabase.Callback _callback : _callbacks) {
						_callback.onDestructiveMigration(db);
					}
				}
			}

			@Override
			public void onCreate(SupportSQLiteDatabase db) {
				final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
				if (_callbacks != null) {
					for (RoomDatabase.Callback _callback : _callbacks) {
						_callback.onCreate(db);
					}
				}
			}

			@Override
			public void onOpen(SupportSQLiteDatabase db) {
				// Assigned before the tracker is set up and before the callbacks run, so both see
				// the open connection.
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
			public void onPreMigrate(SupportSQLiteDatabase db) {
				// Removes any full-text sync triggers before migrations alter tables; no full-text
				// tables are declared here.
				DBUtil.dropFtsSyncTriggers(db);
			}

			@Override
			public void onPostMigrate(SupportSQLiteDatabase db) {
			}

			// Builds the expected TableInfo for each table, reads the live one from SQLite and
			// compares them; the first mismatch returns false with both descriptions, and
			// RoomOpenHelper then refuses to open the database.
			@Override
			public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
				// Column arguments are name, type affinity, NOT NULL flag, primary-key position (1
				// for the first key column, 0 if not a key) and default value; the map's initial
				// capacity matches the 9 columns.
				final HashMap<String, TableInfo.Column> _columnsBmInfo = new HashMap<String, TableInfo.Column>(9);
				// Position 1 on time alone makes it the table's single-column key, matching
				// PRIMARY KEY(`time`) in createAllTables.
				_columnsBmInfo.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("preTime", new TableInfo.Column("preTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("power", new TableInfo.Column("power", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("mileage", new TableInfo.Column("mileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("evMileage", new TableInfo.Column("evMileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("elecCon", new TableInfo.Column("elecCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("elecPer", new TableInfo.Column("elecPer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("fuelCon", new TableInfo.Column("fuelCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsBmInfo.put("fuelPer", new TableInfo.Column("fuelPer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysBmInfo = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesBmInfo = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoBmInfo = new TableInfo("BmInfo", _columnsBmInfo, _foreignKeysBmInfo, _indicesBmInfo);
				// A table absent from the file reads back with no columns, so the comparison below
				// fails and reports it.
				final TableInfo _existingBmInfo = TableInfo.read(db, "BmInfo");
				if (! _infoBmInfo.equals(_existingBmInfo)) {
					return new RoomOpenHelper.ValidationResult(false, "BmInfo(com.elreto.diplus.db.bm.BmInfo).\n"
							+ " Expected:\n" + _infoBmInfo + "\n"
							+ " Found:\n" + _existingBmInfo);
				}
				// Capacity 22 matches TripInfo's column count once the two version-4 columns are
				// included.
				final HashMap<String, TableInfo.Column> _columnsTripInfo = new HashMap<String, TableInfo.Column>(22);
				_columnsTripInfo.put("time_start", new TableInfo.Column("time_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("preTime", new TableInfo.Column("preTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("power_start", new TableInfo.Column("power_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("mileage_start", new TableInfo.Column("mileage_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("evMileage_start", new TableInfo.Column("evMileage_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("elecCon_start", new TableInfo.Column("elecCon_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("elecPer_start", new TableInfo.Column("elecPer_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("fuelCon_start", new TableInfo.Column("fuelCon_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("fuelPer_start", new TableInfo.Column("fuelPer_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				// Only time_end carries key position 1 here; time_start is 0, in line with PRIMARY
				// KEY(`time_end`).
				_columnsTripInfo.put("time_end", new TableInfo.Column("time_end", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("power_end", new TableInfo.Column("power_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("mileage_end", new TableInfo.Column("mileage_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("evMileage_end", new TableInfo.Column("evMileage_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("elecCon_end", new TableInfo.Column("elecCon_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("elecPer_end", new TableInfo.Column("elecPer_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("fuelCon_end", new TableInfo.Column("fuelCon_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("fuelPer_end", new TableInfo.Column("fuelPer_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("avgSpeed", new TableInfo.Column("avgSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("travelTime", new TableInfo.Column("travelTime", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("mileage", new TableInfo.Column("mileage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				// Expected as NOT NULL with no default value recorded, the same as the other
				// entity columns.
				_columnsTripInfo.put("gunState", new TableInfo.Column("gunState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsTripInfo.put("batteryPower", new TableInfo.Column("batteryPower", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysTripInfo = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesTripInfo = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoTripInfo = new TableInfo("TripInfo", _columnsTripInfo, _foreignKeysTripInfo, _indicesTripInfo);
				final TableInfo _existingTripInfo = TableInfo.read(db, "TripInfo");
				if (! _infoTripInfo.equals(_existingTripInfo)) {
					return new RoomOpenHelper.ValidationResult(false, "TripInfo(com.elreto.diplus.db.bm.TripInfo).\n"
							+ " Expected:\n" + _infoTripInfo + "\n"
							+ " Found:\n" + _existingTripInfo);
				}
				final HashMap<String, TableInfo.Column> _columnsChargingLog = new HashMap<String, TableInfo.Column>(22);
				_columnsChargingLog.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preTime", new TableInfo.Column("preTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("prePower", new TableInfo.Column("prePower", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("power", new TableInfo.Column("power", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preMileage", new TableInfo.Column("preMileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("mileage", new TableInfo.Column("mileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preEvMileage", new TableInfo.Column("preEvMileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("evMileage", new TableInfo.Column("evMileage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preElecCon", new TableInfo.Column("preElecCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("elecCon", new TableInfo.Column("elecCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preElecPer", new TableInfo.Column("preElecPer", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("elecPer_start", new TableInfo.Column("elecPer_start", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("elecPer_end", new TableInfo.Column("elecPer_end", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preFuelCon", new TableInfo.Column("preFuelCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("fuelCon", new TableInfo.Column("fuelCon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("preFuelPer", new TableInfo.Column("preFuelPer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("fuelPer_start", new TableInfo.Column("fuelPer_start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("fuelPer_end", new TableInfo.Column("fuelPer_end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("tripCount", new TableInfo.Column("tripCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("missing", new TableInfo.Column("missing", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsChargingLog.put("chargingType", new TableInfo.Column("chargingType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysChargingLog = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesChargingLog = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoChargingLog = new TableInfo("ChargingLog", _columnsChargingLog, _foreignKeysChargingLog, _indicesChargingLog);
				final TableInfo _existingChargingLog = TableInfo.read(db, "ChargingLog");
				if (! _infoChargingLog.equals(_existingChargingLog)) {
					return new RoomOpenHelper.ValidationResult(false, "ChargingLog(com.elreto.diplus.db.bm.ChargingLog).\n"
							+ " Expected:\n" + _infoChargingLog + "\n"
							+ " Found:\n" + _existingChargingLog);
				}
				final HashMap<String, TableInfo.Column> _columnsAlarmLog = new HashMap<String, TableInfo.Column>(4);
				_columnsAlarmLog.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAlarmLog.put("alarmType", new TableInfo.Column("alarmType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				// The only nullable column in the schema (NOT NULL flag false), matching `alarm`
				// TEXT declared without NOT NULL.
				_columnsAlarmLog.put("alarm", new TableInfo.Column("alarm", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
				_columnsAlarmLog.put("read", new TableInfo.Column("read", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
				final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmLog = new HashSet<TableInfo.ForeignKey>(0);
				final HashSet<TableInfo.Index> _indicesAlarmLog = new HashSet<TableInfo.Index>(0);
				final TableInfo _infoAlarmLog = new TableInfo("AlarmLog", _columnsAlarmLog, _foreignKeysAlarmLog, _indicesAlarmLog);
				final TableInfo _existingAlarmLog = TableInfo.read(db, "AlarmLog");
				if (! _infoAlarmLog.equals(_existingAlarmLog)) {
					return new RoomOpenHelper.ValidationResult(false, "AlarmLog(com.elreto.diplus.db.bm.AlarmLog).\n"
							+ " Expected:\n" + _infoAlarmLog + "\n"
							+ " Found:\n" + _existingAlarmLog);
				}
				// Reached only when all four tables match their expected shape.
				return new RoomOpenHelper.ValidationResult(true, null);
			}
		}, "c77e87591582b65fb91787bc1b8f0d98", "ab3137595911f4add370c731ebae3566");
		// The name is the absolute path chosen in getInstance, so the helper opens that exact
		// file.
		final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
		// The factory comes from the builder configuration; this method only supplies the name and
		// the callback.
		final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
		return _helper;
	}

	@Override
	public InvalidationTracker createInvalidationTracker() {
		final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
		final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
		// Change notifications reach observers only for the names listed, so every queried table
		// must appear here; both maps are empty because no full-text tables or views exist.
		return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "BmInfo","TripInfo","ChargingLog","AlarmLog");
	}

	@Override
	public void clearAllTables() {
		super.assertNotMainThread();
		final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
		try {
			// All four deletes share one transaction, so either every table is emptied or none is.
			super.beginTransaction();
			_db.execSQL("DELETE FROM `BmInfo`");
			_db.execSQL("DELETE FROM `TripInfo`");
			_db.execSQL("DELETE FROM `ChargingLog`");
			_db.execSQL("DELETE FROM `AlarmLog`");
			super.setTransactionSuccessful();
		} finally {
			// In finally so that a failed delete still ends the transaction; without
			// setTransactionSuccessful, that rolls the deletes back.
			super.endTransaction();
			// Folds the write-ahead log back into the main file before VACUUM; the returned cursor
			// is closed at once because only its side effect matters.
			_db.query("PRAGMA wal_checkpoint(FULL)").close();
			// SQLite refuses VACUUM inside a transaction, so when a caller's outer transaction is
			// still open the file is not compacted.
			if (!_db.inTransaction()) {
				_db.execSQL("VACUUM");
			}
		}
	}

	@Override
	public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
		final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
		// An empty list for each DAO means none of them needs a type converter.
		_typeConvertersMap.put(LogDao.class, Collections.<Class<?>>emptyList());
		_typeConvertersMap.put(TripInfoDao.class, Collections.<Class<?>>emptyList());
		_typeConvertersMap.put(ChargingLogDao.class, Collections.<Class<?>>emptyList());
		_typeConvertersMap.put(AlarmLogDao.class, Collections.<Class<?>>emptyList());
		return _typeConvertersMap;
	}

	@Override
	public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
		final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
		return _autoMigrationSpecsSet;
	}

	@Override
	public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
		// No auto-migrations exist; every upgrade goes through the hand-written migrations
		// registered in getInstance.
		final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
		return _autoMigrations;
	}

	@Override
	public AlarmLogDao alarmLogDao() {
		// Fast path without locking once the DAO exists; the second check under the lock means two
		// threads that both see null still create only one object.
		if (alarmLogDaoImpl != null) {
			return alarmLogDaoImpl;
		} else {
			synchronized(this) {
				if(alarmLogDaoImpl == null) {
					alarmLogDaoImpl = new AlarmLogDaoImpl(this);
				}
				return alarmLogDaoImpl;
			}
		}
	}

	@Override
	public ChargingLogDao chargingLogDao() {
		if (chargingLogDaoImpl != null) {
			return chargingLogDaoImpl;
		} else {
			synchronized(this) {
				if(chargingLogDaoImpl == null) {
					chargingLogDaoImpl = new ChargingLogDaoImpl(this);
				}
				return chargingLogDaoImpl;
			}
		}
	}

	@Override
	public TripInfoDao tripInfoDao() {
		if (tripInfoDaoImpl != null) {
			return tripInfoDaoImpl;
		} else {
			synchronized(this) {
				if(tripInfoDaoImpl == null) {
					tripInfoDaoImpl = new TripDaoImpl(this);
				}
				return tripInfoDaoImpl;
			}
		}
	}
}
