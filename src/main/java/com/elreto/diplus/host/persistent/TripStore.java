package com.elreto.diplus.host.persistent;

import android.os.Handler;

import com.elreto.diplus.safe.DiplusBYDDataByApi;
import com.elreto.diplus.service.P2000Service;

import jalmerio.AndroidJalmeRio;
import scheduler.TaskScheduler;

import java.io.File;

/**
 * The logic host's trip store holder: the trip, charging and alarm store (store; flags is the same
 * store under the name the trip tracker reads), the scheduler the trip tracker times its checks on
 * (floats, on the host's main handler), the service (source) and the live vehicle readings the
 * trip tracking asks for.
 */
public final class TripStore {
    public final P2000Service source;
    public final Handler handler;
    public final AndroidJalmeRio store;
    public final AndroidJalmeRio flags;
    public final TaskScheduler floats;

    public TripStore(P2000Service service, Handler handler) {
        this.source = service;
        this.handler = handler;
        this.store = new AndroidJalmeRio(service.appContext, new File(service.storage.dataDir, "charging_state.json"));
        this.flags = store;
        this.floats = new HandlerScheduler(handler);
    }

    public final DiplusBYDDataByApi currentData() {
        return source.getData();
    }

    /** The car is in use (the service is awake; the ACC handling turns it off when parked). */
    public final boolean isActive() {
        return source.awake;
    }

    /** The charging gun is not connected (gun state 1; ChargingListener keeps the gun state in speedUnit). */
    public final boolean isStateOne() {
        return currentData().speedUnit == 1;
    }

    /**
     * Makes the store usable again at the start of the logic: enabled, and the database opens.
     * False when it does not open.
     */
    public final boolean reopenStore() {
        synchronized (store) {
            store.enabled = true;
            try {
                store.database();
            } catch (RuntimeException error) {
                store.enabled = false;
                store.database = null;
                return false;
            }
            // The writes queued while the store was closed go in now; one that fails waits for the
            // next reopen and does not keep the store closed.
            try {
                store.flushPending();
            } catch (RuntimeException error) {
                android.util.Log.w("TripStore", "queued trip store writes failed", error);
            }
            return true;
        }
    }

    /** The storage resume's step: the store's folder must exist, then the store reopens. */
    public final boolean prepareStorage() {
        File dir = store.file.getBaseFile().getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        return reopenStore();
    }

    /** Runs tasks on the handler after a delay; a cancelled task is removed and never runs. */
    public static final class HandlerScheduler implements TaskScheduler {
        public final Handler handler;

        public HandlerScheduler(Handler handler) {
            this.handler = handler;
        }

        @Override
        public final CancellableTask schedule(Runnable task, long delayMs) {
            Runnable posted = task::run;
            handler.postDelayed(posted, Math.max(0L, delayMs));
            return () -> handler.removeCallbacks(posted);
        }
    }
}
