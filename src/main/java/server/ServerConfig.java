package server;


import com.yanzhenjie.andserver.util.Executors;

import handler.StartCallback;

import app.http.server.StartListener;

import org.apache.httpcore.impl.bootstrap.HttpServer;
import org.apache.httpcore.impl.bootstrap.SSLServerSetupHandler;

import javax.net.ssl.SSLServerSocket;

import java.util.concurrent.TimeUnit;

/**
 * The abstract configuration used by the server, used to configure from {@link ConfigBuilder}.
 */
public abstract class ServerConfig<T extends ServerConfig.ConfigBuilder> {

    /**
     * The http server.
     */
    public HttpServer http;

    /**
     * Port.
     */
    public final int port;

    /**
     * Timeout.
     */
    public final int timeout;

    /**
     * The server callback.
     */
    public final StartCallback listener;

    /**
     * Whether the server is started.
     */
    public boolean started;

    /**
     * Copies the builder values once; port, timeout and listener are fixed for the life of the
     * config.
     */
    public ServerConfig(T builder) {
        this.port = builder.port;
        this.timeout = builder.timeout;
        this.listener = builder.listener;
    }

    /**
     * Builder holding the server settings.
     */
    public static abstract class ConfigBuilder<T extends ConfigBuilder, S extends ServerConfig> {

        /**
         * Port.
         */
        public int port;

        /**
         * Timeout.
         */
        public int timeout;

        /**
         * The server callback.
         */
        public StartCallback listener;

    }

    /**
     * Sets up the listening socket when the server runs over TLS: no client certificate is asked.
     */
    public static final class HttpConfig implements SSLServerSetupHandler {
        @Override
        public void initialize(SSLServerSocket socket) {
            socket.setNeedClientAuth(false);
        }
    }

    /**
     * Stop the Server.
     */
    public final void stop() {
        // Does nothing if start never succeeded, so the stopped latch is not released in that
        // case.
        if (!started) {
            return;
        }
        // Shutdown runs on a background executor so the caller is not blocked while the server
        // closes.
        Executors.getInstance().execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        // With no server instance, started stays true and the listener is never
                        // told.
                        if (http != null) {
                            http.shutdown(3, TimeUnit.SECONDS);
                            started = false;
                            // The stop notice is posted to the same executor thread used for the
                            // start notice.
                            Executors.getInstance().post(
                                    new Runnable() {
                                        @Override
                                        public final void run() {
                                            StartCallback listener = ServerConfig.this.listener;
                                            if (listener != null) {
                                                ((StartListener) listener).stoppedLatch.countDown();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }
}
