package api.live;

import android.text.TextUtils;

import app.http.server.HostApi;
import app.http.server.QueryTask;
import app.http.server.RecordingManager;

import com.elreto.diplus.host.persistent.PersistentTelemetryHost;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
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
 * diagnostics). sendCmd posts a command, getConf reads one setting and chargings pages the trip
 * store's charging records; the telemetry history's
 * routes (status, charging sessions, the trip rebuild, the GPS cleanup) are answered by the host's
 * telemetry service; every other operation goes to the host's JSON handler as {"api": name, ...the
 * request's parameters}, whose answer is the reply. The operation numbers are those RouteRegistry gives.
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
                String value = host.getStringValue(key, false);
                try {
                    answer.put("success", value != null).put("key", key).put("value", value == null ? JSONObject.NULL : value);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return new BodyView(new JsonBody(answer.toString()));
            }
            case "chargings":
                return new BodyView(new JsonBody(RecordingManager.toJsonOrEmpty(new QueryTask((RecordingManager) CacheHeaders.getSharedCache(),
                        number(request, "before", Long.MAX_VALUE), (int) number(request, "limit", 100), 0))));
            case "historyStatus":
                return new BodyView(new JsonBody(host.getLocationService().status()));
            case "currentTrip": {
                // The trip being recorded, as the trips list gives it (getActiveSession is the charging session under way).
                PersistentTelemetryHost telemetry = (PersistentTelemetryHost) host.getLocationService();
                return new BodyView(new JsonBody((String) telemetry.runWithTimeout("null",
                        () -> PersistentTelemetryHost.toJson(telemetry.segmentRecorder.getCurrentTrip()))));
            }
            case "chargingSessions":
                return new BodyView(new JsonBody(host.getLocationService().listChargingSessions(
                        (int) number(request, "limit", 50), number(request, "before", Long.MAX_VALUE))));
            case "chargingSessionDetail":
                return new BodyView(new JsonBody(host.getLocationService().getSessionDetail(required(request, "id"))));
            case "batteryCapacityEstimate":
                return new BodyView(new JsonBody(host.getLocationService().getCapacityEstimate()));
            case "historyRebuild":
                return new BodyView(new JsonBody(host.getLocationService().rebuildTripHistory(
                        number(request, "startTime", 0L), request.getParameter("scope"))));
            case "historyRebuildStatus":
                return new BodyView(new JsonBody(host.getLocationService().getRebuildStatus(required(request, "taskId"))));
            case "gpsCleanup":
                return new BodyView(new JsonBody(host.getLocationService().startCleanup(required(request, "before"))));
            case "gpsCleanupStatus":
                return new BodyView(new JsonBody(host.getLocationService().getCleanupStatus(required(request, "taskId"))));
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

    /** A number parameter, or fallback when it is absent. */
    static long number(HttpRequest request, String name, long fallback) {
        String text = request.getParameter(name);
        if (TextUtils.isEmpty(text)) {
            return fallback;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            throw new ParamValidateException(e);
        }
    }

    static long required(HttpRequest request, String name) {
        if (TextUtils.isEmpty(request.getParameter(name))) {
            throw new ParamMissingException(name);
        }
        return number(request, name, 0L);
    }
}
