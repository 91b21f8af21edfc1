package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

/**
 * Room-style data access for trip projections, charging sessions and segment aggregates. Every
 * read holds its cursor and pooled statement only inside try/finally.
 */
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase database;

  public final VehicleSegmentInsertAdapter insertionAdapter;

  public final ChargingSessionInsertAdapter chargingSessionInserter;

  public final ChargingDiagnosticSummaryInsertAdapter updateAdapter;

  public final TripProjectionInserter insertAdapter;

  @Override
  public TripProjection getNextClosedTrip(final long closeNowMs, final long afterProjectionWallMs,
      final long afterTripId) {
    // Keyset paging over the pair (start_wall_ms, tripId): a row comes after the cursor if it
    // starts later, or starts at the same time with a higher tripId. Ordering by the same pair
    // keeps ties on start time from being skipped or returned twice. Example: after (1000, 7), a
    // trip at (1000, 9) is next before one at (1001, 2).
    final String _sql = "SELECT * FROM TripProjection WHERE closed = 1 AND end_wall_ms >= ? AND (start_wall_ms > ? OR (start_wall_ms = ? AND tripId > ?)) ORDER BY start_wall_ms ASC, tripId ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // Only closed trips whose end_wall_ms is at or after closeNowMs qualify, so trips that ended
    // before that cutoff are never returned, whatever their key.
    _statement.bindLong(_argIndex, closeNowMs);
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterProjectionWallMs);
    _argIndex = 3;
    // Slots 2 and 3 both take afterProjectionWallMs because the keyset test uses the start time
    // twice. Binding only one of them would leave the other null, and the tie branch would never
    // match.
    _statement.bindLong(_argIndex, afterProjectionWallMs);
    _argIndex = 4;
    _statement.bindLong(_argIndex, afterTripId);
    // Blocking reads must not run inside a suspending transaction. This check throws if they do,
    // rather than risking a deadlock on the connection.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Each lookup throws if the column is missing, so renaming a column in TripProjection
      // without updating these names fails at query time.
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
      // LIMIT 1 means at most one row. An empty result gives null, which callers must treat as "no
      // further closed trip".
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
        final int _tmp;
        // SQLite has no boolean type, so closed is stored as an integer. Any nonzero value maps to
        // true.
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        _result.setClosed(_tmp != 0);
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
        // electricFlow is the only nullable text column in this mapping. A NULL stays null instead
        // of becoming an empty string.
        if (_cursor.isNull(_cursorIndexOfElectricFlow)) {
          _result.setElectricFlow(null);
        } else {
          _result.setElectricFlow(_cursor.getString(_cursorIndexOfElectricFlow));
        }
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
      // The cursor is closed before the statement goes back to the shared pool. Both run even when
      // column lookup throws, so neither leaks on a schema mismatch.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getChargingSessionLastSegmentId(final long afterSegmentId) {
    // Picks sessions that straddle afterSegmentId: they begin strictly before it and end at or
    // after it. Example: with afterSegmentId 50, a session spanning 40..60 matches, but one
    // spanning 50..70 does not, since its first id is not below 50. The highest matching last id
    // is returned.
    final String _sql = "SELECT COALESCE(MAX(lastSourceSegmentId), 0) FROM ChargingSession WHERE firstSourceSegmentId < ? AND lastSourceSegmentId >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, afterSegmentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterSegmentId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      // An aggregate with COALESCE always yields exactly one row, so the 0L branch is a fallback.
      // Zero here also means no straddling session, so callers cannot tell it apart from a real id
      // of 0.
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
  public long getMaxClosedSegmentId() {
    // Only segments with closed = 1 count. With no closed segments, COALESCE turns the NULL from
    // MAX into 0.
    final String _sql = "SELECT COALESCE(MAX(segmentId), 0) FROM VehicleSegment WHERE closed = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  public long getMinSegmentStartWall() {
    // On an empty table this returns 0, which reads the same as a segment starting at wall time 0.
    final String _sql = "SELECT COALESCE(MIN(start_wall_ms), 0) FROM VehicleSegment";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  public long sumChargingCurveFileBytes() {
    // Only summaries with curveAvailable = 1 add their curveFileBytes. With no such rows, the sum
    // is 0 rather than NULL.
    final String _sql = "SELECT COALESCE(SUM(curveFileBytes), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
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
  public ArrayList<ChargingSession> getCompletedChargingSessions() {
    // Keeps sessions that have a nonzero finishReason, a positive usable capacity estimate, and a
    // confidence of exactly 'MEDIUM' or 'HIGH'. The string match is case sensitive, and NULL
    // confidence never matches. Rows come newest plug-in first.
    final String _sql = "SELECT * FROM ChargingSession WHERE finishReason != 0 AND estimatedUsableCapacityKwh > 0 AND capacityConfidence IN ('MEDIUM', 'HIGH') ORDER BY plug_in_wall_ms DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The row cap is fixed at 12 here, not passed by callers, so at most the twelve newest
    // matching sessions are returned.
    _statement.bindLong(_argIndex, 12);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // A missing column in ChargingSession throws here, before any row is read.
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPlugInWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "plug_in_wall_ms");
      final int _cursorIndexOfFirstChargeWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "first_charge_wall_ms");
      final int _cursorIndexOfLastChargeWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_charge_wall_ms");
      final int _cursorIndexOfEndingWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "ending_wall_ms");
      final int _cursorIndexOfUnplugWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "unplug_wall_ms");
      final int _cursorIndexOfPlugSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "plugSoc");
      final int _cursorIndexOfChargeStartSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeStartSoc");
      final int _cursorIndexOfChargeEndSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeEndSoc");
      final int _cursorIndexOfPeakSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "peakSoc");
      final int _cursorIndexOfUnplugSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "unplugSoc");
      final int _cursorIndexOfStartExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "startExternalChargingTotal");
      final int _cursorIndexOfEndExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "endExternalChargingTotal");
      final int _cursorIndexOfExternalChargingDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "externalChargingDelta");
      final int _cursorIndexOfChargeIntervalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "chargeIntervalCount");
      final int _cursorIndexOfFirstSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "firstSourceSegmentId");
      final int _cursorIndexOfLastSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSourceSegmentId");
      final int _cursorIndexOfEvidenceMask = CursorUtil.getColumnIndexOrThrow(_cursor, "evidenceMask");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfFinishReason = CursorUtil.getColumnIndexOrThrow(_cursor, "finishReason");
      final int _cursorIndexOfProjectionVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionVersion");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_wall_ms");
      final int _cursorIndexOfSessionChargingCapacity = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionChargingCapacity");
      final int _cursorIndexOfChargedEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "chargedEnergy");
      final int _cursorIndexOfDiagnosticChargingDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosticChargingDelta");
      final int _cursorIndexOfEnergySource = CursorUtil.getColumnIndexOrThrow(_cursor, "energySource");
      final int _cursorIndexOfSourceMismatch = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceMismatch");
      final int _cursorIndexOfChargingDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingDurationMs");
      final int _cursorIndexOfPlugDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "plugDurationMs");
      final int _cursorIndexOfMaxChargingPower = CursorUtil.getColumnIndexOrThrow(_cursor, "maxChargingPower");
      final int _cursorIndexOfBatteryEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyKwh");
      final int _cursorIndexOfBatteryEnergyCoverageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyCoverageMs");
      final int _cursorIndexOfBatteryEnergyGapMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyGapMs");
      final int _cursorIndexOfMaxBatteryPower = CursorUtil.getColumnIndexOrThrow(_cursor, "maxBatteryPower");
      final int _cursorIndexOfBatteryVoltageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMin");
      final int _cursorIndexOfBatteryVoltageMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMax");
      final int _cursorIndexOfBatteryCurrentMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMin");
      final int _cursorIndexOfBatteryCurrentMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMax");
      final int _cursorIndexOfBatterySoh = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySoh");
      final int _cursorIndexOfBatteryCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCellCount");
      final int _cursorIndexOfBatteryAvailablePowerRaw = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerRaw");
      final int _cursorIndexOfPreciseSoc = CursorUtil.getColumnIndexOrThrow(_cursor, "preciseSoc");
      final int _cursorIndexOfEstimatedUsableCapacityKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedUsableCapacityKwh");
      final int _cursorIndexOfCapacityConfidence = CursorUtil.getColumnIndexOrThrow(_cursor, "capacityConfidence");
      // Sized from the row count up front. The loop starts before the first row, so moveToNext
      // visits every row, and an empty cursor gives an empty list, never null.
      final ArrayList<ChargingSession> _result = new ArrayList<ChargingSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChargingSession _item;
        _item = new ChargingSession();
        _item.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _item.setState(_cursor.getInt(_cursorIndexOfState));
        _item.setPlugInWallMs(_cursor.getLong(_cursorIndexOfPlugInWallMs));
        _item.setFirstChargeWallMs(_cursor.getLong(_cursorIndexOfFirstChargeWallMs));
        _item.setLastChargeWallMs(_cursor.getLong(_cursorIndexOfLastChargeWallMs));
        _item.setEndingWallMs(_cursor.getLong(_cursorIndexOfEndingWallMs));
        _item.setUnplugWallMs(_cursor.getLong(_cursorIndexOfUnplugWallMs));
        _item.setPlugSoc(_cursor.getDouble(_cursorIndexOfPlugSoc));
        _item.setChargeStartSoc(_cursor.getDouble(_cursorIndexOfChargeStartSoc));
        _item.setChargeEndSoc(_cursor.getDouble(_cursorIndexOfChargeEndSoc));
        _item.setPeakSoc(_cursor.getDouble(_cursorIndexOfPeakSoc));
        _item.setUnplugSoc(_cursor.getDouble(_cursorIndexOfUnplugSoc));
        _item.setStartExternalChargingTotal(_cursor.getDouble(_cursorIndexOfStartExternalChargingTotal));
        _item.setEndExternalChargingTotal(_cursor.getDouble(_cursorIndexOfEndExternalChargingTotal));
        _item.setExternalChargingDelta(_cursor.getDouble(_cursorIndexOfExternalChargingDelta));
        _item.setChargeIntervalCount(_cursor.getInt(_cursorIndexOfChargeIntervalCount));
        _item.setFirstSourceSegmentId(_cursor.getLong(_cursorIndexOfFirstSourceSegmentId));
        _item.setLastSourceSegmentId(_cursor.getLong(_cursorIndexOfLastSourceSegmentId));
        _item.setEvidenceMask(_cursor.getInt(_cursorIndexOfEvidenceMask));
        _item.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
        _item.setFinishReason(_cursor.getInt(_cursorIndexOfFinishReason));
        _item.setProjectionVersion(_cursor.getInt(_cursorIndexOfProjectionVersion));
        _item.setUpdatedWallMs(_cursor.getLong(_cursorIndexOfUpdatedWallMs));
        _item.setSessionChargingCapacity(_cursor.getDouble(_cursorIndexOfSessionChargingCapacity));
        _item.setChargedEnergy(_cursor.getDouble(_cursorIndexOfChargedEnergy));
        _item.setDiagnosticChargingDelta(_cursor.getDouble(_cursorIndexOfDiagnosticChargingDelta));
        // energySource may be NULL in storage and is passed through as null.
        if (_cursor.isNull(_cursorIndexOfEnergySource)) {
          _item.setEnergySource(null);
        } else {
          _item.setEnergySource(_cursor.getString(_cursorIndexOfEnergySource));
        }
        _item.setSourceMismatch(_cursor.getDouble(_cursorIndexOfSourceMismatch));
        _item.setChargingDurationMs(_cursor.getLong(_cursorIndexOfChargingDurationMs));
        _item.setPlugDurationMs(_cursor.getLong(_cursorIndexOfPlugDurationMs));
        _item.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
        _item.setBatteryEnergyKwh(_cursor.getDouble(_cursorIndexOfBatteryEnergyKwh));
        _item.setBatteryEnergyCoverageMs(_cursor.getLong(_cursorIndexOfBatteryEnergyCoverageMs));
        _item.setBatteryEnergyGapMs(_cursor.getLong(_cursorIndexOfBatteryEnergyGapMs));
        _item.setMaxBatteryPower(_cursor.getDouble(_cursorIndexOfMaxBatteryPower));
        _item.setBatteryVoltageMin(_cursor.getDouble(_cursorIndexOfBatteryVoltageMin));
        _item.setBatteryVoltageMax(_cursor.getDouble(_cursorIndexOfBatteryVoltageMax));
        _item.setBatteryCurrentMin(_cursor.getDouble(_cursorIndexOfBatteryCurrentMin));
        _item.setBatteryCurrentMax(_cursor.getDouble(_cursorIndexOfBatteryCurrentMax));
        _item.setBatterySoh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _item.setBatteryCellCount(_cursor.getInt(_cursorIndexOfBatteryCellCount));
        _item.setBatteryAvailablePowerRaw(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerRaw));
        final int _tmp;
        // preciseSoc is an integer flag, and any nonzero value is read as true.
        _tmp = _cursor.getInt(_cursorIndexOfPreciseSoc);
        _item.setPreciseSoc(_tmp != 0);
        _item.setEstimatedUsableCapacityKwh(_cursor.getDouble(_cursorIndexOfEstimatedUsableCapacityKwh));
        // capacityConfidence is checked for NULL even though the WHERE clause already excludes
        // NULL rows. The mapping does not rely on that filter.
        if (_cursor.isNull(_cursorIndexOfCapacityConfidence)) {
          _item.setCapacityConfidence(null);
        } else {
          _item.setCapacityConfidence(_cursor.getString(_cursorIndexOfCapacityConfidence));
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
