/*
 * Supplies Room with a delete statement for one ChargingLog row, matched on its time key. Only
 * that key is bound, so the entity's other fields play no part.
 */
package app.obbetra;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

@SuppressWarnings("unchecked")
public final class ChargingLogDeleteAdapter extends EntityDeletionOrUpdateAdapter<ChargingLog> {
   public ChargingLogDeleteAdapter(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM `ChargingLog` WHERE `time` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement stmt, ChargingLog value) {
      stmt.bindLong(1, value.getTime());
   }
}
