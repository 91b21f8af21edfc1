package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.db.telemetry.TripElevationSummary;

import java.util.ArrayList;

// Room DAO implementation for the telemetry database.
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase __db;

  public final SolteTecSessionInsertAdapter solteTecSessionInsertAdapter;

  public final TripElevationSummaryInserter telemetrySampleDeleter;

  public final ProjectionCheckpointInserter recorderStateDeleter;

  public final ProjectionCheckpointInsertAdapter projectionCheckpointInsertAdapter;

  public final DeleteSessionById chargingIntervalInserter;

  public final DeleteAllSessions chargingIntervalDeleter;

  public final RecorderStateInserter recorderStateInserter;

  public final SolteTecSessionCurveClearStatement chargingDeleter;

  public final ClearSummaryCurve batteryStateInserter;

  @Override
  public final ArrayList<SolteTecSession> getSolteTecSessionsBefore(final int limit,
      final long beforeId) {
    final String _sql = "SELECT * FROM SolteTecSession WHERE id < ? ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, beforeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startWallMs");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endWallMs");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfCoveredMs = CursorUtil.getColumnIndexOrThrow(_cursor, "coveredMs");
      final int _cursorIndexOfCameraKnownMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraKnownMs");
      final int _cursorIndexOfCameraOnMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnMs");
      final int _cursorIndexOfSentryMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sentryMs");
      final int _cursorIndexOfVoltageCoveredMs = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageCoveredMs");
      final int _cursorIndexOfRechargeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeMs");
      final int _cursorIndexOfEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "energyKwh");
      final int _cursorIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
      final int _cursorIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
      final int _cursorIndexOfVoltageStartMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageStartMv");
      final int _cursorIndexOfVoltageEndMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageEndMv");
      final int _cursorIndexOfVoltageMinMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageMinMv");
      final int _cursorIndexOfVoltageMaxMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageMaxMv");
      final int _cursorIndexOfRechargeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeCount");
      final int _cursorIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _cursorIndexOfCurveBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveBytes");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfStartKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "startKnown");
      final int _cursorIndexOfEndKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "endKnown");
      final int _cursorIndexOfInterrupted = CursorUtil.getColumnIndexOrThrow(_cursor, "interrupted");
      final int _cursorIndexOfExternalCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "externalCharging");
      final int _cursorIndexOfRechargeObserved = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeObserved");
      final int _cursorIndexOfCurveAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "curveAvailable");
      final ArrayList<SolteTecSession> _result = new ArrayList<SolteTecSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SolteTecSession _item;
        _item = new SolteTecSession();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.startWallMs = _cursor.getLong(_cursorIndexOfStartWallMs);
        _item.endWallMs = _cursor.getLong(_cursorIndexOfEndWallMs);
        _item.durationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _item.coveredMs = _cursor.getLong(_cursorIndexOfCoveredMs);
        _item.cameraKnownMs = _cursor.getLong(_cursorIndexOfCameraKnownMs);
        _item.cameraOnMs = _cursor.getLong(_cursorIndexOfCameraOnMs);
        _item.sentryMs = _cursor.getLong(_cursorIndexOfSentryMs);
        _item.voltageCoveredMs = _cursor.getLong(_cursorIndexOfVoltageCoveredMs);
        _item.rechargeMs = _cursor.getLong(_cursorIndexOfRechargeMs);
        _item.energyKwh = _cursor.getDouble(_cursorIndexOfEnergyKwh);
        _item.socStart = _cursor.getDouble(_cursorIndexOfSocStart);
        _item.socEnd = _cursor.getDouble(_cursorIndexOfSocEnd);
        _item.voltageStartMv = _cursor.getInt(_cursorIndexOfVoltageStartMv);
        _item.voltageEndMv = _cursor.getInt(_cursorIndexOfVoltageEndMv);
        _item.voltageMinMv = _cursor.getInt(_cursorIndexOfVoltageMinMv);
        _item.voltageMaxMv = _cursor.getInt(_cursorIndexOfVoltageMaxMv);
        _item.rechargeCount = _cursor.getInt(_cursorIndexOfRechargeCount);
        _item.pointCount = _cursor.getLong(_cursorIndexOfPointCount);
        _item.curveBytes = _cursor.getLong(_cursorIndexOfCurveBytes);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        _item.closed = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfStartKnown);
        _item.startKnown = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEndKnown);
        _item.endKnown = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfInterrupted);
        _item.interrupted = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfExternalCharging);
        _item.externalCharging = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfRechargeObserved);
        _item.rechargeObserved = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfCurveAvailable);
        _item.curveAvailable = _tmp_6 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final TripElevationSummary getTripElevation(final long tripId) {
    final String _sql = "SELECT * FROM TripElevationSummary WHERE tripId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startWallMs");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endWallMs");
      final int _cursorIndexOfStartAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "startAltitudeMeters");
      final int _cursorIndexOfEndAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "endAltitudeMeters");
      final int _cursorIndexOfMinAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeMeters");
      final int _cursorIndexOfMaxAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeMeters");
      final int _cursorIndexOfAscentMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "ascentMeters");
      final int _cursorIndexOfDescentMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "descentMeters");
      final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _cursorIndexOfRejectedSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectedSampleCount");
      final int _cursorIndexOfCoveragePermille = CursorUtil.getColumnIndexOrThrow(_cursor, "coveragePermille");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfStateCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCodecVersion");
      final int _cursorIndexOfStateBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "stateBlob");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedWallMs");
      final TripElevationSummary _result;
      if (_cursor.moveToFirst()) {
        _result = new TripElevationSummary();
        _result.tripId = _cursor.getLong(_cursorIndexOfTripId);
        _result.startWallMs = _cursor.getLong(_cursorIndexOfStartWallMs);
        _result.endWallMs = _cursor.getLong(_cursorIndexOfEndWallMs);
        _result.startAltitudeMeters = _cursor.getInt(_cursorIndexOfStartAltitudeMeters);
        _result.endAltitudeMeters = _cursor.getInt(_cursorIndexOfEndAltitudeMeters);
        _result.minAltitudeMeters = _cursor.getInt(_cursorIndexOfMinAltitudeMeters);
        _result.maxAltitudeMeters = _cursor.getInt(_cursorIndexOfMaxAltitudeMeters);
        _result.ascentMeters = _cursor.getInt(_cursorIndexOfAscentMeters);
        _result.descentMeters = _cursor.getInt(_cursorIndexOfDescentMeters);
        _result.sampleCount = _cursor.getInt(_cursorIndexOfSampleCount);
        _result.rejectedSampleCount = _cursor.getInt(_cursorIndexOfRejectedSampleCount);
        _result.coveragePermille = _cursor.getInt(_cursorIndexOfCoveragePermille);
        _result.source = _cursor.getInt(_cursorIndexOfSource);
        _result.validMask = _cursor.getLong(_cursorIndexOfValidMask);
        _result.qualityFlags = _cursor.getInt(_cursorIndexOfQualityFlags);
        _result.algorithmVersion = _cursor.getInt(_cursorIndexOfAlgorithmVersion);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        _result.closed = _tmp != 0;
        _result.stateCodecVersion = _cursor.getInt(_cursorIndexOfStateCodecVersion);
        if (_cursor.isNull(_cursorIndexOfStateBlob)) {
          _result.stateBlob = null;
        } else {
          _result.stateBlob = _cursor.getBlob(_cursorIndexOfStateBlob);
        }
        _result.updatedWallMs = _cursor.getLong(_cursorIndexOfUpdatedWallMs);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public final long getMaxSolteTecSessionId() {
    final String _sql = "SELECT COALESCE(MAX(id), 0) FROM SolteTecSession";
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
  public final long countTripElevations() {
    final String _sql = "SELECT COUNT(*) FROM TripElevationSummary";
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
  public final ArrayList<TripElevationSummary> getTripElevationsByIds(final ArrayList<Long> tripIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM TripElevationSummary WHERE tripId IN (");
    final int _inputSize = tripIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : tripIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startWallMs");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endWallMs");
      final int _cursorIndexOfStartAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "startAltitudeMeters");
      final int _cursorIndexOfEndAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "endAltitudeMeters");
      final int _cursorIndexOfMinAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "minAltitudeMeters");
      final int _cursorIndexOfMaxAltitudeMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "maxAltitudeMeters");
      final int _cursorIndexOfAscentMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "ascentMeters");
      final int _cursorIndexOfDescentMeters = CursorUtil.getColumnIndexOrThrow(_cursor, "descentMeters");
      final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _cursorIndexOfRejectedSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rejectedSampleCount");
      final int _cursorIndexOfCoveragePermille = CursorUtil.getColumnIndexOrThrow(_cursor, "coveragePermille");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _cursorIndexOfStateCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCodecVersion");
      final int _cursorIndexOfStateBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "stateBlob");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedWallMs");
      final ArrayList<TripElevationSummary> _result = new ArrayList<TripElevationSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TripElevationSummary _item_1;
        _item_1 = new TripElevationSummary();
        _item_1.tripId = _cursor.getLong(_cursorIndexOfTripId);
        _item_1.startWallMs = _cursor.getLong(_cursorIndexOfStartWallMs);
        _item_1.endWallMs = _cursor.getLong(_cursorIndexOfEndWallMs);
        _item_1.startAltitudeMeters = _cursor.getInt(_cursorIndexOfStartAltitudeMeters);
        _item_1.endAltitudeMeters = _cursor.getInt(_cursorIndexOfEndAltitudeMeters);
        _item_1.minAltitudeMeters = _cursor.getInt(_cursorIndexOfMinAltitudeMeters);
        _item_1.maxAltitudeMeters = _cursor.getInt(_cursorIndexOfMaxAltitudeMeters);
        _item_1.ascentMeters = _cursor.getInt(_cursorIndexOfAscentMeters);
        _item_1.descentMeters = _cursor.getInt(_cursorIndexOfDescentMeters);
        _item_1.sampleCount = _cursor.getInt(_cursorIndexOfSampleCount);
        _item_1.rejectedSampleCount = _cursor.getInt(_cursorIndexOfRejectedSampleCount);
        _item_1.coveragePermille = _cursor.getInt(_cursorIndexOfCoveragePermille);
        _item_1.source = _cursor.getInt(_cursorIndexOfSource);
        _item_1.validMask = _cursor.getLong(_cursorIndexOfValidMask);
        _item_1.qualityFlags = _cursor.getInt(_cursorIndexOfQualityFlags);
        _item_1.algorithmVersion = _cursor.getInt(_cursorIndexOfAlgorithmVersion);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        _item_1.closed = _tmp != 0;
        _item_1.stateCodecVersion = _cursor.getInt(_cursorIndexOfStateCodecVersion);
        if (_cursor.isNull(_cursorIndexOfStateBlob)) {
          _item_1.stateBlob = null;
        } else {
          _item_1.stateBlob = _cursor.getBlob(_cursorIndexOfStateBlob);
        }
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
  public final long getMaxSegmentId() {
    final String _sql = "SELECT COALESCE(MAX(segmentId), 0) FROM VehicleSegment";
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
  public final long getTripProjectionLastSegmentId(final long firstSegmentId) {
    final String _sql = "SELECT COALESCE(MAX(lastSourceSegmentId), 0) FROM TripProjection WHERE firstSourceSegmentId < ? AND lastSourceSegmentId >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, firstSegmentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, firstSegmentId);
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
  public final void insertProjectionCheckpoint(final ProjectionCheckpoint checkpoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      projectionCheckpointInsertAdapter.insert(checkpoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
