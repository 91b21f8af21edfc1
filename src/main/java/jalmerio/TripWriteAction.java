/*
 * Queued single-row write replayed against a database, where kind selects the DAO and value must
 * match it or the cast throws ClassCastException. Kind 0 inserts a TripInfo, kind 1 an AlarmLog
 * through insertReplace, and any other kind a ChargingLog through insertReplace; AndroidJalmeRio
 * queues kinds 1 and 2.
 */
package jalmerio;

import com.elreto.diplus.db.bm.AppDatabase;
import com.elreto.diplus.db.bm.TripInfo;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;

/**
 * 按类型写入单条记录的待写操作。
 */
public final class TripWriteAction implements AndroidJalmeRio.DatabaseOperation {
    public final int kind;
    public final Object value;

    public TripWriteAction(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void execute(AppDatabase database) {
        int i = this.kind;
        Object value = this.value;
        switch (i) {
            case 0: {
                TripInfo info = (TripInfo) value;
                database.tripInfoDao().insert(info);
                break;
            }
            case 1: {
                AlarmLog log = (AlarmLog) value;
                database.alarmLogDao().insertReplace(log);
                break;
            }
            default: {
                ChargingLog log = (ChargingLog) value;
                database.chargingLogDao().insertReplace(log);
                break;
            }
        }
    }
}
