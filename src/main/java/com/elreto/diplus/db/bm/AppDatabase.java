/*
 * Builds one shared Room database that stores trip, charging, alarm and log entities in a file
 * under the app's own root directory instead of the default databases folder. getInstance creates
 * that directory if needed and builds the database only on its first call, then returns the same
 * object every time. The registered migrations upgrade older files step by step from version 1 to
 * 4. The alias accessors return the same DAOs as the abstract ones.
 */
package com.elreto.diplus.db.bm;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.io.File;

import app.obbetra.AlarmLog;
import app.obbetra.AlarmLogDao;
import app.obbetra.ChargingLog;
import app.obbetra.ChargingLogDao;
import app.obbetra.LogEntity;
import app.obbetra.TripInfoDao;
import app.util.AppUtils;

/**
 * The version must equal the last migration's target; a higher version without a matching
 * migration makes Room refuse to open older files.
 */
@Database(entities = {LogEntity.class, TripInfo.class, ChargingLog.class, AlarmLog.class}, version = 4, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
	// Assigned only inside the synchronized getInstance, so concurrent first calls still build a
	// single database.
	public static AppDatabase INSTANCE;
	public abstract TripInfoDao tripInfoDao();

	// The name the trip screens and the trip tracker use.
	public TripInfoDao tripDao() {
		return tripInfoDao();
	}

	public abstract ChargingLogDao chargingLogDao();
	public abstract AlarmLogDao alarmLogDao();

	// The names the store's read task uses: charging records and the alarm log.
	public ChargingLogDao recordDao() {
		return chargingLogDao();
	}

	public AlarmLogDao statsDao() {
		return alarmLogDao();
	}
	public static final String DB_DIR = AppUtils.vandiplusRoot + "db/";
	public static synchronized AppDatabase getInstance(Context context) {
		if(INSTANCE == null) {
			// The parent directory is created before building because SQLite does not create
			// missing folders for an absolute database path.
			File file = new File(DB_DIR);
			if(!file.exists())
				file.mkdirs();
			// Passing an absolute path puts the file at DB_DIR/van_bm_db; allowMainThreadQueries
			// lets DAO calls run on the UI thread without Room throwing.
			INSTANCE = Room.databaseBuilder(context, AppDatabase.class, new File(file, "van_bm_db").getAbsolutePath()).allowMainThreadQueries().addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4).build();
		}
		return INSTANCE;
	}

	public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// This schema must match the TripInfo entity as it was at version 2, or Room's
			// post-migration validation fails; time_end is the primary key, so a row is keyed by
			// its trip's end time.
			database.execSQL("CREATE TABLE IF NOT EXISTS `TripInfo` (`time_start` INTEGER NOT NULL, `preTime` INTEGER NOT NULL, `power_start` REAL NOT NULL, `mileage_start` INTEGER NOT NULL, `evMileage_start` INTEGER NOT NULL, `elecCon_start` REAL NOT NULL, `elecPer_start` REAL NOT NULL, `fuelCon_start` REAL NOT NULL, `fuelPer_start` INTEGER NOT NULL, `time_end` INTEGER NOT NULL, `power_end` REAL NOT NULL, `mileage_end` INTEGER NOT NULL, `evMileage_end` INTEGER NOT NULL, `elecCon_end` REAL NOT NULL, `elecPer_end` REAL NOT NULL, `fuelCon_end` REAL NOT NULL, `fuelPer_end` INTEGER NOT NULL, `avgSpeed` REAL NOT NULL, `travelTime` REAL NOT NULL, `mileage` REAL NOT NULL, PRIMARY KEY(`time_end`))");
		}
	};

	public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			database.execSQL("CREATE TABLE IF NOT EXISTS `ChargingLog` (`time` INTEGER NOT NULL, `preTime` INTEGER NOT NULL, `prePower` REAL NOT NULL, `power` REAL NOT NULL, `preMileage` INTEGER NOT NULL, `mileage` INTEGER NOT NULL, `preEvMileage` INTEGER NOT NULL, `evMileage` INTEGER NOT NULL, `preElecCon` REAL NOT NULL, `elecCon` REAL NOT NULL, `preElecPer` REAL NOT NULL, `elecPer_start` REAL NOT NULL, `elecPer_end` REAL NOT NULL, `preFuelCon` REAL NOT NULL, `fuelCon` REAL NOT NULL, `preFuelPer` INTEGER NOT NULL, `fuelPer_start` INTEGER NOT NULL, `fuelPer_end` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `tripCount` INTEGER NOT NULL, `missing` INTEGER NOT NULL, `chargingType` INTEGER NOT NULL, PRIMARY KEY(`time`))");
			database.execSQL("CREATE TABLE IF NOT EXISTS `AlarmLog` (`time` INTEGER NOT NULL, `alarmType` INTEGER NOT NULL, `alarm` TEXT, `read` INTEGER NOT NULL, PRIMARY KEY(`time`))");
		}
	};

	/**
	 * v4: adds gunState and batteryPower columns to TripInfo.
	 */
	public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
		@Override
		public void migrate(@NonNull SupportSQLiteDatabase database) {
			// Add columns to TripInfo – no new table needed
			database.execSQL("ALTER TABLE TripInfo ADD COLUMN gunState INTEGER NOT NULL DEFAULT 0");
			// Existing trips get batteryPower 0.
			database.execSQL("ALTER TABLE TripInfo ADD COLUMN batteryPower REAL NOT NULL DEFAULT 0");
		}
	};
}
