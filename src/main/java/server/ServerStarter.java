package server;

import android.content.Context;

import net.server.ServerBootstrap;

import com.yanzhenjie.andserver.util.Executors;

import net.jalvovia.config.SocketConfig;

import handler.HandlerLoader;
import handler.ServerNames;
import handler.StartCallback;
import handler.WildcardHandler;

import app.http.server.StartListener;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that builds, configures and starts the HTTP server from a config, then reports start or
 * failure to the config's listener.
 */
public final class ServerStarter implements Runnable {
    public final ServerConfig config;

    public ServerStarter(AndroidServerConfig config) {
        this.config = config;
    }

    @Override
    public final void run() {
        // Captured in a final local so the posted callbacks and shutdown hook can read it.
        final ServerConfig config = this.config;
        try {
            ServerBootstrap bootstrap = new ServerBootstrap();
            bootstrap.serverSocketFactory = null;
            int timeout = config.timeout;
            bootstrap.socketConfig = new SocketConfig(timeout, true, 0, true, true);
            bootstrap.localAddress = null;
            bootstrap.listenerPort = config.port;
            bootstrap.sslContext = null;
            bootstrap.setupHandler = new ServerConfig.HttpConfig();
            bootstrap.serverInfo = ServerNames.SERVER_INFO;

            // This cast fails for any config that is not an AndroidServerConfig; the failure lands
            // in the catch below and is reported as a start error.
            AndroidServerConfig androidConfig = (AndroidServerConfig) config;
            Context context = androidConfig.context;
            WildcardHandler handler = new WildcardHandler(context);
            HandlerLoader loader = new HandlerLoader(context);
            try {
                // Reflection failures while registering are rethrown unchecked so the outer catch
                // reports them through the listener.
                loader.register(handler, androidConfig.documentRoot);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            if (bootstrap.handlerMap == null) {
                bootstrap.handlerMap = new HashMap<>();
            }
            // A single wildcard entry routes every request path to the one handler.
            bootstrap.handlerMap.put("*", handler);

            bootstrap.exceptionLogger = org.apache.httpcore.c_2.a;

            (config.http = bootstrap.create()).start();
            config.started = true;

            Executors.getInstance();
            // The listener is notified on the executor's posted thread, not on this server thread.
            Executors.c.post(new Runnable() {
                @Override
                public final void run() {
                    StartCallback listener = config.listener;
                    if (listener != null) {
                        ((StartListener) listener).startedLatch.countDown();
                    }
                }
            });

            // Shuts the server down when the process exits normally.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public final void run() {
                    config.http.a(TimeUnit.SECONDS);
                }
            });
        } catch (final Exception e) {
            Executors.getInstance();
            Executors.c.post(new Runnable() {
                @Override
                public final void run() {
                    StartCallback listener = config.listener;
                    if (listener != null) {
                        StartListener startListener = (StartListener) listener;
                        AtomicReference reference;
                        // Record the first failure only.
                        do {
                            reference = startListener.errorRef;
                        } while (!reference.compareAndSet(null, e) && reference.get() == null);
                        // Both latches are released so a waiter on either start or stop is not
                        // left blocked after a failed start.
                        startListener.startedLatch.countDown();
                        startListener.stoppedLatch.countDown();
                    }
                }
            });
        }
    }
}
