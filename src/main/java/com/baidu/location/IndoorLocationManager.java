/*
 * Runs a singleton that schedules indoor network location requests and routes their results. A
 * WatchdogThread wakes every 2 s and calls com.baidu.location.b.e().f() when its timing rules
 * allow, then clears the shared IndoorState submit state. After 22 s with no refreshed
 * lastLocationTime it posts message 41. The LocationHandler answers 41 by asking RequestTask for a
 * location. RequestTask sends a token string to the server and posts the parsed BDLocation back as
 * message 21. The handler then updates the error and request flags, stores and forwards the fix,
 * and fires any request queued meanwhile.
 */
package com.baidu.location;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import core.DialogShowListener;
import core.IndoorState;
import core.LocationModule;
import core.LocationProtocol;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class IndoorLocationManager implements LocationModule {
    public static IndoorLocationManager instance;
    public RequestTask requestTask;
    public LocationHandler handler;
    public WatchdogThread watchdog;
    public IndoorState indoorState;
    /**
     * The watchdog clears this after it fires and message 41 sets it again, so the 3 s branch in
     * the watchdog can fire only once per 41 cycle.
     */
    public volatile boolean running;
    public boolean hasLocation;
    public long lastLocationTime;

    public boolean requesting;
    /**
     * Counts code-63 results in a row and is reset only by a 161 result.
     */
    public int errorCount;

    public IndoorLocationManager() {
        this.running = true;
        this.watchdog = null;
        this.handler = null;
        this.indoorState = null;
        this.requestTask = null;
        this.lastLocationTime = 0L;
        this.hasLocation = false;
        this.requesting = false;
        this.errorCount = 0;

        this.handler = new LocationHandler();
        this.requestTask = new RequestTask();
    }

    public static IndoorLocationManager getInstance() {
        if (instance == null) {
            instance = new IndoorLocationManager();
        }
        return instance;
    }

    public final class WatchdogThread extends Thread {

        /**
         * Stops the loop: reset() clears it, and so does an interrupt during sleep.
         */
        public volatile boolean running = true;

        /**
         * Starts at 0, so the first pass of run() sees an elapsed time far above 17500 ms and
         * fires at once.
         */
        public long lastRequestTime = 0L;

        public WatchdogThread() {
            this.lastRequestTime = 0L;
        }

        // Reports 1 while fewer than 20 samples have been collected.
        private int currentSubmitState() {
            IndoorState state = indoorState;
            if (state == null) {
                return 0;
            }
            synchronized (state) {
                return state.sampleCount < 20 ? 1 : state.submitState;
            }
        }

        @Override
        public final void run() {
            while (running) {
                Log.d("IndoorSdk", "mm:" + currentSubmitState());
                // Because && binds tighter than ||, the test means ((manager running and over 3 s)
                // or over 10 s) and state 1, or else over 17.5 s. For example, 5 s elapsed fires
                // with state 1 but not with state 0, and 18 s fires whatever the state.
                if (((IndoorLocationManager.this.running) && (System.currentTimeMillis() - lastRequestTime > 3000L)
                        || (System.currentTimeMillis() - lastRequestTime > 10000L))
                        && currentSubmitState() == 1 /*需要强制上网定位*/
                        || (System.currentTimeMillis() - lastRequestTime > 17500L)) {
                    com.baidu.location.b.e().f();
                    IndoorState state = indoorState;
                    if (state != null) {
                        synchronized (state) {
                            state.submitState = 0;
                        }
                    }
                    this.lastRequestTime = System.currentTimeMillis();
                    IndoorLocationManager.this.running = false;
                }
                // lastLocationTime starts at 0 and is refreshed only by message 41 when
                // hasLocation is true, so otherwise 41 is posted on every 2 s pass.
                if (System.currentTimeMillis() - lastLocationTime > 22000L) {
                    handler.sendEmptyMessage(41);
                }
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    public final class LocationHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {

            if (!f_2.g_2) {
                return;
            }
            switch (msg.what) {
                case 21:
                    BDLocation loc = (BDLocation) msg.obj;
                    // 161 marks a fix; requesting then follows whether loc.y is set.
                    if (loc.b == 161) {
                        if (loc.y == null) {
                            requesting = false;
                        } else {
                            requesting = true;
                        }
                        errorCount = 0;
                        /*更新上一个有效定位点*/
                        r_2 bufSlot = r_2.e();
                        // The slot's field is nulled and its i.a() is called before the new fix is
                        // stored.
                        bufSlot.o = null;
                        bufSlot.i.a();
                        bufSlot.o = loc;
                    } else if (loc.b == 63) {
                        errorCount++;
                        // Up to three code-63 results in a row are dropped without forwarding; the
                        // fourth (errorCount 4) falls through with requesting cleared.
                        if (errorCount <= 3) {
                            return;
                        }
                        requesting = false;
                    } else {
                        requesting = false;
                    }
                    // The fix is forwarded when requesting is set or when n_2.c().e() returns
                    // false.
                    if ((requesting) || (!n_2.c().e())) {
                        g.c().e(loc, 21);
                    }

                    System.currentTimeMillis();
                    RequestTask task = requestTask;
                    // This locks the same monitor as the synchronized buildRequestParams, so a
                    // request deferred while one was in flight is sent here once the flags allow.
                    synchronized (task) {
                        if (!task.requestInProgress && task.pendingRequest) {
                            task.pendingRequest = false;
                            task.requestLocation();
                        }
                    }
                    break;
                case 41:
                    // With hasLocation false nothing is sent and lastLocationTime stays old, so
                    // the watchdog keeps posting 41.
                    if (hasLocation) {
                        running = true;
                        requestTask.requestLocation();

                        lastLocationTime = System.currentTimeMillis();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * Synchronized so that indoorState and watchdog are torn down as one step.
     */
    public synchronized final void reset() {
        final IndoorState tmpState = indoorState;
        if (tmpState != null) {
            if (tmpState.registered) {
                try {
                    // Exceptions from unregistering are swallowed, so the timer is still
                    // cancelled.
                    tmpState.sensorManager.unregisterListener(tmpState.sensorListener);
                } catch (Exception e) {
                    ;
                }
                tmpState.timer.cancel();
                tmpState.timer.purge();
                tmpState.timer = null;
                tmpState.registered = false;
            }
            indoorState = null;
        }
        if (watchdog != null) {
            watchdog.running = false;
            // The interrupt ends a pending sleep at once, and the catch in run() also clears
            // running.
            watchdog.interrupt();
            watchdog = null;
        }
        requesting = false;
        hasLocation = false;
    }

    public final class RequestTask extends DialogShowListener {
        public boolean requestInProgress;
        public boolean pendingRequest;
        public String requestUrlParams;
        public String lastCoordinates;

        public RequestTask() {
            this.requestInProgress = false;
            this.pendingRequest = false;
            this.requestUrlParams = null;
            this.lastCoordinates = null;
            this.params = new ArrayList();
        }

        @Override
        public final synchronized void buildRequestParams() {
            this.url = "http://loc.map.baidu.com/sdk.php";
            this.requestType = 1;
            String tokenNetwork = com.baidu.location.Jni.e(this.requestUrlParams);
            com.baidu.location.a.a().e(tokenNetwork);
            this.requestUrlParams = null;
            this.params.add(new BasicNameValuePair("bloc", tokenNetwork));
        }

        @Override
        public final void handleResponse(boolean isSuccess) {
            // Parse failures are swallowed, so no message 21 is posted for them.
            if (isSuccess && this.entity != null) {
                try {
                    String response = EntityUtils.toString(this.entity, "utf-8");
                    com.baidu.location.a.a().j(response);
                    BDLocation location = new BDLocation(response);
                    Message message = IndoorLocationManager.this.handler.obtainMessage(21);
                    message.obj = location;
                    message.sendToTarget();
                } catch (Exception e) {
                    ;
                }
            }

            // Params are cleared after every response so the next build starts empty.
            if (this.params != null) {
                this.params.clear();
            }

            // This is cleared whatever the outcome, so a failed request does not block later ones.
            this.requestInProgress = false;
        }

        public final void requestLocation() { /*整合整体请求参数*/
            // A call made while a request is in flight is only recorded; the message-21 handler
            // sends it later.
            if (this.requestInProgress) {
                this.pendingRequest = true;
            } else {
                StringBuffer iCrossQueryResult = new StringBuffer(1024);
                com.baidu.location.b locationObj = com.baidu.location.b.e();
                String tokenData = locationObj.g().a(32);
                // Tokens that are null or shorter than 10 characters send nothing and leave
                // requestInProgress false.
                if (tokenData != null && tokenData.length() >= 10) {
                    // An identical token is skipped; since lastCoordinates is set before sending,
                    // this holds even if the earlier request failed.
                    if (this.lastCoordinates != null && this.lastCoordinates.equals(tokenData)) {
                        return;
                    }
                    this.lastCoordinates = tokenData;
                     this.requestUrlParams = iCrossQueryResult.append(tokenData).append("&coor=gcj02&rt=2")
                            .append(LocationProtocol.getInstance().getProtocolParams(false)).toString();
                    // This is set before startRequest so that overlapping calls take the pending
                    // path.
                    this.requestInProgress = true;
                    startRequest();

                }
            }
        }

    }
}
