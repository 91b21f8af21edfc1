/*
 * Binds an AlarmLog the same way as AlarmLogInsertAdapter but uses OR REPLACE. Inserting a record
 * whose time is already stored deletes the old row and writes the new one instead of failing.
 */
package app.obbetra;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

@SuppressWarnings("unchecked")
public final class AlarmLogReplaceAdapter extends EntityInsertionAdapter<AlarmLog> {
   public AlarmLogReplaceAdapter(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "INSERT OR REPLACE INTO `AlarmLog` (`time`,`alarmType`,`alarm`,`read`) VALUES (?,?,?,?)";
   }

   @Override
   public void bind(SupportSQLiteStatement stmt, AlarmLog value) {
      // Indices are 1-based and follow the column list in createQuery.
      stmt.bindLong(1, value.getTime());
      stmt.bindLong(2, value.getAlarmType());
      if (value.getAlarm() == null) {
         stmt.bindNull(3);
      } else {
         stmt.bindString(3, value.getAlarm());
      }
      stmt.bindLong(4, value.isRead() ? 1 : 0);
   }
}
