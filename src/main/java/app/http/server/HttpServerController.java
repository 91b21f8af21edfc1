package app.http.server;

import android.content.Context;
import android.util.Log;

import com.elreto.diplus.service.VehicleClient;

import server.AndroidServerConfig;
import server.ServerStarter;

/**
 * Starts and stops the embedded HTTP server that serves the /api routes and the website
 * directory. Starting runs ServerStarter on its own thread and does not wait: the listener's
 * latches tell when the server is up, stopped, or why it failed.
 */
public final class HttpServerController {
    /** The port the app's share links name (PlayerClickListener). */
    public static final int PORT = 8988;
    public static final int SOCKET_TIMEOUT_MS = 10_000;

    public final Context context;
    public AndroidServerConfig config;
    public StartListener listener;
    public Thread starterThread;

    public HttpServerController(VehicleClient context) {
        this.context = context;
    }

    public final synchronized void start() {
        if (config != null) {
            return;
        }
        AndroidServerConfig.AndroidConfigBuilder builder = new AndroidServerConfig.AndroidConfigBuilder(context);
        builder.port = PORT;
        builder.timeout = SOCKET_TIMEOUT_MS;
        listener = new StartListener();
        builder.listener = listener;
        config = new AndroidServerConfig(builder);
        starterThread = new Thread(new ServerStarter(config), "HttpServerStart");
        starterThread.start();
    }

    public final synchronized void stop() {
        AndroidServerConfig current = config;
        if (current == null) {
            return;
        }
        config = null;
        // A start still in progress finishes first, so the server it creates is the one stopped.
        Thread thread = starterThread;
        starterThread = null;
        if (thread != null) {
            try {
                thread.join(SOCKET_TIMEOUT_MS);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        Throwable error = listener == null ? null : listener.getError();
        if (error != null) {
            Log.w("HttpServerController", "HTTP server had failed to start: " + error);
        }
        current.stop();
    }
}
