/*
 * Keeps the open charging session in currentTrip and writes it through saveTrip whenever dirty is
 * set. syncRecords replays stored trip history in order, splitting it into charging records at
 * each change of end power and collecting mileage-gap alarms. onTripUpdate handles each live
 * reading: it raises charge-drop and gap alarms and calls finishTrip when the reading's power
 * exceeds the session's starting power. createRecord opens a record from a reading, and fillRecord
 * folds later readings into it. Session mutators lock the recorder; database calls lock
 * host.flags.
 */
package com.elreto.diplus.service;

import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.host.persistent.TripStore;
import jalmerio.AndroidJalmeRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds charging records from trip history and keeps the open session in memory.
 */
public final class TripRecorder {
    public final TripStore host;
    /**
     * Open session; null until the first reading or a history replay, and most methods return
     * early while it is null.
     */
    public ChargingLog currentTrip;
    /**
     * Set on each change to currentTrip; saveTrip(false) writes only while it is true and clears
     * it afterwards.
     */
    public boolean dirty;
    /**
     * Last percentage given to setPendingElecPercent; NaN means no baseline yet.
     */
    public double pendingElecPercent = Double.NaN;

    public TripRecorder(TripStore host) {
        this.host = host;
    }

    /** Rebuilds charging records from trip history; they are stored when forced or when none exist yet. */
    public synchronized void syncRecords(boolean rebuildExisting) {
        AndroidJalmeRio db = host.flags;
        boolean storeRecords;
        // The latest record is only checked for existence: with none stored, the replay is stored
        // even without rebuildExisting.
        synchronized (db) {
            ChargingLog existing = db.database().chargingLogDao().findLatest();
            storeRecords = rebuildExisting || existing == null;
        }
        List<TripInfo> trips;
        synchronized (db) {
            trips = db.database().tripInfoDao().getAll();
        }
        ArrayList<AlarmLog> inserts = new ArrayList<>();
        ArrayList<ChargingLog> updates = new ArrayList<>();

        if (!trips.isEmpty()) {
            // The first trip seeds the first record with preTime 0 and counts as one trip.
            TripInfo previous = trips.get(0);
            ChargingLog log = createRecord(previous, 0L);
            log.incrementTripCount();
            log.addDuration((long) previous.getTravelTime());

            // Keyed by trip start time, so several gaps at the same time share one alarm instead
            // of inserting duplicates.
            LongSparseArray<AlarmLog> missingAlarmMap = new LongSparseArray<>();
            double chargeStart = 0.0D;
            double maxElec = -1.0D;
            long chargeTimestamp = -1L;

            for (int i = 1; i < trips.size(); i++) {
                TripInfo current = trips.get(i);
                current.mergeFrom(previous);

                // maxElec follows the previous trip's end percentage, taking it when mileage
                // advances or when it is lower, so it holds the level before a charge; -1 means no
                // candidate.
                if (current.getMileageEnd() > previous.getMileageEnd() || maxElec > previous.getElecPerEnd()) {
                    maxElec = previous.getElecPerEnd();
                }

                // A start above the previous end means charging between trips, e.g. previous ends
                // at 40, current starts at 70: maxElec 40, chargeStart 70, time is the current
                // start. Otherwise a rise within one trip, to 100 or any higher end, is dated at
                // its end.
                if (current.getElecPerStart() > previous.getElecPerEnd()) {
                    maxElec = previous.getElecPerEnd();
                    chargeStart = current.getElecPerStart();
                    chargeTimestamp = current.getTimeStart();
                } else if (current.getElecPerEnd() == 100.0D && current.getElecPerStart() != 100.0D) {
                    chargeTimestamp = current.getTimeEnd();
                    chargeStart = 100.0D;
                } else if (current.getElecPerEnd() > current.getElecPerStart()) {
                    chargeTimestamp = current.getTimeEnd();
                    chargeStart = current.getElecPerEnd();
                }

                // A mileage gap marks the record missing; e.g. previous end 12345 and current
                // start 12400 give an alarm text with 1234.5 and 1240.0.
                if (current.getMileageStart() != previous.getMileageEnd()) {
                    log.setMissing(true);
                    long alarmTime = current.getTimeStart();
                    AlarmLog alarm = missingAlarmMap.get(alarmTime);
                    if (alarm == null) {
                        alarm = new AlarmLog();
                        missingAlarmMap.put(alarmTime, alarm);
                        inserts.add(alarm);
                    }
                    alarm.setTime(alarmTime);
                    alarm.setRead(false);
                    alarm.setAlarmType(2);
                    alarm.setAlarm("数据丢失:里程" + (previous.getMileageEnd() / 10.0D) + " -> " + (current.getMileageStart() / 10.0D));
                }

                // A change in end power closes the record. fillRecord completes it, and if a
                // charge candidate and its time were both found, they override the filled
                // percentages and time. The next record takes that time as preTime and chargeStart
                // as its prior percentage.
                if (current.getPowerEnd() != previous.getPowerEnd()) {
                    fillRecord(previous, current, log);
                    if (maxElec > -1.0D && chargeTimestamp > 0L) {
                        log.setElecPerStart(maxElec);
                        log.setTime(chargeTimestamp);
                        log.setElecPerEnd(chargeStart);
                    }
                    updates.add(log);
                    log = createRecord(current, log.getTime());
                    log.setPreElecPer(chargeStart);
                    maxElec = -1.0D;
                    chargeTimestamp = -1L;
                }

                // Only trips whose mileage changed are counted and timed.
                if (current.getMileageEnd() != current.getMileageStart()) {
                    log.incrementTripCount();
                    log.addDuration((long) current.getTravelTime());
                }

                previous = current;
            }

            // The last valid end percentage becomes the baseline for charge-drop checks in
            // onTripUpdate.
            if (isValidPercent(previous.getElecPerEnd())) {
                log.elecPer_last = previous.getElecPerEnd();
            }
            currentTrip = log;
            dirty = true;
        }

        // The replay always rebuilds currentTrip, but closed records and alarms are written only
        // when storeRecords holds.
        if (storeRecords) {
            db.updateTrips(updates);
            db.insertTrips(inserts);
        }

        // Non-forced save: it writes only if the replay or an earlier change set dirty.
        saveTrip(false);
    }

