/*
 * Reads and writes telemetry rows, such as segments, charging sessions, trips and their summaries,
 * through the one RoomDatabase held in __db. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, run it with DBUtil.query and copy rows into entity objects by column name. A
 * finally block then closes the cursor and releases the query. Writes use an insert adapter or a
 * shared statement built once in the constructor, each inside its own transaction, so a throw
 * rolls that write back. Single-row reads return null when nothing matches, and every count, sum,
 * minimum or maximum returns 0 instead.
 */
package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.db.telemetry.TripElevationSummary;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

import java.util.ArrayList;

// Room data access for telemetry: projection checkpoints, the recorder state and charging sessions.
public final class VehicleSegmentDaoImpl implements TelemetryDao {
  /**
   * The single RoomDatabase that every method goes through. Reads pass it to DBUtil.query, and
   * writes bracket their work with its beginTransaction, setTransactionSuccessful and
   * endTransaction. Room's own checks in query and beginTransaction reject calls from the main
   * thread unless the database was built to allow them, so every method here blocks and belongs on
   * a worker thread. The constructor binds each adapter and prepared statement below to this same
   * instance.
   */
  public final RoomDatabase __db;

  /**
   * Insert adapter for ChargingDiagnosticSummary rows; in this class only insertChargingDiagnostic
   * calls it. The adapter class decides whether inserting a row whose key already exists replaces
   * it, ignores it or fails; the calling method does not.
   */
  public final ChargingDiagnosticSummaryInsertAdapter __insertionAdapterOfChargingDiagnosticSummary;

  /**
   * Insert adapter for ChargingSession rows. insertChargingSession uses it for one record and
   * insertChargingSessions for a list, and both run it inside a fresh transaction.
   */
  public final ChargingSessionInsertAdapter __insertionAdapterOfChargingSession;

  /**
   * Insert adapter for ProjectionCheckpoint rows. Only insertProjectionCheckpoint calls it here,
   * and getProjectionCheckpoint reads the same table back by projectionType.
   */
  public final ProjectionCheckpointInserter __insertionAdapterOfProjectionCheckpoint;

  /**
   * Insert adapter for RecorderState; in this class only insertRecorderState calls it directly.
   * getRecorderState reads back only the row whose stateKey is the fixed vehicle-recorder key, so
   * this class writes a state stored under any other key but never reads it back.
   */
  public final RecorderStateInserter __insertionAdapterOfRecorderState;

  /**
   * Insert adapter for SolteTecSession rows, used by insertSolteTecSession. The SolteTecSession
   * readers in this class select rows by id, closed and curveAvailable.
   */
  public final SolteTecSessionInsertAdapter __insertionAdapterOfSolteTecSession;

  /**
   * Insert adapter for TripElevationSummary. insertTripElevation uses it for one row and
   * insertTripElevations for a list, and getTripElevation and getTripElevationsByIds read the rows
   * back by tripId.
   */
  public final TripElevationSummaryInserter __insertionAdapterOfTripElevationSummary;

  /**
   * Insert adapter for TripProjection, shared by insertTripProjection and insertTripProjections.
   * getTripProjectionsBefore and getNextClosedTrip later page these rows, and both order on
   * start_wall_ms and tripId.
   */
  public final TripProjectionInserter __insertionAdapterOfTripProjection;

  /**
   * Insert adapter for VehicleSegment, used by insertSegment and insertSegments. The segment
   * readers in this class key on segmentId, start_wall_ms or the closed flag.
   */
  public final VehicleSegmentInsertAdapter __insertionAdapterOfVehicleSegment;

  /**
   * Shared statement behind clearChargingCurves, which binds two longs into it. Its SQL text lives
   * in ClearSummaryCurve, so check the placeholder order there before changing the binding order
   * in clearChargingCurves.
   */
  public final ClearSummaryCurve __preparedStmtOfClearChargingCurves;

  /**
   * Shared statement behind clearSolteTecCurve. That method binds one session id as its only
   * argument, and SolteTecSessionCurveClearStatement defines the SQL.
   */
  public final SolteTecSessionCurveClearStatement __preparedStmtOfClearSolteTecCurve;

  /**
   * Shared statement behind deleteAllChargingSessions. That method binds nothing before running
   * it, so any placeholder in its SQL would run as NULL.
   */
  public final DeleteAllSessions __preparedStmtOfDeleteAllChargingSessions;

  /**
   * Shared statement behind deleteAllTripProjections. It runs with no bound arguments, inside a
   * transaction opened just for it.
   */
  public final DeleteAllTrips __preparedStmtOfDeleteAllTripProjections;

  /**
   * Shared statement behind deleteChargingSession, which binds the session id at index 1 and
   * returns the row count that executeUpdateDelete reports.
   */
  public final DeleteSessionById __preparedStmtOfDeleteChargingSession;

  /**
   * Shared statement behind deleteChargingSessionsInRange, which binds fromId at index 1 and toId
   * at index 2. The SQL in DeleteFinishedSessionsInRange sets which column the bounds apply to and
   * whether they are inclusive.
   */
  public final DeleteFinishedSessionsInRange __preparedStmtOfDeleteChargingSessionsInRange;

  /**
   * Shared statement behind deleteClosedSegments, which always binds the fixed value 512 at index
   * 1 and never a value from a caller.
   */
  public final DeleteClosedSegments __preparedStmtOfDeleteClosedSegments;

  /**
   * Shared statement behind deleteTripProjectionsInRange, bound with startWallMs at index 1 and
   * endWallMs at index 2.
   */
  public final DeleteClosedTripsInRange __preparedStmtOfDeleteTripProjectionsInRange;

  /**
   * Builds every insert adapter and shared statement once against the given database, and each DAO
   * instance reuses them on every later call. The parameter is typed as VehicleTelemetryDatabase
   * but is stored as its RoomDatabase supertype, and nothing else in the class depends on the
   * subclass. Create one DAO per database: adapters built here stay bound to this database for the
   * object's life.
   */
  public VehicleSegmentDaoImpl(VehicleTelemetryDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChargingDiagnosticSummary = new ChargingDiagnosticSummaryInsertAdapter(__db);
    this.__insertionAdapterOfChargingSession = new ChargingSessionInsertAdapter(__db);
    this.__insertionAdapterOfProjectionCheckpoint = new ProjectionCheckpointInserter(__db);
    this.__insertionAdapterOfRecorderState = new RecorderStateInserter(__db);
    this.__insertionAdapterOfSolteTecSession = new SolteTecSessionInsertAdapter(__db);
    this.__insertionAdapterOfTripElevationSummary = new TripElevationSummaryInserter(__db);
    this.__insertionAdapterOfTripProjection = new TripProjectionInserter(__db);
    this.__insertionAdapterOfVehicleSegment = new VehicleSegmentInsertAdapter(__db);
    this.__preparedStmtOfClearChargingCurves = new ClearSummaryCurve(__db);
    this.__preparedStmtOfClearSolteTecCurve = new SolteTecSessionCurveClearStatement(__db);
    this.__preparedStmtOfDeleteAllChargingSessions = new DeleteAllSessions(__db);
    this.__preparedStmtOfDeleteAllTripProjections = new DeleteAllTrips(__db);
    this.__preparedStmtOfDeleteChargingSession = new DeleteSessionById(__db);
    this.__preparedStmtOfDeleteChargingSessionsInRange = new DeleteFinishedSessionsInRange(__db);
    this.__preparedStmtOfDeleteClosedSegments = new DeleteClosedSegments(__db);
    this.__preparedStmtOfDeleteTripProjectionsInRange = new DeleteClosedTripsInRange(__db);
  }


