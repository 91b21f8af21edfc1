/*
 * Holds this process's connection to a remote data service, which it gets from a main service, and
 * wraps the remote calls so that a missing service gives a fallback value (false, null or a
 * failure JSON) rather than a broken call. refreshService asks the main service for the data
 * service and passes the result to setDataService. setDataService swaps the binder under the
 * object's lock, moves each registered listener from the old service to the new one, links a death
 * watcher, and schedules a retry one second later whenever no service remains. Callers go through
 * getDataService, which refreshes when no service is held, then hand a call object to SafeRunner;
 * the many alias methods only forward to these few. Static fields publish the newest client
 * process-wide, and the JSON helpers turn remote replies into arrays or the nested page and point
 * types.
 */
package com.elreto.diplus.logic.client;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import app.dispatch2.DispatchTask;
import app.display.BydCallTask;
import app.obbetra.AlarmLog;
import app.util.AppUtils;
import app.util.DeviceTask;

import com.elreto.diplus.safe.DiplusDataListener;
import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.db.bm.TripInfo;
import com.elreto.diplus.service.IMainService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class LogicServiceClient implements AutoCloseable {
    /**
     * Wait before reconnectTask runs after the service is found missing; each post of
     * reconnectTask in this class is preceded by removing it, so at most one retry from here is
     * queued.
     */
    private static final int RECONNECT_DELAY_MS = 1000;
    /**
     * Given both when there is no data service and as the default for callOrDefault, so callLogic
     * answers with a JSON object whose success is false instead of null.
     */
    private static final String LOGIC_UNAVAILABLE = "{\"success\":false,\"msg\":\"logic runtime unavailable\"}";

    /**
     * The process-wide client under the names its users read it by: the newest client
     * (instance, current, INSTANCE) and the one the navigation activity shares (sharedInstance).
     */
    public static volatile LogicServiceClient instance;
    public static volatile LogicServiceClient current;
    public static volatile LogicServiceClient INSTANCE;
    public static volatile LogicServiceClient sharedInstance;

    /**
     * Source of the data service; read under the lock by refreshService and isActive, and cleared
     * by close and disconnect.
     */
    public IMainService mainService;
    /**
     * dataService and binder change together under the lock; binder is compared by identity to
     * tell whether a new service is really a different connection.
     */
    public DiplusDataService dataService;
    public IBinder binder;
    /**
     * The watcher linked to binder, or null when nothing is linked or linking failed; it is kept
     * so the same object can be unlinked when the binder is replaced.
     */
    public BinderDeathWatcher deathWatcher;
    public Runnable pendingRunnable;
    /**
     * Bumped under the lock on each binder change and on close; the value reached by a change is
     * handed to the task posted at the end of setDataService.
     */
    public long generation;
    /**
     * Main-looper handler: retries, death handling and readyCallback all run on the main thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Listeners are copied under the lock before any remote call, so the list is never iterated
     * while another thread changes it.
     */
    public final ArrayList<DiplusDataListener> dataListeners = new ArrayList<>();
    public final DispatchTask reconnectTask = new DispatchTask(this, 10);
    public final boolean enabled;
    /** Only a shared client becomes the process-wide sharedInstance. */
    public final boolean shared;
    /** Run once the main service is connected and published. */
    public Runnable readyCallback;

    /**
     * A call with the binder already held changes nothing, except that a repeated null re-arms the
     * retry, so a client with no service keeps retrying every second.
     */
    public final void setDataService(final DiplusDataService nextDataService) {
        final IBinder nextBinder = nextDataService == null ? null : nextDataService.asBinder();
        final IBinder previousBinder;
        final DiplusDataService previousDataService;
        final BinderDeathWatcher previousDeathWatcher;
        final ArrayList<DiplusDataListener> listenersSnapshot;
        long currentGeneration;
        synchronized (this) {
            previousBinder = binder;
            // Identity check: the same binder again means no swap, so listeners are not registered
            // twice and generation stays the same.
            if (previousBinder == nextBinder) {
                if (nextDataService == null) {
                    handler.removeCallbacks(reconnectTask);
                    handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
                }
                return;
            }
            previousDataService = dataService;
            previousDeathWatcher = deathWatcher;
            // The remote calls below run after the lock is released, so a slow remote call does
            // not hold the client's monitor.
            listenersSnapshot = new ArrayList<>(dataListeners);
            dataService = nextDataService;
            binder = nextBinder;
            deathWatcher = null;
            currentGeneration = ++generation;
            // A new state is being set, so a retry queued for the old one is dropped; it is posted
            // again further down if no service results.
            handler.removeCallbacks(reconnectTask);
        }

        // The watcher saved for the old binder is the one unlinked; flags 0 match the linkToDeath
        // call.
        if (previousBinder != null && previousDeathWatcher != null) {
            previousBinder.unlinkToDeath(previousDeathWatcher, 0);
        }
        // Each listener is handed to the old service with 0 here, and to the new one with 1
        // further down.
        for (DiplusDataListener listener : listenersSnapshot) {
            if (previousDataService != null) {
                SafeRunner.runQuietly(new ParcelRemoteCall(previousDataService, listener, 0));
            }
        }

        if (nextBinder != null) {
            final BinderDeathWatcher nextDeathWatcher = new BinderDeathWatcher(this, nextBinder);
            boolean linked = false;
            try {
                // linkToDeath throws when the binder's process is already gone, so a service that
                // died before it arrived is caught here.
                nextBinder.linkToDeath(nextDeathWatcher, 0);
                linked = true;
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", e);
                }
            }
            // Checked again under the lock because another setDataService may have swapped the
            // binder while linking ran; in that case this result is dropped.
            synchronized (this) {
                if (binder == nextBinder && linked) {
                    deathWatcher = nextDeathWatcher;
                } else if (binder == nextBinder) {
                    dataService = null;
                    binder = null;
                }
            }
        }

        for (DiplusDataListener listener : listenersSnapshot) {
            // Read again for every listener, so a service dropped by a failed link is not used;
            // when it is null, getDataService asks the main service again.
            final DiplusDataService currentDataService = getDataService();
            if (currentDataService != null) {
                SafeRunner.runQuietly(new ParcelRemoteCall(currentDataService, listener, 1));
            }
        }

        // Example: the main service returned null, so dataService stays null and reconnectTask is
        // posted to run after 1000 ms.
        synchronized (this) {
            if (dataService == null) {
                handler.removeCallbacks(reconnectTask);
                handler.postDelayed(reconnectTask, RECONNECT_DELAY_MS);
            }
        }
        if (nextBinder != null) {
            handler.post(new androidx.camera.core.impl.e(this, nextBinder, currentGeneration, 8));
        }
    }

    @Override
    public final void close() {
        final DiplusDataService previousDataService;
        final IBinder previousBinder;
        final BinderDeathWatcher previousDeathWatcher;
        final ArrayList<DiplusDataListener> listenersSnapshot;
        synchronized (this) {
            handler.removeCallbacks(reconnectTask);
            previousDataService = dataService;
            previousBinder = binder;
            previousDeathWatcher = deathWatcher;
            listenersSnapshot = new ArrayList<>(dataListeners);
            dataListeners.clear();
            pendingRunnable = null;
            ++generation;
            mainService = null;
            dataService = null;
            binder = null;
            deathWatcher = null;
        }
        for (DiplusDataListener listener : listenersSnapshot) {
            if (previousDataService != null) {
                SafeRunner.runQuietly(new ParcelRemoteCall(previousDataService, listener, 0));
            }
        }
        if (previousBinder != null && previousDeathWatcher != null) {
            previousBinder.unlinkToDeath(previousDeathWatcher, 0);
        }
        // The static names are cleared only while they still point at this client, so closing an
        // older client leaves a newer one published.
        if (instance == this) {
            setInstance(null);
        }
        if (sharedInstance == this) {
            sharedInstance = null;
        }
    }

    /**
     * Reads mainService under the lock but calls getBydService outside it; a null main service and
     * a failed call both hand null to setDataService, which then schedules a retry.
     */
    public final void refreshService() {
        final IMainService currentService;
        synchronized (this) {
            currentService = mainService;
        }
        final DiplusDataService nextDataService;
        if (currentService == null) {
            nextDataService = null;
        } else {
            DiplusDataService localDataService = null;
            try {
                localDataService = currentService.getBydService();
            } catch (Throwable e) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "Ret", e);
                }
            }
            nextDataService = localDataService;
        }
        setDataService(nextDataService);
    }

    /**
     * Every client built here is enabled and shared, and is published at once, replacing any
     * earlier client without closing it.
     */
    public LogicServiceClient() {
        enabled = true;
        shared = true;
        setInstance(this);
    }

    /**
     * The three names are written together here so they agree.
     */
    private static void setInstance(LogicServiceClient client) {
        instance = client;
        current = client;
        INSTANCE = client;
    }

    /**
     * A missing service gives false before any call object is built; otherwise the Boolean from
     * callOrDefault is unboxed.
     */
    public final boolean invokeCommand(final int command, final String argument) {
        final DiplusDataService currentDataService = getDataService();
        return currentDataService != null
                && (Boolean) SafeRunner.callOrDefault(new CommandCall(currentDataService, command, true, argument, 0),
                Boolean.FALSE);
    }

    public final String callLogic(final String request) {
        final DiplusDataService currentDataService = getDataService();
        return currentDataService != null
                ? (String) SafeRunner.callOrDefault(new LogicRequestCall(2, currentDataService, request), LOGIC_UNAVAILABLE)
                : LOGIC_UNAVAILABLE;
    }

    /**
     * Returns null without a service; the call object takes start and end before deviceType.
     */
    public final String queryRange(final int type, final int deviceType, final long start, final long end) {
        final DiplusDataService currentDataService = getDataService();
        return currentDataService != null
                ? (String) SafeRunner.callOrDefault(new RangeQueryCall(currentDataService, type, start, end, deviceType), null)
                : null;
    }

    /**
     * Device task 7 replies with a JSON array of AlarmLog; a null or empty reply parses to the
     * empty default, giving Collections.emptyList, otherwise a fixed-size list backed by the
     * parsed array.
     */
    public final List queryRecords(final int deviceType, final long argument) {
        final String json = callDevice(7, deviceType, argument);
        final AlarmLog[] records = fromJsonOr(new AlarmLog[0], AlarmLog[].class, json);
        return records.length == 0 ? Collections.emptyList() : Arrays.asList(records);
    }

    /**
     * Fast path reads under the lock; the slow path refreshes outside it, since the refresh makes
     * a remote call, then reads the field again, which may still be null.
     */
    public final DiplusDataService getDataService() {
        final DiplusDataService currentDataService;
        synchronized (this) {
            currentDataService = dataService;
        }
        if (currentDataService != null) {
            return currentDataService;
        }
        refreshService();
        synchronized (this) {
            return dataService;
        }
    }

    /**
     * Same as queryRecords with device task 5 and TripInfo.
     */
    public final List queryTrips(final int deviceType, final long argument) {
        final String json = callDevice(5, deviceType, argument);
        final TripInfo[] trips = fromJsonOr(new TripInfo[0], TripInfo[].class, json);
        return trips.length == 0 ? Collections.emptyList() : Arrays.asList(trips);
    }

    /**
     * Null without a service; DeviceTask takes argument1 before deviceType.
     */
    public final String callDevice(final int task, final int deviceType, final long argument1) {
        final DiplusDataService currentDataService = getDataService();
        if (currentDataService == null) {
            return null;
        }
        return (String) SafeRunner.callOrDefault(new DeviceTask(currentDataService, task, argument1, deviceType, 1), null);
    }

    public final boolean isBydReady() {
        final DiplusDataService currentDataService = getDataService();
        if (currentDataService == null) {
            return false;
        }
        return (Boolean) SafeRunner.callOrDefault(new BydCallTask(currentDataService, 12), Boolean.FALSE);
    }

    /**
     * Null or empty json returns defaultValue without parsing; a parse failure also returns it,
     * and is logged only when wireless adb is on. Example: fromJsonOr(new AlarmLog[0],
     * AlarmLog[].class, "") gives the empty array.
     */
    public static <T> T fromJsonOr(final T defaultValue, final Class<T> valueType, final String json) {
        if (json == null || json.isEmpty()) {
            return defaultValue;
        }
        try {
            return GsonFactory.getInstance().fromJson(json, valueType);
        } catch (Throwable e) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "Ret", e);
            }
        }
        return defaultValue;
    }

    /** Makes this client the process-wide one and connects its data service; then runs readyCallback. */
    public final void publish() {
        setInstance(this);
        refreshService();
        Runnable callback;
        synchronized (this) {
            callback = readyCallback;
        }
        // readyCallback runs even when the refresh found no service, and it is posted rather than
        // called, so it runs later on the main thread.
        if (callback != null) {
            handler.post(callback);
        }
    }

    /** Drops the main service and its data service (the activity is leaving); no reconnect is tried. */
    public final void disconnect() {
        synchronized (this) {
            mainService = null;
        }
        // setDataService(null) posts a retry when no service is left, so removing reconnectTask
        // has to come after it.
        setDataService(null);
        synchronized (this) {
            handler.removeCallbacks(reconnectTask);
        }
    }

    public final void reconnect() {
        refreshService();
    }

    /**
     * Reads the field only; unlike getDataService it never starts a refresh.
     */
    public final synchronized boolean isConnected() {
        return dataService != null;
    }

    /**
     * Any exception from the remote call, such as a dead binder, reads as inactive.
     */
    public final boolean isActive() {
        IMainService currentService;
        synchronized (this) {
            currentService = mainService;
        }
        if (currentService == null) {
            return false;
        }
        try {
            return currentService.isActive();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Aliases of getDataService, so they too may refresh.
     */
    public final DiplusDataService getService() {
        return getDataService();
    }

    public final DiplusDataService getBackend() {
        return getDataService();
    }

    public final String resolveName(String key) {
        DiplusDataService currentDataService = getDataService();
        return currentDataService == null ? null
                : (String) SafeRunner.callOrDefault(new StringRemoteCall(2, currentDataService, key), null);
    }

    /** A logic command with an argument; false without a service or when it fails. */
    public final boolean sendCommand(int command, String argument) {
        return invokeCommand(command, argument);
    }

    /**
     * Same path as sendCommand(int, String).
     */
    public final boolean putString(int command, String value) {
        return invokeCommand(command, value);
    }

    /** A JSON request to the logic runtime; the failure object when it cannot be reached. */
    public final String sendCommand(String request) {
        return callLogic(request);
    }

    /**
     * fetch, request and query all forward unchanged to queryRange.
     */
    public final String fetch(int type, int deviceType, long start, long end) {
        return queryRange(type, deviceType, start, end);
    }

    public final String request(int type, int deviceType, long start, long end) {
        return queryRange(type, deviceType, start, end);
    }

    public final String query(int type, int deviceType, long start, long end) {
        return queryRange(type, deviceType, start, end);
    }

    /**
     * count is passed as deviceType, before as start and flags as end of queryRange.
     */
    public final String fetchSessionJson(int type, int count, long before, int flags) {
        return queryRange(type, count, before, flags);
    }

    /**
     * type is used as the device task number.
     */
    public final String fetchLogJson(int type, int count, long before) {
        return callDevice(type, count, before);
    }

    /**
     * getAlarms and getPickerTimes read the same records through device task 7.
     */
    public final List getAlarms(int count, long before) {
        return queryRecords(count, before);
    }

    public final List getPickerTimes(int count, long before) {
        return queryRecords(count, before);
    }

    public final List getTrips(int count, long before) {
        return queryTrips(count, before);
    }

    /** The player is done with the file it had selected as the data service's source: the selection is cleared. */
    public final void release(String path) {
        DiplusDataService currentDataService = getDataService();
        if (path != null && currentDataService != null) {
            SafeRunner.runQuietly(() -> currentDataService.selectSource(""));
        }
    }

    /**
     * Aliases of fromJsonOr with the same behaviour.
     */
    public static <T> T fromJson(T defaultValue, Class<T> valueType, String json) {
        return fromJsonOr(defaultValue, valueType, json);
    }

    public static <T> T fromJsonArray(T defaultValue, Class<T> valueType, String json) {
        return fromJsonOr(defaultValue, valueType, json);
    }

    public static <T> T parse(T defaultValue, Class<T> valueType, String json) {
        return fromJsonOr(defaultValue, valueType, json);
    }

    public static <T> T parseJson(T defaultValue, Class<T> valueType, String json) {
        return fromJsonOr(defaultValue, valueType, json);
    }

    public static final class EmptyMarker {
    }

    /**
     * Gson keeps values set by a no-argument constructor, so a page whose JSON omits them keeps
     * nextSequence -1 and an empty, non-null points list.
     */
    public static final class TripPointPage {
        public long tripId;
        public boolean partial;
        public int resolutionMs;
        public boolean seriesAvailable;
        public long nextSequence = -1L;
        public boolean hasMore;
        public List<GpsPoint> points = Collections.emptyList();
    }

    public static final class GpsPoint {
        public long sequence;
        public long wallMs;
        public int speedTenthKmh;
        public int altitudeMeters;
        public int accuracyCm;
    }

    /**
     * As with TripPointPage, both lists default to empty rather than null and nextSequence to -1.
     */
    public static final class BatterySeriesPage {
        public long sessionId;
        public boolean partial;
        public int sourceIntervalMs;
        public int resolutionMs;
        public boolean seriesAvailable;
        public long nextSequence = -1L;
        public boolean hasMore;
        public List<VoltagePoint> voltagePoints = Collections.emptyList();
        public List<TemperaturePoint> temperaturePoints = Collections.emptyList();
    }

    public static final class VoltagePoint {
        public long sequence;
        public long wallMs;
        public int lowMv;
        public int highMv;
        public int deltaMv;
        public int socPermille;
    }

    public static final class TemperaturePoint {
        public long sequence;
        public long wallMs;
        public int lowDeciC;
        public int highDeciC;
        public int socPermille;
    }

    /** Told when the data service's process dies: the client asks its main service for the service again (a reconnect follows when there is none). */
    public static final class BinderDeathWatcher implements IBinder.DeathRecipient {
        public final LogicServiceClient client;
        public final IBinder binder;

        public BinderDeathWatcher(LogicServiceClient client, IBinder binder) {
            this.client = client;
            this.binder = binder;
        }

        @Override
        public void binderDied() {
            client.handler.post(() -> {
                boolean current;
                synchronized (client) {
                    current = client.binder == binder;
                }
                if (current) {
                    client.refreshService();
                }
            });
        }
    }
}