    /**
     * Closes the session with latestData as its end reading, stores it and opens a new record from
     * latestData. Returns false with no session or reading, or when the final power is not above
     * the session's starting power; then the session stays open.
     */
    public synchronized boolean finishTrip(TripInfo latestData, TripInfo previousData, String reason) {
        if (currentTrip == null || latestData == null) return false;

        // Live power and percentage are pulled in first so finalPower can see them.
        updateFromSettings(reason);

        // E.g. reading power 1520.0, session power 1530.5, prePower 1500.0: finalPower 1530.5
        // passes the check.
        double finalPower = Math.max(latestData.getPowerStart(), currentTrip.getPower());
        if (!isAboveMinimum(finalPower)) {
            notifyHost();
            return false;
        }

        // Written into the reading so fillRecord's maximum keeps the final power.
        latestData.setPowerStart(finalPower);
        fillRecord(previousData, latestData, currentTrip);

        currentTrip.getPower();
        currentTrip.getPrePower();
        currentTrip.getPower();
        currentTrip.getPrePower();
        currentTrip.getElecPerStart();
        currentTrip.getElecPerEnd();

        notifyHost();
        host.flags.updateTrip(currentTrip);
        // The closed record's time becomes the new record's preTime; the save is forced because
        // the new record is not marked dirty.
        currentTrip = createRecord(latestData, currentTrip.getTime());
        saveTrip(true);

        return true;
    }

    /** Checks whether the session's charged power exceeds its starting power. */
    public synchronized boolean isPendingBeyondLimit() {
        if (currentTrip == null) return false;
        // Live power counts only when the host has current data; the larger value is compared with
        // the session's prePower.
        double powerCheck = host.currentData() == null
                ? currentTrip.getPower()
                : Math.max(currentTrip.getPower(), host.currentData().power);
        return isAboveMinimum(powerCheck);
    }

