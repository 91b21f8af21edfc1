/*
 * Records one trip's vehicle readings at its start and at its latest point, and is stored as a
 * Room row keyed by end time and passed between Android components as a Parcelable. A trip is
 * created by fromApi, continueFrom or createEmpty. Each of these ends with resetToStart copying
 * the start fields into the end fields, or leaves them unset. updateEnd is then fed fresh API
 * snapshots to move the end fields and recompute distance, duration and average speed. updateStart
 * and mergeFrom fill fields that still hold placeholder values, and hasData and hasRegressed
 * compare readings without changing anything.
 */
package com.elreto.diplus.db.bm;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.elreto.diplus.safe.DiplusBYDDataByApi;

/**
 * 行程信息 从启动到熄火，或充电
 */
@Entity
public class TripInfo implements Parcelable {

    /**
     * Wall-clock milliseconds taken when a factory creates the trip; travelTime is measured from
     * here.
     */
    private long time_start;//行程开始时间
    /**
     * Set by continueFrom to the previous trip's time_end; stays 0 for trips built any other way.
     */
    private long preTime;//prev 时间
    private double power_start;//行程开始 动力电池剩余
    /**
     * Raw odometer value in units where ten make one kilometre, since trip mileage is (end -
     * start) / 10; zero or values of at least 100000000 are treated as unset by updateStart.
     */
    private int mileage_start;//行程开始 车辆行驶里程
    /**
     * Holds the API evMileage multiplied by ten, the same scaling updateEnd applies.
     */
    private int evMileage_start;//行程开始 电机行驶里程
    private double elecCon_start;//行程开始 千瓦时百公里电耗
    /**
     * createEmpty stores -1 here to mean unknown until updateStart supplies a reading.
     */
    private double elecPer_start;//行程开始 电量%
    private double fuelCon_start;//行程开始 油耗
    /**
     * Also -1 after createEmpty, as an unknown marker.
     */
    private int fuelPer_start;//行程开始 油量百分比

    /**
     * Room key with no auto-generation, so two trips ending in the same millisecond share one key.
     */
    @PrimaryKey
    private long time_end;//行程结束时间
    private double power_end;//行程结束 动力电池剩余
    private int mileage_end;//行程结束 车辆行驶里程
    private int evMileage_end;//行程结束 电机行驶里程
    private double elecCon_end;//行程结束 千瓦时百公里电耗
    private double elecPer_end;//行程结束 电量%
    private double fuelCon_end;//行程结束 百公里油耗
    private int fuelPer_end;//行程结束 油量百分比

    /**
     * Derived as mileage * 3600 / travelTime, giving km/h.
     */
    private double avgSpeed;//行程平均速度(公里/小时)
    private double travelTime;//行程时间（秒）
    private double mileage;//行程总里程（千米）

    /**
     * Filled by updateEnd from the snapshot's speedUnit field.
     */
    private int gunState;//充电枪状态
    /**
     * Filled by updateEnd from the snapshot's batteryPowerHev field.
     */
    private double batteryPower;//电池功率（千瓦）

    /**
     * 从api得到一个行程开始的数据
     */
    public static TripInfo fromApi(DiplusBYDDataByApi api){
        // The timestamp is set before loadStart, because loadStart's resetToStart copies
        // time_start into time_end.
        TripInfo tri = new TripInfo();
        //初始化时间
        tri.time_start = System.currentTimeMillis();
        //加载api数据
        tri.loadStart(api);
        // Returned trip has end equal to start, so distance, time and speed are all zero.
        return tri;
    }

    /**
     * 从上一个行程继续
     */
    public static TripInfo continueFrom(TripInfo tri) {

        // Start readings are taken from the previous trip's end readings, so the new trip picks up
        // where the last one stopped; gunState and batteryPower are not carried over and stay 0.
        TripInfo next = new TripInfo();
        // The start time is now, not the previous trip's end time; the gap between them can be
        // seen through preTime.
        next.setTimeStart(System.currentTimeMillis());//初始化时间

        //加载前一个行程start信息
        next.setPowerStart(tri.power_end);//设置剩余 动力 电池
        next.setMileageStart(tri.mileage_end);//开始车辆行驶 里程
        next.setEvMileageStart(tri.evMileage_end);// 电机行驶 里程
        next.setFuelConStart(tri.fuelCon_end);//百公里油耗
        next.setFuelPerStart(tri.fuelPer_end);//油量百分比
        next.setElecConStart(tri.elecCon_end);//千瓦时耗电度数
        next.setElecPerStart(tri.elecPer_end);//电池百分比
        //重置为start
        next.resetToStart();
        //给前一个的endTime 赋值
        next.setPreTime(tri.time_end);

        // resetToStart does not touch preTime, so the order of that call and setPreTime does not
        // matter.
        return next;
    }

