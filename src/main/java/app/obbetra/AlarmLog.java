/*
 * Room entity for one alarm record: its time, a numeric type, the message text and a read flag.
 * The generated adapters and queries map each field to the column of the same name.
 */
package app.obbetra;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class AlarmLog {
    /**
     * The time is the primary key, so two records with the same time cannot both be stored.
     */
    @PrimaryKey
    private long time;
    private int alarmType;
    private String alarm;
    private boolean read;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
