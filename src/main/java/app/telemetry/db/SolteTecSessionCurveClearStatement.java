package app.telemetry.db;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.telemetry.VehicleTelemetryDatabase;

/**
 * Reusable prepared update that marks one SolteTecSession as having no curve and zeroes its
 * recorded curve size; the single parameter is the session id.
 */
public final class SolteTecSessionCurveClearStatement extends SharedSQLiteStatement {
   public SolteTecSessionCurveClearStatement(VehicleTelemetryDatabase database) {
      super(database);
   }

   public String createQuery() {
      return "UPDATE SolteTecSession SET curveAvailable = 0, curveBytes = 0 WHERE id = ?";
   }
}