    /**
     * 创建一个空行程
     */
    public static TripInfo createEmpty() {
        // No readings are loaded; only the time and the two -1 percentage markers are set, and
        // every other field stays 0, which mergeFrom treats as a gap.
        TripInfo tri = new TripInfo();
        tri.setTimeStart(System.currentTimeMillis());
        //-1表示初始状态
        tri.setElecPerStart(-1);
        tri.setFuelPerStart(-1);
        return tri;
    }

    /**
     * 加载start信息
     */
    public final void loadStart(DiplusBYDDataByApi api) {
        //剩余电量
        this.power_start = api.remainingPower;
        //电机行驶 里程
        this.evMileage_start = api.evMileage * 10;
        //公里耗油量
        this.fuelCon_start = api.totalFuelCon;
        //油量百分比
        this.fuelPer_start = api.fuelPercentage;
        //千瓦时耗电度数
        this.elecCon_start = api.totalElecCon;
        //电池百分比
        this.elecPer_start = api.elecPercentage;
        //车辆行驶 里程
        this.setMileageStart(api.totalMileage);
        // Copying start into end makes the trip read as zero length until the first updateEnd; the
        // ev mileage above is scaled by ten to match updateEnd.
        this.resetToStart();
    }

    /**
     * 给行程中初始状态为空的属性赋值
     */
    public final void updateStart(DiplusBYDDataByApi d) {
        // A null snapshot leaves the trip unchanged.
        if (d == null) {
            return;
        }
        //修复车总行驶 里程
        int recentMileage = d.totalMileage;
        // Start mileage is repaired only when it is out of range and the reading is inside (0,
        // 100000000); for example, start 0 and reading 123450 sets start to 123450.
        if ((this.mileage_start <= 0 || this.mileage_start >= 100000000)
                && recentMileage > 0 && recentMileage < 100000000) {
            this.setMileageStart(recentMileage);
            // End mileage is replaced only if it is also invalid. With start 0, end 0 and reading
            // 123450, both become 123450 and mileage becomes 0. With a valid end of 123600
            // instead, mileage becomes 150 / 10 = 15.0 km, and avgSpeed is recomputed from the
            // existing travelTime.
            if (this.mileage_end <= 0 || this.mileage_end >= 100000000) {
                this.setMileageEnd(recentMileage);
            }

            //里程数
            this.mileage = (this.mileage_end - recentMileage) / 10d;
            //平均速度(公里/小时)
            this.avgSpeed = this.travelTime > 0 ? (this.mileage * 3600d) / this.travelTime : 0d;
        }
        //电池百分比
        double recentElecPer = d.elecPercentage;
        // Only the -1 marker, or any negative value, is replaced, and only by a reading from 0 to
        // 100; end percentages are left as they are.
        if (this.elecPer_start < 0 && recentElecPer >= 0 && recentElecPer <= 100) {
            //给电池百分比赋值
            this.setElecPerStart(recentElecPer);
        }

        //油量百分比
        int recentFuelPer = d.fuelPercentage;
        // Same rule for fuel: a negative start is filled by a reading from 0 to 100.
        if (this.fuelPer_start < 0 && recentFuelPer >= 0 && recentFuelPer <= 100) {
            this.setFuelPerStart(recentFuelPer);
        }
    }

