/*
 * Bundles one deferred operation for SafeRunner: either a reflective screen-sleep call on a
 * PowerManager, run through run, or a read of cached or stored trip data, run through call. Each
 * constructor sets the role and packs its arguments into the shared mode, flags and value fields,
 * whose meaning depends on that role. call branches on kind and then, for store reads, on mode; it
 * runs the matching query while holding the store's monitor and turns the result into size-limited
 * JSON. run resolves goToSleep once and keeps the Method in PowerManagerHelper for later tasks.
 */
package app.util;

import android.os.PowerManager;
import android.os.RemoteException;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.GsonFactory.GsonHolder;
import com.elreto.diplus.service.P2000Service;

import java.lang.reflect.InvocationTargetException;

import jalmerio.AndroidJalmeRio;
import jalmerio.ProcessStoreBase;

/**
 * 设备操作任务
 * 支持设备休眠和行程存储操作
 */
public final class DeviceTask implements SafeRunner.ResultTask, SafeRunner.VoidTask {
    /**
     * Selects the branch of call: 1 reads the data service's cache and any other value reads the
     * persistent store. The sleep constructor sets 0.
     */
    public final int kind;
    public final Object target;

    /**
     * For sleep tasks, mode carries the caller's flags argument and flags is fixed at 1. For store
     * tasks, mode picks the query and flags holds a duration that AppearanceUtils.toQueryArg
     * converts before each query.
     */
    public final int mode, flags;
    public final long value;

    /** 设备休眠任务 */
    public DeviceTask(PowerManager target, long value, int flags) {
        this.kind = 0;
        this.target = target;
        this.value = value;
        // The caller's flags become the second int passed to goToSleep and the constant 1 becomes
        // the third, matching the argument order in run.
        this.mode = flags;
        this.flags = 1;
    }

    /** 行程存储任务 */
    public DeviceTask(DiplusDataService target, int mode, long value, int duration, int kind) {
        this.kind = kind;
        this.target = target;
        this.mode = mode;
        this.value = value;
        this.flags = duration;
    }

    @Override
    public final Object call() throws RemoteException {
        switch (kind) {
            case 1: {
                var service = (DiplusDataService) target;
                // The raw duration is converted before the cached query, and the result is
                // returned as is, without the JSON step of the store branch.
                int duration = AppearanceUtils.toQueryArg(flags);
                return service.queryCached(mode, duration, value);
            }

            default: {
                var service = (P2000Service) target;
                int mode = this.mode;
                long value = this.value;
                int flags = this.flags;

                // All store reads go through this shared storage manager holder. Its store field
                // is used as typed for modes 1, 3 and 4 and cast to AndroidJalmeRio for the
                // others.
                var holder = service.persistentHost.storageManager;
                Object result;

                switch (mode) {
                    case 1: {
                        AndroidJalmeRio store = holder.store;
                        // Database reads lock the store object, so they do not interleave with
                        // other code that synchronizes on the same store.
                        synchronized (store) {
                            result = store.database().tripDao().loadTrips();
                        }
                    }
                    break;

                    case 2: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        AndroidJalmeRio store2 = (AndroidJalmeRio) store;
                        synchronized (store2) {
                            result = store2.database().tripDao().queryTripRange(duration, value);
                        }
                    }
                    break;

                    case 3: {
                        AndroidJalmeRio store = holder.store;
                        synchronized (store) {
                            result = store.database().recordDao().loadRecords();
                        }
                    }
                    break;

                    case 4:
                        result = holder.store.loadState();
                        break;

                    case 5: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        AndroidJalmeRio store2 = (AndroidJalmeRio) store;
                        synchronized (store2) {
                            result = store2.database().tripDao().queryTripPage(duration, value);
                        }
                    }
                    break;

                    case 6: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        // Unlike the neighbouring cases, this query runs outside the store's
                        // monitor.
                        result = ((AndroidJalmeRio) store).queryTrips(duration, value);
                    }
                    break;

                    case 7: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        AndroidJalmeRio store2 = (AndroidJalmeRio) store;
                        synchronized (store2) {
                            result = store2.database().statsDao().queryStats(duration, value);
                        }
                    }
                    break;

                    case 8: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        AndroidJalmeRio store2 = (AndroidJalmeRio) store;
                        synchronized (store2) {
                            // queryRecords takes a leading int that is 1 here and 0 in mode 9. The
                            // two modes differ only in that argument.
                            result = store2.database().recordDao().queryRecords(1, duration, value);
                        }
                    }
                    break;

                    case 9: {
                        ProcessStoreBase store = holder.store;
                        int duration = AppearanceUtils.toQueryArg(flags);
                        AndroidJalmeRio store2 = (AndroidJalmeRio) store;
                        synchronized (store2) {
                            result = store2.database().recordDao().queryRecords(0, duration, value);
                        }
                    }
                    break;

                    default:
                        // An unknown mode fails with an exception instead of producing a null or
                        // empty result.
                        throw new IllegalArgumentException(android.support.v4.media.a.g("未知行程存储读取操作:", mode));
                }

                // Every store result is turned into JSON. A string longer than 256 * 1024 =
                // 262,144 characters is rejected with an exception, so an oversized result never
                // reaches the caller.
                String json = GsonHolder.gson.toJson(result);
                if (json.length() > 256 * 1024)
                    throw new IllegalStateException("行程存储读取结果超过上限");

                return json;
            }
        }
    }

    @Override
    public final void run() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        var pm = (PowerManager) target;
        // The first sleep task resolves goToSleep(long, int, int) by reflection and stores it in a
        // shared static, and later tasks reuse it. If the method is absent, NoSuchMethodException
        // leaves run.
        if (PowerManagerHelper.goToSleepMethod == null) {
            PowerManagerHelper.goToSleepMethod = PowerManager.class.getMethod("goToSleep", long.class, int.class, int.class);
        }
        // Arguments go in the order value, mode, flags: the long first, then the caller's flags,
        // then 1.
        PowerManagerHelper.goToSleepMethod.invoke(pm, value, mode, flags);
    }
}