  @Override
  public final void insertRecorderState(final RecorderState state) {
    // The check runs before beginTransaction, so if it throws, no transaction has been opened and
    // there is nothing to undo.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and the endTransaction in
      // finally rolls the write back, while the exception still reaches the caller.
      __insertionAdapterOfRecorderState.insert(state);
      // Only this call marks the work to be kept; reaching endTransaction without it discards
      // everything done since beginTransaction.
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs on every path, commit or rollback. If this call is nested in a
      // caller's open transaction, a rollback here also makes that outer transaction fail when it
      // ends, so the caller's other writes in it are lost too.
      __db.endTransaction();
    }
  }

  /**
   * Looks up one ChargingSession by sessionId and copies each column onto a new object through its
   * setter. The SQL has no LIMIT, but only the first cursor row is read, so if several rows ever
   * shared the id just one would come back. When no row matches, the method returns null, so
   * callers must check before use.
   */
  @Override
  public final ChargingSession findChargingSession(final long sessionId) {
    final String _sql = "SELECT * FROM ChargingSession WHERE sessionId = ?";
    // Takes a pooled query object sized for one argument. The finally block hands it back to the
    // pool with release(), and it must not be used after that.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Bind indexes start at 1 and match the single ? in the SQL; binding a long here keeps the id
    // out of the SQL text.
    _statement.bindLong(_argIndex, sessionId);
    __db.assertNotSuspendingTransaction();
    // The false flag returns the live cursor rather than an in-memory copy. The null cancellation
    // signal means the query cannot be cancelled once it has started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before any row is read. A table missing one of these
      // columns therefore fails here with an exception instead of returning a half-filled object.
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
      // moveToFirst returns false on an empty result; that is how an unknown id becomes the null
      // returned below.
      if (_cursor.moveToFirst()) {
        _result = new ChargingSession();
        // Numeric columns are read with primitive getters, which cannot report SQL NULL as a Java
        // null. Only energySource and capacityConfidence below are null-checked and can come back
        // as null.
        _result.setSessionId(_cursor.getLong(_cursorIndexOfSessionId));
        _result.setState(_cursor.getInt(_cursorIndexOfState));
        _result.setPlugInWallMs(_cursor.getLong(_cursorIndexOfPlugInWallMs));
        _result.setFirstChargeWallMs(_cursor.getLong(_cursorIndexOfFirstChargeWallMs));
        _result.setLastChargeWallMs(_cursor.getLong(_cursorIndexOfLastChargeWallMs));
        _result.setEndingWallMs(_cursor.getLong(_cursorIndexOfEndingWallMs));
        _result.setUnplugWallMs(_cursor.getLong(_cursorIndexOfUnplugWallMs));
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
        // The explicit NULL test hands a missing energySource to the setter as null and never
        // calls getString on an empty column.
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
        final boolean _tmpPreciseSoc;
        final int _tmp;
        // preciseSoc is stored as an integer flag: 0 becomes false and any other value becomes
        // true, so a stored 1 and a stored 2 both read back as true.
        _tmp = _cursor.getInt(_cursorIndexOfPreciseSoc);
        _tmpPreciseSoc = _tmp != 0;
        _result.setPreciseSoc(_tmpPreciseSoc);
        _result.setEstimatedUsableCapacityKwh(_cursor.getDouble(_cursorIndexOfEstimatedUsableCapacityKwh));
        // capacityConfidence stays null when the column is NULL. getCompletedChargingSessions
        // filters on this same column and never returns such rows.
        final String _tmpCapacityConfidence;
        if (_cursor.isNull(_cursorIndexOfCapacityConfidence)) {
          _tmpCapacityConfidence = null;
        } else {
          _tmpCapacityConfidence = _cursor.getString(_cursorIndexOfCapacityConfidence);
        }
        _result.setCapacityConfidence(_tmpCapacityConfidence);
      } else {
        // null, not an empty ChargingSession, signals that no row had this sessionId.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object goes back to the pool. Both steps run even
      // when a column lookup or getter throws, so a schema mismatch leaks no cursor.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes one ChargingSession in its own transaction through the shared ChargingSession adapter,
   * the same one insertChargingSessions uses for lists. Looping over this method commits once per
   * call, while the list form puts a whole batch in one transaction, which is cheaper and keeps
   * the batch all-or-nothing.
   */
  @Override
  public final void insertChargingSession(final ChargingSession record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A throw from the adapter skips the success mark below, so the row is not kept.
      __insertionAdapterOfChargingSession.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts every element of a raw ArrayList through the TripProjection adapter inside one
   * transaction, so all rows are kept or, after any exception, none are. Because the list is a raw
   * type, the compiler does not check its element types, and a wrong element surfaces only when
   * the adapter handles it. That failure rolls back the rows already inserted in this call. An
   * empty list opens and commits a transaction that writes nothing.
   */
  @Override
  public final void insertTripProjections(final ArrayList projections) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's list form inserts the elements one after another with one compiled
      // statement, all inside the transaction opened just above.
      __insertionAdapterOfTripProjection.insert(projections);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the checkpoint stored for one projectionType, or null when there is none; if the key
   * were ever duplicated, LIMIT 1 makes the first matching row the answer. Several columns land in
   * fields with other names: projectionVersion fills version, lastClosedSegmentId fills
   * sourceSegmentId and activeProjectionId fills sessionId. Code reading the object must therefore
   * use the field names, not the column names.
   */
  @Override
  public final ProjectionCheckpoint getProjectionCheckpoint(final String projectionType) {
    final String _sql = "SELECT * FROM ProjectionCheckpoint WHERE projectionType = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is bound as text and compared exactly against projectionType; nothing is trimmed or
    // normalised here.
    _statement.bindString(_argIndex, projectionType);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The index variables carry field-style names, but each is resolved from the column name
      // given in quotes, and that name is the one that must exist in the table.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionType");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "projectionVersion");
      final int _cursorIndexOfSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "lastClosedSegmentId");
      final int _cursorIndexOfSourceOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "activeProjectionId");
      // The state column is read as a nullable blob. A row with a null state gives a checkpoint
      // whose state is null, not a missing checkpoint.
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
        // projectionKey is filled from the projectionType column and null-checked like the state
        // blob, so a NULL key would reach the object as null.
        _result.projectionKey = _tmpKey;
        _result.version = _cursor.getInt(_cursorIndexOfVersion);
        _result.sourceSegmentId = _cursor.getLong(_cursorIndexOfSourceSegmentId);
        _result.sessionId = _cursor.getLong(_cursorIndexOfSourceOffset);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        _result.state = _tmpData;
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

  /**
   * Reads the one recorder row stored under the fixed key vehicle-recorder, and returns null if
   * that row has not been written yet. Callers cannot choose another key, so this method only ever
   * sees that single row, whatever other stateKey values the table holds.
   */
  @Override
  public final RecorderState getRecorderState() {
    final String _sql = "SELECT * FROM RecorderState WHERE stateKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The key is a constant, yet it is still bound as an argument rather than written into the SQL
    // string, like every other lookup in this class.
    _statement.bindString(_argIndex, "vehicle-recorder");
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "stateKey");
      // Columns do not map to fields name for name: activeSegmentId fills segmentId,
      // sourceGeneration fills sequence, pendingDisconnectWallMs fills sessionStartMs and
      // stateCodecVersion fills formatVersion. Anyone changing RecorderState or its table must
      // keep these pairs in step.
      final int _cursorIndexOfSourceSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeSegmentId");
      final int _cursorIndexOfSourceOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceGeneration");
      final int _cursorIndexOfLastWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_wall_ms");
      final int _cursorIndexOfLastElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "last_elapsed_ms");
      final int _cursorIndexOfRecordCount = CursorUtil.getColumnIndexOrThrow(_cursor, "pendingDisconnectWallMs");
      // The activeState column is read as a blob and can be null. A null column leaves
      // machineState null rather than an empty array.
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "activeState");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "stateCodecVersion");
      final int _cursorIndexOfFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfUpdatedWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "updated_wall_ms");
      final RecorderState _result;
      // An empty table, or a table without the vehicle-recorder row, yields null rather than a
      // default state object.
      if (_cursor.moveToFirst()) {
        _result = new RecorderState();
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        _result.recorderName = _tmpKey;
        _result.segmentId = _cursor.getLong(_cursorIndexOfSourceSegmentId);
        _result.sequence = _cursor.getLong(_cursorIndexOfSourceOffset);
        _result.lastWallTimeMs = _cursor.getLong(_cursorIndexOfLastWallMs);
        _result.lastElapsedTimeMs = _cursor.getLong(_cursorIndexOfLastElapsedMs);
        _result.sessionStartMs = _cursor.getLong(_cursorIndexOfRecordCount);
        final byte[] _tmpData;
        if (_cursor.isNull(_cursorIndexOfData)) {
          _tmpData = null;
        } else {
          _tmpData = _cursor.getBlob(_cursorIndexOfData);
        }
        _result.machineState = _tmpData;
        _result.formatVersion = _cursor.getInt(_cursorIndexOfStatus);
        _result.algorithmVersion = _cursor.getInt(_cursorIndexOfFlags);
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


    /**
     * Returns every VehicleSegment whose segmentId lies between the two arguments, both ends
     * included, in ascending id order. With minSegmentId 10 and maxSegmentId 12, rows 10, 11 and
     * 12 come back if present. A min greater than max gives an empty list, never null. Unlike
     * getSegmentsInRangeLimited there is no row cap, so a wide range loads every matching segment
     * into memory at once.
     */
    @Override
    public final ArrayList getSegmentsInRange(final long minSegmentId, final long maxSegmentId) {
        final String sql = "SELECT * FROM VehicleSegment WHERE segmentId >= ? AND segmentId <= ? ORDER BY segmentId";
        // A two-argument pooled query; the lower bound goes to index 1 and the upper bound to
        // index 2, matching the >= and <= tests in that order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minSegmentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxSegmentId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are resolved once for the whole result, not per row, so the loop body
            // only reads values.
            final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentId");
            final int _cursorIndexOfSourceGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "source_generation");
            final int _cursorIndexOfSegmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_type");
            final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_wall_ms");
            final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_wall_ms");
            final int _cursorIndexOfStartElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_elapsed_ms");
            final int _cursorIndexOfEndElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_elapsed_ms");
            final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
            final int _cursorIndexOfPowerLevelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelStart");
            final int _cursorIndexOfPowerLevelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelEnd");
            final int _cursorIndexOfGearStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearStart");
            final int _cursorIndexOfGearEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearEnd");
            final int _cursorIndexOfGearGroupStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupStart");
            final int _cursorIndexOfGearGroupEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupEnd");
            final int _cursorIndexOfPlugStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateStart");
            final int _cursorIndexOfPlugStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateEnd");
            final int _cursorIndexOfWorkStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateStart");
            final int _cursorIndexOfWorkStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateEnd");
            final int _cursorIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
            final int _cursorIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
            final int _cursorIndexOfSocMin = CursorUtil.getColumnIndexOrThrow(_cursor, "socMin");
            final int _cursorIndexOfSocMax = CursorUtil.getColumnIndexOrThrow(_cursor, "socMax");
            final int _cursorIndexOfFuelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelStart");
            final int _cursorIndexOfFuelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelEnd");
            final int _cursorIndexOfFuelMin = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMin");
            final int _cursorIndexOfFuelMax = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMax");
            final int _cursorIndexOfStartMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startMileage");
            final int _cursorIndexOfEndMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endMileage");
            final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
            final int _cursorIndexOfStartEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startEvMileage");
            final int _cursorIndexOfEndEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endEvMileage");
            final int _cursorIndexOfEvDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "evDistance");
            final int _cursorIndexOfStartTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalElecCon");
            final int _cursorIndexOfEndTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalElecCon");
            final int _cursorIndexOfElectricDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricDelta");
            final int _cursorIndexOfElectricNetDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricNetDelta");
            final int _cursorIndexOfStartTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalFuelCon");
            final int _cursorIndexOfEndTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalFuelCon");
            final int _cursorIndexOfFuelDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelDelta");
            final int _cursorIndexOfStartExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "startExternalChargingTotal");
            final int _cursorIndexOfEndExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "endExternalChargingTotal");
            final int _cursorIndexOfExternalChargingDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "externalChargingDelta");
            final int _cursorIndexOfDiagnosticCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosticCharge");
            final int _cursorIndexOfChargingCapacityStart = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityStart");
            final int _cursorIndexOfChargingCapacityEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnd");
            final int _cursorIndexOfChargingCapacityMax = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityMax");
            final int _cursorIndexOfChargingCapacityEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnergy");
            final int _cursorIndexOfMaxChargingPower = CursorUtil.getColumnIndexOrThrow(_cursor, "maxChargingPower");
            final int _cursorIndexOfSocStartPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socStartPrecise");
            final int _cursorIndexOfSocEndPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socEndPrecise");
            final int _cursorIndexOfBatteryEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyKwh");
            final int _cursorIndexOfBatteryEnergyCoverageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyCoverageMs");
            final int _cursorIndexOfBatteryEnergyGapMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyGapMs");
            final int _cursorIndexOfBatteryPowerMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPowerMax");
            final int _cursorIndexOfBatteryVoltageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMin");
            final int _cursorIndexOfBatteryVoltageMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMax");
            final int _cursorIndexOfBatteryCurrentMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMin");
            final int _cursorIndexOfBatteryCurrentMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMax");
            final int _cursorIndexOfBatterySohStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohStart");
            final int _cursorIndexOfBatterySohEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohEnd");
            final int _cursorIndexOfBatteryCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCellCount");
            final int _cursorIndexOfBatteryAvailablePowerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerStart");
            final int _cursorIndexOfBatteryAvailablePowerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerEnd");
            final int _cursorIndexOfMovingDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDurationMs");
            final int _cursorIndexOfEngineRunningDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunningDurationMs");
            final int _cursorIndexOfAcOnDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "acOnDurationMs");
            final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
            final int _cursorIndexOfFirstChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChargeEvidenceWallMs");
            final int _cursorIndexOfLastChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChargeEvidenceWallMs");
            final int _cursorIndexOfEvidenceMask = CursorUtil.getColumnIndexOrThrow(_cursor, "evidenceMask");
            final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
            final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
            final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
            final int _cursorIndexOfCloseReason = CursorUtil.getColumnIndexOrThrow(_cursor, "closeReason");
            final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
            final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
            // The list is presized to the cursor's row count, so it never has to grow while rows
            // are appended.
            final ArrayList _result = new ArrayList(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext both advances it and ends the
            // loop after the last row. An empty result skips the body and returns an empty list.
            while (_cursor.moveToNext()) {
                final VehicleSegment _item;
                _item = new VehicleSegment();
                _item.setSegmentId(_cursor.getLong(_cursorIndexOfSegmentId));
                _item.setSourceGeneration(_cursor.getLong(_cursorIndexOfSourceGeneration));
                _item.setSegmentType(_cursor.getInt(_cursorIndexOfSegmentType));
                _item.setStartWallMs(_cursor.getLong(_cursorIndexOfStartWallMs));
                _item.setEndWallMs(_cursor.getLong(_cursorIndexOfEndWallMs));
                _item.setStartElapsedMs(_cursor.getLong(_cursorIndexOfStartElapsedMs));
                _item.setEndElapsedMs(_cursor.getLong(_cursorIndexOfEndElapsedMs));
                _item.setDurationMs(_cursor.getLong(_cursorIndexOfDurationMs));
                _item.setPowerLevelStart(_cursor.getInt(_cursorIndexOfPowerLevelStart));
                _item.setPowerLevelEnd(_cursor.getInt(_cursorIndexOfPowerLevelEnd));
                _item.setGearStart(_cursor.getInt(_cursorIndexOfGearStart));
                _item.setGearEnd(_cursor.getInt(_cursorIndexOfGearEnd));
                _item.setGearGroupStart(_cursor.getInt(_cursorIndexOfGearGroupStart));
                _item.setGearGroupEnd(_cursor.getInt(_cursorIndexOfGearGroupEnd));
                _item.setPlugStateStart(_cursor.getInt(_cursorIndexOfPlugStateStart));
                _item.setPlugStateEnd(_cursor.getInt(_cursorIndexOfPlugStateEnd));
                _item.setWorkStateStart(_cursor.getInt(_cursorIndexOfWorkStateStart));
                _item.setWorkStateEnd(_cursor.getInt(_cursorIndexOfWorkStateEnd));
                _item.setSocStart(_cursor.getDouble(_cursorIndexOfSocStart));
                _item.setSocEnd(_cursor.getDouble(_cursorIndexOfSocEnd));
                _item.setSocMin(_cursor.getDouble(_cursorIndexOfSocMin));
                _item.setSocMax(_cursor.getDouble(_cursorIndexOfSocMax));
                _item.setFuelStart(_cursor.getDouble(_cursorIndexOfFuelStart));
                _item.setFuelEnd(_cursor.getDouble(_cursorIndexOfFuelEnd));
                _item.setFuelMin(_cursor.getDouble(_cursorIndexOfFuelMin));
                _item.setFuelMax(_cursor.getDouble(_cursorIndexOfFuelMax));
                _item.setStartMileage(_cursor.getDouble(_cursorIndexOfStartMileage));
                _item.setEndMileage(_cursor.getDouble(_cursorIndexOfEndMileage));
                _item.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
                _item.setStartEvMileage(_cursor.getDouble(_cursorIndexOfStartEvMileage));
                _item.setEndEvMileage(_cursor.getDouble(_cursorIndexOfEndEvMileage));
                _item.setEvDistance(_cursor.getDouble(_cursorIndexOfEvDistance));
                _item.setStartTotalElecCon(_cursor.getDouble(_cursorIndexOfStartTotalElecCon));
                _item.setEndTotalElecCon(_cursor.getDouble(_cursorIndexOfEndTotalElecCon));
                _item.setElectricDelta(_cursor.getDouble(_cursorIndexOfElectricDelta));
                _item.setElectricNetDelta(_cursor.getDouble(_cursorIndexOfElectricNetDelta));
                _item.setStartTotalFuelCon(_cursor.getDouble(_cursorIndexOfStartTotalFuelCon));
                _item.setEndTotalFuelCon(_cursor.getDouble(_cursorIndexOfEndTotalFuelCon));
                _item.setFuelDelta(_cursor.getDouble(_cursorIndexOfFuelDelta));
                _item.setStartExternalChargingTotal(_cursor.getDouble(_cursorIndexOfStartExternalChargingTotal));
                _item.setEndExternalChargingTotal(_cursor.getDouble(_cursorIndexOfEndExternalChargingTotal));
                _item.setExternalChargingDelta(_cursor.getDouble(_cursorIndexOfExternalChargingDelta));
                // diagnosticCharge is the only binary column in a segment, and a NULL there stays
                // null rather than becoming an empty array.
                _item.setDiagnosticCharge(_cursor.isNull(_cursorIndexOfDiagnosticCharge) ? null : _cursor.getBlob(_cursorIndexOfDiagnosticCharge));
                _item.setChargingCapacityStart(_cursor.getDouble(_cursorIndexOfChargingCapacityStart));
                _item.setChargingCapacityEnd(_cursor.getDouble(_cursorIndexOfChargingCapacityEnd));
                _item.setChargingCapacityMax(_cursor.getDouble(_cursorIndexOfChargingCapacityMax));
                _item.setChargingCapacityEnergy(_cursor.getDouble(_cursorIndexOfChargingCapacityEnergy));
                _item.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
                final boolean _tmpSocStartPrecise;
                // socStartPrecise and socEndPrecise are integer flags, and any nonzero value
                // counts as true.
                _tmpSocStartPrecise = _cursor.getInt(_cursorIndexOfSocStartPrecise) != 0;
                _item.setSocStartPrecise(_tmpSocStartPrecise);
                final boolean _tmpSocEndPrecise;
                _tmpSocEndPrecise = _cursor.getInt(_cursorIndexOfSocEndPrecise) != 0;
                _item.setSocEndPrecise(_tmpSocEndPrecise);
                _item.setBatteryEnergyKwh(_cursor.getDouble(_cursorIndexOfBatteryEnergyKwh));
                _item.setBatteryEnergyCoverageMs(_cursor.getLong(_cursorIndexOfBatteryEnergyCoverageMs));
                _item.setBatteryEnergyGapMs(_cursor.getLong(_cursorIndexOfBatteryEnergyGapMs));
                _item.setBatteryPowerMax(_cursor.getDouble(_cursorIndexOfBatteryPowerMax));
                _item.setBatteryVoltageMin(_cursor.getDouble(_cursorIndexOfBatteryVoltageMin));
                _item.setBatteryVoltageMax(_cursor.getDouble(_cursorIndexOfBatteryVoltageMax));
                _item.setBatteryCurrentMin(_cursor.getDouble(_cursorIndexOfBatteryCurrentMin));
                _item.setBatteryCurrentMax(_cursor.getDouble(_cursorIndexOfBatteryCurrentMax));
                _item.setBatterySohStart(_cursor.getInt(_cursorIndexOfBatterySohStart));
                _item.setBatterySohEnd(_cursor.getInt(_cursorIndexOfBatterySohEnd));
                _item.setBatteryCellCount(_cursor.getInt(_cursorIndexOfBatteryCellCount));
                _item.setBatteryAvailablePowerStart(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerStart));
                _item.setBatteryAvailablePowerEnd(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerEnd));
                _item.setMovingDurationMs(_cursor.getLong(_cursorIndexOfMovingDurationMs));
                _item.setEngineRunningDurationMs(_cursor.getLong(_cursorIndexOfEngineRunningDurationMs));
                _item.setAcOnDurationMs(_cursor.getLong(_cursorIndexOfAcOnDurationMs));
                _item.setMaxSpeed(_cursor.getDouble(_cursorIndexOfMaxSpeed));
                _item.setFirstChargeEvidenceWallMs(_cursor.getLong(_cursorIndexOfFirstChargeEvidenceWallMs));
                _item.setLastChargeEvidenceWallMs(_cursor.getLong(_cursorIndexOfLastChargeEvidenceWallMs));
                _item.setEvidenceMask(_cursor.getInt(_cursorIndexOfEvidenceMask));
                _item.setValidMask(_cursor.getLong(_cursorIndexOfValidMask));
                _item.setSampleCount(_cursor.getInt(_cursorIndexOfSampleCount));
                _item.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
                _item.setCloseReason(_cursor.getInt(_cursorIndexOfCloseReason));
                _item.setAlgorithmVersion(_cursor.getInt(_cursorIndexOfAlgorithmVersion));
                final boolean _tmpClosed;
                // This is the same closed column that getOpenSegment tests with closed = 0 and the
                // closed-segment aggregates test with closed = 1. A stored 2 would read true here
                // yet match neither of those exact tests.
                _tmpClosed = _cursor.getInt(_cursorIndexOfClosed) != 0;
                _item.setClosed(_tmpClosed);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Unlike the single-statement writers, this wrapper does not call
     * assertNotSuspendingTransaction first. Any DAO call made inside the default that opens its
     * own transaction nests within this one. Its steps therefore commit together or not at all,
     * and a failure in one undoes the others.
     */
    @Override
    public final void replaceChargingSessionsInRange(final ArrayList list, final long segmentFrom, final long segmentTo) {
        // Runs the interface's default implementation inside a single transaction.
        this.__db.beginTransaction();
        try {
            TelemetryDao.super.replaceChargingSessionsInRange(list, segmentFrom, segmentTo);
            // Success is marked only after the default returns normally; an exception skips this
            // line and endTransaction rolls back.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Counts all ChargingDiagnosticSummary rows. COUNT(*) always yields exactly one row, so an
     * empty table still returns 0 from the query itself and the 0L branch only guards against an
     * empty cursor.
     */
    @Override
    public final long countChargingDiagnostics() {
        final String sql = "SELECT COUNT(*) FROM ChargingDiagnosticSummary";
        // No arguments are bound, so the pooled query is acquired with room for zero arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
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

    /**
     * Runs the shared clear-curve statement for one session inside its own write transaction. The
     * caller passes the update time in, so no clock is read here and identical arguments always
     * bind identical values. If executeUpdateDelete throws, setTransactionSuccessful is skipped
     * and endTransaction rolls the change back before the exception leaves the method.
     */
    @Override
    public final int clearChargingCurves(final long sessionId, final long updatedWallMs) {
        this.__db.assertNotSuspendingTransaction();
        // __preparedStmtOfClearChargingCurves is a shared statement, so it is compiled once and reused across
        // calls; every acquire here is paired with the release in the finally block below.
        final SharedSQLiteStatement _sharedStatement = this.__preparedStmtOfClearChargingCurves;
        final SupportSQLiteStatement _stmt = _sharedStatement.acquire();
        int _argIndex = 1;
        // Placeholder 1 is updatedWallMs and placeholder 2 the sessionId, in the order of the SQL
        // held by __preparedStmtOfClearChargingCurves.
        _stmt.bindLong(_argIndex, updatedWallMs);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        // The transaction opens only after both values are bound, so it covers the update and its
        // commit and nothing else.
        this.__db.beginTransaction();
        try {
            // Returns the number of rows updated, which is zero when no row has the sessionId.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // endTransaction comes before the statement is handed back, so the statement is
            // released only after the work it did has been committed or rolled back.
            _sharedStatement.release(_stmt);
        }
    }


  /**
   * Uses the same inclusive, ascending segmentId range as getSegmentsInRange but caps each call,
   * so a caller walks a long range page by page. With fromId 1 and toId 5000 the first call
   * returns at most the first 1000 matching ids. Passing the last returned id plus one as the next
   * fromId continues without overlap or gaps, as long as segmentId values are unique.
   */
  @Override
  public ArrayList<VehicleSegment> getSegmentsInRangeLimited(long fromId, long toId) {
    // The LIMIT is the third placeholder and is bound below with a constant rather than taken from
    // a parameter.
    final String _sql = "SELECT * FROM VehicleSegment WHERE segmentId >= ? AND segmentId <= ? ORDER BY segmentId LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toId);
    _argIndex = 3;
    // Page size is fixed at 1000 rows.
    _statement.bindLong(_argIndex, 1000);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentId");
      final int _cursorIndexOfSourceGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "source_generation");
      final int _cursorIndexOfSegmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_type");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_wall_ms");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_wall_ms");
      final int _cursorIndexOfStartElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_elapsed_ms");
      final int _cursorIndexOfEndElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_elapsed_ms");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfPowerLevelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelStart");
      final int _cursorIndexOfPowerLevelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelEnd");
      final int _cursorIndexOfGearStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearStart");
      final int _cursorIndexOfGearEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearEnd");
      final int _cursorIndexOfGearGroupStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupStart");
      final int _cursorIndexOfGearGroupEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupEnd");
      final int _cursorIndexOfPlugStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateStart");
      final int _cursorIndexOfPlugStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateEnd");
      final int _cursorIndexOfWorkStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateStart");
      final int _cursorIndexOfWorkStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateEnd");
      final int _cursorIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
      final int _cursorIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
      final int _cursorIndexOfSocMin = CursorUtil.getColumnIndexOrThrow(_cursor, "socMin");
      final int _cursorIndexOfSocMax = CursorUtil.getColumnIndexOrThrow(_cursor, "socMax");
      final int _cursorIndexOfFuelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelStart");
      final int _cursorIndexOfFuelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelEnd");
      final int _cursorIndexOfFuelMin = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMin");
      final int _cursorIndexOfFuelMax = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMax");
      final int _cursorIndexOfStartMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startMileage");
      final int _cursorIndexOfEndMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endMileage");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfStartEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startEvMileage");
      final int _cursorIndexOfEndEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endEvMileage");
      final int _cursorIndexOfEvDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "evDistance");
      final int _cursorIndexOfStartTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalElecCon");
      final int _cursorIndexOfEndTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalElecCon");
      final int _cursorIndexOfElectricDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricDelta");
      final int _cursorIndexOfElectricNetDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricNetDelta");
      final int _cursorIndexOfStartTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalFuelCon");
      final int _cursorIndexOfEndTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalFuelCon");
      final int _cursorIndexOfFuelDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelDelta");
      final int _cursorIndexOfStartExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "startExternalChargingTotal");
      final int _cursorIndexOfEndExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "endExternalChargingTotal");
      final int _cursorIndexOfExternalChargingDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "externalChargingDelta");
      final int _cursorIndexOfDiagnosticCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosticCharge");
      final int _cursorIndexOfChargingCapacityStart = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityStart");
      final int _cursorIndexOfChargingCapacityEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnd");
      final int _cursorIndexOfChargingCapacityMax = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityMax");
      final int _cursorIndexOfChargingCapacityEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnergy");
      final int _cursorIndexOfMaxChargingPower = CursorUtil.getColumnIndexOrThrow(_cursor, "maxChargingPower");
      final int _cursorIndexOfSocStartPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socStartPrecise");
      final int _cursorIndexOfSocEndPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socEndPrecise");
      final int _cursorIndexOfBatteryEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyKwh");
      final int _cursorIndexOfBatteryEnergyCoverageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyCoverageMs");
      final int _cursorIndexOfBatteryEnergyGapMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyGapMs");
      final int _cursorIndexOfBatteryPowerMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPowerMax");
      final int _cursorIndexOfBatteryVoltageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMin");
      final int _cursorIndexOfBatteryVoltageMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMax");
      final int _cursorIndexOfBatteryCurrentMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMin");
      final int _cursorIndexOfBatteryCurrentMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMax");
      final int _cursorIndexOfBatterySohStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohStart");
      final int _cursorIndexOfBatterySohEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohEnd");
      final int _cursorIndexOfBatteryCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCellCount");
      final int _cursorIndexOfBatteryAvailablePowerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerStart");
      final int _cursorIndexOfBatteryAvailablePowerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerEnd");
      final int _cursorIndexOfMovingDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDurationMs");
      final int _cursorIndexOfEngineRunningDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunningDurationMs");
      final int _cursorIndexOfAcOnDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "acOnDurationMs");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfFirstChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChargeEvidenceWallMs");
      final int _cursorIndexOfLastChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChargeEvidenceWallMs");
      final int _cursorIndexOfEvidenceMask = CursorUtil.getColumnIndexOrThrow(_cursor, "evidenceMask");
      final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfCloseReason = CursorUtil.getColumnIndexOrThrow(_cursor, "closeReason");
      final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      // Unlike getSegmentsInRange, this list is typed, so callers get VehicleSegment elements
      // without a cast.
      final ArrayList<VehicleSegment> _result = new ArrayList<VehicleSegment>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final VehicleSegment _item;
        _item = new VehicleSegment();
        // Each column goes through a local before its setter, with the same values and setters as
        // the other segment readers. A new VehicleSegment column must be added to
        // getSegmentsInRange, getSegmentsInRangeLimited, getSegmentsBefore and getOpenSegment
        // alike.
        final long _tmpSegmentId;
        _tmpSegmentId = _cursor.getLong(_cursorIndexOfSegmentId);
        _item.setSegmentId(_tmpSegmentId);
        final long _tmpSourceGeneration;
        _tmpSourceGeneration = _cursor.getLong(_cursorIndexOfSourceGeneration);
        _item.setSourceGeneration(_tmpSourceGeneration);
        final int _tmpSegmentType;
        _tmpSegmentType = _cursor.getInt(_cursorIndexOfSegmentType);
        _item.setSegmentType(_tmpSegmentType);
        final long _tmpStartWallMs;
        _tmpStartWallMs = _cursor.getLong(_cursorIndexOfStartWallMs);
        _item.setStartWallMs(_tmpStartWallMs);
        final long _tmpEndWallMs;
        _tmpEndWallMs = _cursor.getLong(_cursorIndexOfEndWallMs);
        _item.setEndWallMs(_tmpEndWallMs);
        final long _tmpStartElapsedMs;
        _tmpStartElapsedMs = _cursor.getLong(_cursorIndexOfStartElapsedMs);
        _item.setStartElapsedMs(_tmpStartElapsedMs);
        final long _tmpEndElapsedMs;
        _tmpEndElapsedMs = _cursor.getLong(_cursorIndexOfEndElapsedMs);
        _item.setEndElapsedMs(_tmpEndElapsedMs);
        final long _tmpDurationMs;
        _tmpDurationMs = _cursor.getLong(_cursorIndexOfDurationMs);
        _item.setDurationMs(_tmpDurationMs);
        final int _tmpPowerLevelStart;
        _tmpPowerLevelStart = _cursor.getInt(_cursorIndexOfPowerLevelStart);
        _item.setPowerLevelStart(_tmpPowerLevelStart);
        final int _tmpPowerLevelEnd;
        _tmpPowerLevelEnd = _cursor.getInt(_cursorIndexOfPowerLevelEnd);
        _item.setPowerLevelEnd(_tmpPowerLevelEnd);
        final int _tmpGearStart;
        _tmpGearStart = _cursor.getInt(_cursorIndexOfGearStart);
        _item.setGearStart(_tmpGearStart);
        final int _tmpGearEnd;
        _tmpGearEnd = _cursor.getInt(_cursorIndexOfGearEnd);
        _item.setGearEnd(_tmpGearEnd);
        final int _tmpGearGroupStart;
        _tmpGearGroupStart = _cursor.getInt(_cursorIndexOfGearGroupStart);
        _item.setGearGroupStart(_tmpGearGroupStart);
        final int _tmpGearGroupEnd;
        _tmpGearGroupEnd = _cursor.getInt(_cursorIndexOfGearGroupEnd);
        _item.setGearGroupEnd(_tmpGearGroupEnd);
        final int _tmpPlugStateStart;
        _tmpPlugStateStart = _cursor.getInt(_cursorIndexOfPlugStateStart);
        _item.setPlugStateStart(_tmpPlugStateStart);
        final int _tmpPlugStateEnd;
        _tmpPlugStateEnd = _cursor.getInt(_cursorIndexOfPlugStateEnd);
        _item.setPlugStateEnd(_tmpPlugStateEnd);
        final int _tmpWorkStateStart;
        _tmpWorkStateStart = _cursor.getInt(_cursorIndexOfWorkStateStart);
        _item.setWorkStateStart(_tmpWorkStateStart);
        final int _tmpWorkStateEnd;
        _tmpWorkStateEnd = _cursor.getInt(_cursorIndexOfWorkStateEnd);
        _item.setWorkStateEnd(_tmpWorkStateEnd);
        final double _tmpSocStart;
        _tmpSocStart = _cursor.getDouble(_cursorIndexOfSocStart);
        _item.setSocStart(_tmpSocStart);
        final double _tmpSocEnd;
        _tmpSocEnd = _cursor.getDouble(_cursorIndexOfSocEnd);
        _item.setSocEnd(_tmpSocEnd);
        final double _tmpSocMin;
        _tmpSocMin = _cursor.getDouble(_cursorIndexOfSocMin);
        _item.setSocMin(_tmpSocMin);
        final double _tmpSocMax;
        _tmpSocMax = _cursor.getDouble(_cursorIndexOfSocMax);
        _item.setSocMax(_tmpSocMax);
        final double _tmpFuelStart;
        _tmpFuelStart = _cursor.getDouble(_cursorIndexOfFuelStart);
        _item.setFuelStart(_tmpFuelStart);
        final double _tmpFuelEnd;
        _tmpFuelEnd = _cursor.getDouble(_cursorIndexOfFuelEnd);
        _item.setFuelEnd(_tmpFuelEnd);
        final double _tmpFuelMin;
        _tmpFuelMin = _cursor.getDouble(_cursorIndexOfFuelMin);
        _item.setFuelMin(_tmpFuelMin);
        final double _tmpFuelMax;
        _tmpFuelMax = _cursor.getDouble(_cursorIndexOfFuelMax);
        _item.setFuelMax(_tmpFuelMax);
        final double _tmpStartMileage;
        _tmpStartMileage = _cursor.getDouble(_cursorIndexOfStartMileage);
        _item.setStartMileage(_tmpStartMileage);
        final double _tmpEndMileage;
        _tmpEndMileage = _cursor.getDouble(_cursorIndexOfEndMileage);
        _item.setEndMileage(_tmpEndMileage);
        final double _tmpDistance;
        _tmpDistance = _cursor.getDouble(_cursorIndexOfDistance);
        _item.setDistance(_tmpDistance);
        final double _tmpStartEvMileage;
        _tmpStartEvMileage = _cursor.getDouble(_cursorIndexOfStartEvMileage);
        _item.setStartEvMileage(_tmpStartEvMileage);
        final double _tmpEndEvMileage;
        _tmpEndEvMileage = _cursor.getDouble(_cursorIndexOfEndEvMileage);
        _item.setEndEvMileage(_tmpEndEvMileage);
        final double _tmpEvDistance;
        _tmpEvDistance = _cursor.getDouble(_cursorIndexOfEvDistance);
        _item.setEvDistance(_tmpEvDistance);
        final double _tmpStartTotalElecCon;
        _tmpStartTotalElecCon = _cursor.getDouble(_cursorIndexOfStartTotalElecCon);
        _item.setStartTotalElecCon(_tmpStartTotalElecCon);
        final double _tmpEndTotalElecCon;
        _tmpEndTotalElecCon = _cursor.getDouble(_cursorIndexOfEndTotalElecCon);
        _item.setEndTotalElecCon(_tmpEndTotalElecCon);
        final double _tmpElectricDelta;
        _tmpElectricDelta = _cursor.getDouble(_cursorIndexOfElectricDelta);
        _item.setElectricDelta(_tmpElectricDelta);
        final double _tmpElectricNetDelta;
        _tmpElectricNetDelta = _cursor.getDouble(_cursorIndexOfElectricNetDelta);
        _item.setElectricNetDelta(_tmpElectricNetDelta);
        final double _tmpStartTotalFuelCon;
        _tmpStartTotalFuelCon = _cursor.getDouble(_cursorIndexOfStartTotalFuelCon);
        _item.setStartTotalFuelCon(_tmpStartTotalFuelCon);
        final double _tmpEndTotalFuelCon;
        _tmpEndTotalFuelCon = _cursor.getDouble(_cursorIndexOfEndTotalFuelCon);
        _item.setEndTotalFuelCon(_tmpEndTotalFuelCon);
        final double _tmpFuelDelta;
        _tmpFuelDelta = _cursor.getDouble(_cursorIndexOfFuelDelta);
        _item.setFuelDelta(_tmpFuelDelta);
        final double _tmpStartExternalChargingTotal;
        _tmpStartExternalChargingTotal = _cursor.getDouble(_cursorIndexOfStartExternalChargingTotal);
        _item.setStartExternalChargingTotal(_tmpStartExternalChargingTotal);
        final double _tmpEndExternalChargingTotal;
        _tmpEndExternalChargingTotal = _cursor.getDouble(_cursorIndexOfEndExternalChargingTotal);
        _item.setEndExternalChargingTotal(_tmpEndExternalChargingTotal);
        final double _tmpExternalChargingDelta;
        _tmpExternalChargingDelta = _cursor.getDouble(_cursorIndexOfExternalChargingDelta);
        _item.setExternalChargingDelta(_tmpExternalChargingDelta);
        final byte[] _tmpDiagnosticCharge;
        // A NULL diagnosticCharge stays null, while a stored zero-length blob would arrive as an
        // empty array, so code using the segment should expect both.
        if (_cursor.isNull(_cursorIndexOfDiagnosticCharge)) {
          _tmpDiagnosticCharge = null;
        } else {
          _tmpDiagnosticCharge = _cursor.getBlob(_cursorIndexOfDiagnosticCharge);
        }
        _item.setDiagnosticCharge(_tmpDiagnosticCharge);
        final double _tmpChargingCapacityStart;
        _tmpChargingCapacityStart = _cursor.getDouble(_cursorIndexOfChargingCapacityStart);
        _item.setChargingCapacityStart(_tmpChargingCapacityStart);
        final double _tmpChargingCapacityEnd;
        _tmpChargingCapacityEnd = _cursor.getDouble(_cursorIndexOfChargingCapacityEnd);
        _item.setChargingCapacityEnd(_tmpChargingCapacityEnd);
        final double _tmpChargingCapacityMax;
        _tmpChargingCapacityMax = _cursor.getDouble(_cursorIndexOfChargingCapacityMax);
        _item.setChargingCapacityMax(_tmpChargingCapacityMax);
        final double _tmpChargingCapacityEnergy;
        _tmpChargingCapacityEnergy = _cursor.getDouble(_cursorIndexOfChargingCapacityEnergy);
        _item.setChargingCapacityEnergy(_tmpChargingCapacityEnergy);
        final double _tmpMaxChargingPower;
        _tmpMaxChargingPower = _cursor.getDouble(_cursorIndexOfMaxChargingPower);
        _item.setMaxChargingPower(_tmpMaxChargingPower);
        final boolean _tmpSocStartPrecise;
        // The two precision flags use separate temporaries but the same rule: 0 is false and
        // anything else is true.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSocStartPrecise);
        _tmpSocStartPrecise = _tmp != 0;
        _item.setSocStartPrecise(_tmpSocStartPrecise);
        final boolean _tmpSocEndPrecise;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSocEndPrecise);
        _tmpSocEndPrecise = _tmp_1 != 0;
        _item.setSocEndPrecise(_tmpSocEndPrecise);
        final double _tmpBatteryEnergyKwh;
        _tmpBatteryEnergyKwh = _cursor.getDouble(_cursorIndexOfBatteryEnergyKwh);
        _item.setBatteryEnergyKwh(_tmpBatteryEnergyKwh);
        final long _tmpBatteryEnergyCoverageMs;
        _tmpBatteryEnergyCoverageMs = _cursor.getLong(_cursorIndexOfBatteryEnergyCoverageMs);
        _item.setBatteryEnergyCoverageMs(_tmpBatteryEnergyCoverageMs);
        final long _tmpBatteryEnergyGapMs;
        _tmpBatteryEnergyGapMs = _cursor.getLong(_cursorIndexOfBatteryEnergyGapMs);
        _item.setBatteryEnergyGapMs(_tmpBatteryEnergyGapMs);
        final double _tmpBatteryPowerMax;
        _tmpBatteryPowerMax = _cursor.getDouble(_cursorIndexOfBatteryPowerMax);
        _item.setBatteryPowerMax(_tmpBatteryPowerMax);
        final double _tmpBatteryVoltageMin;
        _tmpBatteryVoltageMin = _cursor.getDouble(_cursorIndexOfBatteryVoltageMin);
        _item.setBatteryVoltageMin(_tmpBatteryVoltageMin);
        final double _tmpBatteryVoltageMax;
        _tmpBatteryVoltageMax = _cursor.getDouble(_cursorIndexOfBatteryVoltageMax);
        _item.setBatteryVoltageMax(_tmpBatteryVoltageMax);
        final double _tmpBatteryCurrentMin;
        _tmpBatteryCurrentMin = _cursor.getDouble(_cursorIndexOfBatteryCurrentMin);
        _item.setBatteryCurrentMin(_tmpBatteryCurrentMin);
        final double _tmpBatteryCurrentMax;
        _tmpBatteryCurrentMax = _cursor.getDouble(_cursorIndexOfBatteryCurrentMax);
        _item.setBatteryCurrentMax(_tmpBatteryCurrentMax);
        final int _tmpBatterySohStart;
        _tmpBatterySohStart = _cursor.getInt(_cursorIndexOfBatterySohStart);
        _item.setBatterySohStart(_tmpBatterySohStart);
        final int _tmpBatterySohEnd;
        _tmpBatterySohEnd = _cursor.getInt(_cursorIndexOfBatterySohEnd);
        _item.setBatterySohEnd(_tmpBatterySohEnd);
        final int _tmpBatteryCellCount;
        _tmpBatteryCellCount = _cursor.getInt(_cursorIndexOfBatteryCellCount);
        _item.setBatteryCellCount(_tmpBatteryCellCount);
        final int _tmpBatteryAvailablePowerStart;
        _tmpBatteryAvailablePowerStart = _cursor.getInt(_cursorIndexOfBatteryAvailablePowerStart);
        _item.setBatteryAvailablePowerStart(_tmpBatteryAvailablePowerStart);
        final int _tmpBatteryAvailablePowerEnd;
        _tmpBatteryAvailablePowerEnd = _cursor.getInt(_cursorIndexOfBatteryAvailablePowerEnd);
        _item.setBatteryAvailablePowerEnd(_tmpBatteryAvailablePowerEnd);
        final long _tmpMovingDurationMs;
        _tmpMovingDurationMs = _cursor.getLong(_cursorIndexOfMovingDurationMs);
        _item.setMovingDurationMs(_tmpMovingDurationMs);
        final long _tmpEngineRunningDurationMs;
        _tmpEngineRunningDurationMs = _cursor.getLong(_cursorIndexOfEngineRunningDurationMs);
        _item.setEngineRunningDurationMs(_tmpEngineRunningDurationMs);
        final long _tmpAcOnDurationMs;
        _tmpAcOnDurationMs = _cursor.getLong(_cursorIndexOfAcOnDurationMs);
        _item.setAcOnDurationMs(_tmpAcOnDurationMs);
        final double _tmpMaxSpeed;
        _tmpMaxSpeed = _cursor.getDouble(_cursorIndexOfMaxSpeed);
        _item.setMaxSpeed(_tmpMaxSpeed);
        final long _tmpFirstChargeEvidenceWallMs;
        _tmpFirstChargeEvidenceWallMs = _cursor.getLong(_cursorIndexOfFirstChargeEvidenceWallMs);
        _item.setFirstChargeEvidenceWallMs(_tmpFirstChargeEvidenceWallMs);
        final long _tmpLastChargeEvidenceWallMs;
        _tmpLastChargeEvidenceWallMs = _cursor.getLong(_cursorIndexOfLastChargeEvidenceWallMs);
        _item.setLastChargeEvidenceWallMs(_tmpLastChargeEvidenceWallMs);
        final int _tmpEvidenceMask;
        _tmpEvidenceMask = _cursor.getInt(_cursorIndexOfEvidenceMask);
        _item.setEvidenceMask(_tmpEvidenceMask);
        final long _tmpValidMask;
        _tmpValidMask = _cursor.getLong(_cursorIndexOfValidMask);
        _item.setValidMask(_tmpValidMask);
        final int _tmpSampleCount;
        _tmpSampleCount = _cursor.getInt(_cursorIndexOfSampleCount);
        _item.setSampleCount(_tmpSampleCount);
        final int _tmpQualityFlags;
        _tmpQualityFlags = _cursor.getInt(_cursorIndexOfQualityFlags);
        _item.setQualityFlags(_tmpQualityFlags);
        final int _tmpCloseReason;
        _tmpCloseReason = _cursor.getInt(_cursorIndexOfCloseReason);
        _item.setCloseReason(_tmpCloseReason);
        final int _tmpAlgorithmVersion;
        _tmpAlgorithmVersion = _cursor.getInt(_cursorIndexOfAlgorithmVersion);
        _item.setAlgorithmVersion(_tmpAlgorithmVersion);
        final boolean _tmpClosed;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfClosed);
        _tmpClosed = _tmp_2 != 0;
        _item.setClosed(_tmpClosed);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes a single TripProjection in its own transaction, using the adapter that
   * insertTripProjections also uses. To write a batch atomically, call the list form rather than
   * looping over this method, because each call here commits on its own.
   */
  @Override
  public void insertTripProjection(final TripProjection projection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripProjection.insert(projection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Runs the range-delete statement with fromId and toId bound in that order and returns the row
   * count that executeUpdateDelete reports. The delete commits in its own transaction. If a
   * caller's transaction is already open, this one nests inside it and becomes durable only when
   * the outer transaction commits.
   */
  @Override
  public int deleteChargingSessionsInRange(final long fromId, final long toId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChargingSessionsInRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fromId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, toId);
    __db.beginTransaction();
    try {
      // The count is captured before the commit is marked and returned from inside try; the
      // finally block still ends the transaction and releases the statement before control leaves.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChargingSessionsInRange.release(_stmt);
    }
  }

  /**
   * Adds a raw list of sessions in one transaction through the same adapter as
   * insertChargingSession. An empty list still opens and commits a transaction but writes nothing,
   * and a failure on any element rolls back every element of this call.
   */
  @Override
  public void insertChargingSessions(final ArrayList sessions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChargingSession.insert(sessions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


  /**
   * Returns up to count trips that started strictly before beforeWallMs, newest first. For
   * example, with count 2 and beforeWallMs 1000, stored rows (start 1000, id 9), (900, 5), (900,
   * 6) and (800, 2) yield trip 6 then trip 5. Trip 9 is excluded because 1000 is not below the
   * bound, and ties on start are broken by the higher tripId first.
   */
  @Override
  public final ArrayList getTripProjectionsBefore(final int count, final long beforeWallMs) {
    final String _sql = "SELECT * FROM TripProjection WHERE start_wall_ms < ? ORDER BY start_wall_ms DESC, tripId DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, beforeWallMs);
    _argIndex = 2;
    // count is bound as the LIMIT: 0 yields an empty list, and SQLite treats a negative LIMIT as
    // no limit at all, returning every earlier trip.
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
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
      // The list is presized to the cursor's row count, which the LIMIT keeps at or below count.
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
        // closed is stored as an integer and any nonzero value reads as true, while
        // getNextClosedTrip matches only the exact value 1.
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
        // electricFlow is the only text column in a trip and the only one that can come back null.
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
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts every VehicleSegment, open or closed. COUNT(*) on an empty table still returns a single
   * row holding 0, so the fallback branch never changes the answer.
   */
  @Override
  public final long countSegments() {
    final String _sql = "SELECT COUNT(*) FROM VehicleSegment";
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

  /**
   * Runs the shared by-id statement with the session id at index 1 in its own transaction and
   * returns the reported count. A call that affects no rows returns 0 and still commits an empty
   * transaction.
   */
  @Override
  public final int deleteChargingSession(final long sessionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChargingSession.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports how many rows the statement changed, and that number is
      // returned once success is marked.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteChargingSession.release(_stmt);
    }
  }

  /**
   * Adds up curveBytes over SolteTecSession rows whose curveAvailable is exactly 1. In SQL, SUM
   * over no rows is NULL, and COALESCE turns that into 0, so an empty table and a table with no
   * available curves both return 0. A row whose flag holds another nonzero value is left out, even
   * though the readers here map it to curveAvailable true.
   */
  @Override
  public final long sumSolteTecCurveBytes() {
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

  /**
   * Returns the smallest segmentId in the table, or 0 when the table is empty. A stored segmentId
   * of 0 gives the same 0, so a caller that must tell the two apart should also check
   * countSegments.
   */
  @Override
  public final long getMinSegmentId() {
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

  /**
   * Builds the SQL at call time because the number of ? placeholders depends on the list size. For
   * sessionIds [4, null, 9] the text ends IN (?,?,?), with 4, NULL and 9 bound at indexes 1 to 3.
   * The NULL matches no row, so only summaries for 4 and 9 return. With no ORDER BY, results need
   * not follow the input order, and a repeated id yields its row once.
   */
  @Override
  public final ArrayList getChargingDiagnosticsByIds(final ArrayList sessionIds) {
    // Only ? marks are appended to the builder, never the ids themselves, so the values always
    // travel as bound arguments.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM ChargingDiagnosticSummary WHERE sessionId IN (");
    // The size is read once and used for both the placeholders and the argument count, so the list
    // must not change while this method runs.
    final int _inputSize = sessionIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size. An empty list produces IN () with no arguments,
    // which SQLite evaluates as false for every row, so the result is an empty list. A very large
    // list can exceed SQLite's limit on host parameters per statement and fail when the query is
    // prepared.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The raw list is cast to ArrayList<Long> without a check, so a non-Long element throws
    // ClassCastException here, before any query runs.
    for (Long _item : (ArrayList<Long>) sessionIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      // The index advances for null entries too, which keeps every later value on its own
      // placeholder.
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
      // Each row becomes a new summary; with no ORDER BY in the SQL, callers that need a given
      // order must sort the list themselves.
      final ArrayList<ChargingDiagnosticSummary> _result = new ArrayList<ChargingDiagnosticSummary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChargingDiagnosticSummary _item_1;
        _item_1 = new ChargingDiagnosticSummary();
        _item_1.sessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item_1.fullChargeWallMs = _cursor.getLong(_cursorIndexOfFullChargeWallMs);
        _item_1.fullChargeSocPermille = _cursor.getInt(_cursorIndexOfFullChargeSocPermille);
        // The three integer flags in a summary, fullChargeSocPrecise, curveAvailable and
        // curveSealed, all read as nonzero-means-true.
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

  /**
   * Deletes through the shared range statement, binding startWallMs at index 1 and endWallMs at
   * index 2, and returns the affected row count. These bounds are wall-clock milliseconds, whereas
   * deleteChargingSessionsInRange takes bounds named as ids. The exact column and boundary rules
   * are in DeleteClosedTripsInRange. The work commits in its own transaction, nested in a caller's
   * if one is open.
   */
  @Override
  public final int deleteTripProjectionsInRange(final long startWallMs, final long endWallMs) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTripProjectionsInRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, startWallMs);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, endWallMs);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteTripProjectionsInRange.release(_stmt);
    }
  }


    /**
     * Pages ChargingSession rows plugged in strictly before beforeWallMs, newest plug-in first, at
     * most limit of them. The SQL has no secondary sort key, so SQLite chooses the order among
     * sessions that share one plug_in_wall_ms value. With limit 2 and beforeWallMs 5000, plug-in
     * times of 4900, 4000 and 5000 give the 4900 and 4000 sessions, in that order.
     */
    @Override
    public ArrayList getChargingSessionsBefore(final int limit, final long beforeWallMs) {
        // The SQL and argument count go straight to acquire; beforeWallMs is bound at index 1 and
        // limit, widened to long, at index 2.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ChargingSession WHERE plug_in_wall_ms < ? ORDER BY plug_in_wall_ms DESC LIMIT ?", 2);
        acquire.bindLong(1, beforeWallMs);
        acquire.bindLong(2, limit);
        // The local copy refers to the same database object, so calls on it behave exactly like
        // calls on this.__db.
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(__db, acquire, false, null);
        try {
            // The numbered indexes follow the order of the column lookups, not positions in the
            // table; columnIndexOrThrow27 is energySource and columnIndexOrThrow45 is
            // capacityConfidence, the two nullable text columns.
            final int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "sessionId");
            final int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "state");
            final int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "plug_in_wall_ms");
            final int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "first_charge_wall_ms");
            final int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "last_charge_wall_ms");
            final int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "ending_wall_ms");
            final int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "unplug_wall_ms");
            final int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "plugSoc");
            final int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "chargeStartSoc");
            final int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "chargeEndSoc");
            final int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "peakSoc");
            final int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "unplugSoc");
            final int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "startExternalChargingTotal");
            final int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "endExternalChargingTotal");
            final int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "externalChargingDelta");
            final int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "chargeIntervalCount");
            final int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "firstSourceSegmentId");
            final int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "lastSourceSegmentId");
            final int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "evidenceMask");
            final int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "qualityFlags");
            final int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "finishReason");
            final int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "projectionVersion");
            final int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "updated_wall_ms");
            final int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "sessionChargingCapacity");
            final int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "chargedEnergy");
            final int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "diagnosticChargingDelta");
            final int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "energySource");
            final int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "sourceMismatch");
            final int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "chargingDurationMs");
            final int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "plugDurationMs");
            final int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "maxChargingPower");
            final int columnIndexOrThrow32 = CursorUtil.getColumnIndexOrThrow(query, "batteryEnergyKwh");
            final int columnIndexOrThrow33 = CursorUtil.getColumnIndexOrThrow(query, "batteryEnergyCoverageMs");
            final int columnIndexOrThrow34 = CursorUtil.getColumnIndexOrThrow(query, "batteryEnergyGapMs");
            final int columnIndexOrThrow35 = CursorUtil.getColumnIndexOrThrow(query, "maxBatteryPower");
            final int columnIndexOrThrow36 = CursorUtil.getColumnIndexOrThrow(query, "batteryVoltageMin");
            final int columnIndexOrThrow37 = CursorUtil.getColumnIndexOrThrow(query, "batteryVoltageMax");
            final int columnIndexOrThrow38 = CursorUtil.getColumnIndexOrThrow(query, "batteryCurrentMin");
            final int columnIndexOrThrow39 = CursorUtil.getColumnIndexOrThrow(query, "batteryCurrentMax");
            final int columnIndexOrThrow40 = CursorUtil.getColumnIndexOrThrow(query, "batterySoh");
            final int columnIndexOrThrow41 = CursorUtil.getColumnIndexOrThrow(query, "batteryCellCount");
            final int columnIndexOrThrow42 = CursorUtil.getColumnIndexOrThrow(query, "batteryAvailablePowerRaw");
            final int columnIndexOrThrow43 = CursorUtil.getColumnIndexOrThrow(query, "preciseSoc");
            final int columnIndexOrThrow44 = CursorUtil.getColumnIndexOrThrow(query, "estimatedUsableCapacityKwh");
            final int columnIndexOrThrow45 = CursorUtil.getColumnIndexOrThrow(query, "capacityConfidence");
            // A raw list of ChargingSession objects, presized from the cursor's row count, which
            // the LIMIT keeps at or below limit.
            final ArrayList list = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                final ChargingSession session = new ChargingSession();
                session.setSessionId(query.getLong(columnIndexOrThrow));
                session.setState(query.getInt(columnIndexOrThrow2));
                session.setPlugInWallMs(query.getLong(columnIndexOrThrow3));
                session.setFirstChargeWallMs(query.getLong(columnIndexOrThrow4));
                session.setLastChargeWallMs(query.getLong(columnIndexOrThrow5));
                session.setEndingWallMs(query.getLong(columnIndexOrThrow6));
                session.setUnplugWallMs(query.getLong(columnIndexOrThrow7));
                session.setPlugSoc(query.getDouble(columnIndexOrThrow8));
                session.setChargeStartSoc(query.getDouble(columnIndexOrThrow9));
                session.setChargeEndSoc(query.getDouble(columnIndexOrThrow10));
                session.setPeakSoc(query.getDouble(columnIndexOrThrow11));
                session.setUnplugSoc(query.getDouble(columnIndexOrThrow12));
                session.setStartExternalChargingTotal(query.getDouble(columnIndexOrThrow13));
                session.setEndExternalChargingTotal(query.getDouble(columnIndexOrThrow14));
                session.setExternalChargingDelta(query.getDouble(columnIndexOrThrow15));
                session.setChargeIntervalCount(query.getInt(columnIndexOrThrow16));
                session.setFirstSourceSegmentId(query.getLong(columnIndexOrThrow17));
                session.setLastSourceSegmentId(query.getLong(columnIndexOrThrow18));
                session.setEvidenceMask(query.getInt(columnIndexOrThrow19));
                session.setQualityFlags(query.getInt(columnIndexOrThrow20));
                session.setFinishReason(query.getInt(columnIndexOrThrow21));
                session.setProjectionVersion(query.getInt(columnIndexOrThrow22));
                session.setUpdatedWallMs(query.getLong(columnIndexOrThrow23));
                session.setSessionChargingCapacity(query.getDouble(columnIndexOrThrow24));
                session.setChargedEnergy(query.getDouble(columnIndexOrThrow25));
                session.setDiagnosticChargingDelta(query.getDouble(columnIndexOrThrow26));
                String energySource;
                if (query.isNull(columnIndexOrThrow27)) {
                    energySource = null;
                }
                else {
                    energySource = query.getString(columnIndexOrThrow27);
                }
                session.setEnergySource(energySource);
                session.setSourceMismatch(query.getDouble(columnIndexOrThrow28));
                session.setChargingDurationMs(query.getLong(columnIndexOrThrow29));
                session.setPlugDurationMs(query.getLong(columnIndexOrThrow30));
                session.setMaxChargingPower(query.getDouble(columnIndexOrThrow31));
                session.setBatteryEnergyKwh(query.getDouble(columnIndexOrThrow32));
                session.setBatteryEnergyCoverageMs(query.getLong(columnIndexOrThrow33));
                session.setBatteryEnergyGapMs(query.getLong(columnIndexOrThrow34));
                session.setMaxBatteryPower(query.getDouble(columnIndexOrThrow35));
                session.setBatteryVoltageMin(query.getDouble(columnIndexOrThrow36));
                session.setBatteryVoltageMax(query.getDouble(columnIndexOrThrow37));
                session.setBatteryCurrentMin(query.getDouble(columnIndexOrThrow38));
                session.setBatteryCurrentMax(query.getDouble(columnIndexOrThrow39));
                session.setBatterySoh(query.getInt(columnIndexOrThrow40));
                session.setBatteryCellCount(query.getInt(columnIndexOrThrow41));
                session.setBatteryAvailablePowerRaw(query.getInt(columnIndexOrThrow42));
                // The preciseSoc flag follows the same rule as in findChargingSession: any nonzero
                // value becomes true.
                session.setPreciseSoc(query.getInt(columnIndexOrThrow43) != 0);
                session.setEstimatedUsableCapacityKwh(query.getDouble(columnIndexOrThrow44));
                String capacityConfidence;
                if (query.isNull(columnIndexOrThrow45)) {
                    capacityConfidence = null;
                }
                else {
                    capacityConfidence = query.getString(columnIndexOrThrow45);
                }
                session.setCapacityConfidence(capacityConfidence);
                list.add(session);
            }
            return list;
        }
        finally {
            query.close();
            acquire.release();
        }
    }
    /**
     * Runs the shared closed-segment delete with its constant argument and returns the affected
     * row count. The caller supplies nothing, so the same stored rows always give the same
     * outcome. The delete commits in its own transaction, nested in a caller's if one is open, and
     * a throw rolls it back.
     */
    @Override
    public int deleteClosedSegments() {
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteClosedSegments.acquire();
        // the shared statement takes a single fixed argument
        acquire.bindLong(1, 512);
        __db.beginTransaction();
        try {
            final int executeUpdateDelete = acquire.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteClosedSegments.release(acquire);
        }
    }
    /**
     * Executes the shared delete-all statement with no bound arguments and returns how many rows
     * it affected. The statement runs in its own transaction, so a throw rolls its effect back and
     * leaves nothing half done.
     */
    @Override
    public int deleteAllChargingSessions() {
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.__preparedStmtOfDeleteAllChargingSessions.acquire();
        __db.beginTransaction();
        try {
            final int executeUpdateDelete = acquire.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            __db.endTransaction();
            this.__preparedStmtOfDeleteAllChargingSessions.release(acquire);
        }
    }
    /**
     * Writes one ChargingDiagnosticSummary through its adapter in a dedicated transaction.
     * getChargingDiagnostic and getChargingDiagnosticsByIds read these rows back by sessionId. The
     * curve queries select them by the curveAvailable and curveSealed flags this object carries.
     */
    @Override
    public void insertChargingDiagnostic(final ChargingDiagnosticSummary chargingDiagnosticSummary) {
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            this.__insertionAdapterOfChargingDiagnosticSummary.insert(chargingDiagnosticSummary);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
    /**
     * Counts summaries whose curveAvailable is exactly 1. sumChargingCurveFileBytes and
     * getMinChargingCurveFirstWall filter the same way, so when no write happens between the
     * calls, all three describe the same set of rows.
     */
    @Override
    public long countChargingCurvesAvailable() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1", 0);
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(__db, acquire, false, null);
        try {
            long count;
            if (query.moveToFirst()) {
                count = query.getLong(0);
            }
            else {
                count = 0L;
            }
            return count;
        }
        finally {
            query.close();
            acquire.release();
        }
    }
    /**
     * Finds the lowest segmentId among closed segments that ended at or after fromWallMs. With
     * closed segments (id 4, end 900), (5, 1200) and (6, 1500) and fromWallMs 1000, ids 5 and 6
     * qualify and 5 is returned. With fromWallMs 2000 none qualify and COALESCE gives 0. Open
     * segments never count, whatever their end time.
     */
    @Override
    public long getMinClosedSegmentIdFrom(long fromWallMs) {
        // Both conditions must hold: closed exactly 1 and an end time no earlier than the bound.
        // The bound is inclusive, so a segment ending exactly at fromWallMs counts.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COALESCE(MIN(segmentId), 0) FROM VehicleSegment WHERE closed = 1 AND end_wall_ms >= ?", 1);
        acquire.bindLong(1, fromWallMs);
        final RoomDatabase __db = this.__db;
        __db.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(__db, acquire, false, null);
        try {
            if (query.moveToFirst()) {
                // The parameter variable is reused to hold the result, so from here on fromWallMs
                // holds a segment id, not a time. The input value was already bound into the query
                // above.
                fromWallMs = query.getLong(0);
            }
            else {
                fromWallMs = 0L;
            }
            return fromWallMs;
        }
        finally {
            query.close();
            acquire.release();
        }
    }


    /**
     * Pages segments that started strictly before maxWallMs, newest start first, capped at limit
     * rows. Equal start times are ordered by segmentId descending, which makes paging
     * deterministic. For example, limit 2, maxWallMs 700 and rows (start 600, id 11), (600, 12),
     * (500, 3) and (700, 20) give segment 12 then segment 11.
     */
    @Override
    public final ArrayList getSegmentsBefore(int limit, long maxWallMs) {
        String sql = "SELECT * FROM VehicleSegment WHERE start_wall_ms < ? ORDER BY start_wall_ms DESC, segmentId DESC LIMIT ?";
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        statement.bindLong(1, maxWallMs);
        // limit is widened from int to long for binding: 0 returns no rows, and a negative value
        // removes the cap in SQLite.
        statement.bindLong(2, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(__db, statement, false, null);
        try {
            int indexSegmentId = CursorUtil.getColumnIndexOrThrow(cursor, "segmentId");
            int indexSourceGeneration = CursorUtil.getColumnIndexOrThrow(cursor, "source_generation");
            int indexSegmentType = CursorUtil.getColumnIndexOrThrow(cursor, "segment_type");
            int indexStartWallMs = CursorUtil.getColumnIndexOrThrow(cursor, "start_wall_ms");
            int indexEndWallMs = CursorUtil.getColumnIndexOrThrow(cursor, "end_wall_ms");
            int indexStartElapsedMs = CursorUtil.getColumnIndexOrThrow(cursor, "start_elapsed_ms");
            int indexEndElapsedMs = CursorUtil.getColumnIndexOrThrow(cursor, "end_elapsed_ms");
            int indexDurationMs = CursorUtil.getColumnIndexOrThrow(cursor, "durationMs");
            int indexPowerLevelStart = CursorUtil.getColumnIndexOrThrow(cursor, "powerLevelStart");
            int indexPowerLevelEnd = CursorUtil.getColumnIndexOrThrow(cursor, "powerLevelEnd");
            int indexGearStart = CursorUtil.getColumnIndexOrThrow(cursor, "gearStart");
            int indexGearEnd = CursorUtil.getColumnIndexOrThrow(cursor, "gearEnd");
            int indexGearGroupStart = CursorUtil.getColumnIndexOrThrow(cursor, "gearGroupStart");
            int indexGearGroupEnd = CursorUtil.getColumnIndexOrThrow(cursor, "gearGroupEnd");
            int indexPlugStateStart = CursorUtil.getColumnIndexOrThrow(cursor, "plugStateStart");
            int indexPlugStateEnd = CursorUtil.getColumnIndexOrThrow(cursor, "plugStateEnd");
            int indexWorkStateStart = CursorUtil.getColumnIndexOrThrow(cursor, "workStateStart");
            int indexWorkStateEnd = CursorUtil.getColumnIndexOrThrow(cursor, "workStateEnd");
            int indexSocStart = CursorUtil.getColumnIndexOrThrow(cursor, "socStart");
            int indexSocEnd = CursorUtil.getColumnIndexOrThrow(cursor, "socEnd");
            int indexSocMin = CursorUtil.getColumnIndexOrThrow(cursor, "socMin");
            int indexSocMax = CursorUtil.getColumnIndexOrThrow(cursor, "socMax");
            int indexFuelStart = CursorUtil.getColumnIndexOrThrow(cursor, "fuelStart");
            int indexFuelEnd = CursorUtil.getColumnIndexOrThrow(cursor, "fuelEnd");
            int indexFuelMin = CursorUtil.getColumnIndexOrThrow(cursor, "fuelMin");
            int indexFuelMax = CursorUtil.getColumnIndexOrThrow(cursor, "fuelMax");
            int indexStartMileage = CursorUtil.getColumnIndexOrThrow(cursor, "startMileage");
            int indexEndMileage = CursorUtil.getColumnIndexOrThrow(cursor, "endMileage");
            int indexDistance = CursorUtil.getColumnIndexOrThrow(cursor, "distance");
            int indexStartEvMileage = CursorUtil.getColumnIndexOrThrow(cursor, "startEvMileage");
            int indexEndEvMileage = CursorUtil.getColumnIndexOrThrow(cursor, "endEvMileage");
            int indexEvDistance = CursorUtil.getColumnIndexOrThrow(cursor, "evDistance");
            int indexStartTotalElecCon = CursorUtil.getColumnIndexOrThrow(cursor, "startTotalElecCon");
            int indexEndTotalElecCon = CursorUtil.getColumnIndexOrThrow(cursor, "endTotalElecCon");
            int indexElectricDelta = CursorUtil.getColumnIndexOrThrow(cursor, "electricDelta");
            int indexElectricNetDelta = CursorUtil.getColumnIndexOrThrow(cursor, "electricNetDelta");
            int indexStartTotalFuelCon = CursorUtil.getColumnIndexOrThrow(cursor, "startTotalFuelCon");
            int indexEndTotalFuelCon = CursorUtil.getColumnIndexOrThrow(cursor, "endTotalFuelCon");
            int indexFuelDelta = CursorUtil.getColumnIndexOrThrow(cursor, "fuelDelta");
            int indexStartExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(cursor, "startExternalChargingTotal");
            int indexEndExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(cursor, "endExternalChargingTotal");
            int indexExternalChargingDelta = CursorUtil.getColumnIndexOrThrow(cursor, "externalChargingDelta");
            int indexDiagnosticCharge = CursorUtil.getColumnIndexOrThrow(cursor, "diagnosticCharge");
            int indexChargingCapacityStart = CursorUtil.getColumnIndexOrThrow(cursor, "chargingCapacityStart");
            int indexChargingCapacityEnd = CursorUtil.getColumnIndexOrThrow(cursor, "chargingCapacityEnd");
            int indexChargingCapacityMax = CursorUtil.getColumnIndexOrThrow(cursor, "chargingCapacityMax");
            int indexChargingCapacityEnergy = CursorUtil.getColumnIndexOrThrow(cursor, "chargingCapacityEnergy");
            int indexMaxChargingPower = CursorUtil.getColumnIndexOrThrow(cursor, "maxChargingPower");
            int indexSocStartPrecise = CursorUtil.getColumnIndexOrThrow(cursor, "socStartPrecise");
            int indexSocEndPrecise = CursorUtil.getColumnIndexOrThrow(cursor, "socEndPrecise");
            int indexBatteryEnergyKwh = CursorUtil.getColumnIndexOrThrow(cursor, "batteryEnergyKwh");
            int indexBatteryEnergyCoverageMs = CursorUtil.getColumnIndexOrThrow(cursor, "batteryEnergyCoverageMs");
            int indexBatteryEnergyGapMs = CursorUtil.getColumnIndexOrThrow(cursor, "batteryEnergyGapMs");
            int indexBatteryPowerMax = CursorUtil.getColumnIndexOrThrow(cursor, "batteryPowerMax");
            int indexBatteryVoltageMin = CursorUtil.getColumnIndexOrThrow(cursor, "batteryVoltageMin");
            int indexBatteryVoltageMax = CursorUtil.getColumnIndexOrThrow(cursor, "batteryVoltageMax");
            int indexBatteryCurrentMin = CursorUtil.getColumnIndexOrThrow(cursor, "batteryCurrentMin");
            int indexBatteryCurrentMax = CursorUtil.getColumnIndexOrThrow(cursor, "batteryCurrentMax");
            int indexBatterySohStart = CursorUtil.getColumnIndexOrThrow(cursor, "batterySohStart");
            int indexBatterySohEnd = CursorUtil.getColumnIndexOrThrow(cursor, "batterySohEnd");
            int indexBatteryCellCount = CursorUtil.getColumnIndexOrThrow(cursor, "batteryCellCount");
            int indexBatteryAvailablePowerStart = CursorUtil.getColumnIndexOrThrow(cursor, "batteryAvailablePowerStart");
            int indexBatteryAvailablePowerEnd = CursorUtil.getColumnIndexOrThrow(cursor, "batteryAvailablePowerEnd");
            int indexMovingDurationMs = CursorUtil.getColumnIndexOrThrow(cursor, "movingDurationMs");
            int indexEngineRunningDurationMs = CursorUtil.getColumnIndexOrThrow(cursor, "engineRunningDurationMs");
            int indexAcOnDurationMs = CursorUtil.getColumnIndexOrThrow(cursor, "acOnDurationMs");
            int indexMaxSpeed = CursorUtil.getColumnIndexOrThrow(cursor, "maxSpeed");
            int indexFirstChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(cursor, "firstChargeEvidenceWallMs");
            int indexLastChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(cursor, "lastChargeEvidenceWallMs");
            int indexEvidenceMask = CursorUtil.getColumnIndexOrThrow(cursor, "evidenceMask");
            int indexValidMask = CursorUtil.getColumnIndexOrThrow(cursor, "validMask");
            int indexSampleCount = CursorUtil.getColumnIndexOrThrow(cursor, "sampleCount");
            int indexQualityFlags = CursorUtil.getColumnIndexOrThrow(cursor, "qualityFlags");
            int indexCloseReason = CursorUtil.getColumnIndexOrThrow(cursor, "closeReason");
            int indexAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(cursor, "algorithmVersion");
            int indexClosed = CursorUtil.getColumnIndexOrThrow(cursor, "closed");
            // A typed list presized to the row count; each element is a fresh VehicleSegment
            // filled column by column in the same order as the index lookups above.
            ArrayList<VehicleSegment> result = new ArrayList<VehicleSegment>(cursor.getCount());
            while (cursor.moveToNext()) {
                VehicleSegment item;
                item = new VehicleSegment();
                long tmpSegmentId;
                tmpSegmentId = cursor.getLong(indexSegmentId);
                item.setSegmentId(tmpSegmentId);
                long tmpSourceGeneration;
                tmpSourceGeneration = cursor.getLong(indexSourceGeneration);
                item.setSourceGeneration(tmpSourceGeneration);
                int tmpSegmentType;
                tmpSegmentType = cursor.getInt(indexSegmentType);
                item.setSegmentType(tmpSegmentType);
                long tmpStartWallMs;
                tmpStartWallMs = cursor.getLong(indexStartWallMs);
                item.setStartWallMs(tmpStartWallMs);
                long tmpEndWallMs;
                tmpEndWallMs = cursor.getLong(indexEndWallMs);
                item.setEndWallMs(tmpEndWallMs);
                long tmpStartElapsedMs;
                tmpStartElapsedMs = cursor.getLong(indexStartElapsedMs);
                item.setStartElapsedMs(tmpStartElapsedMs);
                long tmpEndElapsedMs;
                tmpEndElapsedMs = cursor.getLong(indexEndElapsedMs);
                item.setEndElapsedMs(tmpEndElapsedMs);
                long tmpDurationMs;
                tmpDurationMs = cursor.getLong(indexDurationMs);
                item.setDurationMs(tmpDurationMs);
                int tmpPowerLevelStart;
                tmpPowerLevelStart = cursor.getInt(indexPowerLevelStart);
                item.setPowerLevelStart(tmpPowerLevelStart);
                int tmpPowerLevelEnd;
                tmpPowerLevelEnd = cursor.getInt(indexPowerLevelEnd);
                item.setPowerLevelEnd(tmpPowerLevelEnd);
                int tmpGearStart;
                tmpGearStart = cursor.getInt(indexGearStart);
                item.setGearStart(tmpGearStart);
                int tmpGearEnd;
                tmpGearEnd = cursor.getInt(indexGearEnd);
                item.setGearEnd(tmpGearEnd);
                int tmpGearGroupStart;
                tmpGearGroupStart = cursor.getInt(indexGearGroupStart);
                item.setGearGroupStart(tmpGearGroupStart);
                int tmpGearGroupEnd;
                tmpGearGroupEnd = cursor.getInt(indexGearGroupEnd);
                item.setGearGroupEnd(tmpGearGroupEnd);
                int tmpPlugStateStart;
                tmpPlugStateStart = cursor.getInt(indexPlugStateStart);
                item.setPlugStateStart(tmpPlugStateStart);
                int tmpPlugStateEnd;
                tmpPlugStateEnd = cursor.getInt(indexPlugStateEnd);
                item.setPlugStateEnd(tmpPlugStateEnd);
                int tmpWorkStateStart;
                tmpWorkStateStart = cursor.getInt(indexWorkStateStart);
                item.setWorkStateStart(tmpWorkStateStart);
                int tmpWorkStateEnd;
                tmpWorkStateEnd = cursor.getInt(indexWorkStateEnd);
                item.setWorkStateEnd(tmpWorkStateEnd);
                double tmpSocStart;
                tmpSocStart = cursor.getDouble(indexSocStart);
                item.setSocStart(tmpSocStart);
                double tmpSocEnd;
                tmpSocEnd = cursor.getDouble(indexSocEnd);
                item.setSocEnd(tmpSocEnd);
                double tmpSocMin;
                tmpSocMin = cursor.getDouble(indexSocMin);
                item.setSocMin(tmpSocMin);
                double tmpSocMax;
                tmpSocMax = cursor.getDouble(indexSocMax);
                item.setSocMax(tmpSocMax);
                double tmpFuelStart;
                tmpFuelStart = cursor.getDouble(indexFuelStart);
                item.setFuelStart(tmpFuelStart);
                double tmpFuelEnd;
                tmpFuelEnd = cursor.getDouble(indexFuelEnd);
                item.setFuelEnd(tmpFuelEnd);
                double tmpFuelMin;
                tmpFuelMin = cursor.getDouble(indexFuelMin);
                item.setFuelMin(tmpFuelMin);
                double tmpFuelMax;
                tmpFuelMax = cursor.getDouble(indexFuelMax);
                item.setFuelMax(tmpFuelMax);
                double tmpStartMileage;
                tmpStartMileage = cursor.getDouble(indexStartMileage);
                item.setStartMileage(tmpStartMileage);
                double tmpEndMileage;
                tmpEndMileage = cursor.getDouble(indexEndMileage);
                item.setEndMileage(tmpEndMileage);
                double tmpDistance;
                tmpDistance = cursor.getDouble(indexDistance);
                item.setDistance(tmpDistance);
                double tmpStartEvMileage;
                tmpStartEvMileage = cursor.getDouble(indexStartEvMileage);
                item.setStartEvMileage(tmpStartEvMileage);
                double tmpEndEvMileage;
                tmpEndEvMileage = cursor.getDouble(indexEndEvMileage);
                item.setEndEvMileage(tmpEndEvMileage);
                double tmpEvDistance;
                tmpEvDistance = cursor.getDouble(indexEvDistance);
                item.setEvDistance(tmpEvDistance);
                double tmpStartTotalElecCon;
                tmpStartTotalElecCon = cursor.getDouble(indexStartTotalElecCon);
                item.setStartTotalElecCon(tmpStartTotalElecCon);
                double tmpEndTotalElecCon;
                tmpEndTotalElecCon = cursor.getDouble(indexEndTotalElecCon);
                item.setEndTotalElecCon(tmpEndTotalElecCon);
                double tmpElectricDelta;
                tmpElectricDelta = cursor.getDouble(indexElectricDelta);
                item.setElectricDelta(tmpElectricDelta);
                double tmpElectricNetDelta;
                tmpElectricNetDelta = cursor.getDouble(indexElectricNetDelta);
                item.setElectricNetDelta(tmpElectricNetDelta);
                double tmpStartTotalFuelCon;
                tmpStartTotalFuelCon = cursor.getDouble(indexStartTotalFuelCon);
                item.setStartTotalFuelCon(tmpStartTotalFuelCon);
                double tmpEndTotalFuelCon;
                tmpEndTotalFuelCon = cursor.getDouble(indexEndTotalFuelCon);
                item.setEndTotalFuelCon(tmpEndTotalFuelCon);
                double tmpFuelDelta;
                tmpFuelDelta = cursor.getDouble(indexFuelDelta);
                item.setFuelDelta(tmpFuelDelta);
                double tmpStartExternalChargingTotal;
                tmpStartExternalChargingTotal = cursor.getDouble(indexStartExternalChargingTotal);
                item.setStartExternalChargingTotal(tmpStartExternalChargingTotal);
                double tmpEndExternalChargingTotal;
                tmpEndExternalChargingTotal = cursor.getDouble(indexEndExternalChargingTotal);
                item.setEndExternalChargingTotal(tmpEndExternalChargingTotal);
                double tmpExternalChargingDelta;
                tmpExternalChargingDelta = cursor.getDouble(indexExternalChargingDelta);
                item.setExternalChargingDelta(tmpExternalChargingDelta);
                final byte[] tmpDiagnosticCharge;
                // A NULL diagnosticCharge is passed to the setter as null, matching the other
                // segment readers.
                if (cursor.isNull(indexDiagnosticCharge)) {
                    tmpDiagnosticCharge = null;
                } else {
                    tmpDiagnosticCharge = cursor.getBlob(indexDiagnosticCharge);
                }
                item.setDiagnosticCharge(tmpDiagnosticCharge);
                double tmpChargingCapacityStart;
                tmpChargingCapacityStart = cursor.getDouble(indexChargingCapacityStart);
                item.setChargingCapacityStart(tmpChargingCapacityStart);
                double tmpChargingCapacityEnd;
                tmpChargingCapacityEnd = cursor.getDouble(indexChargingCapacityEnd);
                item.setChargingCapacityEnd(tmpChargingCapacityEnd);
                double tmpChargingCapacityMax;
                tmpChargingCapacityMax = cursor.getDouble(indexChargingCapacityMax);
                item.setChargingCapacityMax(tmpChargingCapacityMax);
                double tmpChargingCapacityEnergy;
                tmpChargingCapacityEnergy = cursor.getDouble(indexChargingCapacityEnergy);
                item.setChargingCapacityEnergy(tmpChargingCapacityEnergy);
                double tmpMaxChargingPower;
                tmpMaxChargingPower = cursor.getDouble(indexMaxChargingPower);
                item.setMaxChargingPower(tmpMaxChargingPower);
                final boolean tmpSocStartPrecise;
                final int _tmp;
                _tmp = cursor.getInt(indexSocStartPrecise);
                tmpSocStartPrecise = _tmp != 0;
                item.setSocStartPrecise(tmpSocStartPrecise);
                final boolean tmpSocEndPrecise;
                final int _tmp_1;
                _tmp_1 = cursor.getInt(indexSocEndPrecise);
                tmpSocEndPrecise = _tmp_1 != 0;
                item.setSocEndPrecise(tmpSocEndPrecise);
                double tmpBatteryEnergyKwh;
                tmpBatteryEnergyKwh = cursor.getDouble(indexBatteryEnergyKwh);
                item.setBatteryEnergyKwh(tmpBatteryEnergyKwh);
                long tmpBatteryEnergyCoverageMs;
                tmpBatteryEnergyCoverageMs = cursor.getLong(indexBatteryEnergyCoverageMs);
                item.setBatteryEnergyCoverageMs(tmpBatteryEnergyCoverageMs);
                long tmpBatteryEnergyGapMs;
                tmpBatteryEnergyGapMs = cursor.getLong(indexBatteryEnergyGapMs);
                item.setBatteryEnergyGapMs(tmpBatteryEnergyGapMs);
                double tmpBatteryPowerMax;
                tmpBatteryPowerMax = cursor.getDouble(indexBatteryPowerMax);
                item.setBatteryPowerMax(tmpBatteryPowerMax);
                double tmpBatteryVoltageMin;
                tmpBatteryVoltageMin = cursor.getDouble(indexBatteryVoltageMin);
                item.setBatteryVoltageMin(tmpBatteryVoltageMin);
                double tmpBatteryVoltageMax;
                tmpBatteryVoltageMax = cursor.getDouble(indexBatteryVoltageMax);
                item.setBatteryVoltageMax(tmpBatteryVoltageMax);
                double tmpBatteryCurrentMin;
                tmpBatteryCurrentMin = cursor.getDouble(indexBatteryCurrentMin);
                item.setBatteryCurrentMin(tmpBatteryCurrentMin);
                double tmpBatteryCurrentMax;
                tmpBatteryCurrentMax = cursor.getDouble(indexBatteryCurrentMax);
                item.setBatteryCurrentMax(tmpBatteryCurrentMax);
                int tmpBatterySohStart;
                tmpBatterySohStart = cursor.getInt(indexBatterySohStart);
                item.setBatterySohStart(tmpBatterySohStart);
                int tmpBatterySohEnd;
                tmpBatterySohEnd = cursor.getInt(indexBatterySohEnd);
                item.setBatterySohEnd(tmpBatterySohEnd);
                int tmpBatteryCellCount;
                tmpBatteryCellCount = cursor.getInt(indexBatteryCellCount);
                item.setBatteryCellCount(tmpBatteryCellCount);
                int tmpBatteryAvailablePowerStart;
                tmpBatteryAvailablePowerStart = cursor.getInt(indexBatteryAvailablePowerStart);
                item.setBatteryAvailablePowerStart(tmpBatteryAvailablePowerStart);
                int tmpBatteryAvailablePowerEnd;
                tmpBatteryAvailablePowerEnd = cursor.getInt(indexBatteryAvailablePowerEnd);
                item.setBatteryAvailablePowerEnd(tmpBatteryAvailablePowerEnd);
                long tmpMovingDurationMs;
                tmpMovingDurationMs = cursor.getLong(indexMovingDurationMs);
                item.setMovingDurationMs(tmpMovingDurationMs);
                long tmpEngineRunningDurationMs;
                tmpEngineRunningDurationMs = cursor.getLong(indexEngineRunningDurationMs);
                item.setEngineRunningDurationMs(tmpEngineRunningDurationMs);
                long tmpAcOnDurationMs;
                tmpAcOnDurationMs = cursor.getLong(indexAcOnDurationMs);
                item.setAcOnDurationMs(tmpAcOnDurationMs);
                double tmpMaxSpeed;
                tmpMaxSpeed = cursor.getDouble(indexMaxSpeed);
                item.setMaxSpeed(tmpMaxSpeed);
                long tmpFirstChargeEvidenceWallMs;
                tmpFirstChargeEvidenceWallMs = cursor.getLong(indexFirstChargeEvidenceWallMs);
                item.setFirstChargeEvidenceWallMs(tmpFirstChargeEvidenceWallMs);
                long tmpLastChargeEvidenceWallMs;
                tmpLastChargeEvidenceWallMs = cursor.getLong(indexLastChargeEvidenceWallMs);
                item.setLastChargeEvidenceWallMs(tmpLastChargeEvidenceWallMs);
                int tmpEvidenceMask;
                tmpEvidenceMask = cursor.getInt(indexEvidenceMask);
                item.setEvidenceMask(tmpEvidenceMask);
                long tmpValidMask;
                tmpValidMask = cursor.getLong(indexValidMask);
                item.setValidMask(tmpValidMask);
                int tmpSampleCount;
                tmpSampleCount = cursor.getInt(indexSampleCount);
                item.setSampleCount(tmpSampleCount);
                int tmpQualityFlags;
                tmpQualityFlags = cursor.getInt(indexQualityFlags);
                item.setQualityFlags(tmpQualityFlags);
                int tmpCloseReason;
                tmpCloseReason = cursor.getInt(indexCloseReason);
                item.setCloseReason(tmpCloseReason);
                int tmpAlgorithmVersion;
                tmpAlgorithmVersion = cursor.getInt(indexAlgorithmVersion);
                item.setAlgorithmVersion(tmpAlgorithmVersion);
                final boolean tmpClosed;
                final int _tmp_2;
                _tmp_2 = cursor.getInt(indexClosed);
                tmpClosed = _tmp_2 != 0;
                item.setClosed(tmpClosed);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }


  /**
   * Returns the newest segment still marked open, chosen by the highest segmentId, or null when
   * every segment is closed or the table is empty. If more than one row has closed = 0, only the
   * highest-id one is visible here and the others stay untouched. Any stored closed value other
   * than 0, such as 1 or 2, keeps a row out of this query.
   */
  @Override
  public VehicleSegment getOpenSegment() {
    final String _sql = "SELECT * FROM VehicleSegment WHERE closed = 0 ORDER BY segmentId DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSegmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "segmentId");
      final int _cursorIndexOfSourceGeneration = CursorUtil.getColumnIndexOrThrow(_cursor, "source_generation");
      final int _cursorIndexOfSegmentType = CursorUtil.getColumnIndexOrThrow(_cursor, "segment_type");
      final int _cursorIndexOfStartWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_wall_ms");
      final int _cursorIndexOfEndWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_wall_ms");
      final int _cursorIndexOfStartElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "start_elapsed_ms");
      final int _cursorIndexOfEndElapsedMs = CursorUtil.getColumnIndexOrThrow(_cursor, "end_elapsed_ms");
      final int _cursorIndexOfDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "durationMs");
      final int _cursorIndexOfPowerLevelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelStart");
      final int _cursorIndexOfPowerLevelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "powerLevelEnd");
      final int _cursorIndexOfGearStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearStart");
      final int _cursorIndexOfGearEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearEnd");
      final int _cursorIndexOfGearGroupStart = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupStart");
      final int _cursorIndexOfGearGroupEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "gearGroupEnd");
      final int _cursorIndexOfPlugStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateStart");
      final int _cursorIndexOfPlugStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "plugStateEnd");
      final int _cursorIndexOfWorkStateStart = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateStart");
      final int _cursorIndexOfWorkStateEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "workStateEnd");
      final int _cursorIndexOfSocStart = CursorUtil.getColumnIndexOrThrow(_cursor, "socStart");
      final int _cursorIndexOfSocEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "socEnd");
      final int _cursorIndexOfSocMin = CursorUtil.getColumnIndexOrThrow(_cursor, "socMin");
      final int _cursorIndexOfSocMax = CursorUtil.getColumnIndexOrThrow(_cursor, "socMax");
      final int _cursorIndexOfFuelStart = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelStart");
      final int _cursorIndexOfFuelEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelEnd");
      final int _cursorIndexOfFuelMin = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMin");
      final int _cursorIndexOfFuelMax = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelMax");
      final int _cursorIndexOfStartMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startMileage");
      final int _cursorIndexOfEndMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endMileage");
      final int _cursorIndexOfDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "distance");
      final int _cursorIndexOfStartEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "startEvMileage");
      final int _cursorIndexOfEndEvMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "endEvMileage");
      final int _cursorIndexOfEvDistance = CursorUtil.getColumnIndexOrThrow(_cursor, "evDistance");
      final int _cursorIndexOfStartTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalElecCon");
      final int _cursorIndexOfEndTotalElecCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalElecCon");
      final int _cursorIndexOfElectricDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricDelta");
      final int _cursorIndexOfElectricNetDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "electricNetDelta");
      final int _cursorIndexOfStartTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "startTotalFuelCon");
      final int _cursorIndexOfEndTotalFuelCon = CursorUtil.getColumnIndexOrThrow(_cursor, "endTotalFuelCon");
      final int _cursorIndexOfFuelDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "fuelDelta");
      final int _cursorIndexOfStartExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "startExternalChargingTotal");
      final int _cursorIndexOfEndExternalChargingTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "endExternalChargingTotal");
      final int _cursorIndexOfExternalChargingDelta = CursorUtil.getColumnIndexOrThrow(_cursor, "externalChargingDelta");
      final int _cursorIndexOfDiagnosticCharge = CursorUtil.getColumnIndexOrThrow(_cursor, "diagnosticCharge");
      final int _cursorIndexOfChargingCapacityStart = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityStart");
      final int _cursorIndexOfChargingCapacityEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnd");
      final int _cursorIndexOfChargingCapacityMax = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityMax");
      final int _cursorIndexOfChargingCapacityEnergy = CursorUtil.getColumnIndexOrThrow(_cursor, "chargingCapacityEnergy");
      final int _cursorIndexOfMaxChargingPower = CursorUtil.getColumnIndexOrThrow(_cursor, "maxChargingPower");
      final int _cursorIndexOfSocStartPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socStartPrecise");
      final int _cursorIndexOfSocEndPrecise = CursorUtil.getColumnIndexOrThrow(_cursor, "socEndPrecise");
      final int _cursorIndexOfBatteryEnergyKwh = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyKwh");
      final int _cursorIndexOfBatteryEnergyCoverageMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyCoverageMs");
      final int _cursorIndexOfBatteryEnergyGapMs = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryEnergyGapMs");
      final int _cursorIndexOfBatteryPowerMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryPowerMax");
      final int _cursorIndexOfBatteryVoltageMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMin");
      final int _cursorIndexOfBatteryVoltageMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltageMax");
      final int _cursorIndexOfBatteryCurrentMin = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMin");
      final int _cursorIndexOfBatteryCurrentMax = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCurrentMax");
      final int _cursorIndexOfBatterySohStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohStart");
      final int _cursorIndexOfBatterySohEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batterySohEnd");
      final int _cursorIndexOfBatteryCellCount = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryCellCount");
      final int _cursorIndexOfBatteryAvailablePowerStart = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerStart");
      final int _cursorIndexOfBatteryAvailablePowerEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryAvailablePowerEnd");
      final int _cursorIndexOfMovingDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "movingDurationMs");
      final int _cursorIndexOfEngineRunningDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "engineRunningDurationMs");
      final int _cursorIndexOfAcOnDurationMs = CursorUtil.getColumnIndexOrThrow(_cursor, "acOnDurationMs");
      final int _cursorIndexOfMaxSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSpeed");
      final int _cursorIndexOfFirstChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "firstChargeEvidenceWallMs");
      final int _cursorIndexOfLastChargeEvidenceWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "lastChargeEvidenceWallMs");
      final int _cursorIndexOfEvidenceMask = CursorUtil.getColumnIndexOrThrow(_cursor, "evidenceMask");
      final int _cursorIndexOfValidMask = CursorUtil.getColumnIndexOrThrow(_cursor, "validMask");
      final int _cursorIndexOfSampleCount = CursorUtil.getColumnIndexOrThrow(_cursor, "sampleCount");
      final int _cursorIndexOfQualityFlags = CursorUtil.getColumnIndexOrThrow(_cursor, "qualityFlags");
      final int _cursorIndexOfCloseReason = CursorUtil.getColumnIndexOrThrow(_cursor, "closeReason");
      final int _cursorIndexOfAlgorithmVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "algorithmVersion");
      final int _cursorIndexOfClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "closed");
      final VehicleSegment _result;
      if (_cursor.moveToFirst()) {
        _result = new VehicleSegment();
        _result.setSegmentId(_cursor.getLong(_cursorIndexOfSegmentId));
        _result.setSourceGeneration(_cursor.getLong(_cursorIndexOfSourceGeneration));
        _result.setSegmentType(_cursor.getInt(_cursorIndexOfSegmentType));
        _result.setStartWallMs(_cursor.getLong(_cursorIndexOfStartWallMs));
        _result.setEndWallMs(_cursor.getLong(_cursorIndexOfEndWallMs));
        _result.setStartElapsedMs(_cursor.getLong(_cursorIndexOfStartElapsedMs));
        _result.setEndElapsedMs(_cursor.getLong(_cursorIndexOfEndElapsedMs));
        _result.setDurationMs(_cursor.getLong(_cursorIndexOfDurationMs));
        _result.setPowerLevelStart(_cursor.getInt(_cursorIndexOfPowerLevelStart));
        _result.setPowerLevelEnd(_cursor.getInt(_cursorIndexOfPowerLevelEnd));
        _result.setGearStart(_cursor.getInt(_cursorIndexOfGearStart));
        _result.setGearEnd(_cursor.getInt(_cursorIndexOfGearEnd));
        _result.setGearGroupStart(_cursor.getInt(_cursorIndexOfGearGroupStart));
        _result.setGearGroupEnd(_cursor.getInt(_cursorIndexOfGearGroupEnd));
        _result.setPlugStateStart(_cursor.getInt(_cursorIndexOfPlugStateStart));
        _result.setPlugStateEnd(_cursor.getInt(_cursorIndexOfPlugStateEnd));
        _result.setWorkStateStart(_cursor.getInt(_cursorIndexOfWorkStateStart));
        _result.setWorkStateEnd(_cursor.getInt(_cursorIndexOfWorkStateEnd));
        _result.setSocStart(_cursor.getDouble(_cursorIndexOfSocStart));
        _result.setSocEnd(_cursor.getDouble(_cursorIndexOfSocEnd));
        _result.setSocMin(_cursor.getDouble(_cursorIndexOfSocMin));
        _result.setSocMax(_cursor.getDouble(_cursorIndexOfSocMax));
        _result.setFuelStart(_cursor.getDouble(_cursorIndexOfFuelStart));
        _result.setFuelEnd(_cursor.getDouble(_cursorIndexOfFuelEnd));
        _result.setFuelMin(_cursor.getDouble(_cursorIndexOfFuelMin));
        _result.setFuelMax(_cursor.getDouble(_cursorIndexOfFuelMax));
        _result.setStartMileage(_cursor.getDouble(_cursorIndexOfStartMileage));
        _result.setEndMileage(_cursor.getDouble(_cursorIndexOfEndMileage));
        _result.setDistance(_cursor.getDouble(_cursorIndexOfDistance));
        _result.setStartEvMileage(_cursor.getDouble(_cursorIndexOfStartEvMileage));
        _result.setEndEvMileage(_cursor.getDouble(_cursorIndexOfEndEvMileage));
        _result.setEvDistance(_cursor.getDouble(_cursorIndexOfEvDistance));
        _result.setStartTotalElecCon(_cursor.getDouble(_cursorIndexOfStartTotalElecCon));
        _result.setEndTotalElecCon(_cursor.getDouble(_cursorIndexOfEndTotalElecCon));
        _result.setElectricDelta(_cursor.getDouble(_cursorIndexOfElectricDelta));
        _result.setElectricNetDelta(_cursor.getDouble(_cursorIndexOfElectricNetDelta));
        _result.setStartTotalFuelCon(_cursor.getDouble(_cursorIndexOfStartTotalFuelCon));
        _result.setEndTotalFuelCon(_cursor.getDouble(_cursorIndexOfEndTotalFuelCon));
        _result.setFuelDelta(_cursor.getDouble(_cursorIndexOfFuelDelta));
        _result.setStartExternalChargingTotal(_cursor.getDouble(_cursorIndexOfStartExternalChargingTotal));
        _result.setEndExternalChargingTotal(_cursor.getDouble(_cursorIndexOfEndExternalChargingTotal));
        _result.setExternalChargingDelta(_cursor.getDouble(_cursorIndexOfExternalChargingDelta));
        // diagnosticCharge uses a one-line null test here, with the same effect as the if/else
        // form in the other segment readers.
        _result.setDiagnosticCharge(_cursor.isNull(_cursorIndexOfDiagnosticCharge) ? null : _cursor.getBlob(_cursorIndexOfDiagnosticCharge));
        _result.setChargingCapacityStart(_cursor.getDouble(_cursorIndexOfChargingCapacityStart));
        _result.setChargingCapacityEnd(_cursor.getDouble(_cursorIndexOfChargingCapacityEnd));
        _result.setChargingCapacityMax(_cursor.getDouble(_cursorIndexOfChargingCapacityMax));
        _result.setChargingCapacityEnergy(_cursor.getDouble(_cursorIndexOfChargingCapacityEnergy));
        _result.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
        // The precision flags read as nonzero-is-true before they reach the setters.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSocStartPrecise);
        _result.setSocStartPrecise(_tmp != 0);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSocEndPrecise);
        _result.setSocEndPrecise(_tmp_1 != 0);
        _result.setBatteryEnergyKwh(_cursor.getDouble(_cursorIndexOfBatteryEnergyKwh));
        _result.setBatteryEnergyCoverageMs(_cursor.getLong(_cursorIndexOfBatteryEnergyCoverageMs));
        _result.setBatteryEnergyGapMs(_cursor.getLong(_cursorIndexOfBatteryEnergyGapMs));
        _result.setBatteryPowerMax(_cursor.getDouble(_cursorIndexOfBatteryPowerMax));
        _result.setBatteryVoltageMin(_cursor.getDouble(_cursorIndexOfBatteryVoltageMin));
        _result.setBatteryVoltageMax(_cursor.getDouble(_cursorIndexOfBatteryVoltageMax));
        _result.setBatteryCurrentMin(_cursor.getDouble(_cursorIndexOfBatteryCurrentMin));
        _result.setBatteryCurrentMax(_cursor.getDouble(_cursorIndexOfBatteryCurrentMax));
        _result.setBatterySohStart(_cursor.getInt(_cursorIndexOfBatterySohStart));
        _result.setBatterySohEnd(_cursor.getInt(_cursorIndexOfBatterySohEnd));
        _result.setBatteryCellCount(_cursor.getInt(_cursorIndexOfBatteryCellCount));
        _result.setBatteryAvailablePowerStart(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerStart));
        _result.setBatteryAvailablePowerEnd(_cursor.getInt(_cursorIndexOfBatteryAvailablePowerEnd));
        _result.setMovingDurationMs(_cursor.getLong(_cursorIndexOfMovingDurationMs));
        _result.setEngineRunningDurationMs(_cursor.getLong(_cursorIndexOfEngineRunningDurationMs));
        _result.setAcOnDurationMs(_cursor.getLong(_cursorIndexOfAcOnDurationMs));
        _result.setMaxSpeed(_cursor.getDouble(_cursorIndexOfMaxSpeed));
        _result.setFirstChargeEvidenceWallMs(_cursor.getLong(_cursorIndexOfFirstChargeEvidenceWallMs));
        _result.setLastChargeEvidenceWallMs(_cursor.getLong(_cursorIndexOfLastChargeEvidenceWallMs));
        _result.setEvidenceMask(_cursor.getInt(_cursorIndexOfEvidenceMask));
        _result.setValidMask(_cursor.getLong(_cursorIndexOfValidMask));
        _result.setSampleCount(_cursor.getInt(_cursorIndexOfSampleCount));
        _result.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
        _result.setCloseReason(_cursor.getInt(_cursorIndexOfCloseReason));
        _result.setAlgorithmVersion(_cursor.getInt(_cursorIndexOfAlgorithmVersion));
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfClosed);
        _result.setClosed(_tmp_2 != 0);
      } else {
        // null means no row had closed = 0 at the moment of the query.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface default with rows and both bounds inside one transaction, so whatever that
   * default deletes and inserts commits together or rolls back together. Like the other two
   * wrappers around interface defaults, it skips the assertNotSuspendingTransaction check that the
   * single-statement writers make first. When called from inside an open transaction, it nests
   * into it.
   */
  @Override
  public void replaceTripProjectionsInRange(final ArrayList rows, final long fromInc,
      final long toExcl) {
    __db.beginTransaction();
    try {
      TelemetryDao.super.replaceTripProjectionsInRange(rows, fromInc, toExcl);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes one SolteTecSession in its own transaction. Rows written here feed
   * getSolteTecSessionsBefore, getSolteTecSessionsForCurveExport, getMaxSolteTecSessionId and
   * sumSolteTecCurveBytes, which select on id, closed and curveAvailable.
   */
  @Override
  public void insertSolteTecSession(final SolteTecSession session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolteTecSession.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Forwards both a RecorderState and a VehicleSegment, state first, to the interface default
   * inside one transaction, so whatever it writes for the two commits as a single unit. If
   * anything inside throws, endTransaction rolls back all of it, and the stored segment and
   * recorder state never disagree because of a half-finished save.
   */
  @Override
  public void saveSegmentAndRecorderState(final RecorderState state,
      final VehicleSegment segment) {
    __db.beginTransaction();
    try {
      TelemetryDao.super.saveSegmentAndRecorderState(state, segment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


  /**
   * Finds the next closed trip after a position made of a start time and a trip id, keeping only
   * trips that ended at or after closeNowMs. The position test means a strictly later start, or an
   * equal start with a larger tripId. With closeNowMs 5000 and position (2000, 7), trip 7 is
   * skipped, while trip 9 (start 2000, end 5500) and trip 4 (start 3000, end 7000) qualify. Trip 9
   * is returned as the smaller pair.
   */
  @Override
  public TripProjection getNextClosedTrip(final long closeNowMs, final long afterProjectionWallMs,
      final long afterTripId) {
    final String _sql = "SELECT * FROM TripProjection WHERE closed = 1 AND end_wall_ms >= ? AND (start_wall_ms > ? OR (start_wall_ms = ? AND tripId > ?)) ORDER BY start_wall_ms ASC, tripId ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    // closeNowMs fills the end_wall_ms bound. afterProjectionWallMs is bound twice because the
    // start time appears in both halves of the position test, once with > and once with =.
    _statement.bindLong(_argIndex, closeNowMs);
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterProjectionWallMs);
    _argIndex = 3;
    _statement.bindLong(_argIndex, afterProjectionWallMs);
    _argIndex = 4;
    // afterTripId only matters for trips whose start equals afterProjectionWallMs, and it keeps a
    // trip that shares the previous start time from being returned twice.
    _statement.bindLong(_argIndex, afterTripId);
    __db.assertNotSuspendingTransaction();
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
      final TripProjection _result;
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
        _tmp = _cursor.getInt(_cursorIndexOfClosed);
        // closed is still read, but the WHERE clause only admits closed = 1, so every returned
        // trip has closed true.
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
        // electricFlow is the trip's one nullable text column and is passed to the setter as null
        // when missing.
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
        // null means no closed trip lies after this position and ends at or after closeNowMs.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Among charging sessions whose source segment span straddles afterSegmentId, meaning they start
   * before it and end at or after it, returns the largest lastSourceSegmentId, or 0 when none do.
   * For sessions spanning 3 to 8 and 5 to 12, afterSegmentId 6 matches both and returns 12.
   * afterSegmentId 3 matches neither, because neither session starts strictly before 3.
   */
  @Override
  public long getChargingSessionLastSegmentId(final long afterSegmentId) {
    final String _sql = "SELECT COALESCE(MAX(lastSourceSegmentId), 0) FROM ChargingSession WHERE firstSourceSegmentId < ? AND lastSourceSegmentId >= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The same value fills both placeholders: once for the strict firstSourceSegmentId test and
    // once for the inclusive lastSourceSegmentId test.
    _statement.bindLong(_argIndex, afterSegmentId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, afterSegmentId);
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

  /**
   * Returns the highest segmentId among rows whose closed is exactly 1, or 0 when no segment is
   * closed. An open segment with a larger id is ignored, so the result can be lower than
   * getMaxSegmentId.
   */
  @Override
  public long getMaxClosedSegmentId() {
    final String _sql = "SELECT COALESCE(MAX(segmentId), 0) FROM VehicleSegment WHERE closed = 1";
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

  /**
   * Returns the earliest start_wall_ms across all segments, open or closed, or 0 when the table is
   * empty. This value alone cannot tell a real start time of 0 from an empty table.
   */
  @Override
  public long getMinSegmentStartWall() {
    final String _sql = "SELECT COALESCE(MIN(start_wall_ms), 0) FROM VehicleSegment";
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

  /**
   * Totals curveFileBytes over summaries whose curveAvailable is exactly 1, giving 0 when none
   * match. Only the flag decides inclusion, so a row with curveAvailable 0 is left out whatever
   * its curveFileBytes holds.
   */
  @Override
  public long sumChargingCurveFileBytes() {
    final String _sql = "SELECT COALESCE(SUM(curveFileBytes), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1";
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

  /**
   * Returns the newest charging sessions by plug-in time that have a nonzero finishReason, a
   * positive estimatedUsableCapacityKwh and a capacityConfidence of exactly MEDIUM or HIGH. A
   * session with finishReason 0, a capacity of 0.0, or a confidence of LOW or NULL is left out;
   * NULL fails the IN test because comparing NULL never matches. There is no tie-breaker for equal
   * plug_in_wall_ms values.
   */
  @Override
  public ArrayList<ChargingSession> getCompletedChargingSessions() {
    final String _sql = "SELECT * FROM ChargingSession WHERE finishReason != 0 AND estimatedUsableCapacityKwh > 0 AND capacityConfidence IN ('MEDIUM', 'HIGH') ORDER BY plug_in_wall_ms DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The row cap is a fixed 12, bound as the LIMIT argument, and callers cannot change it.
    _statement.bindLong(_argIndex, 12);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
        // energySource is set straight from its null test. Because of the WHERE clause, every
        // returned session has a non-null capacityConfidence.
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
        _tmp = _cursor.getInt(_cursorIndexOfPreciseSoc);
        _item.setPreciseSoc(_tmp != 0);
        _item.setEstimatedUsableCapacityKwh(_cursor.getDouble(_cursorIndexOfEstimatedUsableCapacityKwh));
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


  /**
   * Pages SolteTecSession rows with an id strictly below beforeId, highest id first, at most limit
   * rows. With limit 2 and beforeId 10 it returns ids 9 and 8 when present. Passing the smallest
   * id of one page as the next beforeId continues without repeats, since ids are compared
   * strictly.
   */
  @Override
  public final ArrayList<SolteTecSession> getSolteTecSessionsBefore(final int limit,
      final long beforeId) {
    final String _sql = "SELECT * FROM SolteTecSession WHERE id < ? ORDER BY id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, beforeId);
    _argIndex = 2;
    // limit is the second placeholder; SQLite returns nothing for 0 and removes the cap for a
    // negative value.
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
        // Seven integer flag columns follow, each read as nonzero-is-true. curveAvailable is the
        // same column that sumSolteTecCurveBytes and getSolteTecSessionsForCurveExport test for
        // exactly 1.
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

  /**
   * Returns the elevation summary for one tripId, or null when none is stored; if the id were ever
   * duplicated, LIMIT 1 picks the first matching row. Altitudes and counts are read as ints,
   * validMask as a long, and closed as nonzero-is-true.
   */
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
        // stateBlob is the only nullable column in the summary. It stays null when the column is
        // NULL, while stateCodecVersion, read just before it, is always an int.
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

  /**
   * Returns the largest SolteTecSession id over all rows, open or closed and with or without a
   * curve, or 0 for an empty table. One more than this value is a beforeId that makes
   * getSolteTecSessionsBefore start at the newest row.
   */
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

  /**
   * Counts all stored trip elevation summaries, closed or not. COUNT(*) returns 0 for an empty
   * table, so the 0L fallback is never what decides the result.
   */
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

  /**
   * Uses the same dynamic IN pattern as getChargingDiagnosticsByIds, over tripId. For [7, 7, 12]
   * the SQL gets three placeholders, yet trip 7 appears only once in the result because each
   * stored row is returned a single time. The parameter is typed as ArrayList<Long>, so no
   * unchecked cast is involved. Result order is left to SQLite.
   */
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
    // A null element is bound as NULL and matches no row; the index still advances, so later ids
    // stay on their own placeholders.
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

  /**
   * Returns the highest segmentId of any segment, open or closed, or 0 when the table is empty;
   * getMaxClosedSegmentId instead ignores open rows.
   */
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

  /**
   * Applies the same straddle test as getChargingSessionLastSegmentId to trip projections: among
   * trips that start before firstSegmentId and end at or after it, the largest lastSourceSegmentId
   * wins. Trips spanning 20 to 25 and 22 to 30, with firstSegmentId 24, give 30. A trip spanning
   * 24 to 40 does not qualify for 24, because its first id is not strictly smaller. No match gives
   * 0.
   */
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

  /**
   * Writes a checkpoint in its own transaction. getProjectionCheckpoint reads checkpoints back by
   * projectionType with LIMIT 1. Whether a second insert for the same type replaces the first
   * depends on the adapter's conflict handling, not on this method.
   */
  @Override
  public final void insertProjectionCheckpoint(final ProjectionCheckpoint checkpoint) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProjectionCheckpoint.insert(checkpoint);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }


  /**
   * Writes one VehicleSegment in its own transaction. To store a segment and the recorder state as
   * one unit, use saveSegmentAndRecorderState, which wraps its work in a single transaction.
   */
  @Override
  public final void insertSegment(final VehicleSegment segment) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehicleSegment.insert(segment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Writes a typed list of segments through one adapter call in one transaction: every element is
   * stored or, if one fails, none are. An empty list commits without writing.
   */
  @Override
  public final void insertSegments(final ArrayList<VehicleSegment> segments) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVehicleSegment.insert(segments);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Selects closed SolteTecSession rows whose curveAvailable is exactly 1, lowest id first, capped
   * at 16 by a literal in the SQL. The oldest matching rows always come first, so repeated calls
   * return the same batch until those rows change and no longer match.
   */
  @Override
  public final ArrayList<SolteTecSession> getSolteTecSessionsForCurveExport() {
    final String _sql = "SELECT * FROM SolteTecSession WHERE closed = 1 AND curveAvailable = 1 ORDER BY id LIMIT 16";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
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
        _item.pointCount = _cursor.getLong(_columnIndexOfPointCount);
        _item.curveBytes = _cursor.getLong(_columnIndexOfCurveBytes);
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

  /**
   * Returns the diagnostic summary for one session id, or null when none exists; LIMIT 1 keeps
   * only the first match. Every column is read with a primitive getter, and the three flags use
   * the nonzero-is-true rule, so no field of a returned summary is left null.
   */
  @Override
  public final ChargingDiagnosticSummary getChargingDiagnostic(final long sessionId) {
    final String _sql = "SELECT * FROM ChargingDiagnosticSummary WHERE sessionId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _columnIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _columnIndexOfFullChargeWallMs = CursorUtil.getColumnIndexOrThrow(_cursor, "fullChargeWallMs");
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
      if (_cursor.moveToFirst()) {
        _result = new ChargingDiagnosticSummary();
        _result.sessionId = _cursor.getLong(_columnIndexOfSessionId);
        _result.fullChargeWallMs = _cursor.getLong(_columnIndexOfFullChargeWallMs);
        _result.fullChargeSocPermille = _cursor.getInt(_columnIndexOfFullChargeSocPermille);
        // fullChargeSocPrecise goes through an int temporary: 0 becomes false and any other value
        // true.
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

  // Runs the prepared statement from the __preparedStmtOfClearSolteTecCurve field, bound to one session id, inside
  // its own write transaction. The number of affected rows is ignored, so an id that matches
  // nothing completes silently.
  @Override
  public final void clearSolteTecCurve(final long sessionId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in finally after
    // endTransaction, so the shared statement goes back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearSolteTecCurve.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, sessionId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearSolteTecCurve.release(_stmt);
    }
  }


  /**
   * Looks up one TripProjection by tripId and returns null when it is absent. It reads the same
   * columns as getTripProjectionsBefore and getNextClosedTrip, so a column added to a trip must be
   * added to all three. Unlike getNextClosedTrip, it has no closed filter and returns open and
   * closed trips alike.
   */
  @Override
  public final TripProjection getTripProjection(final long tripId) {
    final String _sql = "SELECT * FROM TripProjection WHERE tripId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tripId);
    // Blocking queries are refused while a coroutine transaction is suspended on this __db, so
    // this must not run from inside one.
    __db.assertNotSuspendingTransaction();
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
      final TripProjection _result;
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
    // The cap is bound as a parameter here, unlike the literal LIMIT in
    // getSolteTecSessionsForCurveExport, though both use 16. The SQL has no tie-breaker for equal
    // curveLastWallMs values.
    final String _sql = "SELECT * FROM ChargingDiagnosticSummary WHERE curveAvailable = 1 AND curveSealed = 1 ORDER BY curveLastWallMs ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, 16);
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

  /**
   * Runs the shared delete-all statement with nothing bound, in its own transaction, and returns
   * the affected row count.
   */
  @Override
  public final int deleteAllTripProjections() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllTripProjections.acquire();
    // The initial 0 is always overwritten before the return; if executeUpdateDelete throws,
    // nothing is returned and the transaction rolls back.
    int _result = 0;
    __db.beginTransaction();
    try {
      _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllTripProjections.release(_stmt);
    }
  }

  /**
   * Returns the earliest curveFirstWallMs among summaries whose curveAvailable is exactly 1, or 0
   * when none are available. A summary with curveAvailable 0 never lowers the minimum, whatever
   * time it holds.
   */
  @Override
  public final long getMinChargingCurveFirstWall() {
    final String _sql = "SELECT COALESCE(MIN(curveFirstWallMs), 0) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1";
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

  /**
   * Writes one TripElevationSummary through its adapter in a dedicated transaction;
   * insertTripElevations uses the same adapter for lists.
   */
  @Override
  public final void insertTripElevation(final TripElevationSummary elevation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripElevationSummary.insert(elevation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Takes a raw ArrayList, so element types are not checked at compile time, and a wrong element
   * fails only when the adapter reaches it.
   */
  @Override
  public final void insertTripElevations(final ArrayList elevations) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction: either every elevation is written or, if any
      // insert throws, none are. An empty list commits an empty transaction.
      __insertionAdapterOfTripElevationSummary.insert(elevations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

}
