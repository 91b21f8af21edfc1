package com.elreto.diplus.host;

import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.elreto.diplus.logic.LogicHostStatus;
import com.elreto.diplus.safe.DiplusDataService;

import dispatch.ButtonClickListener;
import gl.readback.HostOwner;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Brings up the P2000 logic host and keeps its Binder: a launch goes through adb (launcher), then
 * binding is tried after a delay (binderSource) until the host answers; a dead host is launched
 * again with a fresh retry count. An older host found running is asked to exit first (legacy
 * state). status is what the screens show, told to the status listener on each change.
 */
public final class LogicHostCoordinator {
    public static final int DEFAULT_INDEX = 0;
    public static final int MAX_RETRIES = 3;
    public static final long RETRY_DELAY_MS = 3000L;
    public static final long LEGACY_TIMEOUT_MS = 10000L;

    public final Object lock = new Object();
    public final Handler handler;
    public final Runnable launcher;
    public final Supplier<IBinder> binderSource;
    public Consumer<LogicHostStatus> statusListener;
    public volatile LogicHostStatus status;
    public volatile boolean disabled;
    public volatile HostOwner launchConfig;
    public String legacyVersion;
    public boolean legacyExitPending;
    public boolean legacyExitDone;
    public boolean launchWaiting;
    public int retryCount;
    public IBinder binder;
    public final IBinder.DeathRecipient deathRecipient = new DeathWatch();
    public final Runnable bindTask = this::tryBind;
    public final Runnable retryTask = this::tryLaunchViaAdb;
    public final Runnable legacyTimeoutTask = this::onLegacyTimeout;

    public LogicHostCoordinator(Handler handler, Runnable launcher, Supplier<IBinder> binderSource) {
        this.handler = handler;
        this.launcher = launcher;
        this.binderSource = binderSource;
    }

    public static LogicHostStatus errorStatus(String message) {
        return new LogicHostStatus(0, message, 0, 0, 0, "");
    }

    public final void notifyStatus() {
        Consumer<LogicHostStatus> listener = statusListener;
        if (listener != null) {
            listener.accept(status);
        }
    }

    public final void scheduleBind(long delayMs) {
        handler.removeCallbacks(bindTask);
        handler.postDelayed(bindTask, delayMs);
    }

    public final void scheduleRetry() {
        handler.removeCallbacks(retryTask);
        handler.postDelayed(retryTask, RETRY_DELAY_MS);
    }

    /** Tries to get the host's Binder; without one a launch still waiting binds again later. */
    public final void tryBind() {
        if (disabled || isConnected()) {
            return;
        }
        IBinder found = binderSource.get();
        if (found == null || !found.isBinderAlive()) {
            if (launchWaiting) {
                scheduleRetry();
            }
            return;
        }
        synchronized (lock) {
            try {
                found.linkToDeath(deathRecipient, 0);
            } catch (RemoteException error) {
                return;
            }
            binder = found;
        }
        resetLaunchState();
        clearLegacyState();
        retryCount = 0;
        status = new LogicHostStatus(2, "P2000\u903b\u8f91\u670d\u52a1\u5df2\u8fde\u63a5", 0, 0, 0, "");
        notifyStatus();
    }

    /** Launches the host through adb, up to MAX_RETRIES times before giving up with an error. */
    public final void tryLaunchViaAdb() {
        if (disabled || launchConfig == null || isConnected()) {
            return;
        }
        if (retryCount >= MAX_RETRIES) {
            resetLaunchState();
            status = errorStatus("P2000\u903b\u8f91\u5bbf\u4e3b\u542f\u52a8\u5931\u8d25");
            notifyStatus();
            return;
        }
        retryCount++;
        launchWaiting = true;
        status = new LogicHostStatus(1, "\u6b63\u5728\u542f\u52a8 P2000\u903b\u8f91\u670d\u52a1", 0, 0, retryCount, "");
        notifyStatus();
        launcher.run();
        scheduleBind(1000L);
    }

    public final boolean isConnected() {
        synchronized (lock) {
            return binder != null && binder.isBinderAlive();
        }
    }

    /** The host's service while connected, else null. */
    public final DiplusDataService getService() {
        synchronized (lock) {
            return binder == null ? null : DiplusDataService.Stub.asInterface(binder);
        }
    }

    /** The launch config of a launch still waiting for its host, else null. */
    public final HostOwner getPending() {
        return launchWaiting ? launchConfig : null;
    }

    /** Called with the lock held: forgets the linked Binder. */
    public final void unlinkService() {
        IBinder old = binder;
        binder = null;
        if (old != null) {
            try {
                old.unlinkToDeath(deathRecipient, 0);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public final void resetLaunchState() {
        launchWaiting = false;
        handler.removeCallbacks(bindTask);
        handler.removeCallbacks(retryTask);
    }

    public final void clearLegacyState() {
        legacyVersion = null;
        legacyExitPending = false;
        legacyExitDone = false;
        handler.removeCallbacks(legacyTimeoutTask);
    }

    public final void onLegacyTimeout() {
        if (legacyExitPending) {
            legacyExitPending = false;
            status = errorStatus("\u65e7 P2000\u903b\u8f91\u670d\u52a1\u9000\u51fa\u8d85\u65f6");
            notifyStatus();
        }
    }

    /** A death notice of the host's Binder; handled on the coordinator's thread. */
    public final void onBinderDied(IBinder dead) {
        handler.post(new ButtonClickListener(5, this, dead));
    }

    /** Stops launching and forgets the host. */
    public final void disable() {
        disabled = true;
        resetLaunchState();
        clearLegacyState();
        synchronized (lock) {
            unlinkService();
        }
    }

    final class DeathWatch implements IBinder.DeathRecipient {
        @Override
        public void binderDied() {
        }

        @Override
        public void binderDied(IBinder who) {
            onBinderDied(who);
        }
    }
}
