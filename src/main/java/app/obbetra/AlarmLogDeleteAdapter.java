/*
 * Supplies Room with a delete statement for the AlarmLog row whose time matches the given entity.
 * Only that key is bound, so the entity's other fields play no part.
 */
package app.obbetra;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

@SuppressWarnings("unchecked")
public final class AlarmLogDeleteAdapter extends EntityDeletionOrUpdateAdapter<AlarmLog> {
   public AlarmLogDeleteAdapter(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM `AlarmLog` WHERE `time` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement stmt, AlarmLog value) {
      stmt.bindLong(1, value.getTime());
   }
}
