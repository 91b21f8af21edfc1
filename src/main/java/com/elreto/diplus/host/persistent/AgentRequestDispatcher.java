package com.elreto.diplus.host.persistent;

import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.LongSparseArray;

import app.command.NextStepTask;
import app.util.AppUtils;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.AdbHelper;
import com.elreto.diplus.logic.AgentAction;
import com.elreto.diplus.service.IMainService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Sends agent requests to the main service, queueing them while the service is not ready and
 * tracking completion callbacks by token.
 */
public final class AgentRequestDispatcher {
    public final LongSparseArray<Runnable> pendingCallbacks = new LongSparseArray<>();
    public long nextToken = 1;
    public final Handler handler;
    public final ArrayDeque<AgentRequest> requestQueue = new ArrayDeque<>();
    public final BooleanSupplier readySupplier;
    public final Counters rejectCounters = new Counters();
    public final Supplier<IMainService> serviceSupplier;
    public boolean closed;

    public AgentRequestDispatcher(Handler handler, Supplier<IMainService> serviceSupplier2, BooleanSupplier readySupplier2) {
        this.handler = handler;
        this.serviceSupplier = serviceSupplier2;
        this.readySupplier = readySupplier2;
    }

    public static final class AgentRequest {
        public final int type;
        public final int arg1;
        public final int arg2;
        public final int arg3;
        public final long timeout;
        public final double value1;
        public final double value2;
        public final String text1;
        public final String text2;
        public final int[] extras;
        public final Runnable completion;

        public AgentRequest(int type2, int arg12, int arg22, int arg32, long timeout2, double value12, double value22, String text12, String text22, int[] extras2, NextStepTask completion2) {
            this.type = type2;
            this.arg1 = arg12;
            this.arg2 = arg22;
            this.arg3 = arg32;
            this.timeout = timeout2;
            this.value1 = value12;
            this.value2 = value22;
            this.text1 = text12;
            this.text2 = text22;
            this.extras = extras2;
            this.completion = completion2;
        }

        public static AgentAction toAgentAction(AgentRequest req, long callbackToken) {
            return new AgentAction(callbackToken, req.type, req.arg1, req.arg2, req.arg3, req.timeout, req.value1, req.value2, req.text1, req.text2, req.extras);
        }
    }

    /**
     * Token 0 means no callback was registered. The callback runs inline on the handler thread and
     * is posted otherwise, and it runs at most once because it is removed under the lock.
     */
    public void completeCallback(long callbackToken) {
        Runnable task;
        if (callbackToken != 0) {
            synchronized (this.pendingCallbacks) {
                task = this.pendingCallbacks.get(callbackToken);
                this.pendingCallbacks.remove(callbackToken);
            }
            if (task != null) {
                Handler handler2 = this.handler;
                if (handler2.getLooper().isCurrentThread()) {
                    task.run();
                } else {
                    handler2.post(task);
                }
            }
        }
    }

    public String queryRemote(String category, boolean all) {
        IMainService remote = this.serviceSupplier.get();
        if (remote != null && this.readySupplier.getAsBoolean()) {
            return SafeRunner.callOrDefault(() -> remote.getValueFor(category, all), null);
        }
        return null;
    }

    /**
     * At most 128 callbacks may be pending; past that the request is rejected before it is sent.
     */
    public boolean sendRequest(IMainService remote, AgentRequest request) {
        long callbackToken = 0;
        if (request.completion != null) {
            boolean overflow = false;
            synchronized (this.pendingCallbacks) {
                if (this.pendingCallbacks.size() >= 128) {
                    overflow = true;
                } else {
                    callbackToken = this.nextToken;
                    this.nextToken = callbackToken + 1;
                    // After Long.MAX_VALUE the counter wraps to 1, so 0 is never used as a real
                    // token.
                    if (this.nextToken <= 0) {
                        this.nextToken = 1;
                    }
                    this.pendingCallbacks.put(callbackToken, request.completion);
                }
            }
            if (overflow) {
                rejectRequest(request);
                return false;
            }
        }
        long start = SystemClock.elapsedRealtime();
        try {
            remote.dispatchAction(AgentRequest.toAgentAction(request, callbackToken));
        } catch (RemoteException e) {
            int type = request.type;
            this.rejectCounters.rejectCounts.incrementAndGet(type <= 0 || type >= 32 ? 0 : type);
            completeCallback(callbackToken);
            return false;
        } finally {
            long duration = SystemClock.elapsedRealtime() - start;
            if (duration >= 500) {
                AdbHelper appCache = AppUtils.appCache;
            }
        }
        return true;
    }

