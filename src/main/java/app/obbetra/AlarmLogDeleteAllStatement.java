/*
 * Shared compiled statement that empties the AlarmLog table; callers acquire it, execute it, then
 * release it.
 */
package app.obbetra;

import androidx.room.SharedSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

public final class AlarmLogDeleteAllStatement extends SharedSQLiteStatement {
   public AlarmLogDeleteAllStatement(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM AlarmLog";
   }
}