    /**
     * 给行程中的End赋值
     *
     * @return 是否有数据变化
     */
    public final boolean updateEnd(DiplusBYDDataByApi d) {
        // time_end is always moved to now, even when no reading changed; the return value reflects
        // readings only.
        boolean isUpd = false;
        long now = System.currentTimeMillis();
        //行程结束时间
        this.time_end = now;
        //剩余电量
        if (d.remainingPower != this.power_end) {
            isUpd = true;
            this.setPowerEnd(d.remainingPower);
        }
        //电机行驶 里程
        int evMileage_end = d.evMileage * 10;
        // The factor of ten keeps this comparison in the same units as evMileage_start from
        // loadStart.
        if (evMileage_end != this.evMileage_end) {
            isUpd = true;
            this.setEvMileageEnd(evMileage_end);
        }
        //公里耗油量
        if (d.totalFuelCon != this.fuelCon_end) {
            isUpd = true;
            this.setFuelConEnd(d.totalFuelCon);
        }
        //油量百分比
        int fuelPer_end = d.fuelPercentage;
        if (fuelPer_end != this.fuelPer_end) {
            isUpd = true;
            this.setFuelPerEnd(fuelPer_end);
        }
        //千瓦时耗电度数
        if (d.totalElecCon != this.elecCon_end) {
            isUpd = true;
            this.setElecConEnd(d.totalElecCon);
        }
        //电池百分比
        double elecPer_end = d.elecPercentage;
        // Clamping before the comparison means a reading of 105 against a stored 100 counts as no
        // change.
        if (elecPer_end > 100) {
            elecPer_end = 100;
        }
        if (elecPer_end != this.elecPer_end) {
            isUpd = true;
            this.setElecPerEnd(elecPer_end);
        }
        //进行总里程
        int recentMileage = d.totalMileage;
        //开车行驶 里程
        if (recentMileage != this.mileage_end) {
            isUpd = true;
            this.setMileageEnd(recentMileage);
        }
        // Derived values are recomputed only when a reading changed. Example: start 123450, end
        // 123600, 1800 s since time_start gives mileage 15.0 km and avgSpeed 15 * 3600 / 1800 = 30
        // km/h. When travelTime is 0, avgSpeed keeps its old value.
        if (isUpd) {
            this.mileage = (this.mileage_end - this.mileage_start) / 10d;
            this.travelTime = (now - this.time_start) / 1000d;
            if (this.travelTime > 0) {
                this.avgSpeed = (this.mileage * 3600d) / this.travelTime;
            }
        }
        //电池功率
        if (d.batteryPowerHev != this.batteryPower) {
            isUpd = true;
            this.setBatteryPower(d.batteryPowerHev);
        }
        //充电状态
        if (d.speedUnit != this.gunState) {
            isUpd = true;
            this.setGunState(d.speedUnit);
        }
        return isUpd;
    }

    /**
     * 融合其他的行程数据，补充空缺的部分（0值）
     */
    public final void mergeFrom(TripInfo other) {
        // A null source leaves this trip unchanged.
        if (other == null) {
            return;
        }

        //剩余电量
        if (this.power_start == 0) {
            // A zero value counts as missing, and both start and end take the other trip's end
            // value.
            this.setPowerStart(other.power_end);
        }
        if (this.power_end == 0) {
            this.setPowerEnd(other.power_end);
        }
        //是否刷新
        boolean isUpd = false;
        //电机行驶 里程
        if (this.evMileage_start == 0) {
            isUpd = true;
            // Only the two ev mileage branches set isUpd, so trip mileage is recomputed only when
            // one of them fires, even though the recomputation uses total mileage.
            this.setEvMileageStart(other.evMileage_end);
        }
        if (this.evMileage_end == 0) {
            isUpd = true;
            this.setEvMileageEnd(other.evMileage_end);
        }

        //车总行驶 里程
        if (this.mileage_start > 100000000 || this.mileage_start == 0) {
            // Here a mileage counts as invalid when it is 0 or above 100000000, so exactly
            // 100000000 is kept, unlike in updateStart.
            this.setMileageStart(other.mileage_end);
        }
        if (this.mileage_end > 100000000 || this.mileage_end == 0) {
            this.setMileageEnd(other.mileage_end);
        }

        //千瓦时耗电度数
        if (this.elecCon_start == 0) {
            this.setElecConStart(other.elecCon_end);
        }
        if (this.elecCon_end == 0) {
            this.setElecConEnd(other.elecCon_end);
        }
        //公里耗油量
        if (this.fuelCon_start == 0) {
            this.setFuelConStart(other.fuelCon_end);
        }
        if (this.fuelCon_end == 0) {
            this.setFuelConEnd(other.fuelCon_end);
        }
        //油量百分比
        if (this.fuelPer_start == 0) {
            // Only 0 counts as a gap here, so the -1 marker from createEmpty is not replaced by
            // this method. Electric percentage, times, gun state and battery power are not merged
            // at all.
            this.setFuelPerStart(other.fuelPer_end);
        }
        if (this.fuelPer_end == 0) {
            this.setFuelPerEnd(other.fuelPer_end);
        }
        // Uses the mileage fields as they stand after the merges above.
        if (isUpd) {
            //更新行程里程
            this.mileage = (this.mileage_end - this.mileage_start) / 10d;
        }
    }


