/*
 * Runnable that AndroidJalmeRio's insertTrips and updateTrips hand to runInTransaction to replace
 * a table's rows with a list. Kind 0 selects the charging log DAO; any other value, including the
 * 1 passed for alarms, selects the alarm log DAO. Inside the transaction a failed insertAll rolls
 * back the deleteAll.
 */
package jalmerio;

import com.elreto.diplus.db.bm.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.obbetra.AlarmLogDao;
import app.obbetra.ChargingLogDao;

/**
 * 在数据库事务中清空对应表并批量插入列表。
 */
public final class ListWriteTask implements Runnable {
    public final int kind;
    public final AppDatabase database;
    public final List items;

    public ListWriteTask(AppDatabase database, ArrayList items, int kind) {
        this.kind = kind;
        this.database = database;
        this.items = items;
    }

    @Override
    public final void run() {
        int i = this.kind;
        List list = this.items;
        AppDatabase database = this.database;
        switch (i) {
            case 0: {
                ChargingLogDao dao = database.chargingLogDao();
                dao.deleteAll();
                dao.insertAll(list);
                break;
            }
            default: {
                AlarmLogDao dao = database.alarmLogDao();
                dao.deleteAll();
                dao.insertAll(list);
                break;
            }
        }
    }
}
