/*
 * Keeps at most one car-external audio session and drives it from start to release. A Session is
 * either live, started by startLive once all its StartState flags hold, or file-based. A file
 * session plays first through the remote ExternalPlayerService in startPlayer and otherwise
 * through RemoteAudioActivity in startActivityPlayer. Each try creates an Execution, the binder
 * callback the player uses to attach, report start and report finish; a callback acts only while
 * its execution is still current. finish clears the current session, confirms a stop, releases the
 * audio route, hands any focus request to a shell-thread task, and records failed releases in
 * releaseFailed.
 */
package com.elreto.diplus.host.persistent;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.elreto.diplus.activity.RemoteAudioActivity;
import com.elreto.diplus.safe.ShellThread;
import com.elreto.diplus.service.ExternalAudioCallback;
import com.elreto.diplus.service.ExternalPlayer;
import com.elreto.diplus.service.ExternalPlayerService;
import com.elreto.diplus.service.P2000Service;

import audio.StartState;
import app.display.DeathHandler;
import callback.StartCallback;
import jobs.UnlinkTask;
import launch.ActivityStarter;
import tasks.SessionTimeout;
import tasks.StopCheck;
import util.HostEnv;
import util.SessionTask;

import java.io.File;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs P2000 car-external audio sessions, either as live audio or as a file played by a remote player or an activity.
 */
public final class ExternalAudioController {
    /**
     * The one running session. finish clears it, and every Execution compares it with its own
     * session to tell whether it is still current.
     */
    public Session current;
    /**
     * Set once any route release fails and never cleared in this class, so cancel and cancelOwner
     * keep returning false afterward, even with no session.
     */
    public boolean releaseFailed;
    /**
     * Main-looper handler that runs start timeouts and session timeouts and delivers focus
     * changes.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each Execution takes the next value when constructed; the id is only used in log output.
     */
    public long nextExecutionId = 1L;
    public final P2000Service service;
    public final AudioManager audioManager;
    public final Consumer<Intent> activityStarter;

