/*
 * Writes one ChargingDiagnosticSummary row per call through Room. Room compiles the statement from
 * createQuery, and for each entity it calls bind to fill the placeholders before executing the
 * insert. The statement is INSERT OR REPLACE, so saving a summary whose key matches an existing
 * row deletes that row and inserts the new one. Every column is overwritten, including the curve
 * fields that ClearSummaryCurve may have zeroed.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.ChargingDiagnosticSummary;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class ChargingDiagnosticSummaryInsertAdapter extends EntityInsertionAdapter {
    public ChargingDiagnosticSummaryInsertAdapter(VehicleTelemetryDatabase database) { super(database); }

    /**
     * The 35 column names here and the bind calls below are paired only by position, so adding,
     * removing or reordering a column means changing both together.
     */
    @Override public final String createQuery() {
        return "INSERT OR REPLACE INTO `ChargingDiagnosticSummary` (`sessionId`,`fullChargeWallMs`,`fullChargeSocPermille`,`fullChargeSocPrecise`,`fullChargeTempLowDeciC`,`fullChargeTempHighDeciC`,`endCellVoltageLowMv`,`endCellVoltageHighMv`,`endDiagnosticWallMs`,`endSocPermille`,`maxSpreadCellVoltageLowMv`,`maxSpreadCellVoltageHighMv`,`maxSpreadWallMs`,`maxSpreadSocPermille`,`sessionTempMinDeciC`,`sessionTempMinWallMs`,`sessionTempMinSocPermille`,`sessionTempMaxDeciC`,`sessionTempMaxWallMs`,`sessionTempMaxSocPermille`,`sampleCount`,`invalidSampleCount`,`validMask`,`qualityFlags`,`summaryVersion`,`curveAvailable`,`curveSealed`,`curveFirstWallMs`,`curveLastWallMs`,`curvePointCount`,`curveChunkCount`,`curveLogicalBytes`,`curveFileBytes`,`curveCodecVersion`,`updatedWallMs`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Any object other than a ChargingDiagnosticSummary throws ClassCastException at the cast.
     * Every value goes in through bindLong, and the three booleans become 1 or 0; for example,
     * curveSealed true is stored as 1.
     */
    @Override public final void bind(SupportSQLiteStatement s, Object object) {
        ChargingDiagnosticSummary value = (ChargingDiagnosticSummary) object;
        int index = 1;
        s.bindLong(index++, value.sessionId); s.bindLong(index++, value.fullChargeWallMs); s.bindLong(index++, value.fullChargeSocPermille); s.bindLong(index++, value.fullChargeSocPrecise ? 1 : 0);
        s.bindLong(index++, value.fullChargeTempLowDeciC); s.bindLong(index++, value.fullChargeTempHighDeciC);
        s.bindLong(index++, value.endCellVoltageLowMv); s.bindLong(index++, value.endCellVoltageHighMv); s.bindLong(index++, value.endDiagnosticWallMs); s.bindLong(index++, value.endSocPermille);
        s.bindLong(index++, value.maxSpreadCellVoltageLowMv); s.bindLong(index++, value.maxSpreadCellVoltageHighMv); s.bindLong(index++, value.maxSpreadWallMs); s.bindLong(index++, value.maxSpreadSocPermille);
        s.bindLong(index++, value.sessionTempMinDeciC); s.bindLong(index++, value.sessionTempMinWallMs); s.bindLong(index++, value.sessionTempMinSocPermille);
        s.bindLong(index++, value.sessionTempMaxDeciC); s.bindLong(index++, value.sessionTempMaxWallMs); s.bindLong(index++, value.sessionTempMaxSocPermille);
        s.bindLong(index++, value.sampleCount); s.bindLong(index++, value.invalidSampleCount); s.bindLong(index++, value.validMask); s.bindLong(index++, value.qualityFlags); s.bindLong(index++, value.summaryVersion);
        s.bindLong(index++, value.curveAvailable ? 1 : 0); s.bindLong(index++, value.curveSealed ? 1 : 0);
        s.bindLong(index++, value.curveFirstWallMs); s.bindLong(index++, value.curveLastWallMs); s.bindLong(index++, value.curvePointCount); s.bindLong(index++, value.curveChunkCount);
        // updatedWallMs is the 35th and final placeholder, so its index is used without
        // incrementing.
        s.bindLong(index++, value.curveLogicalBytes); s.bindLong(index++, value.curveFileBytes); s.bindLong(index++, value.curveCodecVersion); s.bindLong(index, value.updatedWallMs);
    }
}
