/*
 * Runs a request and reply loop for vehicle diagnostics. N3 builds each request frame from the
 * native handle, and DiagnosticChannel sends it. When the last send used the OTA route, replies
 * come back as native big-data frames through the listener. handleFrame checks each reply and
 * delivers it as a DiagnosticResult, and a non-final result schedules a follow-up task 20 ms
 * later. Each request takes a new id from sequence and posts a timeout on a main-thread Handler.
 * retry and the listener ignore anything stale, and fail stops the loop at most once by running
 * failureAction.
 */
package app.byd;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bigdata.AbsBYDAutoBigDataListener;
import android.os.Handler;
import android.os.Looper;

import app.audio.CallbackDispatcher;
import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.so.N3;

import java.util.Arrays;
import java.util.function.Consumer;

public final class DiagnosticSession implements AutoCloseable {
    public final Runnable failureAction;
    public final Consumer<DiagnosticResult> resultCallback;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DiagnosticChannel channel;
    public final long handle;
    /**
     * While the last send used the MQTT route, native frames are ignored. An error inside any
     * callback ends the session through fail.
     */
    public final AbsBYDAutoBigDataListener listener = new AbsBYDAutoBigDataListener() {
        @Override
        public void onNeedRendRegisterTable(int option) {
            synchronized (DiagnosticSession.this) {
                if (!isActive()) return;
                try {
                    N3.j(option, handle);
                } catch (Throwable err) {
                    fail();
                }
            }
        }

        @Override
        public void onDataEventChanged(int eventType, BYDAutoEventValue data) {
            synchronized (DiagnosticSession.this) {
                if (!isActive() || channel.useMqttRoute) return;
                try {
                    handleFrame(N3.h(handle, data));
                } catch (Throwable err) {
                    fail();
                }
            }
        }

        @Override
        public void onWholeFrameDataChanged(byte[] raw) {
            synchronized (DiagnosticSession.this) {
                if (!isActive() || channel.useMqttRoute) return;
                try {
                    handleFrame(N3.i(handle, raw));
                } catch (Throwable err) {
                    fail();
                }
            }
        }
    };
    public final Object lock = new Object();
    public boolean started;
    public boolean closed;
    public boolean faulted;
    /**
     * A counter used as the request id. Every new request, reply, retry and close increments it,
     * so older ids stop matching.
     */
    public int sequence;
    /**
     * Records whether the current request was built in fallback mode; retry reads it to choose the
     * next step.
     */
    public boolean useFallback;

    public DiagnosticSession(ControlContext context, String module, Consumer<DiagnosticResult> resultCallback, Runnable failureAction, boolean requireDiagnostic) {
        this.resultCallback = resultCallback;
        this.failureAction = failureAction;
        // The channel is built first, so if neither diagnostic device is available, construction
        // fails before the native handle is opened.
        channel = new DiagnosticChannel(context, new CallbackDispatcher(this, 4));
        handle = N3.f(context, module);
        if (handle == 0L) throw new IllegalStateException("车辆诊断能力不可用");
        if (requireDiagnostic) {
            try {
                // This runs only when requireDiagnostic is set. If it throws, close releases the
                // handle that was just opened and the error propagates.
                N3.k(handle);
            } catch (Throwable err) {
                close();
                throw err;
            }
        }
    }

    public boolean isActive() {
        return started && !closed && !faulted;
    }

    /**
     * Every caller in this class already holds the instance monitor. Pending timeouts and
     * follow-ups are removed before failureAction runs, so none of them fires afterwards.
     */
    public void fail() {
        if (faulted || closed) return;
        faulted = true;
        handler.removeCallbacksAndMessages(null);
        failureAction.run();
    }

    /**
     * started is set before registration, so the first requestData passes isActive. If registering
     * the channel or the native listener throws, the session is closed and the error is rethrown.
     * Errors inside requestData end in fail instead and are not rethrown.
     */
    public void start() {
        synchronized (lock) {
            synchronized (this) {
                if (started || closed) return;
                started = true;
            }
            try {
                channel.register();
                N3.m(handle, listener);
                requestData(false);
            } catch (Throwable err) {
                close();
                throw err;
            }
        }
    }

