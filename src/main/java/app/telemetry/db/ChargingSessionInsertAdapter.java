/*
 * Saves a ChargingSession through Room's insertion adapter, which compiles createQuery once and
 * calls bind for each entity before executing. With the replace conflict policy, re-saving a
 * session with the same key replaces the whole stored row. Values are read through getters. Longs
 * and ints go in as integers, and SOC, energy, power, voltage and current values go in as REAL.
 * The two string columns may hold NULL.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class ChargingSessionInsertAdapter extends EntityInsertionAdapter {
    public ChargingSessionInsertAdapter(VehicleTelemetryDatabase database) { super(database); }

    /**
     * The column order must match the bind order in bind across all 45 columns. Snake_case names
     * such as plug_in_wall_ms sit among camelCase ones and must be kept exactly as written.
     */
    @Override public final String createQuery() {
        return "INSERT OR REPLACE INTO `ChargingSession` (`sessionId`,`state`,`plug_in_wall_ms`,`first_charge_wall_ms`,`last_charge_wall_ms`,`ending_wall_ms`,`unplug_wall_ms`,`plugSoc`,`chargeStartSoc`,`chargeEndSoc`,`peakSoc`,`unplugSoc`,`startExternalChargingTotal`,`endExternalChargingTotal`,`externalChargingDelta`,`chargeIntervalCount`,`firstSourceSegmentId`,`lastSourceSegmentId`,`evidenceMask`,`qualityFlags`,`finishReason`,`projectionVersion`,`updated_wall_ms`,`sessionChargingCapacity`,`chargedEnergy`,`diagnosticChargingDelta`,`energySource`,`sourceMismatch`,`chargingDurationMs`,`plugDurationMs`,`maxChargingPower`,`batteryEnergyKwh`,`batteryEnergyCoverageMs`,`batteryEnergyGapMs`,`maxBatteryPower`,`batteryVoltageMin`,`batteryVoltageMax`,`batteryCurrentMin`,`batteryCurrentMax`,`batterySoh`,`batteryCellCount`,`batteryAvailablePowerRaw`,`preciseSoc`,`estimatedUsableCapacityKwh`,`capacityConfidence`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * ChargingSession is used without an import, so it resolves in this package. The state value
     * written here is the one DeleteFinishedSessionsInRange compares against 3.
     */
    @Override public final void bind(SupportSQLiteStatement s, Object object) {
        ChargingSession value = (ChargingSession) object;
        int index = 1;
        s.bindLong(index++, value.getSessionId()); s.bindLong(index++, value.getState());
        s.bindLong(index++, value.getPlugInWallMs()); s.bindLong(index++, value.getFirstChargeWallMs()); s.bindLong(index++, value.getLastChargeWallMs());
        s.bindLong(index++, value.getEndingWallMs()); s.bindLong(index++, value.getUnplugWallMs());
        // These five SOC readings and the three external charging totals are bound as doubles, so
        // fractional values keep their precision.
        s.bindDouble(index++, value.getPlugSoc()); s.bindDouble(index++, value.getChargeStartSoc()); s.bindDouble(index++, value.getChargeEndSoc()); s.bindDouble(index++, value.getPeakSoc()); s.bindDouble(index++, value.getUnplugSoc());
        s.bindDouble(index++, value.getStartExternalChargingTotal()); s.bindDouble(index++, value.getEndExternalChargingTotal()); s.bindDouble(index++, value.getExternalChargingDelta());
        s.bindLong(index++, value.getChargeIntervalCount()); s.bindLong(index++, value.getFirstSourceSegmentId()); s.bindLong(index++, value.getLastSourceSegmentId());
        s.bindLong(index++, value.getEvidenceMask()); s.bindLong(index++, value.getQualityFlags()); s.bindLong(index++, value.getFinishReason());
        s.bindLong(index++, value.getProjectionVersion()); s.bindLong(index++, value.getUpdatedWallMs());
        s.bindDouble(index++, value.getSessionChargingCapacity()); s.bindDouble(index++, value.getChargedEnergy()); s.bindDouble(index++, value.getDiagnosticChargingDelta());
        // A null energy source is bound explicitly as SQL NULL rather than passed to bindString.
        // Both branches advance index by one, so the later columns keep their positions.
        String source = value.getEnergySource();
        if (source == null) s.bindNull(index++); else s.bindString(index++, source);
        s.bindDouble(index++, value.getSourceMismatch());
        s.bindLong(index++, value.getChargingDurationMs()); s.bindLong(index++, value.getPlugDurationMs()); s.bindDouble(index++, value.getMaxChargingPower());
        s.bindDouble(index++, value.getBatteryEnergyKwh()); s.bindLong(index++, value.getBatteryEnergyCoverageMs()); s.bindLong(index++, value.getBatteryEnergyGapMs());
        s.bindDouble(index++, value.getMaxBatteryPower()); s.bindDouble(index++, value.getBatteryVoltageMin()); s.bindDouble(index++, value.getBatteryVoltageMax()); s.bindDouble(index++, value.getBatteryCurrentMin()); s.bindDouble(index++, value.getBatteryCurrentMax());
        s.bindLong(index++, value.getBatterySoh()); s.bindLong(index++, value.getBatteryCellCount()); s.bindLong(index++, value.getBatteryAvailablePowerRaw());
        // preciseSoc is stored as 1 for true and 0 for false.
        s.bindLong(index++, value.isPreciseSoc() ? 1 : 0); s.bindDouble(index++, value.getEstimatedUsableCapacityKwh());
        // capacityConfidence is the 45th and last placeholder, so its index is used without
        // incrementing. As with energySource, null becomes SQL NULL.
        String confidence = value.getCapacityConfidence();
        if (confidence == null) s.bindNull(index); else s.bindString(index, confidence);
    }
}
