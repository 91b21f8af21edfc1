/*
 * Starts the HTTP server described by an AndroidServerConfig on the thread that runs it and
 * reports the outcome to the config's StartListener. Success stores the running server in
 * config.http, sets started, releases startedLatch and registers a shutdown hook. Any exception
 * instead records the error and releases both latches, so threads waiting on start or stop do not
 * block.
 */
package server;

import android.content.Context;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.DispatcherHandler;
import com.yanzhenjie.andserver.util.Executors;

import org.apache.httpcore.ExceptionLogger;
import org.apache.httpcore.config.SocketConfig;
import org.apache.httpcore.impl.bootstrap.ServerBootstrap;

import handler.HandlerLoader;
import handler.StartCallback;

import app.http.server.StartListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class ServerStarter implements Runnable {
    public final ServerConfig config;

    public ServerStarter(AndroidServerConfig config) {
        this.config = config;
    }

    @Override
    public final void run() {
        final ServerConfig config = this.config;
        try {
            ServerBootstrap bootstrap = ServerBootstrap.bootstrap();
            // Null socket factory, local address and SSL context leave the bootstrap's defaults in
            // place, so the server uses plain sockets on config.port.
            bootstrap.setServerSocketFactory(null);
            int timeout = config.timeout;
            // config.timeout becomes SO_TIMEOUT on accepted sockets, and a linger of -1 leaves
            // SO_LINGER off.
            bootstrap.setSocketConfig(SocketConfig.custom().setSoTimeout(timeout).setSoReuseAddress(true)
                    .setSoLinger(-1).setSoKeepAlive(true).setTcpNoDelay(true).build());
            bootstrap.setLocalAddress(null);
            bootstrap.setListenerPort(config.port);
            bootstrap.setSslContext(null);
            bootstrap.setSslSetupHandler(new ServerConfig.HttpConfig());
            bootstrap.setServerInfo(AndServer.INFO);

            AndroidServerConfig androidConfig = (AndroidServerConfig) config;
            Context context = androidConfig.context;
            DispatcherHandler handler = new DispatcherHandler(context);
            HandlerLoader loader = new HandlerLoader(context);
            // The two reflection exceptions are wrapped so the outer catch reports them through
            // the listener like any other startup failure.
            try {
                loader.register(handler, androidConfig.documentRoot);
            } catch (InstantiationException e) {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            // The single dispatcher receives every request path.
            bootstrap.registerHandler("*", handler);

            bootstrap.setExceptionLogger(ExceptionLogger.NO_OP);

            (config.http = bootstrap.create()).start();
            // Set only after start returns, so a failed start leaves started false.
            config.started = true;

            // Listener notification runs on the AndServer executor, not this thread, and the
            // listener must be a StartListener.
            Executors.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    StartCallback listener = config.listener;
                    if (listener != null) {
                        ((StartListener) listener).startedLatch.countDown();
                    }
                }
            });

            Runtime.getRuntime().addShutdownHook(new Thread() {
                @Override
                public final void run() {
                    // Gives the server up to 3 seconds to finish on process shutdown.
                    config.http.shutdown(3, TimeUnit.SECONDS);
                }
            });
        } catch (final Exception e) {
            Executors.getInstance().post(new Runnable() {
                @Override
                public final void run() {
                    StartCallback listener = config.listener;
                    if (listener != null) {
                        StartListener startListener = (StartListener) listener;
                        AtomicReference reference;
                        // Record the first failure only.
                        do {
                            // The loop ends once the CAS stores e or another error is already
                            // present, which keeps the earlier one.
                            reference = startListener.errorRef;
                        } while (!reference.compareAndSet(null, e) && reference.get() == null);
                        // Both latches are released so callers waiting for either start or stop
                        // wake up and can read errorRef.
                        startListener.startedLatch.countDown();
                        startListener.stoppedLatch.countDown();
                    }
                }
            });
        }
    }
}