    /** Handles a new trip reading. */
    public synchronized void onTripUpdate(TripInfo current, TripInfo previous) {
        // Each reading clears the baseline, so setPendingElecPercent needs two fresh values before
        // shifting.
        pendingElecPercent = Double.NaN;

        // The first reading only opens a session and stores it at once.
        if (currentTrip == null) {
            currentTrip = createRecord(current, 0L);
            saveTrip(true);
            notifyHost();
            return;
        }

        if (previous != null) {
            // Charge drop: both values valid and the new start lower, e.g. last 80.5, start 78.0
            // gives a type 1 alarm and a new last of 78.0.
            if (isValidPercent(current.getElecPerStart())
                    && isValidPercent(currentTrip.elecPer_last)
                    && current.getElecPerStart() < currentTrip.elecPer_last) {
                AlarmLog alarm = new AlarmLog();
                alarm.setTime(current.getTimeStart());
                alarm.setRead(false);
                alarm.setAlarmType(1);
                alarm.setAlarm("掉电告警" + currentTrip.elecPer_last + " -> " + current.getElecPerStart());
                host.flags.insertTrip(alarm);
                currentTrip.elecPer_last = current.getElecPerStart();
                dirty = true;
            }

            // Comparing with the session mileage as well stops a repeat alarm: after one gap,
            // setMileage stores the new start.
            if (current.getMileageStart() != previous.getMileageEnd()
                    && current.getMileageStart() != currentTrip.getMileage()) {
                currentTrip.setMissing(true);
                currentTrip.setMileage(current.getMileageStart());
                dirty = true;
                AlarmLog alarm = new AlarmLog();
                // One millisecond after a charge-drop alarm of the same reading: the log is keyed by time.
                alarm.setTime(current.getTimeStart() + 1);
                alarm.setRead(false);
                alarm.setAlarmType(2);
                alarm.setAlarm("数据丢失:里程" + (previous.getMileageEnd() / 10.0D) + " -> " + (current.getMileageStart() / 10.0D));
                host.flags.insertTrip(alarm);
            }
            saveTrip(false);
        }

        // Power above the session's starting power while the host is in state one ends the session
        // with this reading.
        boolean aboveStart = isAboveMinimum(current.getPowerStart());
        boolean stateOne = host.isStateOne();
        if (aboveStart && stateOne) {
            finishTrip(current, previous, "new_trip_disconnected");
        }
    }

    /**
     * Raises the session's power and end percentage from the host's live data; values only ever
     * rise here.
     */
    public final synchronized void updateFromSettings(String reason) {
        if (currentTrip == null || host.currentData() == null) return;
        boolean changed = false;

        double livePower = host.currentData().power;
        // Live power counts only above prePower and above the stored power.
        if (isAboveMinimum(livePower) && livePower > currentTrip.getPower()) {
            currentTrip.setPower(livePower);
            changed = true;
        }

        // The live percentage is taken only while the host is not active, when it is higher or the
        // stored value is invalid.
        if (!host.isActive()) {
            double elecPerEnd = host.currentData().elecPercentage;
            if (isValidPercent(elecPerEnd) && (!isValidPercent(currentTrip.getElecPerEnd()) || elecPerEnd > currentTrip.getElecPerEnd())) {
                currentTrip.setElecPerEnd(elecPerEnd);
                changed = true;
            }
        }

        // Nothing rose: no save and no host notification.
        if (!changed) return;

        dirty = true;
        saveTrip(false);

        currentTrip.getPower();
        currentTrip.getPrePower();
        currentTrip.getElecPerStart();
        currentTrip.getElecPerEnd();
        notifyHost();
    }

    /**
     * Needs a non-null currentTrip; NaN or infinite power fails, and equal to prePower fails too.
     */
    public final boolean isAboveMinimum(double power) {
        return Double.isFinite(power) && power > currentTrip.getPrePower();
    }

