/*
 * Room entity whose public fields map one to one onto the columns of the SolteTecSession table,
 * keyed by a caller-assigned id.
 */
package com.elreto.diplus.db.telemetry;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/**
 * The columns here must match the CREATE TABLE in FIFTH_MIGRATION (5 to 6) exactly, because Room checks
 * upgraded tables against this class.
 */
@Entity
public class SolteTecSession implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * There is no autoGenerate, so an insert stores id exactly as given.
     */
    @PrimaryKey
    public long id;
    public long startWallMs;
    public long endWallMs;
    public long durationMs;
    public long coveredMs;
    public long cameraKnownMs;
    public long cameraOnMs;
    public long sentryMs;
    public long voltageCoveredMs;
    public long rechargeMs;
    /**
     * A new instance starts these seven fields at -1 instead of 0. Because the table has no column
     * defaults, a row inserted without setting them stores -1, while rows read back take their
     * stored values.
     */
    public double energyKwh = -1;
    public double socStart = -1;
    public double socEnd = -1;
    public int voltageStartMv = -1;
    public int voltageEndMv = -1;
    public int voltageMinMv = -1;
    public int voltageMaxMv = -1;
    public int rechargeCount;
    public long pointCount;
    public long curveBytes;
    public boolean closed;
    public boolean startKnown;
    public boolean endKnown;
    public boolean interrupted;
    public boolean externalCharging;
    public boolean rechargeObserved;
    public boolean curveAvailable;
}
