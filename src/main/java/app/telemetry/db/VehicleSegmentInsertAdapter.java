/*
 * Persists a VehicleSegment row through Room's insertion adapter. createQuery gives a
 * 76-placeholder INSERT OR REPLACE, and for each save bind copies the entity's getters into it in
 * column order. Saving a segment again with the same key replaces the stored row, so a later save
 * with isClosed true overwrites the earlier copy. The closed flag written here is the column
 * DeleteClosedSegments filters on, so a segment becomes eligible for that deletion only once it is
 * saved as closed.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class VehicleSegmentInsertAdapter extends EntityInsertionAdapter {
    public VehicleSegmentInsertAdapter(VehicleTelemetryDatabase database) { super(database); }

    @Override public final String createQuery() {
        // Column names mix snake_case (source_generation, start_wall_ms, start_elapsed_ms and
        // similar) with camelCase and must be written exactly as the table defines them. Each
        // name's position must equal its bind position below.
        return "INSERT OR REPLACE INTO `VehicleSegment` (`segmentId`,`source_generation`,`segment_type`,`start_wall_ms`,`end_wall_ms`,`start_elapsed_ms`,`end_elapsed_ms`,`durationMs`,`powerLevelStart`,`powerLevelEnd`,`gearStart`,`gearEnd`,`gearGroupStart`,`gearGroupEnd`,`plugStateStart`,`plugStateEnd`,`workStateStart`,`workStateEnd`,`socStart`,`socEnd`,`socMin`,`socMax`,`fuelStart`,`fuelEnd`,`fuelMin`,`fuelMax`,`startMileage`,`endMileage`,`distance`,`startEvMileage`,`endEvMileage`,`evDistance`,`startTotalElecCon`,`endTotalElecCon`,`electricDelta`,`electricNetDelta`,`startTotalFuelCon`,`endTotalFuelCon`,`fuelDelta`,`startExternalChargingTotal`,`endExternalChargingTotal`,`externalChargingDelta`,`diagnosticCharge`,`chargingCapacityStart`,`chargingCapacityEnd`,`chargingCapacityMax`,`chargingCapacityEnergy`,`maxChargingPower`,`socStartPrecise`,`socEndPrecise`,`batteryEnergyKwh`,`batteryEnergyCoverageMs`,`batteryEnergyGapMs`,`batteryPowerMax`,`batteryVoltageMin`,`batteryVoltageMax`,`batteryCurrentMin`,`batteryCurrentMax`,`batterySohStart`,`batterySohEnd`,`batteryCellCount`,`batteryAvailablePowerStart`,`batteryAvailablePowerEnd`,`movingDurationMs`,`engineRunningDurationMs`,`acOnDurationMs`,`maxSpeed`,`firstChargeEvidenceWallMs`,`lastChargeEvidenceWallMs`,`evidenceMask`,`validMask`,`sampleCount`,`qualityFlags`,`closeReason`,`algorithmVersion`,`closed`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * The object is cast unchecked to VehicleSegment, which is used without an import and so
     * resolves in this package. Identifiers, timestamps, states, durations, masks and counts are
     * bound as integers. SOC, fuel, mileage, consumption, capacity, power, voltage, current and
     * speed values are bound as doubles.
     */
    @Override public final void bind(SupportSQLiteStatement s, Object object) {
        VehicleSegment value = (VehicleSegment) object;
        // SQLite parameter indexes are 1-based, so the first column is bound at 1 and each bind
        // call advances index by one.
        int index = 1;
        s.bindLong(index++, value.getSegmentId()); s.bindLong(index++, value.getSourceGeneration()); s.bindLong(index++, value.getSegmentType());
        s.bindLong(index++, value.getStartWallMs()); s.bindLong(index++, value.getEndWallMs());
        s.bindLong(index++, value.getStartElapsedMs()); s.bindLong(index++, value.getEndElapsedMs()); s.bindLong(index++, value.getDurationMs());
        s.bindLong(index++, value.getPowerLevelStart()); s.bindLong(index++, value.getPowerLevelEnd());
        s.bindLong(index++, value.getGearStart()); s.bindLong(index++, value.getGearEnd()); s.bindLong(index++, value.getGearGroupStart()); s.bindLong(index++, value.getGearGroupEnd());
        s.bindLong(index++, value.getPlugStateStart()); s.bindLong(index++, value.getPlugStateEnd()); s.bindLong(index++, value.getWorkStateStart()); s.bindLong(index++, value.getWorkStateEnd());
        s.bindDouble(index++, value.getSocStart()); s.bindDouble(index++, value.getSocEnd()); s.bindDouble(index++, value.getSocMin()); s.bindDouble(index++, value.getSocMax());
        s.bindDouble(index++, value.getFuelStart()); s.bindDouble(index++, value.getFuelEnd()); s.bindDouble(index++, value.getFuelMin()); s.bindDouble(index++, value.getFuelMax());
        s.bindDouble(index++, value.getStartMileage()); s.bindDouble(index++, value.getEndMileage()); s.bindDouble(index++, value.getDistance());
        s.bindDouble(index++, value.getStartEvMileage()); s.bindDouble(index++, value.getEndEvMileage()); s.bindDouble(index++, value.getEvDistance());
        s.bindDouble(index++, value.getStartTotalElecCon()); s.bindDouble(index++, value.getEndTotalElecCon()); s.bindDouble(index++, value.getElectricDelta()); s.bindDouble(index++, value.getElectricNetDelta());
        s.bindDouble(index++, value.getStartTotalFuelCon()); s.bindDouble(index++, value.getEndTotalFuelCon()); s.bindDouble(index++, value.getFuelDelta());
        s.bindDouble(index++, value.getStartExternalChargingTotal()); s.bindDouble(index++, value.getEndExternalChargingTotal()); s.bindDouble(index++, value.getExternalChargingDelta());
        // diagnosticCharge is the only byte-array column, and a null array is bound as SQL NULL.
        // Both branches advance index, which keeps the 44th and later columns aligned.
        byte[] diag = value.getDiagnosticCharge();
        if (diag == null) s.bindNull(index++); else s.bindBlob(index++, diag);
        s.bindDouble(index++, value.getChargingCapacityStart()); s.bindDouble(index++, value.getChargingCapacityEnd()); s.bindDouble(index++, value.getChargingCapacityMax()); s.bindDouble(index++, value.getChargingCapacityEnergy());
        s.bindDouble(index++, value.getMaxChargingPower());
        // The two SOC precision flags are stored as 1 for true and 0 for false.
        s.bindLong(index++, value.isSocStartPrecise() ? 1 : 0); s.bindLong(index++, value.isSocEndPrecise() ? 1 : 0);
        s.bindDouble(index++, value.getBatteryEnergyKwh()); s.bindLong(index++, value.getBatteryEnergyCoverageMs()); s.bindLong(index++, value.getBatteryEnergyGapMs());
        s.bindDouble(index++, value.getBatteryPowerMax()); s.bindDouble(index++, value.getBatteryVoltageMin()); s.bindDouble(index++, value.getBatteryVoltageMax()); s.bindDouble(index++, value.getBatteryCurrentMin()); s.bindDouble(index++, value.getBatteryCurrentMax());
        s.bindLong(index++, value.getBatterySohStart()); s.bindLong(index++, value.getBatterySohEnd()); s.bindLong(index++, value.getBatteryCellCount()); s.bindLong(index++, value.getBatteryAvailablePowerStart()); s.bindLong(index++, value.getBatteryAvailablePowerEnd());
        // maxSpeed is bound as a double, while the three duration columns before it are integers.
        s.bindLong(index++, value.getMovingDurationMs()); s.bindLong(index++, value.getEngineRunningDurationMs()); s.bindLong(index++, value.getAcOnDurationMs()); s.bindDouble(index++, value.getMaxSpeed());
        s.bindLong(index++, value.getFirstChargeEvidenceWallMs()); s.bindLong(index++, value.getLastChargeEvidenceWallMs());
        s.bindLong(index++, value.getEvidenceMask()); s.bindLong(index++, value.getValidMask()); s.bindLong(index++, value.getSampleCount()); s.bindLong(index++, value.getQualityFlags());
        // closed is the 76th and last column and is stored as 1 or 0, matching the closed = 1 test
        // in DeleteClosedSegments. The final increment leaves index at 77, which is not read.
        s.bindLong(index++, value.getCloseReason()); s.bindLong(index++, value.getAlgorithmVersion()); s.bindLong(index++, value.isClosed() ? 1 : 0);
    }
}
