/*
 * Binds a TripInfo's values, at indices 1 to 22, into Room's insert statement for the TripInfo
 * table, one positional placeholder per column. Room's EntityInsertionAdapter prepares the SQL
 * returned by createQuery and calls bind once for each entity before running the insert.
 */
package app.obbetra;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.db.bm.TripInfo;

public final class TripInfoInsertionAdapter extends EntityInsertionAdapter<TripInfo> {
	
	public TripInfoInsertionAdapter(AppDatabase database) {
		super(database);
	}
	
	/**
	 * Indices are 1-based and must follow the column order in createQuery exactly; index 10, for
	 * example, is time_end. Adding a column means renumbering every later bind.
	 */
	@Override
	public void bind(SupportSQLiteStatement supportSQLiteStatement, TripInfo item) {
		supportSQLiteStatement.bindLong(1, item.getTimeStart());
		supportSQLiteStatement.bindLong(2, item.getPreTime());
		supportSQLiteStatement.bindDouble(3, item.getPowerStart());
		supportSQLiteStatement.bindLong(4, item.getMileageStart());
		supportSQLiteStatement.bindLong(5, item.getEvMileageStart());
		supportSQLiteStatement.bindDouble(6, item.getElecConStart());
		supportSQLiteStatement.bindDouble(7, item.getElecPerStart());
		supportSQLiteStatement.bindDouble(8, item.getFuelConStart());
		supportSQLiteStatement.bindLong(9, item.getFuelPerStart());
		supportSQLiteStatement.bindLong(10, item.getTimeEnd());
		supportSQLiteStatement.bindDouble(11, item.getPowerEnd());
		supportSQLiteStatement.bindLong(12, item.getMileageEnd());
		supportSQLiteStatement.bindLong(13, item.getEvMileageEnd());
		supportSQLiteStatement.bindDouble(14, item.getElecConEnd());
		supportSQLiteStatement.bindDouble(15, item.getElecPerEnd());
		supportSQLiteStatement.bindDouble(16, item.getFuelConEnd());
		supportSQLiteStatement.bindLong(17, item.getFuelPerEnd());
		supportSQLiteStatement.bindDouble(18, item.getAvgSpeed());
		supportSQLiteStatement.bindDouble(19, item.getTravelTime());
		supportSQLiteStatement.bindDouble(20, item.getMileage());
		supportSQLiteStatement.bindLong(21, item.getGunState());
		supportSQLiteStatement.bindDouble(22, item.getBatteryPower());
	}
	
	@Override
	public String createQuery() {
		// OR ABORT makes a constraint conflict throw and undo the current statement instead of
		// replacing or skipping the row. The 22-column list and the placeholders must stay the
		// same length and order as the binds.
		return  "INSERT OR ABORT INTO `TripInfo` (" +
				"`time_start`,`preTime`,`power_start`,`mileage_start`,`evMileage_start`,`elecCon_start`," +
				"`elecPer_start`,`fuelCon_start`,`fuelPer_start`,`time_end`,`power_end`,`mileage_end`," +
				"`evMileage_end`,`elecCon_end`,`elecPer_end`,`fuelCon_end`,`fuelPer_end`,`avgSpeed`," +
				"`travelTime`,`mileage`,`gunState`,`batteryPower`" +
				") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}
}
