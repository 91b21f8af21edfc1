package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.SolteTecSession;

import java.util.ArrayList;

/**
 * Room data-access implementation. Every public method asserts it is not running inside a
 * suspending transaction before it touches the database, so callers must use it from a blocking
 * context.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  public final RoomDatabase database;

  public final VehicleSegmentInsertAdapter insertionAdapter;

  public final DeleteClosedTripsInRange sessionDeleteAdapter;

  public final DeleteAllTrips clearSummariesStatement;

  public final SolteTecSessionCurveClearStatement chargingDeleter;

  public final DeleteFinishedSessionsInRange chargingSampleDeleter;

  public final ChargingDiagnosticSummaryInsertAdapter updateAdapter;

  // Inserts one segment inside its own transaction, so a failing insert is rolled back instead of
  // being partly applied. The insert adapter decides how conflicts on existing keys are handled.
  @Override
  public final void insertSegment(final VehicleSegment segment) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(segment);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public final ArrayList<SolteTecSession> getSolteTecSessionsForCurveExport() {
    // Only sessions that are both closed and flagged as having a curve are returned, ordered by id
    // and capped at 16 rows per call. A caller exporting more must call again after the exported
    // rows stop matching, for example once their curve is cleared.
    final String _sql = "SELECT * FROM SolteTecSession WHERE closed = 1 AND curveAvailable = 1 ORDER BY id LIMIT 16";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The query runs outside an explicit transaction and with no cancellation signal. The cursor
    // is closed and the pooled statement released in the finally block even if a column lookup
    // throws.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are resolved once by name before iterating, so column order in the table
      // does not matter. A missing column throws at this point instead of yielding default values.
      final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _columnIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "startWallMs");
      final int _columnIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endWallMs");
      final int _columnIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _columnIndexOfCoveredMs = CursorUtil.getColumnIndexOrThrow(_cursor, "coveredMs");
      final int _columnIndexOfCameraKnownMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraKnownMs");
      final int _columnIndexOfCameraOnMs = CursorUtil.getColumnIndexOrThrow(_cursor, "cameraOnMs");
      final int _columnIndexOfSentryMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sentryMs");
      final int _columnIndexOfVoltageCoveredMs = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageCoveredMs");
      final int _columnIndexOfRechargeMs = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeMs");
      final int _columnIndexOfEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "energyKwh");
      final int _columnIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
      final int _columnIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
      final int _columnIndexOfVoltageStartMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageStartMv");
      final int _columnIndexOfVoltageEndMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageEndMv");
      final int _columnIndexOfVoltageMinMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageMinMv");
      final int _columnIndexOfVoltageMaxMv = CursorUtil.getColumnIndexOrThrow(_cursor, "voltageMaxMv");
      final int _columnIndexOfRechargeCount = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeCount");
      final int _columnIndexOfPointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pointCount");
      final int _columnIndexOfCurveBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveBytes");
      final int _columnIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final int _columnIndexOfStartKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "startKnown");
      final int _columnIndexOfEndKnown = CursorUtil.getColumnIndexOrThrow(_cursor, "endKnown");
      final int _columnIndexOfInterrupted = CursorUtil.getColumnIndexOrThrow(_cursor, "interrupted");
      final int _columnIndexOfExternalCharging = CursorUtil.getColumnIndexOrThrow(_cursor, "externalCharging");
      final int _columnIndexOfRechargeObserved = CursorUtil.getColumnIndexOrThrow(_cursor, "rechargeObserved");
      final int _columnIndexOfCurveAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "curveAvailable");
      // The list is presized from the cursor count, which is at most 16 here because of the LIMIT.
      // An empty table gives an empty list, never null.
      final ArrayList<SolteTecSession> _result = new ArrayList<SolteTecSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SolteTecSession _item;
        _item = new SolteTecSession();
        _item.id = _cursor.getLong(_columnIndexOfId);
        _item.startWallMs = _cursor.getLong(_columnIndexOfStartWallMs);
        _item.endWallMs = _cursor.getLong(_columnIndexOfEndWallMs);
        _item.durationMs = _cursor.getLong(_columnIndexOfDurationMs);
        _item.coveredMs = _cursor.getLong(_columnIndexOfCoveredMs);
        _item.cameraKnownMs = _cursor.getLong(_columnIndexOfCameraKnownMs);
        _item.cameraOnMs = _cursor.getLong(_columnIndexOfCameraOnMs);
        _item.sentryMs = _cursor.getLong(_columnIndexOfSentryMs);
        _item.voltageCoveredMs = _cursor.getLong(_columnIndexOfVoltageCoveredMs);
        _item.rechargeMs = _cursor.getLong(_columnIndexOfRechargeMs);
        _item.energyKwh = _cursor.getDouble(_columnIndexOfEnergyKwh);
        _item.socStart = _cursor.getDouble(_columnIndexOfSocStart);
        _item.socEnd = _cursor.getDouble(_columnIndexOfSocEnd);
        _item.voltageStartMv = _cursor.getInt(_columnIndexOfVoltageStartMv);
        _item.voltageEndMv = _cursor.getInt(_columnIndexOfVoltageEndMv);
        _item.voltageMinMv = _cursor.getInt(_columnIndexOfVoltageMinMv);
        _item.voltageMaxMv = _cursor.getInt(_columnIndexOfVoltageMaxMv);
        _item.rechargeCount = _cursor.getInt(_columnIndexOfRechargeCount);
        // pointCount and curveBytes are read as long, while the voltage and recharge counters
        // above are read as int, so those int columns are truncated if they hold values beyond 32
        // bits.
        _item.pointCount = _cursor.getLong(_columnIndexOfPointCount);
        _item.curveBytes = _cursor.getLong(_columnIndexOfCurveBytes);
        // SQLite has no boolean type, so each flag column is read as an integer and any nonzero
        // value maps to true. For example, stored 2 becomes true just like 1.
        final int _tmp;
        _tmp = _cursor.getInt(_columnIndexOfClosed);
        _item.closed = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_columnIndexOfStartKnown);
        _item.startKnown = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_columnIndexOfEndKnown);
        _item.endKnown = _tmp_2 != 0;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_columnIndexOfInterrupted);
        _item.interrupted = _tmp_3 != 0;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_columnIndexOfExternalCharging);
        _item.externalCharging = _tmp_4 != 0;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_columnIndexOfRechargeObserved);
        _item.rechargeObserved = _tmp_5 != 0;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_columnIndexOfCurveAvailable);
        _item.curveAvailable = _tmp_6 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the summary row for one session, or null when no row has that sessionId. Callers must
  // handle null rather than expect an empty object.
  @Override
  public final ChargingDiagnosticSummary getChargingDiagnostic(final long sessionId) {
    // LIMIT 1 means that if several rows shared a sessionId, only the first one SQLite returns
    // would be seen, with no defined order.
    final String _sql = "SELECT * FROM ChargingDiagnosticSummary WHERE sessionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Room binds arguments starting at index 1, matching the single placeholder in the query.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _columnIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _columnIndexOfFullChargeWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeWallMs");
      // SoC values ending in Permille are in thousandths, so 875 means 87.5 percent. Temperatures
      // ending in DeciC are in tenths of a degree Celsius, so -35 means -3.5 degrees.
      final int _columnIndexOfFullChargeSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeSocPermille");
      final int _columnIndexOfFullChargeSocPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeSocPrecise");
      final int _columnIndexOfFullChargeTempLowDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeTempLowDeciC");
      final int _columnIndexOfFullChargeTempHighDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeTempHighDeciC");
      final int _columnIndexOfEndCellVoltageLowMv = CursorUtil.getColumnIndexOrThrow(_cursor, "endCellVoltageLowMv");
      final int _columnIndexOfEndCellVoltageHighMv = CursorUtil.getColumnIndexOrThrow(_cursor, "endCellVoltageHighMv");
      final int _columnIndexOfEndDiagnosticWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "endDiagnosticWallMs");
      final int _columnIndexOfEndSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "endSocPermille");
      final int _columnIndexOfMaxSpreadCellVoltageLowMv = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadCellVoltageLowMv");
      final int _columnIndexOfMaxSpreadCellVoltageHighMv = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadCellVoltageHighMv");
      final int _columnIndexOfMaxSpreadWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadWallMs");
      final int _columnIndexOfMaxSpreadSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpreadSocPermille");
      final int _columnIndexOfSessionTempMinDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinDeciC");
      final int _columnIndexOfSessionTempMinWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinWallMs");
      final int _columnIndexOfSessionTempMinSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMinSocPermille");
      final int _columnIndexOfSessionTempMaxDeciC = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxDeciC");
      final int _columnIndexOfSessionTempMaxWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxWallMs");
      final int _columnIndexOfSessionTempMaxSocPermille = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionTempMaxSocPermille");
      final int _columnIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _columnIndexOfInvalidSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "invalidSampleCount");
      // The validMask column is read as a long, giving room for up to 64 bit flags, while
      // qualityFlags below is read as an int.
      final int _columnIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _columnIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _columnIndexOfSummaryVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "summaryVersion");
      final int _columnIndexOfCurveAvailable = CursorUtil.getColumnIndexOrThrow(_cursor, "curveAvailable");
      final int _columnIndexOfCurveSealed = CursorUtil.getColumnIndexOrThrow(_cursor, "curveSealed");
      final int _columnIndexOfCurveFirstWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curveFirstWallMs");
      final int _columnIndexOfCurveLastWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "curveLastWallMs");
      final int _columnIndexOfCurvePointCount = CursorUtil.getColumnIndexOrThrow(_cursor, "curvePointCount");
      final int _columnIndexOfCurveChunkCount = CursorUtil.getColumnIndexOrThrow(_cursor, "curveChunkCount");
      final int _columnIndexOfCurveLogicalBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveLogicalBytes");
      final int _columnIndexOfCurveFileBytes = CursorUtil.getColumnIndexOrThrow(_cursor, "curveFileBytes");
      final int _columnIndexOfCurveCodecVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "curveCodecVersion");
      final int _columnIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedWallMs");
      final ChargingDiagnosticSummary _result;
      // moveToFirst returning false means no row matched, so only then is the result left null. No
      // partially filled object is ever returned.
      if (_cursor.moveToFirst()) {
        _result = new ChargingDiagnosticSummary();
        _result.sessionId = _cursor.getLong(_columnIndexOfSessionId);
        _result.fullChargeWallMs = _cursor.getLong(_columnIndexOfFullChargeWallMs);
        _result.fullChargeSocPermille = _cursor.getInt(_columnIndexOfFullChargeSocPermille);
        final int _tmp;
        _tmp = _cursor.getInt(_columnIndexOfFullChargeSocPrecise);
        _result.fullChargeSocPrecise = _tmp != 0;
        _result.fullChargeTempLowDeciC = _cursor.getInt(_columnIndexOfFullChargeTempLowDeciC);
        _result.fullChargeTempHighDeciC = _cursor.getInt(_columnIndexOfFullChargeTempHighDeciC);
        _result.endCellVoltageLowMv = _cursor.getInt(_columnIndexOfEndCellVoltageLowMv);
        _result.endCellVoltageHighMv = _cursor.getInt(_columnIndexOfEndCellVoltageHighMv);
        _result.endDiagnosticWallMs = _cursor.getLong(_columnIndexOfEndDiagnosticWallMs);
        _result.endSocPermille = _cursor.getInt(_columnIndexOfEndSocPermille);
        _result.maxSpreadCellVoltageLowMv = _cursor.getInt(_columnIndexOfMaxSpreadCellVoltageLowMv);
        _result.maxSpreadCellVoltageHighMv = _cursor.getInt(_columnIndexOfMaxSpreadCellVoltageHighMv);
        _result.maxSpreadWallMs = _cursor.getLong(_columnIndexOfMaxSpreadWallMs);
        _result.maxSpreadSocPermille = _cursor.getInt(_columnIndexOfMaxSpreadSocPermille);
        _result.sessionTempMinDeciC = _cursor.getInt(_columnIndexOfSessionTempMinDeciC);
        _result.sessionTempMinWallMs = _cursor.getLong(_columnIndexOfSessionTempMinWallMs);
        _result.sessionTempMinSocPermille = _cursor.getInt(_columnIndexOfSessionTempMinSocPermille);
        _result.sessionTempMaxDeciC = _cursor.getInt(_columnIndexOfSessionTempMaxDeciC);
        _result.sessionTempMaxWallMs = _cursor.getLong(_columnIndexOfSessionTempMaxWallMs);
        _result.sessionTempMaxSocPermille = _cursor.getInt(_columnIndexOfSessionTempMaxSocPermille);
        _result.sampleCount = _cursor.getInt(_columnIndexOfSampleCount);
        _result.invalidSampleCount = _cursor.getInt(_columnIndexOfInvalidSampleCount);
        _result.validMask = _cursor.getLong(_columnIndexOfValidMask);
        _result.qualityFlags = _cursor.getInt(_columnIndexOfQualityFlags);
        _result.summaryVersion = _cursor.getInt(_columnIndexOfSummaryVersion);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_columnIndexOfCurveAvailable);
        _result.curveAvailable = _tmp_1 != 0;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_columnIndexOfCurveSealed);
        _result.curveSealed = _tmp_2 != 0;
        _result.curveFirstWallMs = _cursor.getLong(_columnIndexOfCurveFirstWallMs);
        _result.curveLastWallMs = _cursor.getLong(_columnIndexOfCurveLastWallMs);
        _result.curvePointCount = _cursor.getLong(_columnIndexOfCurvePointCount);
        _result.curveChunkCount = _cursor.getInt(_columnIndexOfCurveChunkCount);
        _result.curveLogicalBytes = _cursor.getLong(_columnIndexOfCurveLogicalBytes);
        _result.curveFileBytes = _cursor.getLong(_columnIndexOfCurveFileBytes);
        _result.curveCodecVersion = _cursor.getInt(_columnIndexOfCurveCodecVersion);
        _result.updatedWallMs = _cursor.getLong(_columnIndexOfUpdatedWallMs);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Runs the prepared statement from the chargingDeleter field, bound to one session id, inside
  // its own write transaction. The number of affected rows is ignored, so an id that matches
  // nothing completes silently.
  @Override
  public final void clearSolteTecCurve(final long sessionId) {
    database.assertNotSuspendingTransaction();
    // The compiled statement is borrowed from the shared holder and must be handed back through
    // release in the finally block, even when the update throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = chargingDeleter.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    // The transaction begins only after binding, so a binding failure cannot leave a transaction
    // open. endTransaction commits only if setTransactionSuccessful was reached and rolls back
    // otherwise.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      chargingDeleter.release(_stmt);
    }
  }
}
