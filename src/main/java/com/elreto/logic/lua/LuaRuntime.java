package com.elreto.logic.lua;

import android.util.Log;

import app.byd.BydDevice;
import lifecycle.Startable;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the "lua:" commands of a command chain (LuaJ). One session lives from start to stop: a
 * single worker thread and one set of globals, so scripts see what earlier ones left. The
 * global "car" hands a script the vehicle device the ApiProvider supplies.
 */
public final class LuaRuntime implements Startable {
    public static final String TAG = "LuaRuntime";
    public final ApiProvider apiProvider;
    public volatile Session session;
    public volatile String lastError;

    public interface ApiProvider {
        BydDevice provide();
    }

    public LuaRuntime(ApiProvider apiProvider) {
        this.apiProvider = apiProvider;
    }

    /** One running Lua state; closed after stop, when its executor is shut down. */
    public static final class Session {
        public final LuaRuntime owner;
        public final Globals globals;
        public final ExecutorService executor = Executors.newSingleThreadExecutor();
        public final AtomicInteger pendingCount = new AtomicInteger();
        public volatile boolean closed;

        public Session(LuaRuntime owner) {
            this.owner = owner;
            this.globals = JsePlatform.standardGlobals();
            final ApiProvider provider = owner.apiProvider;
            globals.set("car", new org.luaj.vm2.lib.ZeroArgFunction() {
                @Override
                public LuaValue call() {
                    return CoerceJavaToLua.coerce(provider.provide());
                }
            });
        }

        /** Marks the session closed; tasks still queued find it closed and do nothing. */
        public final void execute() {
            closed = true;
        }
    }

    /**
     * Runs one command ("lua:" prefix optional) in the session, then the callback. An error in
     * the script is reported, not thrown. The pending count taken by the caller is given back.
     */
    public static void runScript(Session session, String script, int priority, Runnable callback) {
        try {
            if (session.closed) {
                return;
            }
            String code = script.regionMatches(true, 0, "lua:", 0, 4) ? script.substring(4) : script;
            synchronized (session.globals) {
                session.globals.load(code, "cmd" + priority).call();
            }
        } catch (Throwable err) {
            session.owner.reportError(String.valueOf(err.getMessage()));
        } finally {
            session.pendingCount.decrementAndGet();
            if (callback != null) {
                callback.run();
            }
        }
    }

    public final void reportError(String error) {
        lastError = error;
        Log.w(TAG, error);
    }

    @Override
    public synchronized void start() {
        if (session == null || session.closed) {
            session = new Session(this);
        }
    }

    @Override
    public synchronized void stop() {
        Session current = session;
        session = null;
        if (current != null) {
            current.closed = true;
            current.executor.shutdownNow();
        }
    }
}
