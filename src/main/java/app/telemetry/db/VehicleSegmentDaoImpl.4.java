package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;

import java.util.ArrayList;

// Room DAO implementation for the telemetry tables: trip projections, vehicle segments,
// off-power sessions and charging diagnostics.
@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase __db;

  public final DeleteChargingSessionStatement __preparedStmtOfDeleteChargingSession;

  public final DeleteTripProjectionsInRangeStatement __preparedStmtOfDeleteTripProjectionsInRange;

  @Override
  public final ArrayList getTripProjectionsBefore(final int count, final long beforeWallMs) {
    // Rows are newest first; tripId DESC breaks ties between trips sharing a start time, so paging
    // with the oldest start_wall_ms as the next beforeWallMs is strict: trips sharing that exact
    // start time but cut off by LIMIT are skipped on the next page.
    final String _sql = "SELECT * FROM TripProjection WHERE start_wall_ms < ? ORDER BY start_wall_ms DESC, tripId DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Bind order must follow the placeholders in _sql: index 1 is the time bound, index 2 the
    // LIMIT. Swapping them silently filters by count and limits by timestamp.
    _statement.bindLong(_argIndex, beforeWallMs);
    _argIndex = 2;
    // A negative count means no limit in SQLite, so every older trip is returned; zero returns an
    // empty list.
    _statement.bindLong(_argIndex, count);
    // Blocking read; Room throws if called from inside a suspending (coroutine) transaction on
    // this thread.
    __db.assertNotSuspendingTransaction();
    // Column indices are resolved by name, so the query must keep SELECT * or name every column
    // below; a missing column throws IllegalArgumentException instead of reading the wrong field.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
      // The list is presized from the row count; an empty result gives an empty list, never null.
      final ArrayList<TripProjection> _result = new ArrayList<TripProjection>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TripProjection _item;
        _item = new TripProjection();
        _item.setTripId(_cursor.getLong(_cursorIndexOfTripId));
        _item.setStartWallMs(_cursor.getLong(_cursorIndexOfStartWallMs));
        _item.setEndWallMs(_cursor.getLong(_cursorIndexOfEndWallMs));
        _item.setMovingDurationMs(_cursor.getLong(_cursorIndexOfMovingDurationMs));
        _item.setInGearIdleDurationMs(_cursor.getLong(_cursorIndexOfInGearIdleDurationMs));
        _item.setParkedReadyDurationMs(_cursor.getLong(_cursorIndexOfParkedReadyDurationMs));
        _item.setEngineRunningDurationMs(_cursor.getLong(_cursorIndexOfEngineRunningDurationMs));
        _item.setAcOnDurationMs(_cursor.getLong(_cursorIndexOfAcOnDurationMs));
        _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
        _item.setEvDistance(_cursor.getDouble(_cursorIndexOfEvDistance));
        _item.setElectricDelta(_cursor.getDouble(_cursorIndexOfElectricDelta));
        _item.setFuelDelta(_cursor.getDouble(_cursorIndexOfFuelDelta));
        _item.setAverageSpeed(_cursor.getDouble(_cursorIndexOfAverageSpeed));
        _item.setMaxSpeed(_cursor.getDouble(_cursorIndexOfMaxSpeed));
        _item.setFirstSourceSegmentId(_cursor.getLong(_cursorIndexOfFirstSourceSegmentId));
        _item.setLastSourceSegmentId(_cursor.getLong(_cursorIndexOfLastSourceSegmentId));
        _item.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
        _item.setProjectionVersion(_cursor.getInt(_cursorIndexOfProjectionVersion));
        final boolean _tmpClosed;
        // SQLite has no boolean type; any nonzero stored value reads as closed.
        _tmpClosed = _cursor.getInt(_cursorIndexOfClosed) != 0;
        _item.setClosed(_tmpClosed);
        _item.setTotalDurationMs(_cursor.getLong(_cursorIndexOfTotalDurationMs));
        _item.setParkGearDurationMs(_cursor.getLong(_cursorIndexOfParkGearDurationMs));
        _item.setReverseGearDurationMs(_cursor.getLong(_cursorIndexOfReverseGearDurationMs));
        _item.setNeutralGearDurationMs(_cursor.getLong(_cursorIndexOfNeutralGearDurationMs));
        _item.setDriveGearDurationMs(_cursor.getLong(_cursorIndexOfDriveGearDurationMs));
        _item.setManualGearDurationMs(_cursor.getLong(_cursorIndexOfManualGearDurationMs));
        _item.setSportGearDurationMs(_cursor.getLong(_cursorIndexOfSportGearDurationMs));
        _item.setUnknownGearDurationMs(_cursor.getLong(_cursorIndexOfUnknownGearDurationMs));
        _item.setDistanceKm(_cursor.getDouble(_cursorIndexOfDistanceKm));
        _item.setEvDistanceKm(_cursor.getDouble(_cursorIndexOfEvDistanceKm));
        _item.setElectricNetKwh(_cursor.getDouble(_cursorIndexOfElectricNetKwh));
        final String _tmpElectricFlow;
        // electricFlow is the only nullable column read here; numeric columns that hold NULL come
        // back as 0 from getLong and getDouble, so a missing value cannot be told from a zero.
        if (_cursor.isNull(_cursorIndexOfElectricFlow)) {
          _tmpElectricFlow = null;
        } else {
          _tmpElectricFlow = _cursor.getString(_cursorIndexOfElectricFlow);
        }
        _item.setElectricFlow(_tmpElectricFlow);
        _item.setAverageSpeedKph(_cursor.getDouble(_cursorIndexOfAverageSpeedKph));
        _item.setSocStart(_cursor.getDouble(_cursorIndexOfSocStart));
        _item.setSocEnd(_cursor.getDouble(_cursorIndexOfSocEnd));
        _item.setFuelPercentStart(_cursor.getDouble(_cursorIndexOfFuelPercentStart));
        _item.setFuelPercentEnd(_cursor.getDouble(_cursorIndexOfFuelPercentEnd));
        _item.setStartMileage(_cursor.getDouble(_cursorIndexOfStartMileage));
        _item.setEndMileage(_cursor.getDouble(_cursorIndexOfEndMileage));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query returns the pooled RoomSQLiteQuery for
      // reuse; the statement must not be touched after release.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final long countSegments() {
    final String _sql = "SELECT COUNT(*) FROM VehicleSegment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // COUNT(*) always yields one row, so the else branch only guards against an unexpected empty
      // cursor.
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
  public final int deleteChargingSession(final long sessionId) {
    __db.assertNotSuspendingTransaction();
    // The prepared delete is shared; acquire hands out a statement that must be returned through
    // release in the finally block, even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChargingSession.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    // The delete runs in its own transaction, or joins one the caller already holds. If
    // executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // change back.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // Returns the number of rows removed; 0 when no session has this id.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChargingSession.release(_stmt);
    }
  }

  @Override
  public final long sumSolteTecCurveBytes() {
    // COALESCE turns the NULL that SUM gives over zero matching rows into 0, so an empty table
    // reads as 0 bytes rather than NULL.
    final String _sql = "SELECT COALESCE(SUM(curveBytes), 0) FROM SolteTecSession WHERE curveAvailable = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
  public final long getMinSegmentId() {
    // COALESCE maps an empty table to 0, so a return of 0 cannot be told apart from a real segment
    // whose id is 0.
    final String _sql = "SELECT COALESCE(MIN(segmentId), 0) FROM VehicleSegment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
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
  public final ArrayList getChargingDiagnosticSummaries(final ArrayList sessionIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ChargingDiagnosticSummary WHERE sessionId IN (");
    // An empty sessionIds list builds "IN ()"; with no placeholders and no bound arguments, the
    // query's behaviour then rests on SQLite accepting the empty list.
    final int _inputSize = sessionIds.size();
    // One "?" per element, so the SQL text changes with the list size. Very large lists can exceed
    // SQLite's limit on bound variables and fail at query time.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : (ArrayList<Long>) sessionIds) {
      // A null id binds SQL NULL, which never matches in an IN list, so nulls are ignored rather
      // than throwing on unboxing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      // Arguments are bound in list order starting at index 1, matching the placeholders appended
      // above.
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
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
      final ArrayList<ChargingDiagnosticSummary> _result = new ArrayList<ChargingDiagnosticSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChargingDiagnosticSummary _item_1;
        _item_1 = new ChargingDiagnosticSummary();
        _item_1.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item_1.fullChargeWallMs = _cursor.getLong(_cursorIndexOfFullChargeWallMs);
        _item_1.fullChargeSocPermille = _cursor.getInt(_cursorIndexOfFullChargeSocPermille);
        // Boolean columns are stored as integers; nonzero reads as true. The same applies to
        // curveAvailable and curveSealed below.
        _item_1.fullChargeSocPrecise = _cursor.getInt(_cursorIndexOfFullChargeSocPrecise) != 0;
        _item_1.fullChargeTempLowDeciC = _cursor.getInt(_cursorIndexOfFullChargeTempLowDeciC);
        _item_1.fullChargeTempHighDeciC = _cursor.getInt(_cursorIndexOfFullChargeTempHighDeciC);
        _item_1.endCellVoltageLowMv = _cursor.getInt(_cursorIndexOfEndCellVoltageLowMv);
        _item_1.endCellVoltageHighMv = _cursor.getInt(_cursorIndexOfEndCellVoltageHighMv);
        _item_1.endDiagnosticWallMs = _cursor.getLong(_cursorIndexOfEndDiagnosticWallMs);
        _item_1.endSocPermille = _cursor.getInt(_cursorIndexOfEndSocPermille);
        _item_1.maxSpreadCellVoltageLowMv = _cursor.getInt(_cursorIndexOfMaxSpreadCellVoltageLowMv);
        _item_1.maxSpreadCellVoltageHighMv = _cursor.getInt(_cursorIndexOfMaxSpreadCellVoltageHighMv);
        _item_1.maxSpreadWallMs = _cursor.getLong(_cursorIndexOfMaxSpreadWallMs);
        _item_1.maxSpreadSocPermille = _cursor.getInt(_cursorIndexOfMaxSpreadSocPermille);
        _item_1.sessionTempMinDeciC = _cursor.getInt(_cursorIndexOfSessionTempMinDeciC);
        _item_1.sessionTempMinWallMs = _cursor.getLong(_cursorIndexOfSessionTempMinWallMs);
        _item_1.sessionTempMinSocPermille = _cursor.getInt(_cursorIndexOfSessionTempMinSocPermille);
        _item_1.sessionTempMaxDeciC = _cursor.getInt(_cursorIndexOfSessionTempMaxDeciC);
        _item_1.sessionTempMaxWallMs = _cursor.getLong(_cursorIndexOfSessionTempMaxWallMs);
        _item_1.sessionTempMaxSocPermille = _cursor.getInt(_cursorIndexOfSessionTempMaxSocPermille);
        _item_1.sampleCount = _cursor.getInt(_cursorIndexOfSampleCount);
        _item_1.invalidSampleCount = _cursor.getInt(_cursorIndexOfInvalidSampleCount);
        // validMask is read as a long, so the full 64-bit column is kept rather than cut to an
        // int.
        _item_1.validMask = _cursor.getLong(_cursorIndexOfValidMask);
        _item_1.qualityFlags = _cursor.getInt(_cursorIndexOfQualityFlags);
        _item_1.summaryVersion = _cursor.getInt(_cursorIndexOfSummaryVersion);
        _item_1.curveAvailable = _cursor.getInt(_cursorIndexOfCurveAvailable) != 0;
        _item_1.curveSealed = _cursor.getInt(_cursorIndexOfCurveSealed) != 0;
        _item_1.curveFirstWallMs = _cursor.getLong(_cursorIndexOfCurveFirstWallMs);
        _item_1.curveLastWallMs = _cursor.getLong(_cursorIndexOfCurveLastWallMs);
        _item_1.curvePointCount = _cursor.getLong(_cursorIndexOfCurvePointCount);
        _item_1.curveChunkCount = _cursor.getInt(_cursorIndexOfCurveChunkCount);
        _item_1.curveLogicalBytes = _cursor.getLong(_cursorIndexOfCurveLogicalBytes);
        _item_1.curveFileBytes = _cursor.getLong(_cursorIndexOfCurveFileBytes);
        _item_1.curveCodecVersion = _cursor.getInt(_cursorIndexOfCurveCodecVersion);
        _item_1.updatedWallMs = _cursor.getLong(_cursorIndexOfUpdatedWallMs);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final int deleteTripProjectionsInRange(final long startWallMs, final long endWallMs) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripProjectionsInRange.acquire();
    int _argIndex = 1;
    // Index 1 takes startWallMs and index 2 endWallMs; the order must match the placeholders in
    // the prepared statement.
    _stmt.bindLong(_argIndex, startWallMs);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endWallMs);
    // Same transaction and release rules as deleteChargingSession: a failure rolls back, and the
    // pooled statement is always released.
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // Returns the count of deleted projections; an empty or inverted range deletes nothing and
      // returns 0 under a typical between-style condition.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripProjectionsInRange.release(_stmt);
    }
  }
}
