/*
 * Marks a charging summary's curve as unavailable and zeroes its file byte count. Bind
 * updatedWallMs first, then sessionId; an unknown sessionId updates nothing.
 */
package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

public final class ClearSummaryCurve extends SharedSQLiteStatement {
    public ClearSummaryCurve(VehicleTelemetryDatabase database) { super(database); }
    @Override public final String createQuery() {
        return "UPDATE ChargingDiagnosticSummary SET curveAvailable = 0, curveFileBytes = 0, updatedWallMs = ? WHERE sessionId = ?";
    }
}
