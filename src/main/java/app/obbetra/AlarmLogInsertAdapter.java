/*
 * Tells Room how to insert an AlarmLog: the SQL with four placeholders and how to bind one
 * entity's fields to them. With OR ABORT, a row whose time already exists makes the insert fail.
 */
package app.obbetra;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

@SuppressWarnings("unchecked")
public final class AlarmLogInsertAdapter extends EntityInsertionAdapter<AlarmLog> {
   public AlarmLogInsertAdapter(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "INSERT OR ABORT INTO `AlarmLog` (`time`,`alarmType`,`alarm`,`read`) VALUES (?,?,?,?)";
   }

   @Override
   public void bind(SupportSQLiteStatement stmt, AlarmLog value) {
      stmt.bindLong(1, value.getTime());
      stmt.bindLong(2, value.getAlarmType());
      if (value.getAlarm() == null) {
         stmt.bindNull(3);
      } else {
         stmt.bindString(3, value.getAlarm());
      }
      // The flag is stored as 1 or 0, and selectOlderThan reads any nonzero value as true.
      stmt.bindLong(4, value.isRead() ? 1 : 0);
   }
}
