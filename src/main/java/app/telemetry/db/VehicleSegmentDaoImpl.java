package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

import java.util.ArrayList;

// Room data access for telemetry: projection checkpoints, the recorder state and charging sessions.
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase __db;

  public final SegmentInsertAdapter __insertionAdapterOfSegment;

  public final ChargingDiagnosticSummaryInsertAdapter __insertAdapterOfChargingDiagnosticSummary;

  public final ChargingSessionInsertAdapter __insertionAdapterOfChargingSession;

  public final ProjectionCheckpointInsertAdapter __insertAdapterOfProjectionCheckpoint;

  public final TripProjectionInsertAdapter __insertAdapterOfTripProjection;

  public final DeleteTripCurveBySegmentsStatement __preparedStmtOfDeleteTripCurveBySegments;

  public final RecorderStateInsertAdapter __insertAdapterOfRecorderState;

  public final CompactTripPointsStatement __preparedStmtOfCompactTripPoints;

  public final DeleteOlderThanStatement __preparedStmtOfDeleteOlderThan;

  public final TrimHighFrequencyBatterySeriesStatement __preparedStmtOfTrimHighFrequencyBatterySeries;

  public final DeleteChargingIntervalsBeforeUpdatedStatement __preparedStmtOfDeleteChargingIntervalsBeforeUpdated;

  public final DeleteAllChargingIntervalsStatement __preparedStmtOfDeleteAllChargingIntervals;

  public final DeleteChargingSamplesBeforeOrAtWallStatement __preparedStmtOfDeleteChargingSamplesBeforeOrAtWall;

  public final ResetCurrentTripAccumulatorStatement __preparedStmtOfResetCurrentTripAccumulator;

  public final ClearSolteTecSessionCurveStatement __preparedStmtOfClearSolteTecSessionCurve;

  public final ClearAllTripSummaryStatement __preparedStmtOfClearAllTripSummary;

  public VehicleSegmentDaoImpl(VehicleTelemetryDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSegment = new SegmentInsertAdapter(__db);
    this.__insertAdapterOfChargingDiagnosticSummary = new ChargingDiagnosticSummaryInsertAdapter(__db);
    this.__insertionAdapterOfChargingSession = new ChargingSessionInsertAdapter(__db);
    this.__insertAdapterOfProjectionCheckpoint = new ProjectionCheckpointInsertAdapter(__db);
    this.__insertAdapterOfTripProjection = new TripProjectionInsertAdapter(__db);
    this.__preparedStmtOfDeleteTripCurveBySegments = new DeleteTripCurveBySegmentsStatement(__db);
    this.__insertAdapterOfRecorderState = new RecorderStateInsertAdapter(__db);
    this.__preparedStmtOfCompactTripPoints = new CompactTripPointsStatement(__db);
    this.__preparedStmtOfDeleteOlderThan = new DeleteOlderThanStatement(__db);
    this.__preparedStmtOfTrimHighFrequencyBatterySeries = new TrimHighFrequencyBatterySeriesStatement(__db);
    this.__preparedStmtOfDeleteChargingIntervalsBeforeUpdated = new DeleteChargingIntervalsBeforeUpdatedStatement(__db);
    this.__preparedStmtOfDeleteAllChargingIntervals = new DeleteAllChargingIntervalsStatement(__db);
    this.__preparedStmtOfDeleteChargingSamplesBeforeOrAtWall = new DeleteChargingSamplesBeforeOrAtWallStatement(__db);
    // Constructed without keeping a reference.
    new ResetRecorderForNextIgnitionStatement(__db);
    this.__preparedStmtOfResetCurrentTripAccumulator = new ResetCurrentTripAccumulatorStatement(__db);
    new CompactCompletedTripPointsStatement(__db);
    this.__preparedStmtOfClearSolteTecSessionCurve = new ClearSolteTecSessionCurveStatement(__db);
    this.__preparedStmtOfClearAllTripSummary = new ClearAllTripSummaryStatement(__db);
  }

  @Override
  public final void insertRecorderState(final RecorderState state) {
    // Room forbids these blocking calls inside a suspending transaction, and this check fails fast
    // if one is open on this thread.
    __db.assertNotSuspendingTransaction();
    // The insert runs inside its own transaction. If the adapter throws, endTransaction runs
    // without setTransactionSuccessful and the write rolls back.
    __db.beginTransaction();
    try {
      __insertAdapterOfRecorderState.insert(state);
      // The transaction is marked successful only after the insert returns, so a partial write is
      // never committed.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final ChargingSession findChargingSession(final long sessionId) {
    final String _sql = "SELECT * FROM ChargingSession WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    __db.assertNotSuspendingTransaction();
    // This is a non-cancellable query with no cancellation signal, and it runs on the calling
    // thread.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before the row is read. A schema without one of these
      // columns throws here even when no row matches.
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
      final ChargingSession _result;
      // No row for the id gives null, and callers must handle that case. Only the first row is
      // mapped.
      if (_cursor.moveToFirst()) {
        _result = new ChargingSession();
        _result.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _result.setState(_cursor.getInt(_cursorIndexOfState));
        _result.setPlugInWallMs(_cursor.getLong(_cursorIndexOfPlugInWallMs));
        _result.setFirstChargeWallMs(_cursor.getLong(_cursorIndexOfFirstChargeWallMs));
        _result.setLastChargeWallMs(_cursor.getLong(_cursorIndexOfLastChargeWallMs));
        _result.setEndingWallMs(_cursor.getLong(_cursorIndexOfEndingWallMs));
        _result.setUnplugWallMs(_cursor.getLong(_cursorIndexOfUnplugWallMs));
        // The SoC and energy columns are read with getDouble, so a SQL NULL in them comes back as
        // 0.0, not null. The same applies to the getLong and getInt columns, which give 0.
        _result.setPlugSoc(_cursor.getDouble(_cursorIndexOfPlugSoc));
        _result.setChargeStartSoc(_cursor.getDouble(_cursorIndexOfChargeStartSoc));
        _result.setChargeEndSoc(_cursor.getDouble(_cursorIndexOfChargeEndSoc));
        _result.setPeakSoc(_cursor.getDouble(_cursorIndexOfPeakSoc));
        _result.setUnplugSoc(_cursor.getDouble(_cursorIndexOfUnplugSoc));
        _result.setStartExternalChargingTotal(_cursor.getDouble(_cursorIndexOfStartExternalChargingTotal));
        _result.setEndExternalChargingTotal(_cursor.getDouble(_cursorIndexOfEndExternalChargingTotal));
        _result.setExternalChargingDelta(_cursor.getDouble(_cursorIndexOfExternalChargingDelta));
        _result.setChargeIntervalCount(_cursor.getInt(_cursorIndexOfChargeIntervalCount));
        _result.setFirstSourceSegmentId(_cursor.getLong(_cursorIndexOfFirstSourceSegmentId));
        _result.setLastSourceSegmentId(_cursor.getLong(_cursorIndexOfLastSourceSegmentId));
        _result.setEvidenceMask(_cursor.getInt(_cursorIndexOfEvidenceMask));
        _result.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
        _result.setFinishReason(_cursor.getInt(_cursorIndexOfFinishReason));
        _result.setProjectionVersion(_cursor.getInt(_cursorIndexOfProjectionVersion));
        _result.setUpdatedWallMs(_cursor.getLong(_cursorIndexOfUpdatedWallMs));
        _result.setSessionChargingCapacity(_cursor.getDouble(_cursorIndexOfSessionChargingCapacity));
        _result.setChargedEnergy(_cursor.getDouble(_cursorIndexOfChargedEnergy));
        _result.setDiagnosticChargingDelta(_cursor.getDouble(_cursorIndexOfDiagnosticChargingDelta));
        final String _tmpEnergySource;
        // energySource and capacityConfidence are the only nullable text columns here. Their SQL
        // NULL stays null instead of becoming a string.
        if (_cursor.isNull(_cursorIndexOfEnergySource)) {
          _tmpEnergySource = null;
        } else {
          _tmpEnergySource = _cursor.getString(_cursorIndexOfEnergySource);
        }
        _result.setEnergySource(_tmpEnergySource);
        _result.setSourceMismatch(_cursor.getDouble(_cursorIndexOfSourceMismatch));
        _result.setChargingDurationMs(_cursor.getLong(_cursorIndexOfChargingDurationMs));
        _result.setPlugDurationMs(_cursor.getLong(_cursorIndexOfPlugDurationMs));
        _result.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
        _result.setBatteryEnergyKwh(_cursor.getDouble(_cursorIndexOfBatteryEnergyKwh));
        _result.setBatteryEnergyCoverageMs(_cursor.getLong(_cursorIndexOfBatteryEnergyCoverageMs));
        _result.setBatteryEnergyGapMs(_cursor.getLong(_cursorIndexOfBatteryEnergyGapMs));
        _result.setMaxBatteryPower(_cursor.getDouble(_cursorIndexOfMaxBatteryPower));
        _result.setBatteryVoltageMin(_cursor.getDouble(_cursorIndexOfBatteryVoltageMin));
        _result.setBatteryVoltageMax(_cursor.getDouble(_cursorIndexOfBatteryVoltageMax));
        _result.setBatteryCurrentMin(_cursor.getDouble(_cursorIndexOfBatteryCurrentMin));
        _result.setBatteryCurrentMax(_cursor.getDouble(_cursorIndexOfBatteryCurrentMax));
        _result.setBatterySoh(_cursor.getInt(_cursorIndexOfBatterySoh));
        _result.setBatteryCellCount(_cursor.getInt(_cursorIndexOfBatteryCellCount));
        _result.setBatteryAvailablePowerRaw(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerRaw));
        // preciseSoc is stored as an integer. Any non-zero value reads as true, and 0 reads as
        // false.
        final boolean _tmpPreciseSoc;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPreciseSoc);
        _tmpPreciseSoc = _tmp != 0;
        _result.setPreciseSoc(_tmpPreciseSoc);
        _result.setEstimatedUsableCapacityKwh(_cursor.getDouble(_cursorIndexOfEstimatedUsableCapacityKwh));
        final String _tmpCapacityConfidence;
        if (_cursor.isNull(_cursorIndexOfCapacityConfidence)) {
          _tmpCapacityConfidence = null;
        } else {
          _tmpCapacityConfidence = _cursor.getString(_cursorIndexOfCapacityConfidence);
        }
        _result.setCapacityConfidence(_tmpCapacityConfidence);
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
  public final void insertChargingSession(final ChargingSession record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The charging session row is written in its own transaction. A failed insert leaves the
      // table unchanged.
      __insertionAdapterOfChargingSession.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final void insertTelemetrySamples(final ArrayList samples) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfTripProjection.insert(samples);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public final ProjectionCheckpoint findProjectionCheckpoint(final String projectionType) {
    // The projectionType binds with bindString. Callers pass the type key, and a key that does not
    // match any row makes this method return null.
    final String _sql = "SELECT * FROM ProjectionCheckpoint WHERE projectionType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, projectionType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionVersion");
      // lastClosedSegmentId is read into sourceSegmentId, and activeProjectionId is read into
      // sourceOffset.
      final int _cursorIndexOfSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClosedSegmentId");
      final int _cursorIndexOfSourceOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "activeProjectionId");
      // The state column is read as a nullable blob into data. A row with a null state gives a
      // checkpoint whose data is null, not a missing checkpoint.
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_wall_ms");
      final ProjectionCheckpoint _result;
      if (_cursor.moveToFirst()) {
        _result = new ProjectionCheckpoint();
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.key = _tmpKey;
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.sourceSegmentId = _cursor.getLong(_cursorIndexOfSourceSegmentId);
        _result.sourceOffset = _cursor.getLong(_cursorIndexOfSourceOffset);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        _result.data = _tmpData;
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
  public final RecorderState findRecorderState() {
    // LIMIT 1 together with moveToFirst means only the first matching row is mapped.
    final String _sql = "SELECT * FROM RecorderState WHERE stateKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is fixed, so this table holds at most one recorder row that this method can return.
    // A null result means nothing has been stored under that key yet.
    _statement.bindString(_argIndex, "vehicle-recorder");
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stateKey");
      // activeSegmentId is read into sourceSegmentId and sourceGeneration into sourceOffset. The
      // same field names hold different columns in ProjectionCheckpoint.
      final int _cursorIndexOfSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeSegmentId");
      final int _cursorIndexOfSourceOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceGeneration");
      final int _cursorIndexOfLastWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_wall_ms");
      final int _cursorIndexOfLastElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_elapsed_ms");
      // Column "pendingDisconnectWallMs" is read into recordCount, so the field names on
      // RecorderState do not match the column names; go by the column string when changing the
      // mapping.
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingDisconnectWallMs");
      // The activeState column is read as a blob and can be null. A null column leaves data null
      // rather than an empty array.
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "activeState");
      // stateCodecVersion is read into status and algorithmVersion into flags. Any code that
      // interprets these fields sees the version numbers under those names.
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCodecVersion");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_wall_ms");
      final RecorderState _result;
      if (_cursor.moveToFirst()) {
        _result = new RecorderState();
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.key = _tmpKey;
        _result.sourceSegmentId = _cursor.getLong(_cursorIndexOfSourceSegmentId);
        _result.sourceOffset = _cursor.getLong(_cursorIndexOfSourceOffset);
        _result.lastWallMs = _cursor.getLong(_cursorIndexOfLastWallMs);
        _result.lastElapsedMs = _cursor.getLong(_cursorIndexOfLastElapsedMs);
        _result.recordCount = _cursor.getLong(_cursorIndexOfRecordCount);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        _result.data = _tmpData;
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        _result.flags = _cursor.getInt(_cursorIndexOfFlags);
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

}
