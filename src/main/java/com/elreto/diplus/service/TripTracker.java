/*
 * Tracks vehicle trips from live vehicle data, persists finished ones and feeds each update to its
 * trip recorders. start() turns tracking on, registers a listener for charging-gun changes and,
 * once the trip store is enabled, beginTracking loads the latest stored trip and recorder state
 * and starts a minute refresh; initStorage covers a store that becomes enabled later.
 * updateTripState then restores a cached trip, opens a fresh one, or closes the running one and
 * continues from it. Most mutable state is guarded by this object's lock, while the store and each
 * recorder are locked separately. stop() persists any active trip and deletes the cache file.
 */
package com.elreto.diplus.service;

import android.os.Parcel;
import android.util.AtomicFile;

import com.elreto.diplus.safe.DiplusBYDData;
import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.db.bm.TripInfo;

import com.elreto.diplus.host.persistent.TripStore;
import lifecycle.Startable;
import scheduler.TaskScheduler;
import jalmerio.AndroidJalmeRio;
import jalmerio.TripWriteAction;
import app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class TripTracker implements Startable {
    public final TripStore host;
    public final TripRecorder primaryWriter;
    /**
     * Holds only primaryWriter; every loop over recorders uses this array.
     */
    public final TripRecorder[] writers;
    /**
     * Parcel snapshot of the running trip, written by the minute refresh, read at most once per
     * start and deleted on stop so a stored trip is not resumed.
     */
    public final AtomicFile cacheFile;

    /**
     * refreshTask is the 60-second refresh chain; timeoutTask is the 2.5-second check after a
     * gun-state change.
     */
    public TaskScheduler.CancellableTask refreshTask;
    public TaskScheduler.CancellableTask timeoutTask;

    public TripDataListener dataListener;
    public TripInfo currentTrip;
    public TripInfo lastTrip;

    /**
     * enabled is set by start(); started marks that beginTracking has run, ready that its first
     * trip update is done; loadAttempted limits the cache read; tripActive means currentTrip has
     * start readings.
     */
    public boolean enabled;
    public boolean loadAttempted;
    public boolean tripActive;
    public boolean ready;
    public boolean started;

    public TripTracker(TripStore host) {
        this.host = host;
        this.primaryWriter = new TripRecorder(host);
        this.writers = new TripRecorder[]{this.primaryWriter};
        P2000Service service = host.source;
        this.cacheFile = new AtomicFile(new File(service.storage.dataDir, "trip.cache"));
    }

    public synchronized void updateTripState(boolean active) {
        // Does nothing until tracking is both enabled and begun.
        if (!this.enabled || !this.started) {
            return;
        }
        try {
            boolean notify = true;
            boolean restored = false;
            if (this.currentTrip == null) {
                // The cached trip is only read once per start
                if (!this.loadAttempted) {
                    this.loadAttempted = true;
                    TripInfo cached;
                    try {
                        // A missing or unreadable cache gives null rather than failing the update.
                        byte[] bytes = this.cacheFile.readFully();
                        Parcel parcel = Parcel.obtain();
                        try {
                            parcel.unmarshall(bytes, 0, bytes.length);
                            parcel.setDataPosition(0);
                            cached = TripInfo.CREATOR.createFromParcel(parcel);
                        } finally {
                            parcel.recycle();
                        }
                    } catch (Throwable t) {
                        cached = null;
                    }

                    // A cached trip is reused only if it follows lastTrip and is itself valid;
                    // otherwise a fresh trip is created below.
                    // hasRegressed(lastTrip) is true when lastTrip is missing or lags this trip's end readings.
                    if (cached != null && cached.hasRegressed(this.lastTrip) && cached.hasData()) {
                        this.tripActive = true;
                        // Resume the cached trip only if it was updated within the last minute
                        if (System.currentTimeMillis() - cached.getTimeEnd() <= 60000L) {
                            this.currentTrip = cached;
                            restored = true;
                        } else {
                            this.storeTrip(cached, false);
                            this.tripActive = false;
                        }
                    }
                }

                if (this.currentTrip == null) {
                    TripInfo created = this.currentTrip = TripInfo.createEmpty();
                    TripInfo previous = this.lastTrip;
                    if (previous != null) {
                        created.setPreTime(previous.getTimeEnd());
                    }
                }
            }

            // An inactive trip starts only from valid data, taking its start readings from the
            // current data; otherwise nothing is notified.
            if (!this.tripActive) {
                if (!this.hasValidVehicleData()) {
                    this.checkpoint();
                    return;
                }

                this.currentTrip.loadStart(this.host.currentData());
                this.tripActive = true;
            } else if (restored || !this.persistTrip(this.currentTrip, active)) {
                notify = restored;
            } else {
                this.currentTrip = TripInfo.continueFrom(this.currentTrip);
                this.tripActive = true;
            }

            if (notify) {
                TripRecorder[] recorders = this.writers;
                int length = recorders.length;

                for (int index = 0; index < length; ++index) {
                    recorders[index].onTripUpdate(this.currentTrip, this.lastTrip);
                }
            }
        } catch (Throwable e) {
            this.checkpoint();
            AppUtils.logMessage("行程状态更新失败:" + e);
        }
    }

    public final void storeTrip(TripInfo trip, boolean active) {
        // With the store not yet enabled, a converted copy is queued as a TripWriteAction of kind
        // 0; otherwise the trip goes straight into the trip DAO.
        AndroidJalmeRio store = this.host.flags;
        synchronized (store) {
            if (!store.enabled) {
                TripInfo copy = (TripInfo) store.convertValue(TripInfo.class, trip);
                store.enqueueWrite(new TripWriteAction(copy, 0));
            } else {
                store.database().tripDao().insert(trip);
            }
        }

        TripRecorder[] recorders = this.writers;
        int length = recorders.length;

        for (int index = 0; index < length; ++index) {
            TripRecorder recorder = recorders[index];
            synchronized (recorder) {
                // A recorder with no record gets one built from this trip.
                if (recorder.currentTrip == null) {
                    recorder.currentTrip = TripRecorder.createRecord(trip, 0L);
                }

                // Only a trip with changed mileage counts as a trip and adds its travel time;
                // mileage and the last electric percentage are copied either way.
                if (trip.getMileageEnd() != trip.getMileageStart()) {
                    recorder.currentTrip.incrementTripCount();
                    recorder.currentTrip.addDuration((long) trip.getTravelTime());
                }

                recorder.currentTrip.setMileage(trip.getMileageEnd());
                recorder.currentTrip.elecPer_last = trip.getElecPerEnd();
                // When the host's active state differs from the passed flag, the record's electric
                // start and end percentages both reset to this trip's end value.
                if (recorder.host.isActive() != active) {
                    recorder.currentTrip.setElecPerStart(trip.getElecPerEnd());
                    recorder.currentTrip.setElecPerEnd(trip.getElecPerEnd());
                }

                recorder.saveTrip(true);
            }
        }

        // Becoming lastTrip makes this trip the base that later trips merge from and take preTime
        // from.
        this.lastTrip = trip;
    }

    /**
     * Valid data needs an odometer strictly between 0 and 100000000 and at least one energy
     * source: fuel counts if its level is positive or its range lies in (0, 104857.5), electric if
     * its range does, and each counting source needs a finite percentage in [0, 100]. For example
     * odometer 12345, no fuel, electric range 300 at 80 percent is valid, but at 120 percent it is
     * not. Null data is invalid.
     */
    public final boolean hasValidVehicleData() {
        DiplusBYDData data = this.host.currentData();
        boolean valid = false;
        if (data != null) {
            int odometer = data.totalMileage;
            double fuelLevel = data.fuelLevel;
            double fuelRange = data.fuelRange;
            double fuelPercent = data.fuelPercentage;
            double elecRange = data.elecRange;
            double elecPercent = data.elecPercentage;
            boolean result;
            if (odometer > 0 && odometer < 100000000) {
                boolean fuelValid = (Double.isFinite(fuelLevel) && fuelLevel > 0.0)
                        || (Double.isFinite(fuelRange) && fuelRange > 0.0 && fuelRange < 104857.5);
                boolean elecValid = Double.isFinite(elecRange) && elecRange > 0.0 && elecRange < 104857.5;

                // At least one energy source must be present, and each present one needs a sane percentage
                if ((fuelValid || elecValid)
                        && (!fuelValid || (Double.isFinite(fuelPercent) && fuelPercent >= 0.0 && fuelPercent <= 100.0))) {
                    if (elecValid) {
                        double percent = elecPercent;
                        result = Double.isFinite(percent) && percent >= 0.0 && percent <= 100.0;
                    } else {
                        result = true;
                    }
                } else {
                    result = false;
                }
            } else {
                result = false;
            }

            if (result) {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Runs under the caller's lock (start or initStorage). started is set before the first
     * updateTripState, which otherwise returns at once, and ready after it, so refreshState acts
     * only once that first update is done.
     */
    public final void beginTracking() {
        AndroidJalmeRio store = this.host.flags;
        TripInfo latest;
        synchronized (store) {
            latest = store.database().tripDao().getLatest();
        }

        this.lastTrip = latest;
        TripRecorder[] recorders = this.writers;
        int length = recorders.length;

        for (int index = 0; index < length; ++index) {
            TripRecorder recorder = recorders[index];
            synchronized (recorder) {
                if ((recorder.currentTrip = recorder.host.flags.loadState()) == null) {
                    recorder.syncRecords(false);
                }

                recorder.updateFromSettings("start");
                recorder.notifyHost();
            }
        }

        this.started = true;
        this.updateTripState(false);
        this.ready = true;
        this.refreshState();
        if (this.enabled) {
            // The chain is started only while enabled; each TripTask of kind 0 reschedules itself.
            this.refreshTask = this.host.floats.schedule(new TripTask(this, 0), 60000L);
        }

        this.checkpoint();
    }

    public synchronized void initStorage() {
        // Lets tracking begin when the store becomes enabled after start(); skipped once started.
        if (this.enabled && !this.started) {
            AndroidJalmeRio store = this.host.flags;
            boolean storeEnabled;
            synchronized (store) {
                storeEnabled = store.enabled;
            }

            if (storeEnabled) {
                try {
                    this.beginTracking();
                } catch (RuntimeException | Error e) {
                    this.lastTrip = null;
                    AppUtils.logMessage("行程存储初始化失败:" + e);
                }
            }
        }
    }

    public synchronized void stopTracking() {
        if (!this.enabled) {
            this.checkpoint();
            return;
        }

        this.checkpoint();
        this.primaryWriter.updateFromSettings("power_off");
        // The power-off event is sent only if tracking had begun and host.isStateOne() is true.
        if (this.started && this.host.isStateOne()) {
            this.sendEvent("power_off_disconnected");
        }

        // enabled and ready are cleared before the timers are cancelled, so a refresh waiting on
        // this lock returns without rescheduling.
        this.enabled = false;
        this.ready = false;
        TaskScheduler.CancellableTask task = this.refreshTask;
        if (task != null) {
            task.cancel();
            this.refreshTask = null;
        }

        this.cancelPending();
        TripInfo trip = this.currentTrip;
        if (trip != null) {
            // currentTrip is cleared first; an active trip is then closed with its final readings
            // and stored.
            this.currentTrip = null;
            if (this.tripActive) {
                this.persistTrip(trip, false);
            }
        }

        this.tripActive = false;
        if (this.started) {
            TripRecorder[] recorders = this.writers;
            int length = recorders.length;

            for (int index = 0; index < length; ++index) {
                TripRecorder recorder = recorders[index];
                synchronized (recorder) {
                    recorder.notifyHost();
                    recorder.saveTrip(false);
                }
            }
        }

        this.started = false;
        if (this.dataListener != null) {
            this.host.currentData().removeListener(this.dataListener);
            this.dataListener = null;
        }

        // The cache is deleted so a later start cannot resume a trip already stored here.
        this.cacheFile.delete();
        this.checkpoint();
    }

    /**
     * Rollback used when start() fails: unlike stopTracking it stores no trip and also forgets
     * lastTrip and the cache-load attempt. Failures while saving a recorder are ignored so the
     * rest of the reset still runs.
     */
    public final void resetState() {
        this.checkpoint();
        this.enabled = false;
        this.ready = false;
        TaskScheduler.CancellableTask task = this.refreshTask;
        if (task != null) {
            task.cancel();
            this.refreshTask = null;
        }

        this.cancelPending();
        for (TripRecorder recorder : this.writers) {
            try {
                synchronized (recorder) {
                    recorder.notifyHost();
                    recorder.saveTrip(false);
                }
            } catch (RuntimeException | Error e) {
            }
        }

        if (this.dataListener != null) {
            this.host.currentData().removeListener(this.dataListener);
            this.dataListener = null;
        }

        this.currentTrip = null;
        this.lastTrip = null;
        this.loadAttempted = false;
        this.tripActive = false;
        this.started = false;
        this.checkpoint();
    }

    public synchronized void scheduleDelayedCheck() {
        // Replacing any pending check means gun-state changes within 2.5 s of each other lead to
        // one check, 2.5 s after the last.
        this.cancelPending();
        this.timeoutTask = this.host.floats.schedule(new TripTask(this, 1), 2500L);
    }

    public final boolean persistTrip(TripInfo trip, boolean active) {
        DiplusBYDDataByApi data = this.host.currentData();
        TripInfo previous = this.lastTrip;
        // End readings are taken from current data and merged with the previous trip before the
        // data check; only a trip with data is stored, and the return says whether it was.
        trip.updateEnd(data);
        trip.mergeFrom(previous);
        if (!trip.hasData()) {
            return false;
        } else {
            this.storeTrip(trip, active);
            return true;
        }
    }

    @Override
    public final synchronized void start() {
        if (this.enabled) {
            this.checkpoint();
            return;
        }

        this.enabled = true;
        this.loadAttempted = false;
        this.tripActive = false;
        this.ready = false;
        this.started = false;
        this.dataListener = new TripDataListener(this);
        this.checkpoint();

        try {
            this.host.currentData().addListener(this.dataListener);
            AndroidJalmeRio store = this.host.flags;
            boolean storeEnabled;
            synchronized (store) {
                storeEnabled = store.enabled;
            }

            if (storeEnabled) {
                this.beginTracking();
            }

            this.checkpoint();
        } catch (RuntimeException | Error e) {
            this.checkpoint();
            this.resetState();
            throw e;
        }
    }

    @Override
    public final void stop() {
        this.stopTracking();
    }

    public synchronized void cancelPending() {
        TaskScheduler.CancellableTask task = this.timeoutTask;
        if (task != null) {
            task.cancel();
            this.timeoutTask = null;
        }
    }

    public void refreshState() {
        synchronized (this) {
            if (this.enabled && this.ready) {
                // Recorder snapshots are taken only once tracking has begun.
                if (this.started) {
                    this.primaryWriter.updateFromSettings("vehicle_snapshot");
                }

                TripInfo trip = this.currentTrip;
                // A running trip only gets its end readings refreshed; otherwise
                // updateTripState(false) is tried to open one.
                if (trip != null && this.tripActive) {
                    trip.updateEnd(this.host.currentData());
                    return;
                }

                this.updateTripState(false);
            }
        }
    }

    public synchronized boolean sendEvent(String reason) {
        // Finishes the trip through primaryWriter only when tracking has begun, data is valid and
        // the writer reports its pending state beyond its limit; the return is finishTrip's
        // result, or false.
        if (this.started && this.hasValidVehicleData() && this.primaryWriter.isPendingBeyondLimit()) {
            return this.primaryWriter.finishTrip(TripInfo.fromApi(this.host.currentData()), this.lastTrip, reason);
        }

        return false;
    }

    public void checkpoint() {
        this.host.getClass();
    }

    /** Asks for a trip check when the charging gun state changes (a charge starts or ends a trip). */
    public static final class TripDataListener extends DiplusDataListener.EmptyDataListener {
        public final TripTracker tracker;

        public TripDataListener(TripTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void setInt40(int gunState) {
            // The gun state itself is ignored; the delayed check calls updateTripState(true).
            this.tracker.scheduleDelayedCheck();
        }
    }

    /**
     * Kind 0: the minute refresh; it caches the running trip for a restart and comes back while
     * tracking is ready. Kind 1: the delayed check after a data change.
     */
    public static final class TripTask implements Runnable {
        public final TripTracker tracker;
        public final int kind;

        public TripTask(TripTracker tracker, int kind) {
            this.tracker = tracker;
            this.kind = kind;
        }

        @Override
        public void run() {
            TripTracker tracker = this.tracker;
            if (this.kind == 1) {
                tracker.updateTripState(true);
                return;
            }
            // Refreshing first brings the trip's end readings up to date before they are cached.
            tracker.refreshState();
            synchronized (tracker) {
                // Once stop or reset has cleared enabled or ready, the chain ends here without
                // rescheduling.
                if (!tracker.enabled || !tracker.ready) {
                    return;
                }
                TripInfo trip = tracker.currentTrip;
                if (trip != null && tracker.tripActive) {
                    Parcel parcel = Parcel.obtain();
                    FileOutputStream out = null;
                    try {
                        trip.writeToParcel(parcel, 0);
                        out = tracker.cacheFile.startWrite();
                        out.write(parcel.marshall());
                        tracker.cacheFile.finishWrite(out);
                    } catch (IOException | RuntimeException e) {
                        if (out != null) {
                            tracker.cacheFile.failWrite(out);
                        }
                        AppUtils.logMessage("行程缓存写入失败:" + e);
                    } finally {
                        parcel.recycle();
                    }
                }
                // Scheduled under the tracker's lock, so each run queues the next one 60 s later.
                tracker.refreshTask = tracker.host.floats.schedule(new TripTask(tracker, 0), 60000L);
            }
        }
    }
}
