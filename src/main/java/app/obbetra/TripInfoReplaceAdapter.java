/*
 * Supplies Room with an INSERT OR REPLACE statement for TripInfo and binds one entity's twenty-two
 * fields to it. Room compiles the text from createQuery and calls bind for each entity before
 * executing it. The order of bind calls must therefore follow the column list in the SQL exactly;
 * a value placed at the wrong index is stored under another column without any error.
 */
package app.obbetra;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.db.bm.TripInfo;

public final class TripInfoReplaceAdapter extends EntityInsertionAdapter {
    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        TripInfo tripInfo = (TripInfo) obj;
        // Integer fields go through bindLong, which widens them, and fractional fields through
        // bindDouble; index 1 is time_start because it is the first column named in the query.
        statement.bindLong(1, tripInfo.getTimeStart());
        statement.bindLong(2, tripInfo.getPreTime());
        statement.bindDouble(3, tripInfo.getPowerStart());
        statement.bindLong(4, tripInfo.getMileageStart());
        statement.bindLong(5, tripInfo.getEvMileageStart());
        statement.bindDouble(6, tripInfo.getElecConStart());
        statement.bindDouble(7, tripInfo.getElecPerStart());
        statement.bindDouble(8, tripInfo.getFuelConStart());
        statement.bindLong(9, tripInfo.getFuelPerStart());
        statement.bindLong(10, tripInfo.getTimeEnd());
        statement.bindDouble(11, tripInfo.getPowerEnd());
        statement.bindLong(12, tripInfo.getMileageEnd());
        statement.bindLong(13, tripInfo.getEvMileageEnd());
        statement.bindDouble(14, tripInfo.getElecConEnd());
        statement.bindDouble(15, tripInfo.getElecPerEnd());
        statement.bindDouble(16, tripInfo.getFuelConEnd());
        statement.bindLong(17, tripInfo.getFuelPerEnd());
        statement.bindDouble(18, tripInfo.getAvgSpeed());
        statement.bindDouble(19, tripInfo.getTravelTime());
        statement.bindDouble(20, tripInfo.getMileage());
        statement.bindLong(21, tripInfo.getGunState());
        statement.bindDouble(22, tripInfo.getBatteryPower());
    }

    public TripInfoReplaceAdapter(AppDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        // These twenty-two column names must stay in step with the indexes in bind and with the
        // names the read queries in TripDaoImpl look up.
        return "INSERT OR REPLACE INTO `TripInfo` (`time_start`,`preTime`,`power_start`,`mileage_start`,`evMileage_start`,`elecCon_start`,`elecPer_start`,`fuelCon_start`,`fuelPer_start`,`time_end`,`power_end`,`mileage_end`,`evMileage_end`,`elecCon_end`,`elecPer_end`,`fuelCon_end`,`fuelPer_end`,`avgSpeed`,`travelTime`,`mileage`,`gunState`,`batteryPower`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }
}
