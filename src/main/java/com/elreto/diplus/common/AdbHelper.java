/*
 * Keeps one ADB connection to the device's own adbd and runs shell commands over it. init sets the
 * context and endpoint finder. ensureConnected reuses a live socket while the connection mode read
 * from settings is unchanged, and otherwise reconnects over TCP port 5555, where the route allows
 * falling back to the wireless-debugging endpoint and a tcpip:5555 request. connectSocket is the
 * one place that builds the socket and AdbConnection, and disconnect resets socket, connection,
 * connected and mode together. Static helpers read ADB global settings and the TCP port property.
 */
package com.elreto.diplus.common;

import android.content.ContentResolver;
import android.content.Context;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import app.util.DeviceFeatures;

import tls.AdbConnection;
import tls.AdbKeyStore;
import tls.AdbStream;

public final class AdbHelper {

    public Context context;

    public boolean connected = false;
    public Socket socket;
    public AdbConnection connection;
    public AdbEndpointFinder endpointFinder;
    public AdbConnectionMode mode;

    /**
     * Requires wireless debugging to be on. Connects to the finder's local endpoint, using TLS
     * when that endpoint reports TLS, and asks adbd to listen on tcpip:5555. It then returns true
     * only once a plain connection to port 5555 succeeds.
     */
    public final boolean enableTcpip() {
        if (!isWifiAdbEnabled(context.getContentResolver())) {
            return false;
        }

        AdbEndpointFinder.Endpoint localEndpoint = endpointFinder.findEndpoint();
        if (localEndpoint == null) {
            Log.w("AdbHelper", "No local ADB endpoint found");
            return false;
        }

        if (!connectSocket("127.0.0.1", localEndpoint.port, 1000,
                true, localEndpoint.transport == AdbEndpointFinder.Transport.TLS, false)) {
            return false;
        }

        // A throw while reading is treated as part of adbd switching modes, so it is only logged.
        // The finally block always drops this endpoint connection before port 5555 is polled.
        try (AdbStream stream = connection.open(AdbHelper.TcpipCmd)) {
            while (!stream.closed) {
                stream.read();
            }
        } catch (Throwable ignored) {
            Log.i("AdbHelper", "Dynamic ADB connection closed while switching to tcpip:5555");
        } finally {
            disconnect();
        }
        // The first attempt runs at once, then retries follow every 250 ms. Example: if no attempt
        // succeeds, the loop gives up after about 10 000 ms, roughly 40 retries.
        final long deadline = SystemClock.elapsedRealtime() + 10_000L;
        while (!tryConnectTcp5555()) {
            SystemClock.sleep(250L);
            if (SystemClock.elapsedRealtime() >= deadline) {
                return false;
            }
        }
        return true;
    }


    public final synchronized boolean ensureConnected() {
        if (!DeviceFeatures.isAdbSupported()) {
            return false;
        }

        // currMode is null when init has not set context and endpointFinder, which selects the
        // localhost:5555 path without a read timeout.
        final AdbConnectionMode currMode = context != null && endpointFinder != null ? AdbConnectionMode.read(context) : null;
        if (socket != null
                && socket.isConnected() && !socket.isClosed()
                && connection != null
                && connection.isConnected()
                && connected) {
            // A live connection is reused only if it was made under the mode read now. A changed
            // setting forces a reconnect.
            if (currMode == mode) {
                return true;
            } else {
                disconnect();
            }
        }

        if (currMode == null) {
            return connectSocket("localhost", 5555, 10_000, false, false, true);
        }

        final boolean connectedSuccess = switch (currMode.route(AppUtils.isSdkAtLeast32())) {
            case TCP_5555 -> tryConnectTcp5555();
            case TCP_5555_THEN_DYNAMIC_BOOTSTRAP -> tryConnectTcp5555() || enableTcpip();
        };

        // The mode is stored only on success. disconnect clears it, so after a failure the next
        // call starts over.
        if (connectedSuccess) {
            mode = currMode;
        }
        return connectedSuccess;
    }

    /**
     * Always disconnects first, so at most one socket exists. timeoutMillis bounds the TCP
     * connect, and when forever is false reads time out after 10 s. The ADB handshake gets 10 s.
     * On a false handshake or any throw, everything is torn down and false is returned.
     */
    public final boolean connectSocket(String host, int port, int timeoutMillis, boolean server, boolean useTls, boolean forever) {
        disconnect();

        try {
            socket = new Socket();

            socket.connect(new InetSocketAddress(host, port), timeoutMillis);
            if (!forever) {
                socket.setSoTimeout(10_000);
            }

            AdbConnection connection = new AdbConnection();
            connection.keyPair = AdbKeyStore.Holder.INSTANCE.keyPair;
            connection.useTls = useTls;
            connection.socket = socket;
            connection.inputStream = socket.getInputStream();
            connection.outputStream = socket.getOutputStream();

            socket.setTcpNoDelay(true);

            // Assigned before the handshake so that disconnect on failure also closes this
            // connection.
            this.connection = connection;
            connected = connection.connect(10_000, TimeUnit.MILLISECONDS);
            if (!connected) {
                disconnect();
            }
            return connected;
        } catch (Throwable e) {
            Log.w("AdbHelper", "ADB connect failed: " + host + ":" + port, e);
            disconnect();
            return false;
        }
    }

