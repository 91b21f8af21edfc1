package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.TripElevationSummary;

import java.util.ArrayList;

/**
 * Each method opens and closes its own cursor or transaction. No method here leaves a cursor,
 * statement or transaction open for the caller to clean up.
 */
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase database;

  public final VehicleSegmentInsertAdapter insertionAdapter;

  public final TripElevationSummaryInserter elevationSummaryInserter;

  public final DeleteAllTrips clearSummariesStatement;

  @Override
  public final TripProjection getTripProjection(final long tripId) {
    // tripId is matched with LIMIT 1, so only the first matching row is mapped and any further
    // rows are ignored.
    final String _sql = "SELECT * FROM TripProjection WHERE tripId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    // Blocking queries are refused while a coroutine transaction is suspended on this database, so
    // this must not run from inside one.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // All column lookups run before the cursor moves, so a schema that lacks any listed column
      // throws even when no trip matches. Renaming a column in the entity means renaming it here
      // too.
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_wall_ms");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_wall_ms");
      final int _cursorIndexOfMovingDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDurationMs");
      final int _cursorIndexOfInGearIdleDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "inGearIdleDurationMs");
      final int _cursorIndexOfParkedReadyDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "parkedReadyDurationMs");
      final int _cursorIndexOfEngineRunningDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunningDurationMs");
      final int _cursorIndexOfAcOnDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "acOnDurationMs");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfEvDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "evDistance");
      final int _cursorIndexOfElectricDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricDelta");
      final int _cursorIndexOfFuelDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelDelta");
      final int _cursorIndexOfAverageSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeed");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfFirstSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSourceSegmentId");
      final int _cursorIndexOfLastSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSourceSegmentId");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfProjectionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionVersion");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfTotalDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "totalDurationMs");
      final int _cursorIndexOfParkGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "parkGearDurationMs");
      final int _cursorIndexOfReverseGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "reverseGearDurationMs");
      final int _cursorIndexOfNeutralGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "neutralGearDurationMs");
      final int _cursorIndexOfDriveGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "driveGearDurationMs");
      final int _cursorIndexOfManualGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "manualGearDurationMs");
      final int _cursorIndexOfSportGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sportGearDurationMs");
      final int _cursorIndexOfUnknownGearDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "unknownGearDurationMs");
      final int _cursorIndexOfDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceKm");
      final int _cursorIndexOfEvDistanceKm = CursorUtil.getColumnIndexOrThrow(_cursor, "evDistanceKm");
      final int _cursorIndexOfElectricNetKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "electricNetKwh");
      final int _cursorIndexOfElectricFlow = CursorUtil.getColumnIndexOrThrow(_cursor, "electricFlow");
      final int _cursorIndexOfAverageSpeedKph = CursorUtil.getColumnIndexOrThrow(_cursor, "averageSpeedKph");
      final int _cursorIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
      final int _cursorIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
      final int _cursorIndexOfFuelPercentStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPercentStart");
      final int _cursorIndexOfFuelPercentEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelPercentEnd");
      final int _cursorIndexOfStartMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startMileage");
      final int _cursorIndexOfEndMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endMileage");
      final TripProjection _result;
      // No matching trip returns null rather than an empty projection, so callers must check the
      // result.
      if (_cursor.moveToFirst()) {
        _result = new TripProjection();
        _result.setTripId(_cursor.getLong(_cursorIndexOfTripId));
        _result.setStartWallMs(_cursor.getLong(_cursorIndexOfStartWallMs));
        _result.setEndWallMs(_cursor.getLong(_cursorIndexOfEndWallMs));
        _result.setMovingDurationMs(_cursor.getLong(_cursorIndexOfMovingDurationMs));
        _result.setInGearIdleDurationMs(_cursor.getLong(_cursorIndexOfInGearIdleDurationMs));
        _result.setParkedReadyDurationMs(_cursor.getLong(_cursorIndexOfParkedReadyDurationMs));
        _result.setEngineRunningDurationMs(_cursor.getLong(_cursorIndexOfEngineRunningDurationMs));
        _result.setAcOnDurationMs(_cursor.getLong(_cursorIndexOfAcOnDurationMs));
        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
        _result.setEvDistance(_cursor.getDouble(_cursorIndexOfEvDistance));
        _result.setElectricDelta(_cursor.getDouble(_cursorIndexOfElectricDelta));
        _result.setFuelDelta(_cursor.getDouble(_cursorIndexOfFuelDelta));
        _result.setAverageSpeed(_cursor.getDouble(_cursorIndexOfAverageSpeed));
        _result.setMaxSpeed(_cursor.getDouble(_cursorIndexOfMaxSpeed));
        _result.setFirstSourceSegmentId(_cursor.getLong(_cursorIndexOfFirstSourceSegmentId));
        _result.setLastSourceSegmentId(_cursor.getLong(_cursorIndexOfLastSourceSegmentId));
        _result.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
        _result.setProjectionVersion(_cursor.getInt(_cursorIndexOfProjectionVersion));
        // SQLite has no boolean type: any nonzero stored value reads as closed, and 0 reads as
        // open.
        _result.setClosed(_cursor.getInt(_cursorIndexOfClosed) != 0);
        _result.setTotalDurationMs(_cursor.getLong(_cursorIndexOfTotalDurationMs));
        _result.setParkGearDurationMs(_cursor.getLong(_cursorIndexOfParkGearDurationMs));
        _result.setReverseGearDurationMs(_cursor.getLong(_cursorIndexOfReverseGearDurationMs));
        _result.setNeutralGearDurationMs(_cursor.getLong(_cursorIndexOfNeutralGearDurationMs));
        _result.setDriveGearDurationMs(_cursor.getLong(_cursorIndexOfDriveGearDurationMs));
        _result.setManualGearDurationMs(_cursor.getLong(_cursorIndexOfManualGearDurationMs));
        _result.setSportGearDurationMs(_cursor.getLong(_cursorIndexOfSportGearDurationMs));
        _result.setUnknownGearDurationMs(_cursor.getLong(_cursorIndexOfUnknownGearDurationMs));
        _result.setDistanceKm(_cursor.getDouble(_cursorIndexOfDistanceKm));
        _result.setEvDistanceKm(_cursor.getDouble(_cursorIndexOfEvDistanceKm));
        _result.setElectricNetKwh(_cursor.getDouble(_cursorIndexOfElectricNetKwh));
        final String _tmpElectricFlow;
        // electricFlow is the only nullable column mapped here. Reading it with getString behind
        // an isNull check keeps a stored NULL as null. The numeric getters above would turn NULL
        // into 0.
        if (_cursor.isNull(_cursorIndexOfElectricFlow)) {
          _tmpElectricFlow = null;
        } else {
          _tmpElectricFlow = _cursor.getString(_cursorIndexOfElectricFlow);
        }
        _result.setElectricFlow(_tmpElectricFlow);
        _result.setAverageSpeedKph(_cursor.getDouble(_cursorIndexOfAverageSpeedKph));
        _result.setSocStart(_cursor.getDouble(_cursorIndexOfSocStart));
        _result.setSocEnd(_cursor.getDouble(_cursorIndexOfSocEnd));
        _result.setFuelPercentStart(_cursor.getDouble(_cursorIndexOfFuelPercentStart));
        _result.setFuelPercentEnd(_cursor.getDouble(_cursorIndexOfFuelPercentEnd));
        _result.setStartMileage(_cursor.getDouble(_cursorIndexOfStartMileage));
        _result.setEndMileage(_cursor.getDouble(_cursorIndexOfEndMileage));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Oldest sealed charging curves first, at most 16 of them.
  @Override
  public final ArrayList<ChargingDiagnosticSummary> getSealedChargingCurves() {
    final String _sql = "SELECT * FROM ChargingDiagnosticSummary WHERE curveAvailable = 1 AND curveSealed = 1 ORDER BY curveLastWallMs ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The limit is bound as a parameter rather than written into the SQL, so the query text stays
    // fixed and the statement can be pooled. Changing 16 here changes how many curves any caller
    // can ever see in one call.
    _statement.bindLong(_argIndex, 16);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfFullChargeWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeWallMs");
      final int _cursorIndexOfFullChargeSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeSocPermille");
      final int _cursorIndexOfFullChargeSocPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeSocPrecise");
      final int _cursorIndexOfFullChargeTempLowDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeTempLowDeciC");
      final int _cursorIndexOfFullChargeTempHighDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeTempHighDeciC");
      final int _cursorIndexOfEndCellVoltageLowMv = CursorUtil.getColumnIndexOrThrow(_cursor, "endCellVoltageLowMv");
      final int _cursorIndexOfEndCellVoltageHighMv = CursorUtil.getColumnIndexOrThrow(_cursor, "endCellVoltageHighMv");
      final int _cursorIndexOfEndDiagnosticWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endDiagnosticWallMs");
      final int _cursorIndexOfEndSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "endSocPermille");
      final int _cursorIndexOfMaxSpreadCellVoltageLowMv = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadCellVoltageLowMv");
      final int _cursorIndexOfMaxSpreadCellVoltageHighMv = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadCellVoltageHighMv");
      final int _cursorIndexOfMaxSpreadWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadWallMs");
      final int _cursorIndexOfMaxSpreadSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadSocPermille");
      final int _cursorIndexOfSessionTempMinDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinDeciC");
      final int _cursorIndexOfSessionTempMinWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinWallMs");
      final int _cursorIndexOfSessionTempMinSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinSocPermille");
      final int _cursorIndexOfSessionTempMaxDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxDeciC");
      final int _cursorIndexOfSessionTempMaxWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxWallMs");
      final int _cursorIndexOfSessionTempMaxSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxSocPermille");
      final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _cursorIndexOfInvalidSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidSampleCount");
      final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfSummaryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryVersion");
      final int _cursorIndexOfCurveAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "curveAvailable");
      final int _cursorIndexOfCurveSealed = CursorUtil.getColumnIndexOrThrow(_cursor, "curveSealed");
      final int _cursorIndexOfCurveFirstWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curveFirstWallMs");
      final int _cursorIndexOfCurveLastWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curveLastWallMs");
      final int _cursorIndexOfCurvePointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvePointCount");
      final int _cursorIndexOfCurveChunkCount = CursorUtil.getColumnIndexOrThrow(_cursor, "curveChunkCount");
      final int _cursorIndexOfCurveLogicalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveLogicalBytes");
      final int _cursorIndexOfCurveFileBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveFileBytes");
      final int _cursorIndexOfCurveCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "curveCodecVersion");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedWallMs");
      // The list is presized from the cursor's row count, which the LIMIT caps at 16. When nothing
      // matches, the result is an empty list, never null.
      final ArrayList<ChargingDiagnosticSummary> _result = new ArrayList<ChargingDiagnosticSummary>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChargingDiagnosticSummary _item;
        _item = new ChargingDiagnosticSummary();
        _item.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.fullChargeWallMs = _cursor.getLong(_cursorIndexOfFullChargeWallMs);
        _item.fullChargeSocPermille = _cursor.getInt(_cursorIndexOfFullChargeSocPermille);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfFullChargeSocPrecise);
        _item.fullChargeSocPrecise = _tmp != 0;
        _item.fullChargeTempLowDeciC = _cursor.getInt(_cursorIndexOfFullChargeTempLowDeciC);
        _item.fullChargeTempHighDeciC = _cursor.getInt(_cursorIndexOfFullChargeTempHighDeciC);
        _item.endCellVoltageLowMv = _cursor.getInt(_cursorIndexOfEndCellVoltageLowMv);
        _item.endCellVoltageHighMv = _cursor.getInt(_cursorIndexOfEndCellVoltageHighMv);
        _item.endDiagnosticWallMs = _cursor.getLong(_cursorIndexOfEndDiagnosticWallMs);
        _item.endSocPermille = _cursor.getInt(_cursorIndexOfEndSocPermille);
        _item.maxSpreadCellVoltageLowMv = _cursor.getInt(_cursorIndexOfMaxSpreadCellVoltageLowMv);
        _item.maxSpreadCellVoltageHighMv = _cursor.getInt(_cursorIndexOfMaxSpreadCellVoltageHighMv);
        _item.maxSpreadWallMs = _cursor.getLong(_cursorIndexOfMaxSpreadWallMs);
        _item.maxSpreadSocPermille = _cursor.getInt(_cursorIndexOfMaxSpreadSocPermille);
        _item.sessionTempMinDeciC = _cursor.getInt(_cursorIndexOfSessionTempMinDeciC);
        _item.sessionTempMinWallMs = _cursor.getLong(_cursorIndexOfSessionTempMinWallMs);
        _item.sessionTempMinSocPermille = _cursor.getInt(_cursorIndexOfSessionTempMinSocPermille);
        _item.sessionTempMaxDeciC = _cursor.getInt(_cursorIndexOfSessionTempMaxDeciC);
        _item.sessionTempMaxWallMs = _cursor.getLong(_cursorIndexOfSessionTempMaxWallMs);
        _item.sessionTempMaxSocPermille = _cursor.getInt(_cursorIndexOfSessionTempMaxSocPermille);
        _item.sampleCount = _cursor.getInt(_cursorIndexOfSampleCount);
        _item.invalidSampleCount = _cursor.getInt(_cursorIndexOfInvalidSampleCount);
        _item.validMask = _cursor.getLong(_cursorIndexOfValidMask);
        _item.qualityFlags = _cursor.getInt(_cursorIndexOfQualityFlags);
        _item.summaryVersion = _cursor.getInt(_cursorIndexOfSummaryVersion);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCurveAvailable);
        // Every returned row passed "curveAvailable = 1 AND curveSealed = 1", so these two flags
        // are always true here. They are still read so the object matches its stored row.
        _item.curveAvailable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfCurveSealed);
        _item.curveSealed = _tmp_2 != 0;
        _item.curveFirstWallMs = _cursor.getLong(_cursorIndexOfCurveFirstWallMs);
        _item.curveLastWallMs = _cursor.getLong(_cursorIndexOfCurveLastWallMs);
        _item.curvePointCount = _cursor.getLong(_cursorIndexOfCurvePointCount);
        _item.curveChunkCount = _cursor.getInt(_cursorIndexOfCurveChunkCount);
        _item.curveLogicalBytes = _cursor.getLong(_cursorIndexOfCurveLogicalBytes);
        _item.curveFileBytes = _cursor.getLong(_cursorIndexOfCurveFileBytes);
        _item.curveCodecVersion = _cursor.getInt(_cursorIndexOfCurveCodecVersion);
        _item.updatedWallMs = _cursor.getLong(_cursorIndexOfUpdatedWallMs);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final int deleteAllTripProjections() {
    // The transaction check runs before the pooled statement is acquired, so a refused call never
    // takes a statement it would have to give back.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = clearSummariesStatement.acquire();
    int _result = 0;
    // The delete runs inside its own transaction. If executeUpdateDelete throws,
    // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
    database.beginTransaction();
    try {
      // This is the number of rows the statement removed, and 0 when the table was already empty.
      _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      // Returning from inside try is safe because the finally block still commits through
      // endTransaction before the value reaches the caller.
      return _result;
    } finally {
      database.endTransaction();
      // The statement goes back to the shared holder only after the transaction ends, and it must
      // be released exactly once per acquire.
      clearSummariesStatement.release(_stmt);
    }
  }

  @Override
  public final long getMinChargingCurveFirstWall() {
    // An aggregate with no matching rows still yields one row holding NULL, so COALESCE turns "no
    // available curve" into 0. Callers cannot tell an empty table from a curve that starts at wall
    // time 0.
    final String _sql = "SELECT COALESCE(MIN(curveFirstWallMs), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      // MIN always returns exactly one row, so this branch is the normal path; the 0L fallback
      // only mirrors the COALESCE default in case no row comes back.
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
  public final void insertTripElevation(final TripElevationSummary elevation) {
    database.assertNotSuspendingTransaction();
    // A single-object insert is still wrapped in a transaction, so a failure inside the adapter
    // leaves no partial write behind.
    database.beginTransaction();
    try {
      elevationSummaryInserter.insert(elevation);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public final void insertVehicleSegments(final ArrayList segments) {
    // Like the other writes, this is refused while a suspending transaction is open, so coroutine
    // callers must use their own transactional path instead.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list is inserted in one transaction: either every segment is written or, if any
      // insert throws, none are. An empty list commits an empty transaction.
      insertionAdapter.insert(segments);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