    /**
     * 判断下一个行程是否为空或数值有回退
     *
     * @param next 下一个行程
     */
    public final boolean hasRegressed(TripInfo next) {
        // True when next is null or any of its six end readings is below this trip's. For example,
        // fuelPer_end 40 here and 38 in next returns true, while equal values do not count;
        // mileage_end is not compared.
        if (next == null || next.power_end < this.power_end
                || next.evMileage_end < this.evMileage_end
                || next.fuelCon_end < this.fuelCon_end || next.fuelPer_end < this.fuelPer_end
                || next.elecCon_end < this.elecCon_end || next.elecPer_end < this.elecPer_end) {
            return true;
        }
        return false;
    }

    /**
     * Fields keep Java defaults of 0 until a factory or setter fills them.
     */
    public TripInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding a field means adding it
     * at the same position in both methods.
     */
    public TripInfo(Parcel in) {
        time_start = in.readLong();
        preTime = in.readLong();
        power_start = in.readDouble();
        mileage_start = in.readInt();
        evMileage_start = in.readInt();
        elecCon_start = in.readDouble();
        elecPer_start = in.readDouble();
        fuelCon_start = in.readDouble();
        fuelPer_start = in.readInt();

        time_end = in.readLong();
        power_end = in.readDouble();
        mileage_end = in.readInt();
        evMileage_end = in.readInt();
        elecCon_end = in.readDouble();
        elecPer_end = in.readDouble();
        fuelCon_end = in.readDouble();
        fuelPer_end = in.readInt();

        avgSpeed = in.readDouble();
        travelTime = in.readDouble();
        mileage = in.readDouble();

        gunState = in.readInt();
        batteryPower = in.readDouble();
    }

    /*<---------------------------set get start---------------------> */
    public final long getTimeStart() {
        return time_start;
    }

    public final void setTimeStart(long time_start) {
        this.time_start = time_start;
    }

    public final long getPreTime() {
        return preTime;
    }

    public final void setPreTime(long preTime) {
        this.preTime = preTime;
    }

    public final double getPowerStart() {
        return power_start;
    }

    public final void setPowerStart(double power_start) {
        this.power_start = power_start;
    }

    public final int getMileageStart() {
        return mileage_start;
    }

    public final void setMileageStart(int mileage_start) {
        this.mileage_start = mileage_start;
    }

    public final int getEvMileageStart() {
        return evMileage_start;
    }

    public final void setEvMileageStart(int evMileage_start) {
        this.evMileage_start = evMileage_start;
    }

    public final double getElecConStart() {
        return elecCon_start;
    }

    public final void setElecConStart(double elecCon_start) {
        this.elecCon_start = elecCon_start;
    }

    public final double getElecPerStart() {
        return elecPer_start;
    }

    public final void setElecPerStart(double elecPer_start) {
        // Caps at 100 but sets no lower bound, so the -1 marker passes through.
        this.elecPer_start = elecPer_start > 100 ? 100 : elecPer_start;
    }

    public final double getFuelConStart() {
        return fuelCon_start;
    }

    public final void setFuelConStart(double fuelCon_start) {
        this.fuelCon_start = fuelCon_start;
    }

    public final int getFuelPerStart() {
        return fuelPer_start;
    }

    public final void setFuelPerStart(int fuelPer_start) {
        this.fuelPer_start = fuelPer_start;
    }

    public final long getTimeEnd() {
        return time_end;
    }

    public final void setTimeEnd(long time_end) {
        this.time_end = time_end;
    }

    public final double getPowerEnd() {
        return power_end;
    }

    public final void setPowerEnd(double power_end) {
        this.power_end = power_end;
    }

    public final int getMileageEnd() {
        return mileage_end;
    }

