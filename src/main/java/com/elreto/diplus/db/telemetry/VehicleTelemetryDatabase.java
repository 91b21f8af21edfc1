/*
 * Declares the Room database that holds eight telemetry tables at schema version 6 and exposes
 * them through one DAO. Five Migration objects each raise the schema by exactly one version, from
 * 1 up to 6. The first, second and fourth add columns to existing tables, while the third and
 * fifth create new tables whose SQL must reproduce what Room expects for the matching entity
 * classes. When they are registered on the database builder, Room chains them, so a version 2 file
 * reaching 6 runs SECOND through FIFTH in that order, and each step relies on the tables left by
 * the steps before it.
 */
package com.elreto.diplus.db.telemetry;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;


import app.telemetry.db.ChargingSession;
import app.telemetry.db.ProjectionCheckpoint;
import app.telemetry.db.RecorderState;
import app.telemetry.db.TelemetryDao;
import app.telemetry.db.TripProjection;
import app.telemetry.db.VehicleSegment;

/**
 * After a migration Room compares each listed entity with the table it finds, so every class here
 * needs a matching table at version 6. exportSchema asks Room's annotation processor to write this
 * version's schema as JSON to the configured schema location.
 */
@Database(
        entities = {
                VehicleSegment.class,
                ChargingSession.class,
                TripProjection.class,
                TripElevationSummary.class,
                ChargingDiagnosticSummary.class,
                SolteTecSession.class,
                RecorderState.class,
                ProjectionCheckpoint.class
        },
        version = 6,
        exportSchema = true
)
public abstract class VehicleTelemetryDatabase extends RoomDatabase {
    // Room generates the body of this method.
    public abstract TelemetryDao telemetryDao();

    /** Runs the given statements in order on the database. */
    public static void executeStatements(SupportSQLiteDatabase db, String... statements) {
        // Statements run one at a time in the order given. If one throws, the later ones are
        // skipped and the exception leaves migrate, so the upgrade fails. An empty argument list
        // does nothing.
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }

