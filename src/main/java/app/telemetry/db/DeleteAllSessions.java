/*
 * Removes every ChargingSession row with no filter. No parameters need binding, and Room reuses
 * one compiled statement across calls.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteAllSessions extends SharedSQLiteStatement {
    public DeleteAllSessions(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() { return "DELETE FROM ChargingSession"; }
}
