/*
 * Creates, checks and empties the SQLite schema of a Room database with eight telemetry tables,
 * and hands out the one DAO that reads and writes them. createOpenHelper builds a RoomOpenHelper
 * around a delegate. The delegate creates the tables and indices on a new file and drops them on a
 * destructive migration. It also compares each table's real columns and indices with the declared
 * ones, table by table, and stops at the first mismatch. onOpen stores the open database and
 * starts invalidation tracking before user callbacks run, so the tracker can watch writes to the
 * same eight tables. clearAllTables deletes every row in one transaction and then compacts the
 * file. telemetryDao builds the DAO lazily and caches it.
 */
package com.elreto.diplus.db.telemetry;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.telemetry.db.TelemetryDao;
import app.telemetry.db.VehicleSegmentDaoImpl;


import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete Room database class. Its create, drop and validate logic must agree with the DDL
 * strings and with the identity hash, or opening the file fails.
 */
public final class VehicleTelemetryDatabase_Impl extends VehicleTelemetryDatabase {
   /**
    * Cached DAO instance, null until the first call to telemetryDao(). It is volatile so that a
    * thread reading it outside the lock sees a fully built object.
    */
   public volatile VehicleSegmentDaoImpl telemetryDao;

   /**
    * Called by Room while the database object is being set up. The returned helper opens the file
    * lazily, on the first readable or writable access.
    */
   @Override
   public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
      // The factory chosen in the configuration builds the real helper. The configuration's name
      // picks the file; on Android a null name gives an in-memory database. RoomOpenHelper is
      // registered as the callback, so every create, upgrade and open passes through the delegate
      // below. The two strings after the delegate are the identity hash and the legacy hash that
      // Room compares with the value stored in room_master_table.
      return configuration.sqliteOpenHelperFactory.create(
         androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
               // Runs once on a new, empty file. Each table is created before its own indices, and
               // the master table row comes last.
               @Override
               public void createAllTables(SupportSQLiteDatabase database) {
                  // VehicleSegment has 76 columns, segmentId as primary key, and three indices.
                  // Columns added with NOT NULL DEFAULT (for example gearStart 0 or
                  // chargingCapacityStart -1) must keep those exact defaults, because
                  // onValidateSchema compares them. diagnosticCharge is the only column here that
                  // may be null.
                  executeStatements(database,
                     "CREATE TABLE IF NOT EXISTS `VehicleSegment` (`segmentId` INTEGER NOT NULL, `source_generation` INTEGER NOT NULL, `segment_type` INTEGER NOT NULL, `start_wall_ms` INTEGER NOT NULL, `end_wall_ms` INTEGER NOT NULL, `start_elapsed_ms` INTEGER NOT NULL, `end_elapsed_ms` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `powerLevelStart` INTEGER NOT NULL, `powerLevelEnd` INTEGER NOT NULL, `gearStart` INTEGER NOT NULL DEFAULT 0, `gearEnd` INTEGER NOT NULL DEFAULT 0, `gearGroupStart` INTEGER NOT NULL, `gearGroupEnd` INTEGER NOT NULL, `plugStateStart` INTEGER NOT NULL, `plugStateEnd` INTEGER NOT NULL, `workStateStart` INTEGER NOT NULL, `workStateEnd` INTEGER NOT NULL, `socStart` REAL NOT NULL, `socEnd` REAL NOT NULL, `socMin` REAL NOT NULL, `socMax` REAL NOT NULL, `fuelStart` REAL NOT NULL, `fuelEnd` REAL NOT NULL, `fuelMin` REAL NOT NULL, `fuelMax` REAL NOT NULL, `startMileage` REAL NOT NULL, `endMileage` REAL NOT NULL, `distance` REAL NOT NULL, `startEvMileage` REAL NOT NULL, `endEvMileage` REAL NOT NULL, `evDistance` REAL NOT NULL, `startTotalElecCon` REAL NOT NULL, `endTotalElecCon` REAL NOT NULL, `electricDelta` REAL NOT NULL, `electricNetDelta` REAL NOT NULL DEFAULT 0, `startTotalFuelCon` REAL NOT NULL, `endTotalFuelCon` REAL NOT NULL, `fuelDelta` REAL NOT NULL, `startExternalChargingTotal` REAL NOT NULL, `endExternalChargingTotal` REAL NOT NULL, `externalChargingDelta` REAL NOT NULL, `diagnosticCharge` BLOB, `chargingCapacityStart` REAL NOT NULL DEFAULT -1, `chargingCapacityEnd` REAL NOT NULL DEFAULT -1, `chargingCapacityMax` REAL NOT NULL DEFAULT -1, `chargingCapacityEnergy` REAL NOT NULL DEFAULT 0, `maxChargingPower` REAL NOT NULL DEFAULT 0, `socStartPrecise` INTEGER NOT NULL DEFAULT 0, `socEndPrecise` INTEGER NOT NULL DEFAULT 0, `batteryEnergyKwh` REAL NOT NULL DEFAULT 0, `batteryEnergyCoverageMs` INTEGER NOT NULL DEFAULT 0, `batteryEnergyGapMs` INTEGER NOT NULL DEFAULT 0, `batteryPowerMax` REAL NOT NULL DEFAULT 0, `batteryVoltageMin` REAL NOT NULL DEFAULT -1, `batteryVoltageMax` REAL NOT NULL DEFAULT -1, `batteryCurrentMin` REAL NOT NULL DEFAULT -1, `batteryCurrentMax` REAL NOT NULL DEFAULT -1, `batterySohStart` INTEGER NOT NULL DEFAULT -1, `batterySohEnd` INTEGER NOT NULL DEFAULT -1, `batteryCellCount` INTEGER NOT NULL DEFAULT -1, `batteryAvailablePowerStart` INTEGER NOT NULL DEFAULT -1, `batteryAvailablePowerEnd` INTEGER NOT NULL DEFAULT -1, `movingDurationMs` INTEGER NOT NULL, `engineRunningDurationMs` INTEGER NOT NULL, `acOnDurationMs` INTEGER NOT NULL, `maxSpeed` REAL NOT NULL, `firstChargeEvidenceWallMs` INTEGER NOT NULL, `lastChargeEvidenceWallMs` INTEGER NOT NULL, `evidenceMask` INTEGER NOT NULL, `validMask` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `closeReason` INTEGER NOT NULL, `algorithmVersion` INTEGER NOT NULL, `closed` INTEGER NOT NULL, PRIMARY KEY(`segmentId`))",
                     "CREATE INDEX IF NOT EXISTS `index_VehicleSegment_start_wall_ms` ON `VehicleSegment` (`start_wall_ms`)",
                     "CREATE INDEX IF NOT EXISTS `index_VehicleSegment_segment_type_start_wall_ms` ON `VehicleSegment` (`segment_type`, `start_wall_ms`)",
                     "CREATE INDEX IF NOT EXISTS `index_VehicleSegment_closed_segmentId` ON `VehicleSegment` (`closed`, `segmentId`)");
                  // ChargingSession is keyed by sessionId. The TEXT columns energySource and
                  // capacityConfidence default to the literal 'NONE', so their quoted defaults
                  // must match the Column entries in onValidateSchema character for character.
                  executeStatements(database,
                     "CREATE TABLE IF NOT EXISTS `ChargingSession` (`sessionId` INTEGER NOT NULL, `state` INTEGER NOT NULL, `plug_in_wall_ms` INTEGER NOT NULL, `first_charge_wall_ms` INTEGER NOT NULL, `last_charge_wall_ms` INTEGER NOT NULL, `ending_wall_ms` INTEGER NOT NULL, `unplug_wall_ms` INTEGER NOT NULL, `plugSoc` REAL NOT NULL, `chargeStartSoc` REAL NOT NULL, `chargeEndSoc` REAL NOT NULL, `peakSoc` REAL NOT NULL, `unplugSoc` REAL NOT NULL, `startExternalChargingTotal` REAL NOT NULL, `endExternalChargingTotal` REAL NOT NULL, `externalChargingDelta` REAL NOT NULL, `chargeIntervalCount` INTEGER NOT NULL, `firstSourceSegmentId` INTEGER NOT NULL, `lastSourceSegmentId` INTEGER NOT NULL, `evidenceMask` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `finishReason` INTEGER NOT NULL, `projectionVersion` INTEGER NOT NULL, `updated_wall_ms` INTEGER NOT NULL, `sessionChargingCapacity` REAL NOT NULL DEFAULT 0, `chargedEnergy` REAL NOT NULL DEFAULT 0, `diagnosticChargingDelta` REAL NOT NULL DEFAULT -1, `energySource` TEXT NOT NULL DEFAULT 'NONE', `sourceMismatch` REAL NOT NULL DEFAULT 0, `chargingDurationMs` INTEGER NOT NULL DEFAULT 0, `plugDurationMs` INTEGER NOT NULL DEFAULT 0, `maxChargingPower` REAL NOT NULL DEFAULT 0, `batteryEnergyKwh` REAL NOT NULL DEFAULT 0, `batteryEnergyCoverageMs` INTEGER NOT NULL DEFAULT 0, `batteryEnergyGapMs` INTEGER NOT NULL DEFAULT 0, `maxBatteryPower` REAL NOT NULL DEFAULT 0, `batteryVoltageMin` REAL NOT NULL DEFAULT -1, `batteryVoltageMax` REAL NOT NULL DEFAULT -1, `batteryCurrentMin` REAL NOT NULL DEFAULT -1, `batteryCurrentMax` REAL NOT NULL DEFAULT -1, `batterySoh` INTEGER NOT NULL DEFAULT -1, `batteryCellCount` INTEGER NOT NULL DEFAULT -1, `batteryAvailablePowerRaw` INTEGER NOT NULL DEFAULT -1, `preciseSoc` INTEGER NOT NULL DEFAULT 0, `estimatedUsableCapacityKwh` REAL NOT NULL DEFAULT 0, `capacityConfidence` TEXT NOT NULL DEFAULT 'NONE', PRIMARY KEY(`sessionId`))",
                     "CREATE INDEX IF NOT EXISTS `index_ChargingSession_plug_in_wall_ms` ON `ChargingSession` (`plug_in_wall_ms`)",
                     "CREATE INDEX IF NOT EXISTS `index_ChargingSession_first_charge_wall_ms` ON `ChargingSession` (`first_charge_wall_ms`)",
                     "CREATE INDEX IF NOT EXISTS `index_ChargingSession_state_lastSourceSegmentId` ON `ChargingSession` (`state`, `lastSourceSegmentId`)");
                  // TripProjection carries both older columns (distance, averageSpeed) and
                  // unit-suffixed ones (distanceKm, averageSpeedKph) side by side.
                  // TripElevationSummary is created in this same batch, and its index follows in
                  // the next call, after the table exists.
                  executeStatements(database,
                     "CREATE TABLE IF NOT EXISTS `TripProjection` (`tripId` INTEGER NOT NULL, `start_wall_ms` INTEGER NOT NULL, `end_wall_ms` INTEGER NOT NULL, `movingDurationMs` INTEGER NOT NULL, `inGearIdleDurationMs` INTEGER NOT NULL, `parkedReadyDurationMs` INTEGER NOT NULL, `engineRunningDurationMs` INTEGER NOT NULL, `acOnDurationMs` INTEGER NOT NULL, `distance` REAL NOT NULL, `evDistance` REAL NOT NULL, `electricDelta` REAL NOT NULL, `fuelDelta` REAL NOT NULL, `averageSpeed` REAL NOT NULL, `maxSpeed` REAL NOT NULL, `firstSourceSegmentId` INTEGER NOT NULL, `lastSourceSegmentId` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `projectionVersion` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `totalDurationMs` INTEGER NOT NULL DEFAULT 0, `parkGearDurationMs` INTEGER NOT NULL DEFAULT 0, `reverseGearDurationMs` INTEGER NOT NULL DEFAULT 0, `neutralGearDurationMs` INTEGER NOT NULL DEFAULT 0, `driveGearDurationMs` INTEGER NOT NULL DEFAULT 0, `manualGearDurationMs` INTEGER NOT NULL DEFAULT 0, `sportGearDurationMs` INTEGER NOT NULL DEFAULT 0, `unknownGearDurationMs` INTEGER NOT NULL DEFAULT 0, `distanceKm` REAL NOT NULL DEFAULT 0, `evDistanceKm` REAL NOT NULL DEFAULT 0, `electricNetKwh` REAL NOT NULL DEFAULT 0, `electricFlow` TEXT NOT NULL DEFAULT 'BALANCED', `averageSpeedKph` REAL NOT NULL DEFAULT 0, `socStart` REAL NOT NULL DEFAULT -1, `socEnd` REAL NOT NULL DEFAULT -1, `fuelPercentStart` REAL NOT NULL DEFAULT -1, `fuelPercentEnd` REAL NOT NULL DEFAULT -1, `startMileage` REAL NOT NULL DEFAULT -1, `endMileage` REAL NOT NULL DEFAULT -1, PRIMARY KEY(`tripId`))",
                     "CREATE INDEX IF NOT EXISTS `index_TripProjection_start_wall_ms` ON `TripProjection` (`start_wall_ms`)",
                     "CREATE INDEX IF NOT EXISTS `index_TripProjection_end_wall_ms` ON `TripProjection` (`end_wall_ms`)",
                     "CREATE TABLE IF NOT EXISTS `TripElevationSummary` (`tripId` INTEGER NOT NULL, `startWallMs` INTEGER NOT NULL, `endWallMs` INTEGER NOT NULL, `startAltitudeMeters` INTEGER NOT NULL, `endAltitudeMeters` INTEGER NOT NULL, `minAltitudeMeters` INTEGER NOT NULL, `maxAltitudeMeters` INTEGER NOT NULL, `ascentMeters` INTEGER NOT NULL, `descentMeters` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `rejectedSampleCount` INTEGER NOT NULL, `coveragePermille` INTEGER NOT NULL, `source` INTEGER NOT NULL, `validMask` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `algorithmVersion` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `stateCodecVersion` INTEGER NOT NULL, `stateBlob` BLOB, `updatedWallMs` INTEGER NOT NULL, PRIMARY KEY(`tripId`))");
                  // The endWallMs index is created here because its table came from the previous
                  // call. ChargingDiagnosticSummary and SolteTecSession follow; SolteTecSession
                  // has no index.
                  executeStatements(database,
                     "CREATE INDEX IF NOT EXISTS `index_TripElevationSummary_endWallMs` ON `TripElevationSummary` (`endWallMs`)",
                     "CREATE TABLE IF NOT EXISTS `ChargingDiagnosticSummary` (`sessionId` INTEGER NOT NULL, `fullChargeWallMs` INTEGER NOT NULL, `fullChargeSocPermille` INTEGER NOT NULL, `fullChargeSocPrecise` INTEGER NOT NULL, `fullChargeTempLowDeciC` INTEGER NOT NULL, `fullChargeTempHighDeciC` INTEGER NOT NULL, `endCellVoltageLowMv` INTEGER NOT NULL, `endCellVoltageHighMv` INTEGER NOT NULL, `endDiagnosticWallMs` INTEGER NOT NULL, `endSocPermille` INTEGER NOT NULL, `maxSpreadCellVoltageLowMv` INTEGER NOT NULL, `maxSpreadCellVoltageHighMv` INTEGER NOT NULL, `maxSpreadWallMs` INTEGER NOT NULL, `maxSpreadSocPermille` INTEGER NOT NULL, `sessionTempMinDeciC` INTEGER NOT NULL, `sessionTempMinWallMs` INTEGER NOT NULL, `sessionTempMinSocPermille` INTEGER NOT NULL, `sessionTempMaxDeciC` INTEGER NOT NULL, `sessionTempMaxWallMs` INTEGER NOT NULL, `sessionTempMaxSocPermille` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `invalidSampleCount` INTEGER NOT NULL, `validMask` INTEGER NOT NULL, `qualityFlags` INTEGER NOT NULL, `summaryVersion` INTEGER NOT NULL, `curveAvailable` INTEGER NOT NULL, `curveSealed` INTEGER NOT NULL, `curveFirstWallMs` INTEGER NOT NULL, `curveLastWallMs` INTEGER NOT NULL, `curvePointCount` INTEGER NOT NULL, `curveChunkCount` INTEGER NOT NULL, `curveLogicalBytes` INTEGER NOT NULL, `curveFileBytes` INTEGER NOT NULL, `curveCodecVersion` INTEGER NOT NULL, `updatedWallMs` INTEGER NOT NULL, PRIMARY KEY(`sessionId`))",
                     "CREATE INDEX IF NOT EXISTS `index_ChargingDiagnosticSummary_curveLastWallMs` ON `ChargingDiagnosticSummary` (`curveLastWallMs`)",
                     "CREATE TABLE IF NOT EXISTS `SolteTecSession` (`id` INTEGER NOT NULL, `startWallMs` INTEGER NOT NULL, `endWallMs` INTEGER NOT NULL, `durationMs` INTEGER NOT NULL, `coveredMs` INTEGER NOT NULL, `cameraKnownMs` INTEGER NOT NULL, `cameraOnMs` INTEGER NOT NULL, `sentryMs` INTEGER NOT NULL, `voltageCoveredMs` INTEGER NOT NULL, `rechargeMs` INTEGER NOT NULL, `energyKwh` REAL NOT NULL, `socStart` REAL NOT NULL, `socEnd` REAL NOT NULL, `voltageStartMv` INTEGER NOT NULL, `voltageEndMv` INTEGER NOT NULL, `voltageMinMv` INTEGER NOT NULL, `voltageMaxMv` INTEGER NOT NULL, `rechargeCount` INTEGER NOT NULL, `pointCount` INTEGER NOT NULL, `curveBytes` INTEGER NOT NULL, `closed` INTEGER NOT NULL, `startKnown` INTEGER NOT NULL, `endKnown` INTEGER NOT NULL, `interrupted` INTEGER NOT NULL, `externalCharging` INTEGER NOT NULL, `rechargeObserved` INTEGER NOT NULL, `curveAvailable` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                  // RecorderState and ProjectionCheckpoint use TEXT primary keys, unlike the
                  // INTEGER keys elsewhere. INSERT OR REPLACE writes the identity hash into
                  // room_master_table under a fixed id, so the table keeps one row. That hash must
                  // equal the identity hash passed to RoomOpenHelper, or a later open reports a
                  // schema mismatch.
                  executeStatements(database,
                     "CREATE TABLE IF NOT EXISTS `RecorderState` (`stateKey` TEXT NOT NULL, `activeSegmentId` INTEGER NOT NULL, `sourceGeneration` INTEGER NOT NULL, `last_wall_ms` INTEGER NOT NULL, `last_elapsed_ms` INTEGER NOT NULL, `pendingDisconnectWallMs` INTEGER NOT NULL, `activeState` BLOB, `stateCodecVersion` INTEGER NOT NULL, `algorithmVersion` INTEGER NOT NULL, `updated_wall_ms` INTEGER NOT NULL, PRIMARY KEY(`stateKey`))",
                     "CREATE TABLE IF NOT EXISTS `ProjectionCheckpoint` (`projectionType` TEXT NOT NULL, `projectionVersion` INTEGER NOT NULL, `lastClosedSegmentId` INTEGER NOT NULL, `activeProjectionId` INTEGER NOT NULL, `state` BLOB, `updated_wall_ms` INTEGER NOT NULL, PRIMARY KEY(`projectionType`))",
                     "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)",
                     "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a51902dca35a85b9c3e21501dd420a33')");
               }

               // Used when Room rebuilds the schema destructively. Every table is dropped, and
               // then each registered callback is told through onDestructiveMigration, so
               // listeners can drop any cached data.
               @Override
               public void dropAllTables(SupportSQLiteDatabase database) {
                  // DROP TABLE also removes each table's indices, so no separate DROP INDEX
                  // statements are needed. IF EXISTS keeps this working when a table was never
                  // created.
                  executeStatements(database, "DROP TABLE IF EXISTS `VehicleSegment`", "DROP TABLE IF EXISTS `ChargingSession`",
                     "DROP TABLE IF EXISTS `TripProjection`", "DROP TABLE IF EXISTS `TripElevationSummary`");
                  // room_master_table is not dropped here. Its identity row is replaced when
                  // createAllTables runs again.
                  executeStatements(database, "DROP TABLE IF EXISTS `ChargingDiagnosticSummary`",
                     "DROP TABLE IF EXISTS `SolteTecSession`", "DROP TABLE IF EXISTS `RecorderState`",
                     "DROP TABLE IF EXISTS `ProjectionCheckpoint`");
                  // mCallbacks is null when no callbacks were registered, so every loop over it is
                  // guarded. The loop indexes by size rather than using an iterator.
                  if (VehicleTelemetryDatabase_Impl.this.mCallbacks != null) {
                     int size = VehicleTelemetryDatabase_Impl.this.mCallbacks.size();

                     for (int i = 0; i < size; i++) {
                        ((Callback) VehicleTelemetryDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(database);
                     }
                  }
               }

               // Runs after createAllTables on a new file, and forwards the event to each
               // registered callback in registration order.
               @Override
               public void onCreate(SupportSQLiteDatabase database) {
                  // Same null guard as in dropAllTables. With no callbacks registered, creation
                  // still succeeds silently.
                  if (VehicleTelemetryDatabase_Impl.this.mCallbacks != null) {
                     int size = VehicleTelemetryDatabase_Impl.this.mCallbacks.size();

                     for (int i = 0; i < size; i++) {
                        ((Callback) VehicleTelemetryDatabase_Impl.this.mCallbacks.get(i)).onCreate(database);
                     }
                  }
               }

               // Runs on every open, after any create or migration step.
               @Override
               public void onOpen(SupportSQLiteDatabase database) {
                  // mDatabase must be set before the tracker is initialised and before callbacks
                  // run, because both may use the database object through this class.
                  VehicleTelemetryDatabase_Impl.this.mDatabase = database;
                  // Sets up the invalidation tracker on this connection before any callback can
                  // write. Writes made from onOpen callbacks are therefore seen by observers.
                  VehicleTelemetryDatabase_Impl.this.internalInitInvalidationTracker(database);
                  // User onOpen callbacks run last, when the schema and tracking are already in
                  // place.
                  if (VehicleTelemetryDatabase_Impl.this.mCallbacks != null) {
                     int size = VehicleTelemetryDatabase_Impl.this.mCallbacks.size();

                     for (int i = 0; i < size; i++) {
                        ((Callback) VehicleTelemetryDatabase_Impl.this.mCallbacks.get(i)).onOpen(database);
                     }
                  }
               }

               // Nothing needs to happen after migrations, because this schema has no FTS tables
               // whose sync triggers would need rebuilding.
               @Override
               public void onPostMigrate(SupportSQLiteDatabase database) {
               }

               // Runs before migration steps are applied.
               @Override
               public void onPreMigrate(SupportSQLiteDatabase database) {
                  // Removes any Room FTS sync triggers before migrations change tables, so those
                  // triggers cannot fire against a half-migrated schema.
                  DBUtil.dropFtsSyncTriggers(database);
               }

               // Checks the eight tables in a fixed order: VehicleSegment, ChargingSession,
               // TripProjection, TripElevationSummary, ChargingDiagnosticSummary, SolteTecSession,
               // RecorderState, ProjectionCheckpoint. It returns at the first table whose live
               // shape differs from the expected one, so later tables are not checked in that
               // pass. After a migration, RoomOpenHelper turns a false result into an exception
               // carrying the returned message.
               @Override
               public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase database) {
                  // The capacity equals the column count. HashMap rounds 76 up to 128 buckets with
                  // a resize threshold of 96, so all 76 puts fit without rehashing. The map is
                  // keyed by column name, so each name must appear only once.
                  HashMap columns = new HashMap(76);
                  // Column arguments are name, SQL type, not-null, position in the primary key (1
                  // for the single key column, 0 otherwise), default value and a final flag kept
                  // at 1 throughout.
                  columns.put("segmentId", new Column("segmentId", "INTEGER", true, 1, null, 1));
                  columns.put("source_generation", new Column("source_generation", "INTEGER", true, 0, null, 1));
                  columns.put("segment_type", new Column("segment_type", "INTEGER", true, 0, null, 1));
                  columns.put("start_wall_ms", new Column("start_wall_ms", "INTEGER", true, 0, null, 1));
                  columns.put("end_wall_ms", new Column("end_wall_ms", "INTEGER", true, 0, null, 1));
                  columns.put("start_elapsed_ms", new Column("start_elapsed_ms", "INTEGER", true, 0, null, 1));
                  columns.put("end_elapsed_ms", new Column("end_elapsed_ms", "INTEGER", true, 0, null, 1));
                  columns.put("durationMs", new Column("durationMs", "INTEGER", true, 0, null, 1));
                  columns.put("powerLevelStart", new Column("powerLevelStart", "INTEGER", true, 0, null, 1));
                  columns.put("powerLevelEnd", new Column("powerLevelEnd", "INTEGER", true, 0, null, 1));
                  // The default is given as the SQL literal "0" to match DEFAULT 0 in the DDL.
                  // Columns without a DEFAULT clause pass null.
                  columns.put("gearStart", new Column("gearStart", "INTEGER", true, 0, "0", 1));
                  columns.put("gearEnd", new Column("gearEnd", "INTEGER", true, 0, "0", 1));
                  columns.put("gearGroupStart", new Column("gearGroupStart", "INTEGER", true, 0, null, 1));
                  columns.put("gearGroupEnd", new Column("gearGroupEnd", "INTEGER", true, 0, null, 1));
                  columns.put("plugStateStart", new Column("plugStateStart", "INTEGER", true, 0, null, 1));
                  columns.put("plugStateEnd", new Column("plugStateEnd", "INTEGER", true, 0, null, 1));
                  columns.put("workStateStart", new Column("workStateStart", "INTEGER", true, 0, null, 1));
                  columns.put("workStateEnd", new Column("workStateEnd", "INTEGER", true, 0, null, 1));
                  columns.put("socStart", new Column("socStart", "REAL", true, 0, null, 1));
                  columns.put("socEnd", new Column("socEnd", "REAL", true, 0, null, 1));
                  columns.put("socMin", new Column("socMin", "REAL", true, 0, null, 1));
                  columns.put("socMax", new Column("socMax", "REAL", true, 0, null, 1));
                  columns.put("fuelStart", new Column("fuelStart", "REAL", true, 0, null, 1));
                  columns.put("fuelEnd", new Column("fuelEnd", "REAL", true, 0, null, 1));
                  columns.put("fuelMin", new Column("fuelMin", "REAL", true, 0, null, 1));
                  columns.put("fuelMax", new Column("fuelMax", "REAL", true, 0, null, 1));
                  columns.put("startMileage", new Column("startMileage", "REAL", true, 0, null, 1));
                  columns.put("endMileage", new Column("endMileage", "REAL", true, 0, null, 1));
                  columns.put("distance", new Column("distance", "REAL", true, 0, null, 1));
                  columns.put("startEvMileage", new Column("startEvMileage", "REAL", true, 0, null, 1));
                  columns.put("endEvMileage", new Column("endEvMileage", "REAL", true, 0, null, 1));
                  columns.put("evDistance", new Column("evDistance", "REAL", true, 0, null, 1));
                  columns.put("startTotalElecCon", new Column("startTotalElecCon", "REAL", true, 0, null, 1));
                  columns.put("endTotalElecCon", new Column("endTotalElecCon", "REAL", true, 0, null, 1));
                  columns.put("electricDelta", new Column("electricDelta", "REAL", true, 0, null, 1));
                  // electricNetDelta takes a default while its neighbours electricDelta and
                  // fuelDelta do not. This mirrors the DDL and must stay aligned with it.
                  columns.put("electricNetDelta", new Column("electricNetDelta", "REAL", true, 0, "0", 1));
                  columns.put("startTotalFuelCon", new Column("startTotalFuelCon", "REAL", true, 0, null, 1));
                  columns.put("endTotalFuelCon", new Column("endTotalFuelCon", "REAL", true, 0, null, 1));
                  columns.put("fuelDelta", new Column("fuelDelta", "REAL", true, 0, null, 1));
                  columns.put("startExternalChargingTotal", new Column("startExternalChargingTotal", "REAL", true, 0, null, 1));
                  columns.put("endExternalChargingTotal", new Column("endExternalChargingTotal", "REAL", true, 0, null, 1));
                  columns.put("externalChargingDelta", new Column("externalChargingDelta", "REAL", true, 0, null, 1));
                  // The not-null flag is false because the DDL declares this BLOB without NOT
                  // NULL. It is the only nullable column in VehicleSegment.
                  columns.put("diagnosticCharge", new Column("diagnosticCharge", "BLOB", false, 0, null, 1));
                  // A default of "-1" here matches DEFAULT -1 in the DDL for the charging-capacity
                  // and battery min/max columns. Writing "-1.0" instead would not match the
                  // literal the DDL declares.
                  columns.put("chargingCapacityStart", new Column("chargingCapacityStart", "REAL", true, 0, "-1", 1));
                  columns.put("chargingCapacityEnd", new Column("chargingCapacityEnd", "REAL", true, 0, "-1", 1));
                  columns.put("chargingCapacityMax", new Column("chargingCapacityMax", "REAL", true, 0, "-1", 1));
                  columns.put("chargingCapacityEnergy", new Column("chargingCapacityEnergy", "REAL", true, 0, "0", 1));
                  columns.put("maxChargingPower", new Column("maxChargingPower", "REAL", true, 0, "0", 1));
                  columns.put("socStartPrecise", new Column("socStartPrecise", "INTEGER", true, 0, "0", 1));
                  columns.put("socEndPrecise", new Column("socEndPrecise", "INTEGER", true, 0, "0", 1));
                  columns.put("batteryEnergyKwh", new Column("batteryEnergyKwh", "REAL", true, 0, "0", 1));
                  columns.put("batteryEnergyCoverageMs", new Column("batteryEnergyCoverageMs", "INTEGER", true, 0, "0", 1));
                  columns.put("batteryEnergyGapMs", new Column("batteryEnergyGapMs", "INTEGER", true, 0, "0", 1));
                  columns.put("batteryPowerMax", new Column("batteryPowerMax", "REAL", true, 0, "0", 1));
                  columns.put("batteryVoltageMin", new Column("batteryVoltageMin", "REAL", true, 0, "-1", 1));
                  columns.put("batteryVoltageMax", new Column("batteryVoltageMax", "REAL", true, 0, "-1", 1));
                  columns.put("batteryCurrentMin", new Column("batteryCurrentMin", "REAL", true, 0, "-1", 1));
                  columns.put("batteryCurrentMax", new Column("batteryCurrentMax", "REAL", true, 0, "-1", 1));
                  columns.put("batterySohStart", new Column("batterySohStart", "INTEGER", true, 0, "-1", 1));
                  columns.put("batterySohEnd", new Column("batterySohEnd", "INTEGER", true, 0, "-1", 1));
                  columns.put("batteryCellCount", new Column("batteryCellCount", "INTEGER", true, 0, "-1", 1));
                  columns.put("batteryAvailablePowerStart", new Column("batteryAvailablePowerStart", "INTEGER", true, 0, "-1", 1));
                  columns.put("batteryAvailablePowerEnd", new Column("batteryAvailablePowerEnd", "INTEGER", true, 0, "-1", 1));
                  columns.put("movingDurationMs", new Column("movingDurationMs", "INTEGER", true, 0, null, 1));
                  columns.put("engineRunningDurationMs", new Column("engineRunningDurationMs", "INTEGER", true, 0, null, 1));
                  columns.put("acOnDurationMs", new Column("acOnDurationMs", "INTEGER", true, 0, null, 1));
                  columns.put("maxSpeed", new Column("maxSpeed", "REAL", true, 0, null, 1));
                  columns.put("firstChargeEvidenceWallMs", new Column("firstChargeEvidenceWallMs", "INTEGER", true, 0, null, 1));
                  columns.put("lastChargeEvidenceWallMs", new Column("lastChargeEvidenceWallMs", "INTEGER", true, 0, null, 1));
                  columns.put("evidenceMask", new Column("evidenceMask", "INTEGER", true, 0, null, 1));
                  columns.put("validMask", new Column("validMask", "INTEGER", true, 0, null, 1));
                  columns.put("sampleCount", new Column("sampleCount", "INTEGER", true, 0, null, 1));
                  columns.put("qualityFlags", new Column("qualityFlags", "INTEGER", true, 0, null, 1));
                  columns.put("closeReason", new Column("closeReason", "INTEGER", true, 0, null, 1));
                  columns.put("algorithmVersion", new Column("algorithmVersion", "INTEGER", true, 0, null, 1));
                  columns.put("closed", new Column("closed", "INTEGER", true, 0, null, 1));
                  // Empty because no table in this schema declares a foreign key. That also leaves
                  // clearAllTables free to delete tables in any order.
                  HashSet foreignKeys = new HashSet(0);
                  // Capacity 3 matches the three VehicleSegment indices. Index equality covers
                  // name, uniqueness, column list and sort orders.
                  HashSet indices = new HashSet(3);
                  // Each Index gives the name, non-unique, the column list and one sort order per
                  // column. These must match the CREATE INDEX statements, including column order
                  // in composite indices.
                  indices.add(new Index("index_VehicleSegment_start_wall_ms", false, Arrays.asList("start_wall_ms"), Arrays.asList("ASC")));
                  indices.add(new Index("index_VehicleSegment_segment_type_start_wall_ms", false, Arrays.asList("segment_type", "start_wall_ms"), Arrays.asList("ASC", "ASC")));
                  indices.add(new Index("index_VehicleSegment_closed_segmentId", false, Arrays.asList("closed", "segmentId"), Arrays.asList("ASC", "ASC")));
                  // The expected description is assembled from the maps above and then compared
                  // with what SQLite reports for the table.
                  TableInfo expected = new TableInfo("VehicleSegment", columns, foreignKeys, indices);
                  // Reads the live table's columns, foreign keys and indices from the open
                  // database through SQLite's table-info queries.
                  TableInfo info = TableInfo.read(database, "VehicleSegment");
                  // Any difference fails the check, for example a column missing after a bad
                  // migration or a NOT NULL flag that differs.
                  if (!expected.equals(info)) {
                     // The message names the table with its entity class and prints both
                     // descriptions, so the mismatching column or index can be found by comparing
                     // them.
                     return new ValidationResult(false, "VehicleSegment(com.elreto.diplus.db.telemetry.VehicleSegment).\n Expected:\n" + expected + "\n Found:\n" + info);
                  } else {
                     // Reuses the same variables for the next table. Each branch starts from a new
                     // map and set, so no entries carry over from the previous table.
                     columns = new HashMap(45);
                     // sessionId is the single-column primary key of ChargingSession, so its
                     // position is 1. In ChargingDiagnosticSummary the same name is also a primary
                     // key, in a separate table.
                     columns.put("sessionId", new Column("sessionId", "INTEGER", true, 1, null, 1));
                     columns.put("state", new Column("state", "INTEGER", true, 0, null, 1));
                     columns.put("plug_in_wall_ms", new Column("plug_in_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("first_charge_wall_ms", new Column("first_charge_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("last_charge_wall_ms", new Column("last_charge_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("ending_wall_ms", new Column("ending_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("unplug_wall_ms", new Column("unplug_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("plugSoc", new Column("plugSoc", "REAL", true, 0, null, 1));
                     columns.put("chargeStartSoc", new Column("chargeStartSoc", "REAL", true, 0, null, 1));
                     columns.put("chargeEndSoc", new Column("chargeEndSoc", "REAL", true, 0, null, 1));
                     columns.put("peakSoc", new Column("peakSoc", "REAL", true, 0, null, 1));
                     columns.put("unplugSoc", new Column("unplugSoc", "REAL", true, 0, null, 1));
                     columns.put("startExternalChargingTotal", new Column("startExternalChargingTotal", "REAL", true, 0, null, 1));
                     columns.put("endExternalChargingTotal", new Column("endExternalChargingTotal", "REAL", true, 0, null, 1));
                     columns.put("externalChargingDelta", new Column("externalChargingDelta", "REAL", true, 0, null, 1));
                     columns.put("chargeIntervalCount", new Column("chargeIntervalCount", "INTEGER", true, 0, null, 1));
                     columns.put("firstSourceSegmentId", new Column("firstSourceSegmentId", "INTEGER", true, 0, null, 1));
                     columns.put("lastSourceSegmentId", new Column("lastSourceSegmentId", "INTEGER", true, 0, null, 1));
                     columns.put("evidenceMask", new Column("evidenceMask", "INTEGER", true, 0, null, 1));
                     columns.put("qualityFlags", new Column("qualityFlags", "INTEGER", true, 0, null, 1));
                     columns.put("finishReason", new Column("finishReason", "INTEGER", true, 0, null, 1));
                     columns.put("projectionVersion", new Column("projectionVersion", "INTEGER", true, 0, null, 1));
                     columns.put("updated_wall_ms", new Column("updated_wall_ms", "INTEGER", true, 0, null, 1));
                     columns.put("sessionChargingCapacity", new Column("sessionChargingCapacity", "REAL", true, 0, "0", 1));
                     columns.put("chargedEnergy", new Column("chargedEnergy", "REAL", true, 0, "0", 1));
                     columns.put("diagnosticChargingDelta", new Column("diagnosticChargingDelta", "REAL", true, 0, "-1", 1));
                     // TEXT defaults are compared including their single quotes, so "'NONE'" is
                     // required here. Plain "NONE" would not match the DDL's DEFAULT 'NONE'.
                     columns.put("energySource", new Column("energySource", "TEXT", true, 0, "'NONE'", 1));
                     columns.put("sourceMismatch", new Column("sourceMismatch", "REAL", true, 0, "0", 1));
                     columns.put("chargingDurationMs", new Column("chargingDurationMs", "INTEGER", true, 0, "0", 1));
                     columns.put("plugDurationMs", new Column("plugDurationMs", "INTEGER", true, 0, "0", 1));
                     columns.put("maxChargingPower", new Column("maxChargingPower", "REAL", true, 0, "0", 1));
                     columns.put("batteryEnergyKwh", new Column("batteryEnergyKwh", "REAL", true, 0, "0", 1));
                     columns.put("batteryEnergyCoverageMs", new Column("batteryEnergyCoverageMs", "INTEGER", true, 0, "0", 1));
                     columns.put("batteryEnergyGapMs", new Column("batteryEnergyGapMs", "INTEGER", true, 0, "0", 1));
                     columns.put("maxBatteryPower", new Column("maxBatteryPower", "REAL", true, 0, "0", 1));
                     columns.put("batteryVoltageMin", new Column("batteryVoltageMin", "REAL", true, 0, "-1", 1));
                     columns.put("batteryVoltageMax", new Column("batteryVoltageMax", "REAL", true, 0, "-1", 1));
                     columns.put("batteryCurrentMin", new Column("batteryCurrentMin", "REAL", true, 0, "-1", 1));
                     columns.put("batteryCurrentMax", new Column("batteryCurrentMax", "REAL", true, 0, "-1", 1));
                     columns.put("batterySoh", new Column("batterySoh", "INTEGER", true, 0, "-1", 1));
                     columns.put("batteryCellCount", new Column("batteryCellCount", "INTEGER", true, 0, "-1", 1));
                     columns.put("batteryAvailablePowerRaw", new Column("batteryAvailablePowerRaw", "INTEGER", true, 0, "-1", 1));
                     columns.put("preciseSoc", new Column("preciseSoc", "INTEGER", true, 0, "0", 1));
                     columns.put("estimatedUsableCapacityKwh", new Column("estimatedUsableCapacityKwh", "REAL", true, 0, "0", 1));
                     columns.put("capacityConfidence", new Column("capacityConfidence", "TEXT", true, 0, "'NONE'", 1));
                     // New empty set for ChargingSession, which also has no foreign keys.
                     foreignKeys = new HashSet(0);
                     indices = new HashSet(3);
                     indices.add(new Index("index_ChargingSession_plug_in_wall_ms", false, Arrays.asList("plug_in_wall_ms"), Arrays.asList("ASC")));
                     indices.add(new Index("index_ChargingSession_first_charge_wall_ms", false, Arrays.asList("first_charge_wall_ms"), Arrays.asList("ASC")));
                     // A composite index on state then lastSourceSegmentId. The two-element order
                     // list must keep the same length as the column list.
                     indices.add(new Index("index_ChargingSession_state_lastSourceSegmentId", false, Arrays.asList("state", "lastSourceSegmentId"), Arrays.asList("ASC", "ASC")));
                     // The variable that held the live VehicleSegment description now holds the
                     // expected ChargingSession description, and `found` holds the live one.
                     info = new TableInfo("ChargingSession", columns, foreignKeys, indices);
                     TableInfo found = TableInfo.read(database, "ChargingSession");
                     // Same comparison as for VehicleSegment. A failure here means VehicleSegment
                     // already passed.
                     if (!info.equals(found)) {
                        return new ValidationResult(false, "ChargingSession(com.elreto.diplus.db.telemetry.ChargingSession).\n Expected:\n" + info + "\n Found:\n" + found);
                     } else {
                        // 38 TripProjection columns, which fit within the 48-entry threshold of a
                        // 64-bucket map.
                        columns = new HashMap(38);
                        // tripId is the primary key here and in TripElevationSummary, so the two
                        // tables share key values by name only; no foreign key links them.
                        columns.put("tripId", new Column("tripId", "INTEGER", true, 1, null, 1));
                        columns.put("start_wall_ms", new Column("start_wall_ms", "INTEGER", true, 0, null, 1));
                        columns.put("end_wall_ms", new Column("end_wall_ms", "INTEGER", true, 0, null, 1));
                        columns.put("movingDurationMs", new Column("movingDurationMs", "INTEGER", true, 0, null, 1));
                        columns.put("inGearIdleDurationMs", new Column("inGearIdleDurationMs", "INTEGER", true, 0, null, 1));
                        columns.put("parkedReadyDurationMs", new Column("parkedReadyDurationMs", "INTEGER", true, 0, null, 1));
                        columns.put("engineRunningDurationMs", new Column("engineRunningDurationMs", "INTEGER", true, 0, null, 1));
                        columns.put("acOnDurationMs", new Column("acOnDurationMs", "INTEGER", true, 0, null, 1));
                        columns.put("distance", new Column("distance", "REAL", true, 0, null, 1));
                        columns.put("evDistance", new Column("evDistance", "REAL", true, 0, null, 1));
                        columns.put("electricDelta", new Column("electricDelta", "REAL", true, 0, null, 1));
                        columns.put("fuelDelta", new Column("fuelDelta", "REAL", true, 0, null, 1));
                        columns.put("averageSpeed", new Column("averageSpeed", "REAL", true, 0, null, 1));
                        columns.put("maxSpeed", new Column("maxSpeed", "REAL", true, 0, null, 1));
                        columns.put("firstSourceSegmentId", new Column("firstSourceSegmentId", "INTEGER", true, 0, null, 1));
                        columns.put("lastSourceSegmentId", new Column("lastSourceSegmentId", "INTEGER", true, 0, null, 1));
                        columns.put("qualityFlags", new Column("qualityFlags", "INTEGER", true, 0, null, 1));
                        columns.put("projectionVersion", new Column("projectionVersion", "INTEGER", true, 0, null, 1));
                        columns.put("closed", new Column("closed", "INTEGER", true, 0, null, 1));
                        columns.put("totalDurationMs", new Column("totalDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("parkGearDurationMs", new Column("parkGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("reverseGearDurationMs", new Column("reverseGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("neutralGearDurationMs", new Column("neutralGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("driveGearDurationMs", new Column("driveGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("manualGearDurationMs", new Column("manualGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("sportGearDurationMs", new Column("sportGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("unknownGearDurationMs", new Column("unknownGearDurationMs", "INTEGER", true, 0, "0", 1));
                        columns.put("distanceKm", new Column("distanceKm", "REAL", true, 0, "0", 1));
                        columns.put("evDistanceKm", new Column("evDistanceKm", "REAL", true, 0, "0", 1));
                        columns.put("electricNetKwh", new Column("electricNetKwh", "REAL", true, 0, "0", 1));
                        // The TEXT default 'BALANCED' keeps its quotes to match the DDL. The other
                        // defaults in this block are numeric literals 0 or -1.
                        columns.put("electricFlow", new Column("electricFlow", "TEXT", true, 0, "'BALANCED'", 1));
                        columns.put("averageSpeedKph", new Column("averageSpeedKph", "REAL", true, 0, "0", 1));
                        columns.put("socStart", new Column("socStart", "REAL", true, 0, "-1", 1));
                        columns.put("socEnd", new Column("socEnd", "REAL", true, 0, "-1", 1));
                        columns.put("fuelPercentStart", new Column("fuelPercentStart", "REAL", true, 0, "-1", 1));
                        columns.put("fuelPercentEnd", new Column("fuelPercentEnd", "REAL", true, 0, "-1", 1));
                        columns.put("startMileage", new Column("startMileage", "REAL", true, 0, "-1", 1));
                        columns.put("endMileage", new Column("endMileage", "REAL", true, 0, "-1", 1));
                        foreignKeys = new HashSet(0);
                        // Two single-column indices, on start_wall_ms and end_wall_ms, matching
                        // the two CREATE INDEX statements for TripProjection.
                        indices = new HashSet(2);
                        indices.add(new Index("index_TripProjection_start_wall_ms", false, Arrays.asList("start_wall_ms"), Arrays.asList("ASC")));
                        indices.add(new Index("index_TripProjection_end_wall_ms", false, Arrays.asList("end_wall_ms"), Arrays.asList("ASC")));
                        // A fresh expected description. The `info` and `found` variables from
                        // earlier branches are not reused for this comparison's expected side.
                        TableInfo expectedInfo = new TableInfo("TripProjection", columns, foreignKeys, indices);
                        found = TableInfo.read(database, "TripProjection");
                        // A failure here means VehicleSegment and ChargingSession both passed.
                        if (!expectedInfo.equals(found)) {
                           return new ValidationResult(
                              false, "TripProjection(com.elreto.diplus.db.telemetry.TripProjection).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                           );
                        } else {
                           // TripElevationSummary uses camelCase wall-clock names (startWallMs)
                           // where TripProjection uses start_wall_ms. The names must match each
                           // table's own DDL.
                           HashMap tableColumns = new HashMap(20);
                           tableColumns.put("tripId", new Column("tripId", "INTEGER", true, 1, null, 1));
                           tableColumns.put("startWallMs", new Column("startWallMs", "INTEGER", true, 0, null, 1));
                           tableColumns.put("endWallMs", new Column("endWallMs", "INTEGER", true, 0, null, 1));
                           tableColumns.put("startAltitudeMeters", new Column("startAltitudeMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("endAltitudeMeters", new Column("endAltitudeMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("minAltitudeMeters", new Column("minAltitudeMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("maxAltitudeMeters", new Column("maxAltitudeMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("ascentMeters", new Column("ascentMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("descentMeters", new Column("descentMeters", "INTEGER", true, 0, null, 1));
                           tableColumns.put("sampleCount", new Column("sampleCount", "INTEGER", true, 0, null, 1));
                           tableColumns.put("rejectedSampleCount", new Column("rejectedSampleCount", "INTEGER", true, 0, null, 1));
                           tableColumns.put("coveragePermille", new Column("coveragePermille", "INTEGER", true, 0, null, 1));
                           tableColumns.put("source", new Column("source", "INTEGER", true, 0, null, 1));
                           tableColumns.put("validMask", new Column("validMask", "INTEGER", true, 0, null, 1));
                           tableColumns.put("qualityFlags", new Column("qualityFlags", "INTEGER", true, 0, null, 1));
                           tableColumns.put("algorithmVersion", new Column("algorithmVersion", "INTEGER", true, 0, null, 1));
                           tableColumns.put("closed", new Column("closed", "INTEGER", true, 0, null, 1));
                           tableColumns.put("stateCodecVersion", new Column("stateCodecVersion", "INTEGER", true, 0, null, 1));
                           // stateBlob is nullable, matching the DDL, and is the only nullable
                           // column in TripElevationSummary.
                           tableColumns.put("stateBlob", new Column("stateBlob", "BLOB", false, 0, null, 1));
                           tableColumns.put("updatedWallMs", new Column("updatedWallMs", "INTEGER", true, 0, null, 1));
                           foreignKeys = new HashSet(0);
                           // One index, on endWallMs. It is created in the fourth createAllTables
                           // call.
                           indices = new HashSet(1);
                           indices.add(new Index("index_TripElevationSummary_endWallMs", false, Arrays.asList("endWallMs"), Arrays.asList("ASC")));
                           // Assignment reuses expectedInfo, so the earlier TripProjection
                           // description is no longer reachable once this line runs.
                           expectedInfo = new TableInfo("TripElevationSummary", tableColumns, foreignKeys, indices);
                           found = TableInfo.read(database, "TripElevationSummary");
                           if (!expectedInfo.equals(found)) {
                              return new ValidationResult(
                                 false,
                                 "TripElevationSummary(com.elreto.diplus.db.telemetry.TripElevationSummary).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                              );
                           } else {
                              // 35 ChargingDiagnosticSummary columns, every one NOT NULL with no
                              // default, as in the DDL.
                              tableColumns = new HashMap(35);
                              // sessionId is the primary key, the same column name that keys
                              // ChargingSession.
                              tableColumns.put("sessionId", new Column("sessionId", "INTEGER", true, 1, null, 1));
                              tableColumns.put("fullChargeWallMs", new Column("fullChargeWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("fullChargeSocPermille", new Column("fullChargeSocPermille", "INTEGER", true, 0, null, 1));
                              tableColumns.put("fullChargeSocPrecise", new Column("fullChargeSocPrecise", "INTEGER", true, 0, null, 1));
                              tableColumns.put("fullChargeTempLowDeciC", new Column("fullChargeTempLowDeciC", "INTEGER", true, 0, null, 1));
                              tableColumns.put("fullChargeTempHighDeciC", new Column("fullChargeTempHighDeciC", "INTEGER", true, 0, null, 1));
                              tableColumns.put("endCellVoltageLowMv", new Column("endCellVoltageLowMv", "INTEGER", true, 0, null, 1));
                              tableColumns.put("endCellVoltageHighMv", new Column("endCellVoltageHighMv", "INTEGER", true, 0, null, 1));
                              tableColumns.put("endDiagnosticWallMs", new Column("endDiagnosticWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("endSocPermille", new Column("endSocPermille", "INTEGER", true, 0, null, 1));
                              tableColumns.put("maxSpreadCellVoltageLowMv", new Column("maxSpreadCellVoltageLowMv", "INTEGER", true, 0, null, 1));
                              tableColumns.put("maxSpreadCellVoltageHighMv", new Column("maxSpreadCellVoltageHighMv", "INTEGER", true, 0, null, 1));
                              tableColumns.put("maxSpreadWallMs", new Column("maxSpreadWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("maxSpreadSocPermille", new Column("maxSpreadSocPermille", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMinDeciC", new Column("sessionTempMinDeciC", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMinWallMs", new Column("sessionTempMinWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMinSocPermille", new Column("sessionTempMinSocPermille", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMaxDeciC", new Column("sessionTempMaxDeciC", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMaxWallMs", new Column("sessionTempMaxWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sessionTempMaxSocPermille", new Column("sessionTempMaxSocPermille", "INTEGER", true, 0, null, 1));
                              tableColumns.put("sampleCount", new Column("sampleCount", "INTEGER", true, 0, null, 1));
                              tableColumns.put("invalidSampleCount", new Column("invalidSampleCount", "INTEGER", true, 0, null, 1));
                              tableColumns.put("validMask", new Column("validMask", "INTEGER", true, 0, null, 1));
                              tableColumns.put("qualityFlags", new Column("qualityFlags", "INTEGER", true, 0, null, 1));
                              tableColumns.put("summaryVersion", new Column("summaryVersion", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveAvailable", new Column("curveAvailable", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveSealed", new Column("curveSealed", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveFirstWallMs", new Column("curveFirstWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveLastWallMs", new Column("curveLastWallMs", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curvePointCount", new Column("curvePointCount", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveChunkCount", new Column("curveChunkCount", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveLogicalBytes", new Column("curveLogicalBytes", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveFileBytes", new Column("curveFileBytes", "INTEGER", true, 0, null, 1));
                              tableColumns.put("curveCodecVersion", new Column("curveCodecVersion", "INTEGER", true, 0, null, 1));
                              tableColumns.put("updatedWallMs", new Column("updatedWallMs", "INTEGER", true, 0, null, 1));
                              foreignKeys = new HashSet(0);
                              indices = new HashSet(1);
                              // A single index on curveLastWallMs, matching its CREATE INDEX.
                              indices.add(new Index("index_ChargingDiagnosticSummary_curveLastWallMs", false, Arrays.asList("curveLastWallMs"), Arrays.asList("ASC")));
                              expectedInfo = new TableInfo("ChargingDiagnosticSummary", tableColumns, foreignKeys, indices);
                              found = TableInfo.read(database, "ChargingDiagnosticSummary");
                              if (!expectedInfo.equals(found)) {
                                 return new ValidationResult(
                                    false,
                                    "ChargingDiagnosticSummary(com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                                 );
                              } else {
                                 // 27 SolteTecSession columns. The map grows once past its initial
                                 // sizing, which has no effect on the comparison.
                                 tableColumns = new HashMap(27);
                                 // The key column here is named id, unlike the descriptive key
                                 // names of the other tables.
                                 tableColumns.put("id", new Column("id", "INTEGER", true, 1, null, 1));
                                 tableColumns.put("startWallMs", new Column("startWallMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("endWallMs", new Column("endWallMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("durationMs", new Column("durationMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("coveredMs", new Column("coveredMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("cameraKnownMs", new Column("cameraKnownMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("cameraOnMs", new Column("cameraOnMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("sentryMs", new Column("sentryMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("voltageCoveredMs", new Column("voltageCoveredMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("rechargeMs", new Column("rechargeMs", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("energyKwh", new Column("energyKwh", "REAL", true, 0, null, 1));
                                 tableColumns.put("socStart", new Column("socStart", "REAL", true, 0, null, 1));
                                 tableColumns.put("socEnd", new Column("socEnd", "REAL", true, 0, null, 1));
                                 tableColumns.put("voltageStartMv", new Column("voltageStartMv", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("voltageEndMv", new Column("voltageEndMv", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("voltageMinMv", new Column("voltageMinMv", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("voltageMaxMv", new Column("voltageMaxMv", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("rechargeCount", new Column("rechargeCount", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("pointCount", new Column("pointCount", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("curveBytes", new Column("curveBytes", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("closed", new Column("closed", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("startKnown", new Column("startKnown", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("endKnown", new Column("endKnown", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("interrupted", new Column("interrupted", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("externalCharging", new Column("externalCharging", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("rechargeObserved", new Column("rechargeObserved", "INTEGER", true, 0, null, 1));
                                 tableColumns.put("curveAvailable", new Column("curveAvailable", "INTEGER", true, 0, null, 1));
                                 foreignKeys = new HashSet(0);
                                 // SolteTecSession, RecorderState and ProjectionCheckpoint declare
                                 // no indices, so the expected set is empty. Any index added to
                                 // these tables in the file would make validation fail.
                                 indices = new HashSet(0);
                                 // SolteTecSession is compared against an empty foreign-key set
                                 // and an empty index set.
                                 expectedInfo = new TableInfo("SolteTecSession", tableColumns, foreignKeys, indices);
                                 found = TableInfo.read(database, "SolteTecSession");
                                 if (!expectedInfo.equals(found)) {
                                    return new ValidationResult(
                                       false,
                                       "SolteTecSession(com.elreto.diplus.db.telemetry.SolteTecSession).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                                    );
                                 } else {
                                    // RecorderState has 10 columns. Its key is TEXT, so rows are
                                    // addressed by a string stateKey.
                                    tableColumns = new HashMap(10);
                                    // TEXT primary key at position 1. Its type must stay TEXT here
                                    // and in the DDL, or validation fails.
                                    tableColumns.put("stateKey", new Column("stateKey", "TEXT", true, 1, null, 1));
                                    tableColumns.put("activeSegmentId", new Column("activeSegmentId", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("sourceGeneration", new Column("sourceGeneration", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("last_wall_ms", new Column("last_wall_ms", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("last_elapsed_ms", new Column("last_elapsed_ms", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("pendingDisconnectWallMs", new Column("pendingDisconnectWallMs", "INTEGER", true, 0, null, 1));
                                    // activeState is a nullable BLOB, matching the DDL, which has
                                    // no NOT NULL on it.
                                    tableColumns.put("activeState", new Column("activeState", "BLOB", false, 0, null, 1));
                                    tableColumns.put("stateCodecVersion", new Column("stateCodecVersion", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("algorithmVersion", new Column("algorithmVersion", "INTEGER", true, 0, null, 1));
                                    tableColumns.put("updated_wall_ms", new Column("updated_wall_ms", "INTEGER", true, 0, null, 1));
                                    foreignKeys = new HashSet(0);
                                    // A new empty index set for RecorderState, which declares no
                                    // index.
                                    indices = new HashSet(0);
                                    expectedInfo = new TableInfo("RecorderState", tableColumns, foreignKeys, indices);
                                    found = TableInfo.read(database, "RecorderState");
                                    if (!expectedInfo.equals(found)) {
                                       return new ValidationResult(
                                          false, "RecorderState(com.elreto.diplus.db.telemetry.RecorderState).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                                       );
                                    } else {
                                       // ProjectionCheckpoint has 6 columns. HashMap(6) uses 8
                                       // buckets with a threshold of 6, so all six fit.
                                       tableColumns = new HashMap(6);
                                       // projectionType is a TEXT primary key, so there is at most
                                       // one checkpoint row per projection type.
                                       tableColumns.put("projectionType", new Column("projectionType", "TEXT", true, 1, null, 1));
                                       tableColumns.put("projectionVersion", new Column("projectionVersion", "INTEGER", true, 0, null, 1));
                                       tableColumns.put("lastClosedSegmentId", new Column("lastClosedSegmentId", "INTEGER", true, 0, null, 1));
                                       tableColumns.put("activeProjectionId", new Column("activeProjectionId", "INTEGER", true, 0, null, 1));
                                       // The state BLOB may be null, as in the DDL.
                                       tableColumns.put("state", new Column("state", "BLOB", false, 0, null, 1));
                                       tableColumns.put("updated_wall_ms", new Column("updated_wall_ms", "INTEGER", true, 0, null, 1));
                                       foreignKeys = new HashSet(0);
                                       indices = new HashSet(0);
                                       expectedInfo = new TableInfo("ProjectionCheckpoint", tableColumns, foreignKeys, indices);
                                       found = TableInfo.read(database, "ProjectionCheckpoint");
                                       // This is the last table checked, so a failure here means
                                       // the other seven all passed.
                                       if (!expectedInfo.equals(found)) {
                                          return new ValidationResult(
                                             false,
                                             "ProjectionCheckpoint(com.elreto.diplus.db.telemetry.ProjectionCheckpoint).\n Expected:\n" + expectedInfo + "\n Found:\n" + found
                                          );
                                       } else {
                                          // All eight tables matched, so the result is valid with
                                          // no message.
                                          return new ValidationResult(true, null);
                                       }
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }
            }, "a51902dca35a85b9c3e21501dd420a33", "82296689b6f229593f1a0f232906d951"))
            .build()
      );
   }

   /**
    * Returns no auto-migrations, so moving between schema versions relies on migrations supplied
    * through the configuration or on destructive rebuilding.
    */
   @Override
   public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> map) {
      // Arrays.asList with no arguments gives an empty fixed-size list. The map of spec instances
      // is not read.
      return Arrays.asList();
   }

   /**
    * No AutoMigrationSpec classes are required, which fits the empty auto-migration list above.
    */
   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      // A new, empty mutable set.
      return new HashSet();
   }

   /**
    * The table names passed here are the ones observers can subscribe to. A table created in
    * createAllTables but left out of this list would not trigger invalidation when written.
    */
   @Override
   public InvalidationTracker createInvalidationTracker() {
      // The shadow-table map links FTS tables to their content tables. It is empty because the DDL
      // creates no FTS tables.
      HashMap shadowTables = new HashMap(0);
      // The view map is empty because the schema defines no views.
      HashMap viewTables = new HashMap(0);
      // Lists the same eight tables as createAllTables and clearAllTables. A table added to the
      // schema must be added here too for observers to be notified.
      return new InvalidationTracker(
         this,
         shadowTables,
         viewTables,
         "VehicleSegment",
         "ChargingSession",
         "TripProjection",
         "TripElevationSummary",
         "ChargingDiagnosticSummary",
         "SolteTecSession",
         "RecorderState",
         "ProjectionCheckpoint"
      );
   }

   /**
    * Deletes every row from all eight tables, then forces a WAL checkpoint and, outside any
    * transaction, a VACUUM to shrink the file.
    */
   @Override
   public void clearAllTables() {
      // Room throws if this runs on the main thread, unless main-thread queries were allowed in
      // the configuration.
      this.assertNotMainThread();
      // Getting the writable database may open the file for the first time and run create or
      // migration steps before any DELETE.
      SupportSQLiteDatabase database = this.getOpenHelper().getWritableDatabase();

      try {
         // Uses the database class's own transaction methods so that Room's invalidation tracking
         // sees the writes. If any DELETE throws, the transaction is not marked successful and all
         // eight deletes roll back together.
         this.beginTransaction();
         database.execSQL("DELETE FROM `VehicleSegment`");
         database.execSQL("DELETE FROM `ChargingSession`");
         database.execSQL("DELETE FROM `TripProjection`");
         database.execSQL("DELETE FROM `TripElevationSummary`");
         database.execSQL("DELETE FROM `ChargingDiagnosticSummary`");
         database.execSQL("DELETE FROM `SolteTecSession`");
         database.execSQL("DELETE FROM `RecorderState`");
         database.execSQL("DELETE FROM `ProjectionCheckpoint`");
         // Marks the transaction successful only after all eight DELETEs ran. The commit happens
         // in endTransaction.
         this.setTransactionSuccessful();
      } finally {
         // Runs on success or failure, so the transaction is always ended even when a DELETE
         // throws.
         this.endTransaction();
         // A FULL checkpoint copies the write-ahead log back into the main file. The returned
         // cursor is closed at once, because only the side effect is needed.
         database.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction. If the caller already held an outer
         // transaction, endTransaction ended only the inner level, inTransaction() is still true,
         // and the VACUUM is skipped.
         if (!database.inTransaction()) {
            // Rebuilds the file so that pages freed by the deletes are returned to the file
            // system.
            database.execSQL("VACUUM");
         }
      }
   }

   /**
    * Lazily creates the DAO with double-checked locking. Later calls return the cached instance
    * without taking the lock.
    */
   @Override
   public TelemetryDao telemetryDao() {
      // A fast path with no lock once the field is set. This relies on the field being volatile.
      if (this.telemetryDao != null) {
         return this.telemetryDao;
      } else {
         // Locks on the database object so that two first callers cannot both construct a DAO.
         synchronized (this) {
            // Rechecked inside the lock because another thread may have set the field between the
            // first check and acquiring the lock.
            if (this.telemetryDao == null) {
               this.telemetryDao = new VehicleSegmentDaoImpl(this);
            }

            // Returned inside the lock, so this thread gets the instance that was just stored.
            return this.telemetryDao;
         }
      }
   }

   /**
    * Tells Room which type converters each DAO needs, so it can check that they were supplied.
    */
   @Override
   public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap converters = new HashMap();
      // TelemetryDao maps to an empty list, so no type converters are required for it.
      converters.put(TelemetryDao.class, Collections.emptyList());
      return converters;
   }
}