    public final void notifyHost() {
    }

    /**
     * forceSave writes even when dirty is false; nothing is written without a session.
     */
    public final void saveTrip(boolean forceSave) {
        ChargingLog trip = currentTrip;
        if (trip == null) return;
        if (!forceSave && !dirty) return;
        AndroidJalmeRio db = host.flags;
        synchronized (db) {
            if (!db.dbReady) {
                // Not ready yet: keep a pending copy.
                db.pendingTrip = (ChargingLog) db.convertValue(ChargingLog.class, trip);
                db.hasPendingTrip = true;
            } else {
                db.saveState(trip);
            }
        }
        // Cleared after either branch, so a later non-forced save waits for the next change.
        dirty = false;
    }

    /** Shifts the session's last known percentage by the change since the previous reading. */
    public synchronized void setPendingElecPercent(double percent, boolean stateOne) {
        if (!stateOne) { pendingElecPercent = Double.NaN; return; }
        if (!isValidPercent(percent)) return;
        double prev = pendingElecPercent;
        pendingElecPercent = percent;
        // The first valid call only stores a baseline. E.g. prev 60.0, percent 62.5, last 70.0:
        // last becomes 72.5, rounded to one decimal and clamped to 0..100.
        if (currentTrip == null || !isValidPercent(prev) || percent == prev) return;
        if (!isValidPercent(currentTrip.elecPer_last)) return;
        currentTrip.elecPer_last = Math.max(0.0D, Math.min(100.0D,
                Math.round((currentTrip.elecPer_last + percent - prev) * 10.0D) / 10.0D));
        dirty = true;
        saveTrip(false);
    }

    @NonNull
    public static ChargingLog createRecord(TripInfo trip, long preTime) {
        ChargingLog log = new ChargingLog();
        log.setPrePower(trip.getPowerStart());
        log.setPreMileage(trip.getEvMileageStart());
        log.setPreEvMileage(trip.getEvMileageStart());
        log.setPreElecCon(trip.getElecConStart());
        log.setPreFuelCon(trip.getFuelConStart());
        log.setPreElecPer(trip.getElecPerStart());
        log.setPreFuelPer(trip.getFuelPerStart());
        double elecPer = isValidPercent(trip.getElecPerStart()) ? trip.getElecPerStart() : -1.0D;
        log.setElecPerStart(elecPer);
        log.setElecPerEnd(elecPer);
        log.elecPer_last = elecPer;
        log.setChargingType(0);
        log.setPreTime(preTime);
        log.setMissing(false);
        return log;
    }

    /**
     * Power and end percentage only rise; start percentage is taken from previous only when still
     * invalid, while fuel start is always copied; time is the current start.
     */
    public static void fillRecord(TripInfo previous, TripInfo current, ChargingLog log) {
        log.setPower(Math.max(current.getPowerStart(), log.getPower()));
        log.setMileage(current.getEvMileageStart());
        log.setEvMileage(current.getEvMileageStart());
        log.setElecCon(current.getElecConStart());
        log.setFuelCon(current.getFuelConStart());

        if (isValidPercent(current.getElecPerStart())
                && (!isValidPercent(log.getElecPerEnd()) || current.getElecPerStart() > log.getElecPerEnd())) {
            log.setElecPerEnd(current.getElecPerStart());
        }

        log.setFuelPerEnd(current.getFuelPerStart());
        if (previous != null) {
            if (!isValidPercent(log.getElecPerStart()) && isValidPercent(previous.getElecPerEnd())) {
                log.setElecPerStart(previous.getElecPerEnd());
            }
            log.setFuelPerStart(previous.getFuelPerEnd());
        }
        log.setTime(current.getTimeStart());
    }

    /**
     * Range 0..100 inclusive; NaN and infinities fail, so -1 marks a missing value.
     */
    public static boolean isValidPercent(double value) {
        return Double.isFinite(value) && value >= 0.0D && value <= 100.0D;
    }

}
