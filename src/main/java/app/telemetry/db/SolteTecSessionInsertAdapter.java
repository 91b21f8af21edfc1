/*
 * Stores a SolteTecSession row through Room: createQuery supplies the statement once, and for each
 * insert bind fills its 27 placeholders from the entity's public fields.
 */
package app.telemetry.db;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.telemetry.SolteTecSession;
import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

/**
 * Insert adapter for SolteTecSession; an existing row with the same key is replaced.
 */
public final class SolteTecSessionInsertAdapter extends EntityInsertionAdapter {
    public SolteTecSessionInsertAdapter(VehicleTelemetryDatabase database) { super(database); }

    /**
     * The column list and the bind sequence are matched only by position. A new field therefore
     * needs a column name here and a bind call at the same place below.
     */
    @Override public final String createQuery() {
        return "INSERT OR REPLACE INTO `SolteTecSession` (`id`,`startWallMs`,`endWallMs`,`durationMs`,`coveredMs`,`cameraKnownMs`,`cameraOnMs`,`sentryMs`,`voltageCoveredMs`,`rechargeMs`,`energyKwh`,`socStart`,`socEnd`,`voltageStartMv`,`voltageEndMv`,`voltageMinMv`,`voltageMaxMv`,`rechargeCount`,`pointCount`,`curveBytes`,`closed`,`startKnown`,`endKnown`,`interrupted`,`externalCharging`,`rechargeObserved`,`curveAvailable`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * The cast is unchecked, so an object that is not a SolteTecSession throws ClassCastException.
     * Durations, times, millivolt readings and counts go in as integers; energy and the two SOC
     * values go in as doubles.
     */
    @Override public final void bind(SupportSQLiteStatement s, Object object) {
        SolteTecSession value = (SolteTecSession) object;
        int index = 1;
        s.bindLong(index++, value.id);
        s.bindLong(index++, value.startWallMs); s.bindLong(index++, value.endWallMs); s.bindLong(index++, value.durationMs);
        s.bindLong(index++, value.coveredMs); s.bindLong(index++, value.cameraKnownMs); s.bindLong(index++, value.cameraOnMs);
        s.bindLong(index++, value.sentryMs); s.bindLong(index++, value.voltageCoveredMs); s.bindLong(index++, value.rechargeMs);
        s.bindDouble(index++, value.energyKwh); s.bindDouble(index++, value.socStart); s.bindDouble(index++, value.socEnd);
        s.bindLong(index++, value.voltageStartMv); s.bindLong(index++, value.voltageEndMv); s.bindLong(index++, value.voltageMinMv); s.bindLong(index++, value.voltageMaxMv);
        s.bindLong(index++, value.rechargeCount); s.bindLong(index++, value.pointCount); s.bindLong(index++, value.curveBytes);
        // The seven flags are stored as 1 for true and 0 for false. curveAvailable is the final
        // placeholder, so its index is not incremented.
        s.bindLong(index++, value.closed ? 1 : 0); s.bindLong(index++, value.startKnown ? 1 : 0); s.bindLong(index++, value.endKnown ? 1 : 0);
        s.bindLong(index++, value.interrupted ? 1 : 0); s.bindLong(index++, value.externalCharging ? 1 : 0); s.bindLong(index++, value.rechargeObserved ? 1 : 0); s.bindLong(index, value.curveAvailable ? 1 : 0);
    }
}
