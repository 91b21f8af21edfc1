/*
 * Keeps alarm and charging logs in a Room database and answers paged JSON queries over trips,
 * charging logs and alarm events. While enabled is false, each of the four log write methods
 * stores a Gson-made copy of its argument in a bounded queue instead of touching the database.
 * flushPending replays that queue in order once enabled is true again, then saves any charging
 * state held back in pendingTrip. A single charging state is cached separately as JSON in an
 * AtomicFile through saveState and loadState. Most public methods are synchronized on the
 * instance, which guards the queue and the lazily created database handle.
 */
package jalmerio;

import android.content.Context;
import android.util.AtomicFile;
import android.util.Log;

import com.google.gson.Gson;
import com.elreto.diplus.db.bm.AppDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import app.obbetra.AlarmLog;
import app.obbetra.ChargingLog;

/**
 * 通过 Room 数据库持久化日志记录，存储不可用时将写入暂存到待写队列，并用本地文件缓存充电状态。
 */
public final class AndroidJalmeRio implements ProcessStoreBase, DatabaseHolder {
    private static final String TAG = "AndroidJalmeRio";
    /**
     * Upper bound on queued writes; at this size each new write evicts the oldest one, so the
     * queue never holds more than 512 entries.
     */
    private static final int PENDING_WRITE_CAPACITY = 512;
    public final Context context;
    public final AtomicFile file;
    public final Gson gson = new Gson();
    /**
     * Stays null until the first call of database(), which then stores the handle here for reuse.
     */
    public AppDatabase database;
    /**
     * Writes made while enabled is false, oldest first; filled by the synchronized write methods
     * and drained by flushPending.
     */
    public final ArrayDeque<DatabaseOperation> pendingWrites = new ArrayDeque<>();
    /**
     * When false, database() and loadState throw, the four log writes are queued, and flushPending
     * returns without doing anything.
     */
    public boolean enabled = true;
    /** False until the trip store is reopened; until then a charging state is kept as pendingTrip. */
    public boolean dbReady;
    public ChargingLog pendingTrip;
    /**
     * Kept apart from pendingTrip so that a null state can also be pending; flushPending passes it
     * to saveState, where null deletes the state file.
     */
    public boolean hasPendingTrip;
    /** The telemetry host, which answers a trip's GPS track series. */
    public telemetryapi.DiplusTelemetryService tracks;

    /**
     * 绑定应用上下文和状态文件。
     */
    public AndroidJalmeRio(Context context, File file) {
        // getApplicationContext can return null, in which case the given context is kept as it is.
        Context source = context.getApplicationContext();
        this.context = source != null ? source : context;
        // AtomicFile writes to a separate file and swaps it in only on finishWrite, so loadState
        // never reads a half-written JSON document.
        this.file = new AtomicFile(file);
    }

    /**
     * 返回数据库实例，首次使用时创建；存储不可用时抛出异常。
     */
    public final AppDatabase database() {
        if (!this.enabled) {
            throw new IllegalStateException("内部存储暂不可用");
        }
        AppDatabase fromContext;
        if (this.database == null) {
            // AppDatabase.getInstance supplies the handle once; later calls return the cached
            // field.
            fromContext = AppDatabase.getInstance(this.context);
            this.database = fromContext;
        }
        return this.database;
    }

    /**
     * 通过 Gson 序列化往返复制对象。
     */
    public final Object convertValue(Class type, Object value) {
        Object json;
        // A null value stays null instead of being serialized.
        if (value == null) {
            json = null;
        } else {
            Gson converter = this.gson;
            // Serializing and parsing back yields a separate object, so a queued write keeps the
            // values from the call even if the caller later changes its argument.
            json = converter.fromJson(converter.toJson(value), type);
        }
        return json;
    }

    /**
     * 逐项复制列表。
     */
    public final ArrayList convertList(Class type, ArrayList list) {
        // Presized to the input; a null list throws here, while null items stay null.
        ArrayList arrayList = new ArrayList<>(list.size());
        for (Object value : list) {
            arrayList.add(convertValue(type, value));
        }
        return arrayList;
    }

    @Override
    public final synchronized ChargingLog loadState() {
        if (!this.enabled) {
            throw new IllegalStateException("内部存储暂不可用");
        }
        try {
            // Throws FileNotFoundException when no state has been saved yet or saveState(null)
            // deleted the file.
            byte[] sync = this.file.readFully();
            return gson.fromJson(new String(sync, StandardCharsets.UTF_8), ChargingLog.class);
        } catch (FileNotFoundException missing) {
            return null;
        } catch (IOException | RuntimeException error) {
            Log.e(TAG, "读取充电状态缓存失败", error);
            return null;
        }
    }

    @Override
    public final synchronized List queryTrips(int aScope, long trip) {
        // Reads charging log rows through selectOlderThan, passing aScope as the first argument
        // and trip as the second; throws through database() while disabled.
        return database().chargingLogDao().selectOlderThan(aScope, trip);
    }

    @Override
    public final synchronized void insertTrip(AlarmLog alarm) {
        if (!this.enabled) {
            // Queued as action code 1 with a copy rather than the caller's object.
            AlarmLog log = (AlarmLog) convertValue(AlarmLog.class, alarm);
            enqueueWrite(new TripWriteAction(log, 1));
            return;
        }
        database().alarmLogDao().insert(alarm);
    }

