/*
 * Removes the ChargingSession with the bound sessionId. If no row has that id, the statement still
 * succeeds and deletes nothing.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class DeleteSessionById extends SharedSQLiteStatement {
    public DeleteSessionById(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() { return "DELETE FROM ChargingSession WHERE sessionId = ?"; }
}
