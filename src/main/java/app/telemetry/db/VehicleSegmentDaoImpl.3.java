package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

/**
 * All four write and read paths check for a suspending transaction before touching the database,
 * so every method here is meant to be called from a blocking context, not from inside a coroutine
 * transaction.
 */
public final class VehicleSegmentDaoImpl implements TripOsDao {
  public final RoomDatabase __db;

  public final ChargingSessionInsertionAdapter __insertionAdapterOfChargingSession;

  public final VehicleSegmentInsertionAdapter __insertionAdapterOfVehicleSegment;

  public final TripProjectionInsertionAdapter __insertionAdapterOfTripProjection;

  public final DeleteChargingSamplesInRangeStatement __preparedStmtOfDeleteChargingSamplesInRange;

  @Override
  public ArrayList<VehicleSegment> getSegmentsInRangeLimited(long fromId, long toId) {
    // Both bounds are inclusive, so a range where fromId equals toId returns at most that one
    // segment, and a range with fromId greater than toId returns an empty list rather than
    // failing. Rows come back in ascending segmentId order, so a caller paging through a larger
    // range can restart from the last returned id plus one.
    final String _sql = "SELECT * FROM VehicleSegment WHERE segmentId >= ? AND segmentId <= ? ORDER BY segmentId LIMIT ?";
    // Three placeholders are declared here and all three must be bound below; the pooled query
    // object is returned to Room's pool in the finally block, so it must not be used after this
    // method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toId);
    _argIndex = 3;
    // Page size is fixed at 1000 rows.
    _statement.bindLong(_argIndex, 1000);
    // The lookup runs on the calling thread, so this check makes Room throw if the caller is
    // inside a coroutine-based suspending transaction, where blocking here could deadlock or run
    // outside that transaction.
    __db.assertNotSuspendingTransaction();
    // The query runs without cancellation support and without copying the cursor into memory, so
    // the cursor stays tied to the database until it is closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved once, before the loop, so each row only does indexed reads.
      // Any column missing from the result set throws here, before any row is read; renaming a
      // column in the entity without changing these names fails at this point rather than silently
      // leaving a field at its default.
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
      // The list is sized from the cursor's row count, which the LIMIT caps at the page size, so
      // this reserves at most that many slots.
      final ArrayList<VehicleSegment> _result = new ArrayList<VehicleSegment>(_cursor.getCount());
      // An empty range skips this loop entirely and returns an empty list, never null.
      while (_cursor.moveToNext()) {
        final VehicleSegment _item;
        _item = new VehicleSegment();
        final long _tmpSegmentId;
        _tmpSegmentId = _cursor.getLong(_cursorIndexOfSegmentId);
        _item.setSegmentId(_tmpSegmentId);
        final long _tmpSourceGeneration;
        _tmpSourceGeneration = _cursor.getLong(_cursorIndexOfSourceGeneration);
        _item.setSourceGeneration(_tmpSourceGeneration);
        final int _tmpSegmentType;
        // Numeric columns are read with getInt, getLong or getDouble and no null check, so a SQL
        // NULL in any of them comes back as zero on the entity rather than raising an error.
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
        // This blob is the only column checked for NULL, so a stored NULL stays null on the entity
        // instead of being turned into an empty array.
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
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSocStartPrecise);
        // SQLite has no boolean type; any nonzero stored integer reads as true and only zero reads
        // as false, so a stored 2 or -1 also becomes true.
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
        // The valid mask is read as a long while the evidence mask above is read as an int, so
        // bits above 31 are kept only here.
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
        // The closed flag follows the same rule as the precise flags above: only a stored zero
        // gives false.
        _tmpClosed = _tmp_2 != 0;
        _item.setClosed(_tmpClosed);
        _result.add(_item);
      }
      // Returning inside the try still runs the finally block, so the cursor and the pooled
      // statement are released on both the normal path and any exception thrown while mapping
      // rows.
      return _result;
    } finally {
      // The cursor is closed before the statement is released so the pooled query object is not
      // reused while a cursor still reads from it.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertTripProjection(final TripProjection projection) {
    __db.assertNotSuspendingTransaction();
    // beginTransaction must come after the suspending-transaction check, so a misuse is reported
    // before any lock is taken.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripProjection.insert(projection);
      // If the adapter throws, this line is skipped and endTransaction in the finally block rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteChargingSessionsInRange(final long fromId, final long toId) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is shared, so it is acquired here and handed back in the finally
    // block; keeping a reference to it after release would let another call rebind its arguments.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteChargingSamplesInRange.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, fromId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, toId);
    // The statement is bound before the transaction opens, so binding never happens with a
    // transaction left open on failure.
    __db.beginTransaction();
    try {
      // The row count is taken inside the transaction but only becomes durable once endTransaction
      // commits in the finally block.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, on every path, so the shared
      // statement is always returned even when the delete throws.
      __preparedStmtOfDeleteChargingSamplesInRange.release(_stmt);
    }
  }

  @Override
  public void insertChargingSessions(final ArrayList sessions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // How conflicts on existing keys are handled is decided by the insertion adapter, not by
      // this method; an exception from any row rolls back the rows already inserted in this call.
      __insertionAdapterOfChargingSession.insert(sessions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
