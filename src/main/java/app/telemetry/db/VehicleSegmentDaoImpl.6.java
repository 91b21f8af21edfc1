package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;

// Data access object for vehicle segments. getSegmentsBefore reads the segments recorded before
// a given wall-clock time, newest first, and maps each row into a VehicleSegment.
public final class VehicleSegmentDaoImpl implements TelemetryDao {
    public final RoomDatabase database;
    public final ChargingDiagnosticSummaryInsertAdapter updateAdapter;

    @Override
    public final ArrayList getSegmentsBefore(int limit, long maxWallMs) {
        // Strict less-than, so a segment starting exactly at maxWallMs is left out. Start times
        // can tie, so segmentId DESC fixes the order among equal rows; without it, rows at the
        // cut-off could come back in any order and paging would repeat or skip them. With
        // start_wall_ms as the paging cursor, the next call passes the oldest start_wall_ms
        // returned. Rows that share that exact start time are then skipped, because the filter has
        // no segmentId term.
        String sql = "SELECT * FROM VehicleSegment WHERE start_wall_ms < ? ORDER BY start_wall_ms DESC, segmentId DESC LIMIT ?";
        // The 2 must match the number of placeholders in sql. acquire takes a pooled statement,
        // which must go back through release once the cursor is done.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);
        // Bind indexes are 1-based and follow placeholder order: first the time bound, then the
        // row limit.
        statement.bindLong(1, maxWallMs);
        // The limit is bound as an integer. SQLite treats a negative LIMIT as no limit, and a
        // limit of 0 returns no rows.
        statement.bindLong(2, limit);
        // Room throws here if the call is made from inside a suspending transaction on a thread
        // the transaction does not own, rather than risking a deadlock on the connection.
        database.assertNotSuspendingTransaction();
        // false means the cursor is read in place rather than copied into a window first. null
        // means no cancellation signal, so the query runs to completion once started.
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            // Column indexes are looked up once, before the loop, so each row only does positional
            // reads. Each lookup throws IllegalArgumentException if the table has no such column.
            // A schema that renames or drops any of these columns therefore fails on every call,
            // even when no rows match.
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
            // getCount forces the cursor to count its rows, which presizes the list. With no
            // matching rows the method returns an empty list, never null.
            ArrayList<VehicleSegment> result = new ArrayList<VehicleSegment>(cursor.getCount());
            // Rows arrive in the ORDER BY order, and the list keeps that order: newest
            // start_wall_ms first.
            while (cursor.moveToNext()) {
                VehicleSegment item;
                item = new VehicleSegment();
                long tmpSegmentId;
                // Numeric columns are read with the plain getters. A NULL in any of them comes
                // back as 0 (or 0.0), so a stored NULL cannot be told apart from a stored zero
                // after this mapping.
                tmpSegmentId = cursor.getLong(indexSegmentId);
                item.setSegmentId(tmpSegmentId);
                long tmpSourceGeneration;
                tmpSourceGeneration = cursor.getLong(indexSourceGeneration);
                item.setSourceGeneration(tmpSourceGeneration);
                int tmpSegmentType;
                // Type, gear, plug and work state columns are copied as raw ints. This method does
                // no range check, so any stored value reaches the VehicleSegment as is.
                tmpSegmentType = cursor.getInt(indexSegmentType);
                item.setSegmentType(tmpSegmentType);
                long tmpStartWallMs;
                // start_wall_ms is the column that both the filter and the sort use. end_wall_ms
                // and the elapsed times are only copied.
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
                // SOC, fuel, mileage and energy totals are read as doubles. Integer values stored
                // in these columns widen without loss.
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
                // distance, evDistance and the delta columns are read as stored, not derived here
                // from the start and end values. If they were written inconsistently, the mismatch
                // passes through unchanged.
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
                // diagnosticCharge is the only column whose NULL is kept as null. A segment with
                // no diagnostic blob gets a null array, so readers must check for null before
                // reading its length.
                if (cursor.isNull(indexDiagnosticCharge)) {
                    tmpDiagnosticCharge = null;
                } else {
                    // getBlob returns the bytes of the BLOB column as a byte array.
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
                // Booleans are stored as integers: any nonzero value maps to true, and 0 or NULL
                // maps to false.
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
                // The coverage and gap durations are milliseconds read as longs. They are copied
                // independently, and nothing here checks them against durationMs.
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
                // The SOH, cell count and available power columns are read with getInt, so each
                // value is handed over as a 32-bit int.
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
                // The first and last charge evidence times are read like the other columns. A
                // segment with no charge evidence gets 0 unless the writer stored another value.
                tmpFirstChargeEvidenceWallMs = cursor.getLong(indexFirstChargeEvidenceWallMs);
                item.setFirstChargeEvidenceWallMs(tmpFirstChargeEvidenceWallMs);
                long tmpLastChargeEvidenceWallMs;
                tmpLastChargeEvidenceWallMs = cursor.getLong(indexLastChargeEvidenceWallMs);
                item.setLastChargeEvidenceWallMs(tmpLastChargeEvidenceWallMs);
                int tmpEvidenceMask;
                // evidenceMask is read as an int but validMask as a long, so validMask keeps bits
                // above bit 31. Reading it with getInt would lose those bits.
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
                // closeReason and algorithmVersion are copied as raw ints, with no mapping applied
                // here.
                tmpCloseReason = cursor.getInt(indexCloseReason);
                item.setCloseReason(tmpCloseReason);
                int tmpAlgorithmVersion;
                tmpAlgorithmVersion = cursor.getInt(indexAlgorithmVersion);
                item.setAlgorithmVersion(tmpAlgorithmVersion);
                final boolean tmpClosed;
                final int _tmp_2;
                // closed uses the same rule as the other booleans, so a NULL reads as not closed.
                _tmp_2 = cursor.getInt(indexClosed);
                tmpClosed = _tmp_2 != 0;
                item.setClosed(tmpClosed);
                // Each row yields a new VehicleSegment, so no instance is shared between list
                // entries.
                result.add(item);
            }
            return result;
        } finally {
            // The cursor is closed even when a column lookup or a read throws, so a failed call
            // does not leave the cursor open.
            cursor.close();
            // Returns the statement to the pool only after the cursor is closed, since the cursor
            // came from this statement. The statement must not be bound or reused after this
            // point.
            statement.release();
        }
    }
}
