/*
 * Probes cell balancing state. start registers the diagnostic channel and a data listener, then
 * sends a request; replies and pushed data come in through the listener or onFrame, are checked,
 * and go to the frame, result or error consumers. A generation counter is bumped on every reply,
 * request, failure and close, so stale timeouts and retries can see they are out of date. A failed
 * or timed-out non-forced request is retried once with forceRead true; a failure while forced, or
 * while building the payload, marks the probe faulted. start and close are serialized on lock
 * before taking the instance monitor, and a closed probe never runs again.
 */
package com.elreto.diplus.safe;

import android.hardware.bydauto.BYDAutoEventValue;
import android.hardware.bydauto.bigdata.AbsBYDAutoBigDataListener;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.audio.CallbackDispatcher;

import com.elreto.diplus.service.ControlContext;
import com.elreto.diplus.service.ResultCallback;
import com.elreto.diplus.so.N3;

import java.util.Arrays;
import java.util.function.Consumer;

import app.util.AppUtils;
import app.byd.DiagnosticChannel;

/**
 * 电芯均衡状态探针
 */
public final class CellBalancer implements AutoCloseable {
    /**
     * Set by N3.d in the constructor; it is never zero once construction succeeds, because a zero
     * handle throws.
     */
    public final long                        nativeHandle;
    public final Handler                     handler       = new Handler(Looper.getMainLooper());
    /**
     * Outer lock for start and close, taken before the instance monitor in both, so the two
     * lifecycle calls never interleave.
     */
    public final Object                      lock          = new Object();
    public final DiagnosticChannel           monitor;
    public final Consumer<RawFrame>          frameConsumer;
    public final Consumer<BalanceResult>     resultConsumer;
    public final Consumer<String>            errorConsumer;
    /**
     * Once close sets closed, start, requests, timeouts and frames all return early.
     */
    public boolean                           closed;
    /**
     * Set only by fail and never cleared, so one error silences all later frames and requests even
     * though running stays true.
     */
    public boolean                           faulted;
    public boolean                           running;
    public boolean                           forceRead;
    /**
     * Incremented on each reply, request, failure and close; a request keeps its value so later
     * callbacks can tell whether anything happened since.
     */
    public int                               generation;
    /**
     * The Runnable posted on handler for the current request; null when none is pending.
     */
    public androidx.core.content.res.a       pendingTimeout;
    /**
     * Native callbacks lock this probe and are dropped unless it is running and not closed.
     */
    public final AbsBYDAutoBigDataListener   dataListener  = new AbsBYDAutoBigDataListener() {
                                                              @Override public final void onNeedRendRegisterTable(int table) {
                                                                  synchronized (CellBalancer.this) {
                                                                      if (running && !closed) {
                                                                          N3.j(table, nativeHandle);
                                                                      }
                                                                  }
                                                              }

                                                              @Override public final void onWholeFrameDataChanged(byte[] bytes) {
                                                                  synchronized (CellBalancer.this) {
                                                                      // Frame and event data are ignored while the channel
                                                                      // uses its MQTT route.
                                                                      if (running && !closed && !monitor.useMqttRoute) {
                                                                          onFrame(N3.i(nativeHandle, bytes));
                                                                      }
                                                                  }
                                                              }

                                                              @Override public final void onDataEventChanged(int eventId, BYDAutoEventValue eventValue) {
                                                                  synchronized (CellBalancer.this) {
                                                                      if (running && !closed && !monitor.useMqttRoute) {
                                                                          onFrame(N3.h(nativeHandle, eventValue));
                                                                      }
                                                                  }
                                                              }
                                                          };

    /**
     * The channel is built before the native handle; a zero handle aborts construction with
     * IllegalStateException.
     */
    public CellBalancer(final ControlContext controlContext, final String name, final int type, final ResultCallback<RawFrame> frameConsumer, final ResultCallback<BalanceResult> resultConsumer, final ResultCallback<String> errorConsumer) {
        this.frameConsumer = frameConsumer; this.resultConsumer = resultConsumer; this.errorConsumer = errorConsumer;
        monitor             = new DiagnosticChannel(controlContext, new CallbackDispatcher(this, 3));
        nativeHandle = N3.d(controlContext, type, name);
        if (nativeHandle == 0L) {
            throw new IllegalStateException("电芯均衡数据能力不可用");
        }
    }

    /**
     * Not synchronized itself; every caller in this class holds the instance monitor.
     */
    public final void cancelTimeout() {
        Runnable runnable = pendingTimeout;
        if (runnable == null) {
            return;
        }
        handler.removeCallbacks(runnable);
        pendingTimeout = null;
    }

    /**
     * values[0] is the channel, values[1] the sequence, values[2] the type and values[3] the
     * payload length, followed by the payload.
     */
    public final synchronized void onFrame(int[] values) {
        if (!running || closed || faulted || values == null || values.length < 4) {
            return;
        }
        int type  = values[2];
        if (type < 0 || type > 2) {
            return;
        }
        int count = values[3];
        // Example: a length-7 array with count 3 passes (3 + 4 = 7), while count 4 would read past
        // the end and is dropped.
        if (count <= 0 || count + 4 > values.length) {
            return;
        }
        int[] payload = Arrays.copyOfRange(values, 4, count + 4);
        // Type 1 is a result: bumping generation retires the request. Example: a request armed at
        // generation 5, the result makes it 6, and a timeout carrying 5 then does nothing.
        if (type == 1) {
            ++generation;
            cancelTimeout();
            if (!monitor.useMqttRoute) {
                DiagnosticChannel.otaFallback = false;
            }
            if (this.resultConsumer != null) {
                this.resultConsumer.accept(new BalanceResult(payload));
                return;
            }
            return;
        } else {
            if (frameConsumer != null) {
                frameConsumer.accept(new RawFrame(values[0], payload, values[1]));
            }
            if (type == 2) {
                return;
            }
            if (!monitor.useMqttRoute) {
                DiagnosticChannel.otaFallback = false;
            }
            // Type 0 also retires the current request like a result and posts a follow-up task on
            // the main looper after 20 ms.
            ++generation;
            cancelTimeout();
            handler.postDelayed(new androidx.camera.core.impl.d_2(this, 14), 20L);
        }
    }