    /**
     * 写入充电日志；存储不可用时复制后加入待写队列。
     */
    @Override
    public final synchronized void updateTrip(ChargingLog charging) {
        if (!this.enabled) {
            ChargingLog log = (ChargingLog) convertValue(ChargingLog.class, charging);
            // Action code 2 marks a single charging log for TripWriteAction.
            enqueueWrite(new TripWriteAction(log, 2));
            return;
        }
        database().chargingLogDao().insert(charging);
    }

    /**
     * 在事务中清空并批量写入告警日志。
     */
    @Override
    public final synchronized void insertTrips(ArrayList trips) {
        if (!this.enabled) {
            ArrayList arrayList = convertList(AlarmLog.class, trips);
            // Alarm log lists use code 1; the copied list is queued, not the caller's.
            enqueueWrite(new ListWriteAction(arrayList, 1));
            return;
        }
        AppDatabase database = database();
        // The list write runs in a single Room transaction, so an exception part way rolls back
        // the whole batch.
        database.runInTransaction(new ListWriteTask(database, trips, 1));
    }

    /**
     * 在事务中清空并批量写入充电日志。
     */
    @Override
    public final synchronized void updateTrips(ArrayList trips) {
        if (!this.enabled) {
            ArrayList arrayList = convertList(ChargingLog.class, trips);
            // Charging log lists use code 0 in ListWriteAction.
            enqueueWrite(new ListWriteAction(arrayList, 0));
            return;
        }
        AppDatabase database = database();
        database.runInTransaction(new ListWriteTask(database, trips, 0));
    }

    /**
     * 将充电状态对象同步保存，如果参数为null则删除本地缓存。
     */
    @Override
    public final synchronized void saveState(ChargingLog state) {
        Throwable e;
        AtomicFile atomicFile = this.file;
        // Deleting the file makes the next loadState return null.
        if (state == null) {
            atomicFile.delete();
            return;
        }
        byte[] bytes = gson.toJson(state).getBytes(StandardCharsets.UTF_8);
        FileOutputStream stream = null;
        try {
            stream = atomicFile.startWrite();
            stream.write(bytes);
            stream.flush();
            // sync forces the bytes to disk before finishWrite swaps the new file in, so a crash
            // right after the swap cannot leave a partly written state.
            stream.getFD().sync();
            atomicFile.finishWrite(stream);
            return;
        } catch (IOException | RuntimeException e2) {
            e = e2;
            if (stream != null) {
                try {
                    atomicFile.failWrite(stream);
                } catch (RuntimeException error) {
                    e.addSuppressed(error);
                }
            }
            throw new IllegalStateException("保存充电状态失败", e);
        }
    }

    /**
     * 加入待写队列，超过容量时丢弃最早的写入。
     */
    public final void enqueueWrite(DatabaseOperation operation) {
        // Example: with 512 writes queued, the next call removes the head and then appends,
        // leaving 512.
        boolean dropOldest = pendingWrites.size() >= PENDING_WRITE_CAPACITY;
        if (dropOldest) {
            pendingWrites.removeFirst();
        }
        pendingWrites.addLast(operation);
        if (dropOldest) {
            Log.w(TAG, "内部存储暂停期间待写队列溢出，丢弃最早写入");
        }
    }

    /**
     * Runs the writes queued while storage was unavailable, oldest first, once the store is
     * enabled again. A write that fails stays first in the queue and the rest wait for the next
     * flush.
     */
    public final synchronized void flushPending() {
        if (!this.enabled) {
            return;
        }
        AppDatabase db = database();
        DatabaseOperation operation;
        while ((operation = pendingWrites.peekFirst()) != null) {
            operation.execute(db);
            pendingWrites.removeFirst();
        }
        // The charging state kept while the store was closed is saved once it is open.
        this.dbReady = true;
        if (this.hasPendingTrip) {
            ChargingLog pending = this.pendingTrip;
            // Both fields are cleared before saveState, so the pending state is consumed once; if
            // saveState throws, it is not kept for a later flush.
            this.pendingTrip = null;
            this.hasPendingTrip = false;
            saveState(pending);
        }
    }

    @Override
    public final synchronized String listTrips(int limit, long before) {
        return gson.toJson(database().tripDao().getTripsBefore(limit, before));
    }

    @Override
    public final synchronized String listStatistics(int limit, long before) {
        // Returns the same rows as queryTrips with the same arguments, serialized to JSON.
        return gson.toJson(database().chargingLogDao().selectOlderThan(limit, before));
    }

    @Override
    public final synchronized String listEvents(int limit, long before) {
        return gson.toJson(database().alarmLogDao().selectOlderThan(limit, before));
    }

    /** Trips are keyed by their end time: the first trip ending at or after the id must match it. */
    @Override
    public final synchronized String getTrip(long tripId) {
        // Example: tripId 5000 asks getTripsAfter(1, 4999); a first trip ending at 5000 is
        // returned, while one ending at 5200 gives the JSON text null.
        ArrayList<com.elreto.diplus.db.bm.TripInfo> after = database().tripDao().getTripsAfter(1, tripId - 1L);
        com.elreto.diplus.db.bm.TripInfo trip = after.isEmpty() ? null : after.get(0);
        return gson.toJson(trip != null && trip.getTimeEnd() == tripId ? trip : null);
    }

    /** This store holds no GPS points: a trip's track is the telemetry host's series of its GPS track points. */
    @Override
    public final String getTrack(int resolutionSec, int limit, long tripId, long afterSequence) {
        // Not synchronized and does not use the database; tracks must be set before this is
        // called, or a NullPointerException follows.
        return tracks.getPowerSeries(resolutionSec, limit, tripId, afterSequence);
    }

    @FunctionalInterface
    public interface DatabaseOperation {
        void execute(AppDatabase database);
    }
}
