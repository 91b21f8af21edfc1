/*
 * Tells Room how to insert one ChargingLog: the SQL listing all 22 columns and how to bind each
 * field to its placeholder. OR ABORT makes an insert whose time already exists fail instead of
 * overwriting the stored row.
 */
package app.obbetra;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;

@SuppressWarnings("unchecked")
public final class ChargingLogInsertAdapter extends EntityInsertionAdapter<ChargingLog> {
   public ChargingLogInsertAdapter(AppDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      // The column order here fixes the bind indices below. Adding or moving a column means adding
      // a ? mark and renumbering every later bind.
      return "INSERT OR ABORT INTO `ChargingLog` (`time`,`preTime`,`prePower`,`power`,`preMileage`,`mileage`,`preEvMileage`,`evMileage`,`preElecCon`,`elecCon`,`preElecPer`,`elecPer_start`,`elecPer_end`,`preFuelCon`,`fuelCon`,`preFuelPer`,`fuelPer_start`,`fuelPer_end`,`duration`,`tripCount`,`missing`,`chargingType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   }

   @Override
   public void bind(SupportSQLiteStatement stmt, ChargingLog value) {
      stmt.bindLong(1, value.getTime());
      stmt.bindLong(2, value.getPreTime());
      // Power, consumption and elecPer values are bound as doubles, while fuelPer values,
      // mileages, duration and trip count are bound as whole numbers.
      stmt.bindDouble(3, value.getPrePower());
      stmt.bindDouble(4, value.getPower());
      stmt.bindLong(5, value.getPreMileage());
      stmt.bindLong(6, value.getMileage());
      stmt.bindLong(7, value.getPreEvMileage());
      stmt.bindLong(8, value.getEvMileage());
      stmt.bindDouble(9, value.getPreElecCon());
      stmt.bindDouble(10, value.getElecCon());
      stmt.bindDouble(11, value.getPreElecPer());
      stmt.bindDouble(12, value.getElecPerStart());
      stmt.bindDouble(13, value.getElecPerEnd());
      stmt.bindDouble(14, value.getPreFuelCon());
      stmt.bindDouble(15, value.getFuelCon());
      stmt.bindLong(16, value.getPreFuelPer());
      stmt.bindLong(17, value.getFuelPerStart());
      stmt.bindLong(18, value.getFuelPerEnd());
      stmt.bindLong(19, value.getDuration());
      stmt.bindLong(20, value.getTripCount());
      // The flag becomes 1 or 0, and no column here is ever bound as NULL.
      stmt.bindLong(21, value.isMissing() ? 1 : 0);
      stmt.bindLong(22, value.getChargingType());
   }
}