    public final boolean tryConnectTcp5555() {
        final AdbEndpointFinder.Source source = AdbEndpointFinder.Source.TCP_5555;
        final AdbEndpointFinder.Endpoint endpoint = AdbEndpointFinder.probeEndpoint(5555, source);
        // A TLS listener on 5555 is rejected because this path connects without TLS.
        if (endpoint == null || endpoint.transport == AdbEndpointFinder.Transport.TLS) {
            return false;
        }
        return connectSocket("127.0.0.1", 5555, 1000, true, false, true);
    }

    /*
     * 类 AdbHelper 中的运行Shell
     */
    public final synchronized String runShell(String command) {
        // Returns null when no connection can be made. Chunks are decoded with the default charset
        // and appended until adbd closes the stream. A read error ends the loop and keeps what was
        // collected, while a failure to open the stream disconnects and returns null.
        if (ensureConnected()) {
            try (AdbStream stream = connection.open("shell:" + command)) {
                StringBuilder output = new StringBuilder();
                try {
                    while (!stream.closed) {
                        output.append(new String(stream.read()));
                    }
                } catch (Throwable ignored) {
                }
                return output.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                disconnect();
            }
        }
        return null;
    }

    public final String runCommand(String command) {
        return runShell(command);
    }

    /** Runs the command on a background thread without waiting for its output. */
    public final void execute(String command) {
        // A daemon thread, so it does not keep the process alive. The output is discarded.
        Thread thread = new Thread(() -> runShell(command), "adb-exec");
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the connection; the next command connects again. */
    public final void invalidate() {
        disconnect();
    }

    /** The connection mode was changed: drops the connection and connects in the new mode. */
    public final void reload() {
        disconnect();
        // ensureConnected is synchronized, so this reconnect waits for any command in progress on
        // the same helper.
        Thread thread = new Thread(this::ensureConnected, "adb-reload");
        thread.setDaemon(true);
        thread.start();
    }

    /** The shared helper holds a live shell connection. */
    public static boolean hasShellAccess() {
        // Locks the shared helper's monitor like its synchronized methods do. It reports only the
        // stored fields and sends nothing to adbd.
        AdbHelper helper = AppUtils.appCache;
        synchronized (helper) {
            return helper.connected && helper.connection != null && helper.socket != null && !helper.socket.isClosed();
        }
    }

    /**
     * Polls every 50 ms for up to 2 s, and a match counts only if it still holds 300 ms later.
     * Example: it matches at 100 ms and again at 400 ms, so the result is true. After the
     * deadline, one last check decides.
     */
    public static boolean waitForState(BooleanSupplier condition, boolean expected) {
        final long deadline = SystemClock.elapsedRealtime() + 2000;
        while (SystemClock.elapsedRealtime() < deadline) {
            if (condition.getAsBoolean() == expected) {
                SystemClock.sleep(300);
                if (condition.getAsBoolean() == expected) {
                    return true;
                }
            }
            SystemClock.sleep(50);
        }
        return condition.getAsBoolean() == expected;
    }

    private static final int TCP_PORT_5555 = 5555;

    public static int getTcpPort() {
        // A missing, zero or negative property becomes -1.
        final int port = SystemProperties.getInt("service.adb.tcp.port", -1);
        return port > 0 ? port : -1;
    }

    public static boolean getSettingFlag(ContentResolver resolver, String key) {
        boolean ret = false;
        try {
            // An absent setting reads as 0, which gives false. Exceptions also give false and are
            // logged only when wirelessAdbEnabled is set.
            ret = Settings.Global.getInt(resolver, key, 0) != 0;
        } catch (Throwable t) {
            if (AppUtils.wirelessAdbEnabled) {
                Log.i("diplus", "Ret", t);
            }
        }
        return ret;
    }

    public static boolean isWifiAdbEnabled(ContentResolver resolver) {
        return getSettingFlag(resolver, "adb_wifi_enabled");
    }

    public static boolean isTcp5555Enabled() {
        return getTcpPort() == TCP_PORT_5555;
    }

    public static boolean isAdbEnabled(ContentResolver resolver) {
        // Requires adb_enabled, plus either the TCP port set to 5555 or wireless debugging.
        return getSettingFlag(resolver, "adb_enabled")
                && (isTcp5555Enabled() || isWifiAdbEnabled(resolver));
    }

    public final synchronized void init(Context context) {
        // Runs once, since a non-null endpointFinder marks it done. On unsupported devices nothing
        // is set, and ensureConnected returns false there anyway.
        if (!DeviceFeatures.isAdbSupported() || endpointFinder != null) {
            return;
        }

        final Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        this.context = applicationContext != null ? applicationContext : context;
        endpointFinder = new AdbEndpointFinder(this.context);
    }

    private static final String TcpipCmd = "tcpip:5555";

    /**
     * Closes the connection before the socket, ignoring errors from either. It also clears mode,
     * so the next ensureConnected builds a fresh connection.
     */
    public final synchronized void disconnect() {
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable ignored) {
            }
            connection = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Throwable ignored) {
            }
            socket = null;
        }
        connected = false;
        mode = null;
    }

}
