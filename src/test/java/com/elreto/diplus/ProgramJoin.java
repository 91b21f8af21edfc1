package com.elreto.diplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.bydauto.AbsBYDAutoDevice;
import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bodywork.BYDAutoBodyworkDevice;
import android.os.Looper;
import androidx.preference.PreferenceManager;

import app.util.PermissionChecker;

import com.elreto.diplus.service.MainService;
import com.elreto.diplus.service.P2000Service;
import com.elreto.diplus.service.SignedLogicHostService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: the program joined as it joins itself (the car on, the logic host, MainService bound
 * to it, each bound as the system binds them), for the tests that run a job through all of them.
 */
public final class ProgramJoin {
    public final SignedLogicHostService host;
    public final MainService main;

    /** Waits up to 20 s for done, letting the fake clock run so delayed retries come due. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** A reading as the car's SDK reports it, set on the vehicle stand-in. */
    public static void set(AbsBYDAutoDevice device, int featureId, int intValue, double doubleValue) {
        BYDAutoEventValue v = new BYDAutoEventValue();
        v.intValue = intValue;
        v.doubleValue = doubleValue;
        device.set(new int[] {featureId}, v);
    }

    /** The car's power level (0 off, 1 and up on) through the vehicle stand-in. */
    public static void power(int level) {
        BYDAutoEventValue value = new BYDAutoEventValue();
        value.intValue = level;
        BYDAutoBodyworkDevice.getInstance(RuntimeEnvironment.getApplication())
                .set(new int[] {BYDAutoBodyworkDevice.POWER_LEVEL}, value);
    }

    /** The joined logic host with one automation rule on its triggers: item id compared by op with value shows the toast. */
    public com.elreto.diplus.host.persistent.PersistentLogicHost rule(int id, String op, int value, String toast) {
        com.elreto.diplus.host.persistent.PersistentLogicHost logic = host.hostService.persistentHost;
        logic.carService.settings.enableTrigger = true;
        logic.triggerConfig.apply("{\"r\":{\"id\":" + id + ",\"condition\":{\"items\":[{\"id\":" + id + ",\"op\":\"" + op
                + "\",\"value\":" + value + "}]},\"cmd\":\"TOAST:" + toast + "\"}}");
        logic.triggerRegistry.reload();
        logic.updateActiveIds(true);
        return logic;
    }

    /** The logic host alone, as the car starts it: the car on, its service created. */
    public static P2000Service startHost() {
        serverStopped();
        power(1);
        return Robolectric.buildService(SignedLogicHostService.class).create().get().hostService;
    }

    /**
     * Waits until the host's own web server listens (its start latch), then for its first answer: a poll
     * alone may run out while the host is still starting, and the next request then finds no listener.
     */
    public static void serving(P2000Service service) throws InterruptedException {
        waitFor(() -> service.persistentHost.httpServer != null);
        // The start is told on the main looper, which waitFor runs.
        waitFor(() -> service.persistentHost.httpServer.listener.startedLatch.getCount() == 0);
        waitFor(() -> get("/api/trips").startsWith("200"));
    }

    /** The privacy step accepted, the permissions granted, shared storage there and the car on. */
    public static void prepare(Application app) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("need_accept", false).commit();
        shadowOf(app).grantPermissions(PermissionChecker.REQUIRED_PERMISSIONS);
        ShadowEnvironment.addExternalDir("sdcard");
        power(1);
    }

    /** Starts both services with the privacy step accepted and auto start allowed; waits for the settings. */
    public ProgramJoin(Application app) throws InterruptedException {
        prepare(app);
        serverStopped();
        host = Robolectric.buildService(SignedLogicHostService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, SignedLogicHostService.class),
                new ComponentName(app, SignedLogicHostService.class), host.onBind(new Intent()));
        app.getSharedPreferences("adb_bootstrap", 4).edit().putBoolean("auto_enabled_v2", true).commit();
        Intent start = new Intent("com.elreto.diplus.service").setPackage("com.elreto.diplus");
        main = Robolectric.buildService(MainService.class, new Intent(start)).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start,
                new ComponentName(app, MainService.class), main.onBind(start));
        waitFor(() -> main.getRemote() != null && main.settingsReceived);
    }

    /** Empties the trip store, whose database (under a static path) every test of one JVM shares. */
    public static void clearTripStore(jalmerio.AndroidJalmeRio store) throws InterruptedException {
        Thread clear = new Thread(() -> store.database().clearAllTables());
        clear.start();
        clear.join();
    }

    /** An earlier test's host stops its web server in the background: its answers must not be taken for the new host's. */
    static void serverStopped() {
        try {
            waitFor(() -> get("/").contains("ConnectException"));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A GET of the local API (127.0.0.1:8988) as "code body", or the failure's text. */
    public static String get(String path) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + app.http.server.HttpServerController.PORT + path).openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            java.io.InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return code + " " + (in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }
}