    /**
     * Returns true when the request was sent or queued; every rejection still runs the completion
     * callback.
     */
    public boolean submitRequest(int type, int arg1, int arg2, int arg3, long timeout, double value1, double value2, String text1, String text2, int[] extras, NextStepTask completion) {
        return submit(new AgentRequest(type, arg1, arg2, arg3, timeout, value1, value2, text1, text2, extras, completion));
    }

    /**
     * Sends the requests from index start on: directly to the service when direct is set and the
     * service is there, otherwise through the queue like submitRequest.
     */
    public void dispatch(List<AgentRequest> requests, boolean direct, int start) {
        IMainService remote = this.serviceSupplier.get();
        for (int i = start; i < requests.size(); i++) {
            if (direct && remote != null) {
                sendRequest(remote, requests.get(i));
            } else {
                submit(requests.get(i));
            }
        }
    }

    public boolean submit(AgentRequest request) {
        int type = request.type;
        this.rejectCounters.submitCounts.incrementAndGet(type > 0 && type < 32 ? type : 0);
        IMainService remote = this.serviceSupplier.get();
        if (remote == null) {
            rejectRequest(request);
            return false;
        }
        boolean queued = false;
        boolean overflow = false;
        synchronized (this.requestQueue) {
            // While draining or not ready, requests are queued instead of sent directly
            if (this.closed || !this.readySupplier.getAsBoolean()) {
                // The queue holds at most 128 requests.
                if (this.serviceSupplier.get() == null || this.requestQueue.size() >= 128) {
                    overflow = true;
                } else {
                    this.requestQueue.addLast(request);
                    queued = true;
                }
            }
        }
        if (queued) {
            return true;
        }
        if (overflow) {
            rejectRequest(request);
            return false;
        }
        IMainService remote2 = this.serviceSupplier.get();
        // Readiness is checked again outside the lock because it may have changed since the queue
        // check.
        if (remote2 == null || !this.readySupplier.getAsBoolean()) {
            rejectRequest(request);
            return false;
        }
        return sendRequest(remote2, request);
    }

    /**
     * Sends queued requests in order. If the service becomes unavailable, that request and all
     * still queued are rejected; the flag is cleared on both paths.
     */
    public void drainQueue() {
        synchronized (this.requestQueue) {
            // A drain already in progress keeps sending, so a second call returns at once.
            if (this.closed) {
                return;
            }
            this.closed = true;
        }
        AgentRequest nextRequest;
        while (true) {
            synchronized (this.requestQueue) {
                nextRequest = this.requestQueue.pollFirst();
                if (nextRequest == null) {
                    this.closed = false;
                    return;
                }
            }
            IMainService remote = this.serviceSupplier.get();
            if (remote == null || !this.readySupplier.getAsBoolean()) {
                break;
            }
            sendRequest(remote, nextRequest);
        }
        rejectRequest(nextRequest);
        ArrayList<AgentRequest> remaining = new ArrayList<>();
        synchronized (this.requestQueue) {
            while (!this.requestQueue.isEmpty()) {
                remaining.add(this.requestQueue.removeFirst());
            }
            this.closed = false;
        }
        Iterator<AgentRequest> it = remaining.iterator();
        while (it.hasNext()) {
            rejectRequest(it.next());
        }
    }

    /**
     * Counts the rejection and always runs the completion, inline on the handler thread and posted
     * otherwise.
     */
    public void rejectRequest(AgentRequest request) {
        int type = request.type;
        this.rejectCounters.rejectCounts.incrementAndGet(type <= 0 || type >= 32 ? 0 : type);
        Runnable runnable = request.completion;
        if (runnable != null) {
            Handler handler2 = this.handler;
            if (handler2.getLooper().isCurrentThread()) {
                runnable.run();
            } else {
                handler2.post(runnable);
            }
        }
    }

    /** Requests submitted and rejected, counted per request type (0 for a type outside 1..31). */
    public static final class Counters {
        public final AtomicLongArray submitCounts = new AtomicLongArray(32);
        public final AtomicLongArray rejectCounts = new AtomicLongArray(32);
    }
}
