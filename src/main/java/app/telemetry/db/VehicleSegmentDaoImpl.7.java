package app.telemetry.db;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.elreto.diplus.db.telemetry.SolteTecSession;

import java.util.ArrayList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VehicleSegmentDaoImpl implements VehicleSegmentDao {
  public final RoomDatabase __db;
  public final SolteTecSessionInsertAdapter __solteTecSessionInsertAdapter;
  public final VehicleSegmentAdapter __vehicleSegmentAdapter;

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
        _result.setDiagnosticCharge(_cursor.isNull(_cursorIndexOfDiagnosticCharge) ? null : _cursor.getBlob(_cursorIndexOfDiagnosticCharge));
        _result.setChargingCapacityStart(_cursor.getDouble(_cursorIndexOfChargingCapacityStart));
        _result.setChargingCapacityEnd(_cursor.getDouble(_cursorIndexOfChargingCapacityEnd));
        _result.setChargingCapacityMax(_cursor.getDouble(_cursorIndexOfChargingCapacityMax));
        _result.setChargingCapacityEnergy(_cursor.getDouble(_cursorIndexOfChargingCapacityEnergy));
        _result.setMaxChargingPower(_cursor.getDouble(_cursorIndexOfMaxChargingPower));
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
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void replaceTripProjectionsInRange(final ArrayList rows, final long fromInc,
      final long toExcl) {
    __db.beginTransaction();
    try {
      VehicleSegmentDao.super.replaceTripProjectionsInRange(rows, fromInc, toExcl);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSolteTecSession(final SolteTecSession session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __solteTecSessionInsertAdapter.insert(session);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveSegmentAndRecorderState(final RecorderState state,
      final VehicleSegment segment) {
    __db.beginTransaction();
    try {
      VehicleSegmentDao.super.saveSegmentAndRecorderState(state, segment);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
