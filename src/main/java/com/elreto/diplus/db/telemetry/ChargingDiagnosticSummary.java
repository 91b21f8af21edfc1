/*
 * Stores one diagnostic summary row per charging session, keyed by sessionId, in the
 * ChargingDiagnosticSummary table. The stored columns fall into groups by name prefix: fullCharge,
 * end, maxSpread, sessionTemp and curve, plus counters, masks and version numbers. The getters
 * marked @Ignore work out cell-voltage spreads and an availability test from those columns on
 * every call, so nothing derived is saved.
 */
package com.elreto.diplus.db.telemetry;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * Room persists every public field below as a NOT NULL column, and the index on curveLastWallMs
 * must match the one created in THIRD_MIGRATION (3 to 4) or schema validation fails on upgraded databases.
 */
@Entity(indices = {@Index("curveLastWallMs")})
public class ChargingDiagnosticSummary implements Serializable {
    // Fixed so that Java serialization of this object stays compatible when fields are added
    // later.
    private static final long serialVersionUID = 1L;

    @PrimaryKey public long sessionId;
    public long fullChargeWallMs;
    public int fullChargeSocPermille;
    public boolean fullChargeSocPrecise;
    public int fullChargeTempLowDeciC;
    public int fullChargeTempHighDeciC;
    public int endCellVoltageLowMv;
    public int endCellVoltageHighMv;
    public long endDiagnosticWallMs;
    public int endSocPermille;
    public int maxSpreadCellVoltageLowMv;
    public int maxSpreadCellVoltageHighMv;
    public long maxSpreadWallMs;
    public int maxSpreadSocPermille;
    public int sessionTempMinDeciC;
    public long sessionTempMinWallMs;
    public int sessionTempMinSocPermille;
    public int sessionTempMaxDeciC;
    public long sessionTempMaxWallMs;
    public int sessionTempMaxSocPermille;
    public int sampleCount;
    public int invalidSampleCount;
    public long validMask;
    public int qualityFlags;
    public int summaryVersion;
    public boolean curveAvailable;
    public boolean curveSealed;
    public long curveFirstWallMs;
    public long curveLastWallMs;
    public long curvePointCount;
    public int curveChunkCount;
    public long curveLogicalBytes;
    public long curveFileBytes;
    public int curveCodecVersion;
    public long updatedWallMs;

    // These ignored public fields are not columns, and the getters below compute from the stored
    // columns without reading them.
    @Ignore public boolean available;
    @Ignore public int endCellVoltageDeltaMv;
    @Ignore public int maxCellVoltageDeltaMv;

    // Computed as high minus low, so a high of 3420 and a low of 3395 give 25, and a low above the
    // high gives a negative result.
    @Ignore
    public int getEndCellVoltageDeltaMv() {
        return endCellVoltageHighMv - endCellVoltageLowMv;
    }

    @Ignore
    public int getMaxCellVoltageDeltaMv() {
        return maxSpreadCellVoltageHighMv - maxSpreadCellVoltageLowMv;
    }

    // Needs both at least one sample and a non-zero validMask, so sampleCount 12 with validMask 0
    // still counts as unavailable.
    @Ignore
    public boolean isAvailable() {
        return sampleCount > 0 && validMask != 0L;
    }
}