    /**
     * Ends the session only if it is still current; for any other session it just reports whether
     * no release has failed so far. It returns whether the route was released. If stopped is false
     * it first confirms a stop. A session with a stopCheck counts as stopped unless live audio
     * started and the check returns false. Otherwise the attached player is asked to stop, and a
     * missing player counts as stopped. Any exception leaves stopped false, which skips the route
     * release.
     */
    public final boolean finish(Session session, boolean success, boolean stopped, String reason) {
        Session current = this.current;
        if (current != session) {
            return !releaseFailed;
        }
        // Clearing current first makes every Execution of this session stop being current, so late
        // callbacks cannot reach finish again.
        this.current = null;
        StartState state = session.state;
        if (!state.ended) {
            state.ended = true;
        }
        this.handler.removeCallbacks(session.timeout);
        if (!stopped) {
            try {
                BooleanSupplier stopCheck = session.stopCheck;
                if (stopCheck != null) {
                    if (session.liveStarted && !stopCheck.getAsBoolean()) {
                        stopped = false;
                    } else {
                        stopped = true;
                    }
                } else {
                    Execution execution = session.execution;
                    if (execution != null) {
                        ExternalPlayer player = execution.player;
                        if (player != null && !player.stop()) {
                            stopped = false;
                        } else {
                            stopped = true;
                        }
                    } else {
                        stopped = true;
                    }
                }
            } catch (Throwable e) {
                HostEnv.log("\u8f66\u5916\u64ad\u653e\u5668\u505c\u6b62\u672a\u786e\u8ba4\uff1a" + e);
                stopped = false;
            }
        }
        Execution execution = session.execution;
        if (execution != null) {
            // Detaching cancels the start timeout and unlinks the player binder, whether or not
            // the stop was confirmed.
            execution.detach();
        }
        boolean released;
        // The route is released only after a confirmed stop, and a missing or inactive route
        // counts as released. releaseRoute is called by reflection with the caller identity
        // cleared, and a result of 0 means success.
        if (stopped) {
            ExternalAudioRoute.Route route = session.route;
            if (route != null) {
                ExternalAudioRoute.ensureLoaded();
                if (!route.active) {
                    released = true;
                } else {
                    long identity = Binder.clearCallingIdentity();
                    try {
                        released = ((Integer) ExternalAudioRoute.Reflection.releaseRoute.invoke(route.target,
                                route.token)).intValue() == 0;
                    } catch (Throwable e) {
                        released = false;
                    } finally {
                        Binder.restoreCallingIdentity(identity);
                    }
                }
            } else {
                released = true;
            }
        } else {
            released = false;
        }
        releaseFailed |= !released;
        // This step runs even when the route was not released, as long as a focus request was
        // made.
        if (session.focusRequest != null && audioManager != null) {
            long identity = Binder.clearCallingIdentity();
            try {
                ShellThread.post(new SessionTask(5, this, session));
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
        // The logged success is true only when the caller reported success and the route was
        // released.
        HostEnv.log(new StringBuilder("P2000 \u8f66\u5916\u4f1a\u8bdd\u7ed3\u675f owner=").append(session.owner)
                .append(", success=").append(success && released).append(", released=").append(released)
                .append(", reason=").append(reason).toString());
        return released;
    }

    /**
     * Builds the focus request from the route's attributes with delayed gain accepted, stores it
     * on the session so finish can see it, then requests focus. session.route must already be set.
     * Result 1 marks focus as granted, which startLive needs. Result 2 (delayed) leaves the flag
     * unset, and any other result throws.
     */
    public final void requestFocus(Session session) {
        AudioManager audioManager = this.audioManager;
        if (audioManager == null) {
            throw new IllegalStateException("Shell AudioManager \u4e0d\u53ef\u7528");
        }
        int result = audioManager.requestAudioFocus(session.focusRequest = new AudioFocusRequest.Builder(2)
                .setAudioAttributes(session.route.attributes).setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(new FocusListener(this, session), handler).build());
        if (result == 1) {
            session.state.focusGranted = true;
        } else if (result != 2) {
            throw new IllegalStateException("\u5b9e\u65f6\u8f66\u5916\u97f3\u9891\u7126\u70b9\u88ab\u62d2\u7edd");
        }
    }

    /**
     * Opens the file and passes its descriptor, the route attributes and this execution's binder
     * (wrapped in a Bundle) to RemoteAudioActivity. The new execution replaces session.execution,
     * so callbacks from earlier executions stop being current. Any failure, including failure to
     * open the file, finishes the session with an unconfirmed stop.
     */
    public final void startActivityPlayer(Session session) {
        Execution execution = new Execution(session, true);
        session.execution = execution;
        // The descriptor is closed when the block ends, after the intent has been passed to
        // activityStarter.
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(session.file, 268435456)) {
            Bundle bundle = new Bundle();
            bundle.putBinder("carExternalCallback", execution);
            Intent intent = new Intent(service.appContext, RemoteAudioActivity.class)
                    .setAction("com.elreto.diplus.action.PLAY_REMOTE_AUDIO").addFlags(805502976)
                    .putExtra("source", descriptor).putExtra("carExternalAttributes", session.route.attributes)
                    .putExtra("targetGain", HostEnv.targetGain).putExtra("carExternalCallback", bundle);
            activityStarter.accept(intent);
            // If no player attaches within 5000 ms, ExecutionTimeout mode 0 ends the session.
            handler.postDelayed(execution.startTimeout, 5000L);
        } catch (Throwable e) {
            finish(session, false, false, "\u8f66\u5916 Activity \u542f\u52a8\u5931\u8d25\uff1a" + e);
        }
    }

    /**
     * Called whenever a start condition may have changed. It returns without effect until the
     * conditions hold, and state.started blocks a second start.
     */
    public final void startLive(Session session) {
        StartState state = session.state;
        boolean ready;
        // Live audio starts once, when every precondition is met and the session has not ended.
        if (!state.ended && !state.started && state.sourceReady && state.sinkReady && state.focusGranted) {
            state.started = true;
            ready = true;
        } else {
            ready = false;
        }
        if (!ready) {
            return;
        }
        try {
            // liveStarted is set before the starter runs, so finish consults stopCheck even if the
            // starter throws.
            session.liveStarted = true;
            session.liveStarter.accept(session.route.attributes, new StartCallback(4, this, session));
            // Live audio running cancels the session timeout here; otherwise only finish cancels
            // it.
            handler.removeCallbacks(session.timeout);
            HostEnv.log("P2000 \u65b0\u8f66\u5916\u5b9e\u65f6\u97f3\u9891\u5df2\u5f00\u59cb\uff0cowner=" + session.owner);
        } catch (Throwable e) {
            // The cause is logged in place of its wrapper: for example, an
            // InvocationTargetException around an IllegalStateException reports the
            // IllegalStateException.
            finish(session, false, false,
                    new StringBuilder("\u5b9e\u65f6\u97f3\u9891\u542f\u52a8\u5931\u8d25\uff1a")
                    .append((e.getCause() != null ? e.getCause() : e).toString()).toString());
        }
    }

    public ExternalAudioController(P2000Service service, AudioManager audioManager, ActivityStarter activityStarter) {
        this.service = service;
        this.audioManager = audioManager;
        this.activityStarter = activityStarter;
    }

    /**
     * Links the execution to the remote service's binder death, then asks the service to play with
     * this execution as its callback. The start timeout is armed only when play returns true. A
     * missing service, a false result or any exception detaches this execution and retries through
     * the activity with a new one.
     */
    public final void startPlayer(Session session) {
        Execution execution = new Execution(session, false);
        session.execution = execution;
        ExternalPlayerService playerService = service.getExternalPlayerService();
        if (playerService != null) {
            try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(session.file, 268435456)) {
                (execution.playerBinder = playerService.asBinder()).linkToDeath(execution.deathRecipient, 0);
                if (playerService.play(descriptor, 0, session.route.attributes, HostEnv.targetGain, execution)) {
                    handler.postDelayed(execution.startTimeout, 5000L);
                    return;
                }
            } catch (Throwable e) {
                HostEnv.log("\u8f66\u5916\u64ad\u653e\u5668 remote \u672a\u53d7\u7406\uff0c\u5c1d\u8bd5 Activity\uff1a" + e);
            }
        }
        // The remote player is missing or refused the file: fall back to the activity.
        execution.detach();
        startActivityPlayer(session);
    }

