/*
 * Replays a queued bulk write: kind 0 empties the charging log table and inserts the stored list,
 * and any other kind does the same for the alarm log table.
 */
package jalmerio;

import com.elreto.diplus.db.bm.AppDatabase;

import java.util.ArrayList;
import java.util.List;

import app.obbetra.AlarmLogDao;
import app.obbetra.ChargingLogDao;

/**
 * 待写队列中的批量写入操作：清空对应表后插入整个列表。
 */
public final class ListWriteAction implements AndroidJalmeRio.DatabaseOperation {
    public final int kind;
    public final List items;

    public ListWriteAction(ArrayList items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final void execute(AppDatabase database) {
        int i = this.kind;
        List list = this.items;
        switch (i) {
            case 0: {
                ChargingLogDao dao = database.chargingLogDao();
                // Clearing before inserting leaves the table holding exactly the stored list, not
                // a merge with older rows.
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
