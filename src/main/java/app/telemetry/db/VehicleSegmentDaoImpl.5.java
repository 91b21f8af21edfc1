package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;

import java.util.ArrayList;

/**
 * All database access in this class is blocking and synchronous, so each method must be called off
 * the main thread. Query-based methods acquire their RoomSQLiteQuery per call and release it in
 * finally; update methods borrow a shared statement from its owner and return it.
 */
public final class VehicleSegmentDaoImpl implements VehicleSegmentDao {
    public final RoomDatabase database;
    public final ChargingDiagnosticSummaryInsertAdapter updateAdapter;
    public final DeleteClosedSegments batterySampleInserter;
    public final DeleteAllSessions chargingIntervalDeleter;

    @Override
    public ArrayList getChargingSessionsBefore(final int limit, final long beforeWallMs) {
        // Rows come newest first by plug_in_wall_ms, with a strict bound: a session plugged in
        // exactly at beforeWallMs is excluded. Passing the oldest plug_in_wall_ms of one page as
        // beforeWallMs fetches the next older page, but sessions that share that exact timestamp
        // and fell past the limit are skipped.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM ChargingSession WHERE plug_in_wall_ms < ? ORDER BY plug_in_wall_ms DESC LIMIT ?", 2);
        acquire.bindLong(1, beforeWallMs);
        // LIMIT is bound as a long after the time bound, matching the placeholder order in the
        // SQL. In SQLite a negative limit means no limit and zero returns an empty list.
        acquire.bindLong(2, limit);
        final RoomDatabase database = this.database;
        // Blocking reads must not run inside a suspending transaction; Room throws here instead of
        // deadlocking the coroutine that holds the transaction.
        database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(database, acquire, false, null);
        try {
            // Columns are looked up by name once, before the loop, so a renamed or missing column
            // fails with an exception here rather than mid-iteration, and the row loop only does
            // index reads.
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
            // The cursor count only sizes the list up front; an empty result gives an empty list,
            // never null.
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
                // energySource and capacityConfidence are the only columns checked for NULL. Every
                // other column is read with a primitive getter, so a stored NULL there comes back
                // as 0, 0.0 or false rather than being preserved.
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
                // preciseSoc is stored as an integer; any non-zero value reads as true.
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
    @Override
    public int deleteClosedSegments() {
        final RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.batterySampleInserter.acquire();
        // the shared statement takes a single fixed argument
        acquire.bindLong(1, 512);
        // The delete runs inside its own transaction and commits only after executeUpdateDelete
        // returns. If it throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back.
        database.beginTransaction();
        try {
            // The returned value is the number of rows the statement changed, which is 0 when
            // nothing matched.
            final int executeUpdateDelete = acquire.executeUpdateDelete();
            database.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            database.endTransaction();
            this.batterySampleInserter.release(acquire);
        }
    }
    @Override
    public int deleteAllChargingSessions() {
        final RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.chargingIntervalDeleter.acquire();
        // This statement takes no arguments, unlike the one used by deleteClosedSegments, so
        // nothing is bound before it executes.
        database.beginTransaction();
        try {
            final int executeUpdateDelete = acquire.executeUpdateDelete();
            database.setTransactionSuccessful();
            return executeUpdateDelete;
        } finally {
            database.endTransaction();
            this.chargingIntervalDeleter.release(acquire);
        }
    }
    @Override
    public void insertChargingDiagnostic(final ChargingDiagnosticSummary chargingDiagnosticSummary) {
        final RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        // The adapter insert is wrapped in a transaction so that a failure inside it rolls back
        // instead of leaving a partial write. The conflict behaviour on a duplicate key is decided
        // by the adapter, not here.
        database.beginTransaction();
        try {
            this.updateAdapter.insert(chargingDiagnosticSummary);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    @Override
    public long countChargingCurvesAvailable() {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ChargingDiagnosticSummary WHERE curveAvailable = 1", 0);
        final RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(database, acquire, false, null);
        try {
            long count;
            // COUNT(*) always returns exactly one row, so the 0 fallback is taken only if the
            // cursor is unexpectedly empty. Rows where curveAvailable is NULL or any value other
            // than 1 are not counted.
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
    @Override
    public long getMinClosedSegmentIdFrom(long fromWallMs) {
        // The bound is inclusive: a closed segment whose end_wall_ms equals fromWallMs counts.
        // Open segments (closed other than 1) are ignored even if they end later.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COALESCE(MIN(segmentId), 0) FROM VehicleSegment WHERE closed = 1 AND end_wall_ms >= ?", 1);
        acquire.bindLong(1, fromWallMs);
        final RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        final Cursor query = DBUtil.query(database, acquire, false, null);
        try {
            if (query.moveToFirst()) {
                // The query always yields one row because of the aggregate, so moveToFirst
                // normally succeeds; COALESCE turns "no closed segment ending at or after
                // fromWallMs" into 0, so a result of 0 means no match and the caller cannot tell
                // it apart from a real segmentId of 0.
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

}