    /**
     * Each call takes a new id and clears pending tasks, so only the newest request's timeout
     * stays posted. An empty frame from N3 ends the session. A failed send goes straight to retry
     * with the same id. The timeout is 15 s on a route's first send (routeFlag) and 5 s after
     * that.
     */
    public synchronized void requestData(boolean fallback) {
        if (!isActive()) return;
        try {
            byte[] frame = N3.c(handle, fallback);
            if (frame == null || frame.length == 0) {
                fail();
                return;
            }
            useFallback = fallback;
            int requestId = ++sequence;
            handler.removeCallbacksAndMessages(null);
            if (!channel.send(frame, fallback)) {
                retry(requestId);
                return;
            }
            if (isActive() && requestId == sequence) {
                long timeout = channel.routeFlag ? 15_000L : 5_000L;
                handler.postDelayed(new androidx.core.content.res.a(requestId, 6, this), timeout);
            }
        } catch (Throwable err) {
            fail();
        }
    }

    /**
     * Ids that are no longer current are ignored. A failed normal request is reissued in fallback
     * mode. A failed fallback request asks N3.l for a final frame and passes it to handleFrame, or
     * fails if there is none. Example: retry(3) with sequence 3 and no fallback raises sequence to
     * 4, and then requestData(true) takes id 5.
     */
    public synchronized void retry(int requestId) {
        if (!isActive() || requestId != sequence) return;
        sequence++;
        handler.removeCallbacksAndMessages(null);
        if (!useFallback) {
            requestData(true);
            return;
        }
        try {
            int[] result = N3.l(handle);
            if (result == null) fail();
            else handleFrame(result);
        } catch (Throwable err) {
            fail();
        }
    }

    /**
     * Accepts only 12-element frames with index 0 equal to 0 and index 3 equal to 8. Index 1 must
     * be 1 to 8 and becomes the result type, and index 2 must be 0 or 1. The eight values from
     * index 4 on become the payload.
     */
    public void handleFrame(int[] raw) {
        if (!isActive() || raw == null || raw.length != 12 || raw[0] != 0 || raw[3] != 8) return;
        int flags = raw[1];
        if (flags < 1 || flags > 8 || (raw[2] != 0 && raw[2] != 1)) return;

        // Raising sequence makes the pending timeout's id stale, and removing callbacks drops the
        // timeout outright.
        sequence++;
        handler.removeCallbacksAndMessages(null);
        // A reply on the OTA path clears the shared otaFallback flag that decodeFrame sets for
        // MQTT replies.
        if (!channel.useMqttRoute) DiagnosticChannel.otaFallback = false;

        // A flag of 1 sets faulted, which makes isActive false and ends the loop without calling
        // failureAction. A flag of 0 posts the follow-up 20 ms later.
        faulted = raw[2] == 1;
        resultCallback.accept(new DiagnosticResult(Arrays.copyOfRange(raw, 4, raw.length), raw[1], System.currentTimeMillis(), faulted));

        if (!faulted) {
            handler.postDelayed(new androidx.camera.core.impl.d_2(this, 15), 20L);
        }
    }

    @Override
    public void close() {
        // sequence is raised and tasks are cleared under the instance monitor, so queued timeouts
        // and follow-ups go stale, and then the native listener is unregistered. Channel listeners
        // are released only if start ran, since only start registers them. Each registered flag is
        // cleared before its listener is unregistered.
        synchronized (lock) {
            boolean wasStarted;
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
                wasStarted = started;
                started = false;
                sequence++;
                handler.removeCallbacksAndMessages(null);
            }
            try {
                N3.a(handle, listener);
            } catch (Throwable err) {
                // Ignored: close must release the channel
            }
            if (wasStarted) {
                DiagnosticChannel channel = this.channel;
                if (channel.otaRegistered) {
                    channel.otaRegistered = false;
                    try {
                        channel.ota.unregisterListener(channel.otaListener);
                    } catch (Throwable ignored) {
                    }
                }
                if (channel.mqttRegistered) {
                    channel.mqttRegistered = false;
                    try {
                        channel.mqtt.unregisterListener(channel.mqttListener);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * A single validated reply frame. lastFrame is true when the frame's index 2 was 1, after
     * which the session stops requesting.
     */
    public static final class DiagnosticResult {
        public final int[] payload;
        public final int type;
        public final long timestamp;
        public final boolean lastFrame;

        public DiagnosticResult(int[] payload, int type, long timestamp, boolean lastFrame) {
            this.payload = payload;
            this.type = type;
            this.timestamp = timestamp;
            this.lastFrame = lastFrame;
        }
    }
}