    public final void setMileageEnd(int mileage_end) {
        this.mileage_end = mileage_end;
    }

    public final int getEvMileageEnd() {
        return evMileage_end;
    }

    public final void setEvMileageEnd(int evMileage_end) {
        this.evMileage_end = evMileage_end;
    }

    public final double getElecConEnd() {
        return elecCon_end;
    }

    public final void setElecConEnd(double elecCon_end) {
        this.elecCon_end = elecCon_end;
    }

    public final double getElecPerEnd() {
        return elecPer_end;
    }

    public final void setElecPerEnd(double elecPer_end) {
        // Same cap of 100; negative values are stored unchanged.
        this.elecPer_end = elecPer_end > 100 ? 100 : elecPer_end;
    }

    public final double getFuelConEnd() {
        return fuelCon_end;
    }

    public final void setFuelConEnd(double fuelCon_end) {
        this.fuelCon_end = fuelCon_end;
    }

    public final int getFuelPerEnd() {
        return fuelPer_end;
    }

    public final void setFuelPerEnd(int fuelPer_end) {
        this.fuelPer_end = fuelPer_end;
    }

    public final double getMileage() {
        return mileage;
    }

    public final void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public final double getTravelTime() {
        return travelTime;
    }

    public final void setTravelTime(double travelTime) {
        this.travelTime = travelTime;
    }

    public final double getAvgSpeed() {
        return avgSpeed;
    }

    public final void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public final int getGunState() {
        return gunState;
    }

    public final void setGunState(int gunState) {
        this.gunState = gunState;
    }

    public final double getBatteryPower() {
        return batteryPower;
    }

    public final void setBatteryPower(double batteryPower) {
        this.batteryPower = batteryPower;
    }
    /*<---------------------------set get end---------------------> */

    public final void resetToStart() {
        // Also moves time_end back to time_start and zeroes the derived values; preTime, gunState
        // and batteryPower are left unchanged.
        this.time_end = this.time_start;
        this.power_end = this.power_start;
        this.mileage_end = this.mileage_start;
        this.evMileage_end = this.evMileage_start;
        this.elecCon_end = this.elecCon_start;
        this.elecPer_end = this.elecPer_start;
        this.fuelCon_end = this.fuelCon_start;
        this.fuelPer_end = this.fuelPer_start;
        this.mileage = 0;
        this.travelTime = 0;
        this.avgSpeed = 0;
    }

    public final boolean hasData() {
        // A change in power counts only when power_end is positive; total mileage is checked
        // through mileage > 0. A trip fresh from resetToStart returns false.
        return (this.power_start != this.power_end && this.power_end > 0)
                || this.evMileage_start != this.evMileage_end
                || this.fuelCon_start != this.fuelCon_end
                || this.fuelPer_start != this.fuelPer_end
                || this.elecCon_start != this.elecCon_end
                || this.elecPer_start != this.elecPer_end
                || this.avgSpeed > 0
                || this.mileage > 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract the Parcel constructor reads back.
        dest.writeLong(time_start);
        dest.writeLong(preTime);
        dest.writeDouble(power_start);
        dest.writeInt(mileage_start);
        dest.writeInt(evMileage_start);
        dest.writeDouble(elecCon_start);
        dest.writeDouble(elecPer_start);
        dest.writeDouble(fuelCon_start);
        dest.writeInt(fuelPer_start);

        dest.writeLong(time_end);
        dest.writeDouble(power_end);
        dest.writeInt(mileage_end);
        dest.writeInt(evMileage_end);
        dest.writeDouble(elecCon_end);
        dest.writeDouble(elecPer_end);
        dest.writeDouble(fuelCon_end);
        dest.writeInt(fuelPer_end);

        dest.writeDouble(avgSpeed);
        dest.writeDouble(travelTime);
        dest.writeDouble(mileage);

        dest.writeInt(gunState);
        dest.writeDouble(batteryPower);
    }


    @Override
    public final int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * Android's Parcelable mechanism uses this to rebuild trips and to create arrays of them.
     */
    public static final Creator<TripInfo> CREATOR = new Creator<TripInfo>() {
        @Override
        public TripInfo createFromParcel(Parcel in) {
            return new TripInfo(in);
        }

        @Override
        public TripInfo[] newArray(int size) {
            return new TripInfo[size];
        }
    };
}
