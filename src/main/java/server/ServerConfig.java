package server;

import bootstrap.ExceptionListener;

import com.yanzhenjie.andserver.util.Executors;

import handler.StartCallback;

import app.http.server.StartListener;

import org.apache.httpcore.impl.bootstrap.HttpServer;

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
     * Server exception listener.
     */
    public static final class HttpConfig implements ExceptionListener {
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
        Executors.getInstance().a.execute(
                new Runnable() {
                    @Override
                    public final void run() {
                        // With no server instance, started stays true and the listener is never
                        // told.
                        if (http != null) {
                            http.a(TimeUnit.SECONDS);
                            started = false;
                            Executors.getInstance();
                            // The stop notice is posted to the same executor thread used for the
                            // start notice.
                            Executors.c.post(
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