    // Adds columns to VehicleSegment, TripProjection and ChargingSession. SQLite refuses ADD
    // COLUMN with NOT NULL unless a non-null DEFAULT is given, so each column carries one, and
    // every existing row takes that value.
    public static final Migration FIRST_MIGRATION = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // SQLite's ALTER TABLE adds one column per statement, which is why each new column
            // needs its own string. The grouping into calls of four has no effect on the result.
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN gearStart INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN gearEnd INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN electricNetDelta REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN chargingCapacityStart REAL NOT NULL DEFAULT -1");
            // Old rows read back as -1 in the three capacity columns but as 0 in
            // chargingCapacityEnergy and maxChargingPower, because the defaults differ.
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN chargingCapacityEnd REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN chargingCapacityMax REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN chargingCapacityEnergy REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN maxChargingPower REAL NOT NULL DEFAULT 0");
            // Existing trips get 0 in every gear-duration column, so their totals stay zero until
            // new rows are written.
            executeStatements(db,
                    "ALTER TABLE TripProjection ADD COLUMN totalDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN parkGearDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN reverseGearDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN neutralGearDurationMs INTEGER NOT NULL DEFAULT 0");
            executeStatements(db,
                    "ALTER TABLE TripProjection ADD COLUMN driveGearDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN manualGearDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN sportGearDurationMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN unknownGearDurationMs INTEGER NOT NULL DEFAULT 0");
            // A TEXT column with NOT NULL also needs a default, so every earlier trip reads
            // electricFlow as 'BALANCED'.
            executeStatements(db,
                    "ALTER TABLE TripProjection ADD COLUMN distanceKm REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN evDistanceKm REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN electricNetKwh REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN electricFlow TEXT NOT NULL DEFAULT 'BALANCED'");
            // For example, an old TripProjection row ends up with averageSpeedKph 0, socStart -1
            // and socEnd -1.
            executeStatements(db,
                    "ALTER TABLE TripProjection ADD COLUMN averageSpeedKph REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE TripProjection ADD COLUMN socStart REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE TripProjection ADD COLUMN socEnd REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE TripProjection ADD COLUMN fuelPercentStart REAL NOT NULL DEFAULT -1");
            // One call can target several tables, because executeStatements passes each string
            // straight to execSQL. The last statement here is the first one that adds a column to
            // ChargingSession.
            executeStatements(db,
                    "ALTER TABLE TripProjection ADD COLUMN fuelPercentEnd REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE TripProjection ADD COLUMN startMileage REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE TripProjection ADD COLUMN endMileage REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN sessionChargingCapacity REAL NOT NULL DEFAULT 0");
            executeStatements(db,
                    "ALTER TABLE ChargingSession ADD COLUMN chargedEnergy REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN energySource TEXT NOT NULL DEFAULT 'NONE'",
                    "ALTER TABLE ChargingSession ADD COLUMN sourceMismatch REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN chargingDurationMs INTEGER NOT NULL DEFAULT 0");
            // Calling execSQL directly has the same effect as passing a single statement to
            // executeStatements.
            db.execSQL("ALTER TABLE ChargingSession ADD COLUMN plugDurationMs INTEGER NOT NULL DEFAULT 0");
            db.execSQL("ALTER TABLE ChargingSession ADD COLUMN maxChargingPower REAL NOT NULL DEFAULT 0");
        }
    };

    // Adds battery columns to VehicleSegment and then ChargingSession. As in FIRST_MIGRATION, each
    // NOT NULL column carries a default that existing rows take.
    public static final Migration SECOND_MIGRATION = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Existing segments get 0 in both precise columns and in the two batteryEnergy columns
            // listed here.
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN socStartPrecise INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN socEndPrecise INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryEnergyKwh REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryEnergyCoverageMs INTEGER NOT NULL DEFAULT 0");
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryEnergyGapMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryPowerMax REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryVoltageMin REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryVoltageMax REAL NOT NULL DEFAULT -1");
            // The minimum and maximum current columns and both SOH columns default to -1, not 0,
            // on existing segments.
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryCurrentMin REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryCurrentMax REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batterySohStart INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batterySohEnd INTEGER NOT NULL DEFAULT -1");
            // The fourth statement switches to ChargingSession and begins the same kind of battery
            // columns there.
            executeStatements(db,
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryCellCount INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryAvailablePowerStart INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE VehicleSegment ADD COLUMN batteryAvailablePowerEnd INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryEnergyKwh REAL NOT NULL DEFAULT 0");
            executeStatements(db,
                    "ALTER TABLE ChargingSession ADD COLUMN batteryEnergyCoverageMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryEnergyGapMs INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN maxBatteryPower REAL NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryVoltageMin REAL NOT NULL DEFAULT -1");
            executeStatements(db,
                    "ALTER TABLE ChargingSession ADD COLUMN batteryVoltageMax REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryCurrentMin REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryCurrentMax REAL NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN batterySoh INTEGER NOT NULL DEFAULT -1");
            // preciseSoc defaults to 0 and estimatedUsableCapacityKwh to 0, while the two raw
            // battery columns before them default to -1.
            executeStatements(db,
                    "ALTER TABLE ChargingSession ADD COLUMN batteryCellCount INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN batteryAvailablePowerRaw INTEGER NOT NULL DEFAULT -1",
                    "ALTER TABLE ChargingSession ADD COLUMN preciseSoc INTEGER NOT NULL DEFAULT 0",
                    "ALTER TABLE ChargingSession ADD COLUMN estimatedUsableCapacityKwh REAL NOT NULL DEFAULT 0");
            // Old charging sessions read capacityConfidence as 'NONE'.
            db.execSQL("ALTER TABLE ChargingSession ADD COLUMN capacityConfidence TEXT NOT NULL DEFAULT 'NONE'");
        }
    };

    // Creates two new tables, each with one index. The backticked names and the
    // index_<table>_<column> index names follow Room's own naming, so they line up with the
    // TripElevationSummary and ChargingDiagnosticSummary entities. Because of IF NOT EXISTS, a
    // table that is already present is kept as it is, even if its columns differ.
    public static final Migration THIRD_MIGRATION = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // Each table is created before its index because CREATE INDEX fails on a table that
            // does not exist. Only stateBlob lacks NOT NULL, matching the single nullable field
            // among the two entities.
            executeStatements(db,
                    "CREATE TABLE IF NOT EXISTS `TripElevationSummary` (`tripId` INTEGER NOT NULL, `startWallMs` INTEGER NOT NULL, `endWallMs` INTEGER NOT NULL, `startAltitudeMeters` INTEGER NOT NULL, `endAltitudeMeters` INTEGER NOT NULL, `minAltitudeMeters` INTEGER NOT NULL, `maxAltitudeMeters` INTEGER NOT NULL, `ascentMeters` INTEGER NOT NULL, `descentMeters` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `rejectedSampleCount` INTEGER NOT NULL, `coveragePermille` INTEGER NOT NULL, `source` INTEGER NOT NULL, `validMask` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `algorithmVersion` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `stateCodecVersion` INTEGER NOT NULL, `stateBlob` BLOB, `updatedWallMs` INTEGER NOT NULL, PRIMARY KEY(`tripId`))",
                    "CREATE INDEX IF NOT EXISTS `index_TripElevationSummary_endWallMs` ON `TripElevationSummary` (`endWallMs`)",
                    "CREATE TABLE IF NOT EXISTS `ChargingDiagnosticSummary` (`sessionId` INTEGER NOT NULL, `fullChargeWallMs` INTEGER NOT NULL, `fullChargeSocPermille` INTEGER NOT NULL, `fullChargeSocPrecise` INTEGER NOT NULL, `fullChargeTempLowDeciC` INTEGER NOT NULL, `fullChargeTempHighDeciC` INTEGER NOT NULL, `endCellVoltageLowMv` INTEGER NOT NULL, `endCellVoltageHighMv` INTEGER NOT NULL, `endDiagnosticWallMs` INTEGER NOT NULL, `endSocPermille` INTEGER NOT NULL, `maxSpreadCellVoltageLowMv` INTEGER NOT NULL, `maxSpreadCellVoltageHighMv` INTEGER NOT NULL, `maxSpreadWallMs` INTEGER NOT NULL, `maxSpreadSocPermille` INTEGER NOT NULL, `sessionTempMinDeciC` INTEGER NOT NULL, `sessionTempMinWallMs` INTEGER NOT NULL, `sessionTempMinSocPermille` INTEGER NOT NULL, `sessionTempMaxDeciC` INTEGER NOT NULL, `sessionTempMaxWallMs` INTEGER NOT NULL, `sessionTempMaxSocPermille` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `invalidSampleCount` INTEGER NOT NULL, `validMask` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `summaryVersion` INTEGER NOT NULL, `curveAvailable` INTEGER NOT NULL, `curveSealed` INTEGER NOT NULL, `curveFirstWallMs` INTEGER NOT NULL, `curveLastWallMs` INTEGER NOT NULL, `curvePointCount` INTEGER NOT NULL, `curveChunkCount` INTEGER NOT NULL, `curveLogicalBytes` INTEGER NOT NULL, `curveFileBytes` INTEGER NOT NULL, `curveCodecVersion` INTEGER NOT NULL, `updatedWallMs` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))",
                    "CREATE INDEX IF NOT EXISTS `index_ChargingDiagnosticSummary_curveLastWallMs` ON `ChargingDiagnosticSummary` (`curveLastWallMs`)");
        }
    };

    // Adds one column to each of two existing tables. diagnosticCharge has no NOT NULL, so it
    // needs no default and existing rows hold NULL. diagnosticChargingDelta is NOT NULL, so
    // existing rows get -1.
    public static final Migration FOURTH_MIGRATION = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            db.execSQL("ALTER TABLE VehicleSegment ADD COLUMN diagnosticCharge BLOB");
            db.execSQL("ALTER TABLE ChargingSession ADD COLUMN diagnosticChargingDelta REAL NOT NULL DEFAULT -1");
        }
    };

    // Every column is NOT NULL with no DEFAULT. That is allowed only because this creates a new,
    // empty table, and inserts must supply every column. The column order and types must match
    // SolteTecSession for Room's validation. There is no index, which matches the entity, which
    // declares none.
    public static final Migration FIFTH_MIGRATION = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase db) {
            // double fields map to REAL, and int, long and boolean fields map to INTEGER, the same
            // types Room derives for SolteTecSession. Declaring the primary key inline on id has
            // the same effect as a separate PRIMARY KEY clause.
            db.execSQL("CREATE TABLE IF NOT EXISTS SolteTecSession ("
                    + "id INTEGER NOT NULL PRIMARY KEY, "
                    + "startWallMs INTEGER NOT NULL, "
                    + "endWallMs INTEGER NOT NULL, "
                    + "durationMs INTEGER NOT NULL, "
                    + "coveredMs INTEGER NOT NULL, "
                    + "cameraKnownMs INTEGER NOT NULL, "
                    + "cameraOnMs INTEGER NOT NULL, "
                    + "sentryMs INTEGER NOT NULL, "
                    + "voltageCoveredMs INTEGER NOT NULL, "
                    + "rechargeMs INTEGER NOT NULL, "
                    + "energyKwh REAL NOT NULL, "
                    + "socStart REAL NOT NULL, "
                    + "socEnd REAL NOT NULL, "
                    + "voltageStartMv INTEGER NOT NULL, "
                    + "voltageEndMv INTEGER NOT NULL, "
                    + "voltageMinMv INTEGER NOT NULL, "
                    + "voltageMaxMv INTEGER NOT NULL, "
                    + "rechargeCount INTEGER NOT NULL, "
                    + "pointCount INTEGER NOT NULL, "
                    + "curveBytes INTEGER NOT NULL, "
                    + "closed INTEGER NOT NULL, "
                    + "startKnown INTEGER NOT NULL, "
                    + "endKnown INTEGER NOT NULL, "
                    + "interrupted INTEGER NOT NULL, "
                    + "externalCharging INTEGER NOT NULL, "
                    + "rechargeObserved INTEGER NOT NULL, "
                    + "curveAvailable INTEGER NOT NULL)");
        }
    };
}
