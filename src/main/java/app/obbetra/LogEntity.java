package app.obbetra;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One battery/mileage reading of the older log (table BmInfo): the time it was taken, the time of
 * the reading before it, and the power, mileage and consumption counters at that moment.
 */
@Entity(tableName = "BmInfo")
public final class LogEntity implements LogDao {
    @PrimaryKey
    public long time;
    public long preTime;
    public double power;
    public int mileage;
    public int evMileage;
    public double elecCon;
    public double elecPer;
    public double fuelCon;
    public int fuelPer;
}
