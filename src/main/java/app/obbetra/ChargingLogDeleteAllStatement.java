/*
 * Shared compiled statement that removes every ChargingLog row; callers acquire it, execute it and
 * release it.
 */
package app.obbetra;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

public final class ChargingLogDeleteAllStatement extends SharedSQLiteStatement {
   public ChargingLogDeleteAllStatement(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM ChargingLog";
   }
}
