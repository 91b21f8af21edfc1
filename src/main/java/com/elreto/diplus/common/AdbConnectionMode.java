/*
 * Stores the ADB connection choice as a string in a private multi-process preferences file and
 * turns it into one of two routes. Both stored strings and list indices map to the three
 * constants, and any unknown string or index falls back to AUTO. Callers load the saved mode with
 * read, then ask route whether the dynamic bootstrap should follow the fixed TCP 5555 attempt.
 */
package com.elreto.diplus.common;

import android.content.Context;
import android.content.SharedPreferences;

public enum AdbConnectionMode {
    /**
     * Default: fixed TCP 5555 route, adding the dynamic bootstrap only when it is allowed.
     */
    AUTO("auto"),

    /**
     * Fixed ADB TCP port only; never uses the dynamic bootstrap.
     */
    TCP_5555("tcp_5555"),

    /**
     * Always uses fixed TCP 5555 followed by the dynamic bootstrap.
     */
    DYNAMIC("dynamic");
    /**
     * The string saved under the "mode" key. fromValue matches against it, so renaming one makes
     * already saved choices read back as AUTO.
     */
    private final String value;

    AdbConnectionMode(String value) {
        this.value = value;
    }

    /**
     * Position in a selection list. It must stay in step with fromIndex so that a value
     * round-trips, e.g. DYNAMIC gives 2 and fromIndex(2) gives DYNAMIC.
     */
    public int index() {
        switch (this) {
            case TCP_5555:
                return 1;
            case DYNAMIC:
                return 2;
            case AUTO:
            default:
                return 0;
        }
    }

    public static AdbConnectionMode fromIndex(int index) {
        switch (index) {
            case 1:
                return TCP_5555;
            case 2:
                return DYNAMIC;
            case 0:
            default:
                return AUTO;
        }
    }

    /**
     * A null or unknown string matches no constant, because equals on a constant's value returns
     * false. A missing or damaged preference therefore behaves like the default.
     */
    public static AdbConnectionMode fromValue(String value) {
        for (AdbConnectionMode mode : values()) {
            if (mode.value.equals(value)) {
                return mode;
            }
        }
        return AUTO;
    }

    public static AdbConnectionMode read(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        // read and save must use the same file name and key. With no application context, the
        // given context is used instead.
        SharedPreferences preferences = appContext.getSharedPreferences("adb_connection", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        return fromValue(preferences.getString("mode", AUTO.value));
    }

    public boolean save(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }
        SharedPreferences preferences = appContext.getSharedPreferences("adb_connection", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // commit writes synchronously and returns whether the write succeeded, and save passes
        // that result to the caller.
        return preferences.edit().putString("mode", value).commit();
    }

    /**
     * Only AUTO looks at the flag: AUTO with true gives the bootstrap route, and AUTO with false
     * gives plain TCP 5555. TCP_5555 and DYNAMIC ignore the flag.
     */
    public Route route(boolean dynamicBootstrapAllowed) {
        if (this == TCP_5555) {
            return Route.TCP_5555;
        }
        if (this == DYNAMIC) {
            return Route.TCP_5555_THEN_DYNAMIC_BOOTSTRAP;
        }
        return dynamicBootstrapAllowed
                ? Route.TCP_5555_THEN_DYNAMIC_BOOTSTRAP
                : Route.TCP_5555;
    }

    public enum Route {
        TCP_5555,
        TCP_5555_THEN_DYNAMIC_BOOTSTRAP
    }
}
