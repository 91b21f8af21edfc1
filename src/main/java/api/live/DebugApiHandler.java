package api.live;

import android.text.TextUtils;

import app.http.server.HostApi;
import app.http.server.RecordingManager;

import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.view.BodyView;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import j3.BaseHandler;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import route.PathValues;
import route.RouteEntry;

/**
 * The /api routes that act on the logic host itself (its settings, commands, history jobs and
 * diagnostics). sendCmd posts a command and getConf reads one setting; every other operation goes
 * to the host's JSON handler as {"api": name, ...the request's parameters}, whose answer is the
 * reply. The operation numbers are those RouteRegistry gives.
 */
public final class DebugApiHandler extends BaseHandler {
    static final String[] NAMES = {
            "alarms", "batteryCapacityEstimate", "chargingDiagnosticSeries", "chargingSessionDetail",
            "chargingSessions", "chargings", "currentTrip", "dumpP2000Thread", "getConf", "getDiPars",
            "getExpiry", "getVal", "gpsCleanup", "gpsCleanupPreview", "gpsCleanupStatus", "gpsPoints",
            "gpsTracks", "historyRebuild", "historyRebuildStatus", "historyStatus", "hostUiMode",
            "liveCameras", "runStorageTest", "screenRecord", "sendCmd", "setConf", "setTrigger",
            "setTriggerV2", "setXD", "storageTestResult"};

    public final CacheHeaders controller;
    public final int operation;

    public DebugApiHandler(CacheHeaders controller, RouteEntry routeEntry, PathValues pathValues, int operation) {
        super(controller, routeEntry, pathValues);
        this.controller = controller;
        this.operation = operation;
    }

    @Override
    public BodyView handle(HttpRequest request, HttpResponse response) {
        resolvePath(request.getPath());
        CacheHeaders.disableCaching(response);
        HostApi host = ((RecordingManager) CacheHeaders.getSharedCache()).host;
        String name = NAMES[operation];
        switch (name) {
            case "sendCmd": {
                String cmd = request.getParameter("cmd");
                if (TextUtils.isEmpty(cmd)) {
                    throw new ParamMissingException("cmd");
                }
                return new BodyView(new JsonBody("{\"success\":" + host.sendCommand(cmd) + "}"));
            }
            case "getConf": {
                String key = request.getParameter("key");
                if (TextUtils.isEmpty(key)) {
                    throw new ParamMissingException("key");
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("success", true).put("key", key).put("value", host.getStringValue(key, false));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return new BodyView(new JsonBody(answer.toString()));
            }
            default: {
                JSONObject call = new JSONObject();
                try {
                    call.put("api", name);
                    for (Map.Entry<String, List<String>> parameter : request.getParameter().entrySet()) {
                        if (!"auth".equals(parameter.getKey()) && !parameter.getValue().isEmpty()) {
                            call.put(parameter.getKey(), parameter.getValue().get(0));
                        }
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                String answer = host.executeJson(call.toString());
                return new BodyView(new JsonBody(answer == null ? "{\"success\":false}" : answer));
            }
        }
    }
}
