/*
 * Holds one row of the ChargingLog table as a mutable Room entity keyed by its time value. It
 * carries paired earlier and current readings of power, mileage, EV mileage, consumption and
 * charge or fuel level, plus a running duration and a trip counter. The DAO implementation builds
 * each object with the implicit no-argument constructor and fills every stored column through the
 * setters. elecPer_last lives only in memory.
 */
package app.obbetra;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "ChargingLog")
public final class ChargingLog {
	/**
	 * time is the primary key, so no two stored logs can share a time. The DAO's read queries also
	 * sort and page by this column.
	 */
	@PrimaryKey
	private long time;
	private long preTime;
	private double prePower;
	private double power;
	private int preMileage;
	private int mileage;
	private int preEvMileage;
	private int evMileage;
	private double preElecCon;
	private double elecCon;
	private double preElecPer;
	private double elecPer_start;
	private double elecPer_end;
	private double preFuelCon;
	private double fuelCon;
	private int preFuelPer;
	private int fuelPer_start;
	private int fuelPer_end;
	private long duration;
	private int tripCount;
	/**
	 * Stored as an integer column; the DAO reads any nonzero value back as true.
	 */
	private boolean missing;
	private int chargingType;
	@Ignore
	public double elecPer_last;

	/**
	 * Adds to the current total instead of replacing it, so calls accumulate. For example, 1500
	 * then 2500 leaves duration 4000 above where it began. A negative value lowers the total.
	 */
	public final void addDuration(long value) {
		this.duration += value;
	}

	/**
	 * Counts one more trip on top of the current value; setTripCount overwrites the count instead,
	 * as the DAO does when it loads a row.
	 */
	public final void incrementTripCount() {
		this.tripCount++;
	}

	public final int getChargingType() {
		return this.chargingType;
	}

	public final long getDuration() {
		return this.duration;
	}

	public final double getElecCon() {
		return this.elecCon;
	}

	public final double getElecPerEnd() {
		return this.elecPer_end;
	}

	public final double getElecPerStart() {
		return this.elecPer_start;
	}

	public final int getEvMileage() {
		return this.evMileage;
	}

	public final double getFuelCon() {
		return this.fuelCon;
	}

	public final int getFuelPerEnd() {
		return this.fuelPer_end;
	}

	public final int getFuelPerStart() {
		return this.fuelPer_start;
	}

	public final int getMileage() {
		return this.mileage;
	}

	public final double getPower() {
		return this.power;
	}

	public final double getPreElecCon() {
		return this.preElecCon;
	}

	public final double getPreElecPer() {
		return this.preElecPer;
	}

	public final int getPreEvMileage() {
		return this.preEvMileage;
	}

	public final double getPreFuelCon() {
		return this.preFuelCon;
	}

	public final int getPreFuelPer() {
		return this.preFuelPer;
	}

	public final int getPreMileage() {
		return this.preMileage;
	}

	public final double getPrePower() {
		return this.prePower;
	}

	public final long getPreTime() {
		return this.preTime;
	}

	public final long getTime() {
		return this.time;
	}

	public final int getTripCount() {
		return this.tripCount;
	}

	public final boolean isMissing() {
		return this.missing;
	}

	public final void setChargingType(int value) {
		this.chargingType = value;
	}

	public final void setDuration(long value) {
		this.duration = value;
	}

	public final void setElecCon(double value) {
		this.elecCon = value;
	}

	public final void setElecPerEnd(double value) {
		this.elecPer_end = value;
	}

	public final void setElecPerStart(double value) {
		this.elecPer_start = value;
	}

	public final void setEvMileage(int value) {
		this.evMileage = value;
	}

	public final void setFuelCon(double value) {
		this.fuelCon = value;
	}

	public final void setFuelPerEnd(int value) {
		this.fuelPer_end = value;
	}

	public final void setFuelPerStart(int value) {
		this.fuelPer_start = value;
	}

	public final void setMileage(int value) {
		this.mileage = value;
	}

	public final void setMissing(boolean value) {
		this.missing = value;
	}

	public final void setPower(double value) {
		this.power = value;
	}

	public final void setPreElecCon(double value) {
		this.preElecCon = value;
	}

	public final void setPreElecPer(double value) {
		this.preElecPer = value;
	}

	public final void setPreEvMileage(int value) {
		this.preEvMileage = value;
	}

	public final void setPreFuelCon(double value) {
		this.preFuelCon = value;
	}

	public final void setPreFuelPer(int value) {
		this.preFuelPer = value;
	}

	public final void setPreMileage(int value) {
		this.preMileage = value;
	}

	public final void setPrePower(double value) {
		this.prePower = value;
	}

	public final void setPreTime(long value) {
		this.preTime = value;
	}

	public final void setTime(long value) {
		this.time = value;
	}

	public final void setTripCount(int value) {
		this.tripCount = value;
	}
}