    /**
     * Finishes the current session with stopped=false, so a stop is confirmed first. With no
     * session it returns true unless an earlier release failed.
     */
    public final synchronized boolean cancel() {
        Session current = this.current;
        boolean result = false;
        if (current == null) {
            if (!releaseFailed) {
                result = true;
            }
        } else {
            result = finish(current, false, false, "\u53d6\u6d88\u8f66\u5916\u97f3\u9891");
        }
        return result;
    }

    /**
     * Cancels only when the given owner holds the current session; otherwise it answers as cancel
     * does with no session. owner must be non-null.
     */
    public final synchronized boolean cancelOwner(String owner) {
        Session current = this.current;
        return current != null && owner.equals(current.owner) ? cancel() : !releaseFailed;
    }

    /**
     * State of one request. route, focusRequest and execution are filled in later, and execution
     * is replaced on each play attempt.
     */
    public final class Session {
        public ExternalAudioRoute.Route route;
        public AudioFocusRequest focusRequest;
        public Execution execution;
        public boolean handled;
        /**
         * finish relies on this flag to decide whether stopCheck's answer counts.
         */
        public boolean liveStarted;
        public final StartState state = new StartState();
        public final SessionTimeout timeout = new SessionTimeout(this, 4);
        public final File file;
        public final String owner;
        public final BiConsumer<AudioAttributes, Consumer<Throwable>> liveStarter;
        /**
         * finish treats a session that has a stopCheck as live and one without as file playback.
         */
        public final BooleanSupplier stopCheck;

        public Session(File file, String owner, BiConsumer liveStarter, StopCheck stopCheck) {
            this.file = file;
            this.owner = owner;
            this.liveStarter = liveStarter;
            this.stopCheck = stopCheck;
        }
    }

    /**
     * Binder callback for one play attempt. Every callback locks the controller and checks
     * isCurrent, so calls from a replaced or finished execution are ignored.
     */
    public final class Execution extends ExternalAudioCallback.Stub {
        public static final int DEFAULT_FLAGS = 0;
        public ExternalPlayer player;
        public IBinder playerBinder;
        public final long id = ExternalAudioController.this.nextExecutionId++;
        /**
         * The death recipient and start timeout are created per execution, so removing or
         * unlinking them leaves other attempts untouched.
         */
        public final DeathHandler deathRecipient = new DeathHandler(this, 1);
        public final ExecutionTimeout startTimeout = new ExecutionTimeout(this, 0);
        public final Session session;
        public final boolean viaActivity;

        public Execution(Session session, boolean viaActivity) {
            this.session = session;
            this.viaActivity = viaActivity;
        }

        /** Controller that owns this execution. */
        public final ExternalAudioController controller() {
            return ExternalAudioController.this;
        }

        @Override
        public final boolean attachPlayer(ExternalPlayer player) {
            synchronized (ExternalAudioController.this) {
                if (isCurrent() && this.player == null && player != null) {
                    try {
                        if (playerBinder == null) {
                            (playerBinder = player.asBinder()).linkToDeath(this.deathRecipient, 0);
                        }
                        this.player = player;
                        ExternalAudioController.this.handler.removeCallbacks(startTimeout);
                        return true;
                    } catch (Throwable e) {
                        ExternalAudioController.this.finish(session, false, true,
                                "\u64ad\u653e\u5668\u521b\u5efa\u65f6\u5df2\u9000\u51fa");
                        return false;
                    }
                }
                return false;
            }
        }

        @Override
        public final void onStarted() {
            synchronized (ExternalAudioController.this) {
                if (isCurrent()) {
                    HostEnv.log(new StringBuilder("\u65b0\u8f66\u5916\u6587\u4ef6\u5df2\u5f00\u59cb execution=").append(id)
                            .append(", \u672b\u7aef=").append(viaActivity ? "Activity" : "remote").toString());
                }
                return;
            }
        }

        @Override
        public final void onFinished(String reason, boolean success, boolean stopped) {
            synchronized (ExternalAudioController.this) {
                if (isCurrent()) {
                    ExternalAudioController.this.finish(session, success, stopped, reason);
                }
                return;
            }
        }

        /**
         * Both checks are needed, because the session may still be current after a newer execution
         * has replaced this one, as in the activity fallback.
         */
        public final boolean isCurrent() {
            Session current = ExternalAudioController.this.current;
            Session session = this.session;
            return current == session && session.execution == this;
        }

        /**
         * Leaves session.execution untouched, so callers follow it with a new execution or a
         * finished session to stop this one being current.
         */
        public final void detach() {
            ExternalAudioController.this.handler.removeCallbacks(startTimeout);
            if (playerBinder != null) {
                ShellThread.post(new UnlinkTask(this, 14));
            }
        }
    }
}
