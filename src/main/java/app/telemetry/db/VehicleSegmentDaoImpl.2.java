package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

/**
 * Room data access for vehicle segments and charging diagnostics. Every method here checks for a
 * suspending transaction first, and each cursor and pooled statement is released in a finally
 * block.
 */
public final class VehicleSegmentDaoImpl implements TelemetryDao {

    /**
     * This is the database all queries and transactions run against; this class manages those
     * transactions itself.
     */
    public final RoomDatabase __db;

    public final ChargingDiagnosticSummaryInsertAdapter updateAdapter;

    public final ClearSummaryCurve batteryStateInserter;

    @Override
    public final ArrayList getSegmentsInRange(final long minSegmentId, final long maxSegmentId) {
        // Both bounds are inclusive. For example, 10 and 12 return segments 10, 11 and 12 in
        // ascending id order. If min is greater than max, the result is an empty list rather than
        // an error.
        final String sql = "SELECT * FROM VehicleSegment WHERE segmentId >= ? AND segmentId <= ? ORDER BY segmentId";
        // The 2 is the number of bind slots and must equal the count of '?' in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, minSegmentId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, maxSegmentId);
        // This throws when called from a suspending transaction, because the cursor read below
        // would block that transaction's thread.
        __db.assertNotSuspendingTransaction();
        // false means no cancellation signal is attached; null also means no cancellation signal
        // is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column indexes are looked up once, before the loop, so each row costs only
            // positional reads. Any missing column throws here, before a partial list is built.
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
            // The cursor count only sets the initial capacity, so for an empty range this returns
            // an empty list, never null.
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final VehicleSegment _item;
                _item = new VehicleSegment();
                // The numeric getters below turn a SQL NULL into 0 or 0.0, so a null stored in any
                // of these columns comes back as zero.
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
                // This is the only nullable column. It is checked explicitly so that SQL NULL
                // stays null instead of being read through getBlob.
                _item.setDiagnosticCharge(_cursor.isNull(_cursorIndexOfDiagnosticCharge) ? null : _cursor.getBlob(_cursorIndexOfDiagnosticCharge));
                _item.setChargingCapacityStart(_cursor.getDouble(_cursorIndexOfChargingCapacityStart));
                _item.setChargingCapacityEnd(_cursor.getDouble(_cursorIndexOfChargingCapacityEnd));
                _item.setChargingCapacityMax(_cursor.getDouble(_cursorIndexOfChargingCapacityMax));
                _item.setChargingCapacityEnergy(_cursor.getDouble(_cursorIndexOfChargingCapacityEnergy));
                _item.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
                final boolean _tmpSocStartPrecise;
                // Booleans are stored as integers, and any non-zero value reads as true.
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
                // validMask is read as a long while evidenceMask is read as an int. Mask bits
                // above 31 are kept only in validMask.
                _item.setValidMask(_cursor.getLong(_cursorIndexOfValidMask));
                _item.setSampleCount(_cursor.getInt(_cursorIndexOfSampleCount));
                _item.setQualityFlags(_cursor.getInt(_cursorIndexOfQualityFlags));
                _item.setCloseReason(_cursor.getInt(_cursorIndexOfCloseReason));
                _item.setAlgorithmVersion(_cursor.getInt(_cursorIndexOfAlgorithmVersion));
                final boolean _tmpClosed;
                // This uses the same integer-to-boolean rule as the precise-SoC flags above.
                _tmpClosed = _cursor.getInt(_cursorIndexOfClosed) != 0;
                _item.setClosed(_tmpClosed);
                _result.add(_item);
            }
            // Rows are returned in the order the ORDER BY gives, sorted by segmentId.
            return _result;
        } finally {
            // The cursor is closed before the query is released, including when a column lookup or
            // a read throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public final void replaceChargingSessionsInRange(final ArrayList list, final long segmentFrom, final long segmentTo) {
        // Runs the interface's default implementation inside a single transaction.
        this.__db.beginTransaction();
        // If this call happens inside an outer transaction, the commit or rollback follows the
        // outer transaction.
        try {
            // The interface's default body does the actual work. Wrapping it here turns its
            // separate statements into one commit, so readers never see a range that is half
            // replaced.
            TelemetryDao.super.replaceChargingSessionsInRange(list, segmentFrom, segmentTo);
            // This is reached only if the default body returns normally. If it throws,
            // endTransaction rolls back every statement it ran.
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public final long countChargingDiagnostics() {
        final String sql = "SELECT COUNT(*) FROM ChargingDiagnosticSummary";
        // There are no bind arguments, so the query is acquired with zero slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
        this.__db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            final long _result;
            // COUNT(*) always yields exactly one row, so the 0L branch is a fallback that an
            // ordinary query does not reach.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            // The pooled query object is released only after the cursor is closed, which returns
            // it for reuse by later queries.
            _statement.release();
        }
    }

    @Override
    public final int clearChargingCurves(final long segmentFrom, final long segmentTo) {
        // This blocking call must not run inside a suspending (coroutine) transaction; Room throws
        // here rather than risk a deadlock on the connection.
        this.__db.assertNotSuspendingTransaction();
        // batteryStateInserter is a shared statement, so it is compiled once and reused across
        // calls; every acquire here is paired with the release in the finally block below.
        final SharedSQLiteStatement _sharedStatement = this.batteryStateInserter;
        final SupportSQLiteStatement _stmt = _sharedStatement.acquire();
        int _argIndex = 1;
        // The upper bound goes to placeholder 1 and the lower bound to placeholder 2, so this
        // binding order must match the order of the placeholders in the SQL held by
        // batteryStateInserter; swapping either side alone silently changes which rows are
        // cleared.
        _stmt.bindLong(_argIndex, segmentTo);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, segmentFrom);
        // The delete runs in its own transaction and is committed only if executeUpdateDelete
        // returns normally. On an exception, endTransaction rolls it back.
        this.__db.beginTransaction();
        try {
            // Returns the number of rows removed, which is zero when nothing lies in the range. A
            // range whose bounds are in the wrong order also matches nothing.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
            // The statement goes back to the shared pool only after the transaction has ended, so
            // it is reused even when executeUpdateDelete throws.
            _sharedStatement.release(_stmt);
        }
    }

}