    /**
     * The payload comes from N3.b; an exception or an empty payload fails the probe at once, with
     * no retry.
     */
    public final void requestBalance(final boolean forceRead) {
        synchronized (this) {
            if (running && !closed && !faulted) {
                byte[] payload;
                try {
                    payload = N3.b(nativeHandle, forceRead);
                }
                catch (Throwable t) {
                    fail("读取电芯均衡累计时间失败");
                    return;
                }
                if (payload == null || payload.length == 0) {
                    fail("读取电芯均衡累计时间失败");
                    return;
                }
                this.forceRead = forceRead;
                // Taken before send, so the checks below can detect a frame, close or failure that
                // happened during send.
                int requestGeneration = ++generation;
                cancelTimeout();
                if (!monitor.send(payload, forceRead)) {
                    synchronized (this) {
                        // The retry runs only if nothing retired this request meanwhile; a
                        // non-forced attempt gets one forced retry, and a failed forced attempt
                        // calls fail.
                        if (requestGeneration == generation && !closed && !faulted) {
                            ++generation;
                            cancelTimeout();
                            if (this.forceRead) {
                                fail("发送电芯均衡诊断请求失败");
                            } else {
                                requestBalance(true);
                            }
                        }
                    }
                    return;
                }
                // If a reply already arrived during send, no timeout is armed.
                if (requestGeneration != generation || closed || faulted) {
                    return;
                }
                // The wait is 15 s when monitor.routeFlag is set and 5 s otherwise.
                final long timeoutMs = monitor.routeFlag ? 15000L : 5000L;
                // Stored in pendingTimeout, so a reply, failure or close can remove it through
                // cancelTimeout.
                androidx.core.content.res.a timeout = pendingTimeout = new androidx.core.content.res.a(requestGeneration, 5, this);
                handler.postDelayed(timeout, timeoutMs);
            }
        }
    }

    /** The timeout of request requestGeneration fired: handled as a failed send, unless an answer came. */
    public final synchronized void onRequestTimeout(int requestGeneration) {
        if (requestGeneration == generation && !closed && !faulted) {
            ++generation;
            cancelTimeout();
            // Same rule as a failed send: a non-forced attempt gets one forced retry, and a forced
            // one fails.
            if (this.forceRead) {
                fail("读取电芯均衡累计时间超时");
            } else {
                requestBalance(true);
            }
        }
    }

    /**
     * Reports at most one error: the first call sets faulted, and later calls, or calls after
     * close, return quietly. Callers in this class hold the monitor.
     */
    public final void fail(String msg) {
        if (faulted || closed) {
            return;
        }
        faulted = true;
        ++generation;
        cancelTimeout();
        Consumer<String> errConsumer = errorConsumer;
        if (errConsumer != null) {
            errConsumer.accept(msg);
        }
    }

    @Override
    public final void close() {
        synchronized (lock) {
            synchronized (this) {
                if (closed) {
                    return;
                }
                // Bumping generation here turns any timeout or retry already queued into a no-op.
                closed = true;
                running = false;
                ++generation;
                cancelTimeout();
            }
            // The native detach runs outside the instance monitor but still under lock; its errors
            // are only logged, and only when AppUtils.wirelessAdbEnabled.
            try {
                N3.a(nativeHandle, dataListener);
            }
            catch (Throwable t) {
                if (AppUtils.wirelessAdbEnabled) {
                    Log.i("diplus", "NoRet", t);
                }
            }
            // 注销诊断通道上已注册的两个监听
            DiagnosticChannel monitor = this.monitor;
            // Each flag is cleared before its unregister call, and errors are ignored, so one
            // failing listener does not stop the other from being removed.
            if (monitor.otaRegistered) {
                monitor.otaRegistered = false;
                try {
                    monitor.ota.unregisterListener(monitor.otaListener);
                }
                catch (Throwable ignored) {
                }
            }
            if (monitor.mqttRegistered) {
                monitor.mqttRegistered = false;
                try {
                    monitor.mqtt.unregisterListener(monitor.mqttListener);
                }
                catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * running is set first so the listener and requestBalance accept work; then comes channel
     * registration, the native listener via N3.m, and the first non-forced request.
     */
    public final void start() {
        synchronized (lock) {
            synchronized (this) {
                if (running || closed) {
                    return;
                }
                running = true;
            }
            boolean crashed = false;
            try {
                monitor.register();
                N3.m(nativeHandle, dataListener);
                requestBalance(false);
            } catch (Throwable t) {
                crashed = true;
                throw t;
            } finally {
                // A throw from any of the three steps closes the probe for good, and the error
                // still propagates to the caller.
                if (crashed) { // 如果出错，清理资源
                    close();
                }
            }
        }
    }

    // 数据类定义
    public static final class BalanceResult {
        /**
         * The payload slice copied out of the frame, without the four header ints.
         */
        public final int[] values;
        public BalanceResult(int[] values) { this.values = values; }
    }

    /**
     * channel and sequence come from values[0] and values[1] of the frame.
     */
    public static final class RawFrame {
        public final int channel;
        public final int sequence;
        public final int[] payload;
        public RawFrame(int channel, int[] payload, int sequence) {
            this.channel = channel;
            this.payload = payload;
            this.sequence = sequence;
        }
    }
}
