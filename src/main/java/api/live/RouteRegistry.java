/*
 * Builds the table that maps each HTTP route to the handler that serves it, for an AndServer
 * MappingAdapter. The no-argument constructor fills the table with the /api routes and backs them
 * with a CacheHeaders instance; the int constructor fills it with the two /live camera routes and
 * backs them with a LiveStreamController. Each route is a RouteEntry with two path rules (with and
 * without a trailing slash), a method list and a PathValues holding "auth", stored in routes next
 * to a DebugApiHandler or LiveApiHandler built from that same entry, those values and a number.
 * The adapter later reads the table through getMappingMap and the backing object through getHost,
 * so each constructor must set both fields.
 */
package api.live;

import java.util.LinkedHashMap;

import com.yanzhenjie.andserver.framework.handler.MappingAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.mapping.Mapping;
import com.yanzhenjie.andserver.framework.mapping.Path;

import java.util.Map;

import route.MethodList;
import route.PathValues;
import route.RouteEntry;

/**
 * Both fields are final and set once per constructor, and only the constructors, directly or
 * through w, write into routes, so the table is complete when construction ends.
 */
public final class RouteRegistry extends MappingAdapter {
    /**
     * Every handler receives this object and getHost returns it. In the no-argument constructor it
     * is a CacheHeaders, which the DebugApiHandler calls depend on through their cast.
     */
    public final Object controller;
    /**
     * Raw insertion-ordered map from RouteEntry key to handler value. Iteration follows
     * registration order: in the /api table hostUiMode comes first and setTriggerV2 last.
     */
    public final LinkedHashMap routes;

    /**
     * Registers 41 /api routes: 30 with a DebugApiHandler and 11 with a LiveApiHandler, all over
     * the same CacheHeaders controller.
     */
    public RouteRegistry() {
        // controller must be a CacheHeaders here, because every DebugApiHandler below is built
        // with (CacheHeaders) controller and the cast would throw ClassCastException for any other
        // type.
        controller = new CacheHeaders();
        routes = new LinkedHashMap<>();
        // Routes are added in two styles. Some go through w, which stores the entry and returns a
        // blank RouteEntry for the next route. Others use routes.put followed by an explicit new
        // RouteEntry(). Both leave exactly one fresh entry per route.
        RouteEntry hostUiMode = new RouteEntry();
        // Giving both slash forms lets /api/hostUiMode and /api/hostUiMode/ reach the same
        // handler. Which form comes first differs from route to route, and y just adds them in
        // that order.
        hostUiMode.paths = y("/api/hostUiMode", "/api/hostUiMode/");
        // A single-method route gets its list from x, so this route accepts only GET.
        hostUiMode.methods = x("GET");
        // Each route builds its own PathValues holding just "auth", and the same instance is
        // handed to that route's handler together with the entry.
        PathValues hostUiModeAuth = new PathValues();
        hostUiModeAuth.values = new String[]{"auth"};
        // Registers the entry with its handler and hands back a fresh entry for the next route.
        RouteEntry liveCameras = w(routes, hostUiMode, new DebugApiHandler((CacheHeaders) controller, hostUiMode, hostUiModeAuth, 20));
        liveCameras.paths = y("/api/liveCameras/", "/api/liveCameras");
        // Routes that take two methods build their MethodList inline, always adding POST before
        // GET, because x only takes one method.
        MethodList liveCamerasMethods = new MethodList();
        liveCamerasMethods.add("POST");
        liveCamerasMethods.add("GET");
        liveCameras.methods = liveCamerasMethods;
        PathValues liveCamerasAuth = new PathValues();
        liveCamerasAuth.values = new String[]{"auth"};
        // Within this constructor every DebugApiHandler gets a different number: the 30 of them
        // use each value from 0 to 29 exactly once, and this one gets 21.
        RouteEntry videoDirs = w(routes, liveCameras, new DebugApiHandler((CacheHeaders) controller, liveCameras, liveCamerasAuth, 21));
        videoDirs.paths = y("/api/videoDirs", "/api/videoDirs/");
        MethodList videoDirsMethods = new MethodList();
        videoDirsMethods.add("POST");
        videoDirsMethods.add("GET");
        videoDirs.methods = videoDirsMethods;
        PathValues videoDirsAuth = new PathValues();
        videoDirsAuth.values = new String[]{"auth"};
        // LiveApiHandler takes controller as a plain Object, with no cast. Because routes.put
        // returns no next entry, the entry for videoFiles is created by hand on the following
        // line.
        routes.put(videoDirs, new LiveApiHandler(controller, videoDirs, videoDirsAuth, 6));
        RouteEntry videoFiles = new RouteEntry();
        videoFiles.paths = y("/api/videoFiles/", "/api/videoFiles");
        MethodList videoFilesMethods = new MethodList();
        videoFilesMethods.add("POST");
        videoFilesMethods.add("GET");
        videoFiles.methods = videoFilesMethods;
        PathValues videoFilesAuth = new PathValues();
        videoFilesAuth.values = new String[]{"auth"};
        // The 11 LiveApiHandler numbers in this constructor are distinct and cover 0 to 10. The
        // camera constructor uses 11 and 12, so no two LiveApiHandlers share a number.
        routes.put(videoFiles, new LiveApiHandler(controller, videoFiles, videoFilesAuth, 7));
        RouteEntry getConf = new RouteEntry();
        getConf.paths = y("/api/getConf/", "/api/getConf");
        MethodList getConfMethods = new MethodList();
        getConfMethods.add("POST");
        getConfMethods.add("GET");
        getConf.methods = getConfMethods;
        PathValues getConfAuth = new PathValues();
        getConfAuth.values = new String[]{"auth"};
        // getConf goes back to the w style, so the entry returned here becomes getExpiry.
        RouteEntry getExpiry = w(routes, getConf, new DebugApiHandler((CacheHeaders) controller, getConf, getConfAuth, 8));
        getExpiry.paths = y("/api/getExpiry/", "/api/getExpiry");
        MethodList getExpiryMethods = new MethodList();
        getExpiryMethods.add("POST");
        getExpiryMethods.add("GET");
        getExpiry.methods = getExpiryMethods;
        PathValues getExpiryAuth = new PathValues();
        getExpiryAuth.values = new String[]{"auth"};
        RouteEntry videoInfo = w(routes, getExpiry, new DebugApiHandler((CacheHeaders) controller, getExpiry, getExpiryAuth, 10));
        videoInfo.paths = y("/api/videoInfo", "/api/videoInfo/");
        MethodList videoInfoMethods = new MethodList();
        videoInfoMethods.add("POST");
        videoInfoMethods.add("GET");
        videoInfo.methods = videoInfoMethods;
        PathValues videoInfoAuth = new PathValues();
        videoInfoAuth.values = new String[]{"auth"};
        // Numbers are only distinct within one handler class. This LiveApiHandler gets 8, and so
        // does getConf's DebugApiHandler.
        routes.put(videoInfo, new LiveApiHandler(controller, videoInfo, videoInfoAuth, 8));
        RouteEntry videoPreview = new RouteEntry();
        videoPreview.paths = y("/api/videoPreview/", "/api/videoPreview");
        MethodList videoPreviewMethods = new MethodList();
        videoPreviewMethods.add("POST");
        videoPreviewMethods.add("GET");
        videoPreview.methods = videoPreviewMethods;
        PathValues videoPreviewAuth = new PathValues();
        videoPreviewAuth.values = new String[]{"auth"};
        routes.put(videoPreview, new LiveApiHandler(controller, videoPreview, videoPreviewAuth, 9));
        RouteEntry videoDelete = new RouteEntry();
        videoDelete.paths = y("/api/videoDelete/", "/api/videoDelete");
        // videoDelete accepts POST only, unlike the neighbouring video routes, which accept POST
        // and GET.
        videoDelete.methods = x("POST");
        PathValues videoDeleteAuth = new PathValues();
        videoDeleteAuth.values = new String[]{"auth"};
        routes.put(videoDelete, new LiveApiHandler(controller, videoDelete, videoDeleteAuth, 5));
        RouteEntry videoStream = new RouteEntry();
        videoStream.paths = y("/api/videoStream/", "/api/videoStream");
        MethodList videoStreamMethods = new MethodList();
        videoStreamMethods.add("POST");
        videoStreamMethods.add("GET");
        videoStream.methods = videoStreamMethods;
        PathValues videoStreamAuth = new PathValues();
        videoStreamAuth.values = new String[]{"auth"};
        routes.put(videoStream, new LiveApiHandler(controller, videoStream, videoStreamAuth, 10));
        RouteEntry sendCmd = new RouteEntry();
        sendCmd.paths = y("/api/sendCmd", "/api/sendCmd/");
        MethodList sendCmdMethods = new MethodList();
        sendCmdMethods.add("POST");
        sendCmdMethods.add("GET");
        sendCmd.methods = sendCmdMethods;
        PathValues sendCmdAuth = new PathValues();
        sendCmdAuth.values = new String[]{"auth"};
        // sendCmd starts an unbroken run of w calls. Each call registers the route built just
        // above it and yields the entry for the next name, here dumpP2000Thread.
        RouteEntry dumpP2000Thread = w(routes, sendCmd, new DebugApiHandler((CacheHeaders) controller, sendCmd, sendCmdAuth, 24));
        dumpP2000Thread.paths = y("/api/dumpP2000Thread/", "/api/dumpP2000Thread");
        MethodList dumpP2000ThreadMethods = new MethodList();
        dumpP2000ThreadMethods.add("POST");
        dumpP2000ThreadMethods.add("GET");
        dumpP2000Thread.methods = dumpP2000ThreadMethods;
        PathValues dumpP2000ThreadAuth = new PathValues();
        dumpP2000ThreadAuth.values = new String[]{"auth"};
        RouteEntry getVal = w(routes, dumpP2000Thread, new DebugApiHandler((CacheHeaders) controller, dumpP2000Thread, dumpP2000ThreadAuth, 7));
        getVal.paths = y("/api/getVal/", "/api/getVal");
        MethodList getValMethods = new MethodList();
        getValMethods.add("POST");
        getValMethods.add("GET");
        getVal.methods = getValMethods;
        PathValues getValAuth = new PathValues();
        getValAuth.values = new String[]{"auth"};
        RouteEntry getDiPars = w(routes, getVal, new DebugApiHandler((CacheHeaders) controller, getVal, getValAuth, 11));
        getDiPars.paths = y("/api/getDiPars", "/api/getDiPars/");
        MethodList getDiParsMethods = new MethodList();
        getDiParsMethods.add("POST");
        getDiParsMethods.add("GET");
        getDiPars.methods = getDiParsMethods;
        PathValues getDiParsAuth = new PathValues();
        getDiParsAuth.values = new String[]{"auth"};
        RouteEntry setXD = w(routes, getDiPars, new DebugApiHandler((CacheHeaders) controller, getDiPars, getDiParsAuth, 9));
        setXD.paths = y("/api/setXD/", "/api/setXD");
        // setXD and setTrigger, below, are POST-only, so a GET to either path does not match these
        // entries.
        setXD.methods = x("POST");
        PathValues setXDAuth = new PathValues();
        setXDAuth.values = new String[]{"auth"};
        RouteEntry setTrigger = w(routes, setXD, new DebugApiHandler((CacheHeaders) controller, setXD, setXDAuth, 28));
        setTrigger.paths = y("/api/setTrigger", "/api/setTrigger/");
        setTrigger.methods = x("POST");
        PathValues setTriggerAuth = new PathValues();
        setTriggerAuth.values = new String[]{"auth"};
        RouteEntry setConf = w(routes, setTrigger, new DebugApiHandler((CacheHeaders) controller, setTrigger, setTriggerAuth, 26));
        setConf.paths = y("/api/setConf/", "/api/setConf");
        MethodList setConfMethods = new MethodList();
        setConfMethods.add("POST");
        setConfMethods.add("GET");
        setConf.methods = setConfMethods;
        PathValues setConfAuth = new PathValues();
        setConfAuth.values = new String[]{"auth"};
        RouteEntry screenRecord = w(routes, setConf, new DebugApiHandler((CacheHeaders) controller, setConf, setConfAuth, 25));
        screenRecord.paths = y("/api/screenRecord/", "/api/screenRecord");
        MethodList screenRecordMethods = new MethodList();
        screenRecordMethods.add("POST");
        screenRecordMethods.add("GET");
        screenRecord.methods = screenRecordMethods;
        PathValues screenRecordAuth = new PathValues();
        screenRecordAuth.values = new String[]{"auth"};
        RouteEntry runStorageTest = w(routes, screenRecord, new DebugApiHandler((CacheHeaders) controller, screenRecord, screenRecordAuth, 23));
        runStorageTest.paths = y("/api/runStorageTest/", "/api/runStorageTest");
        MethodList runStorageTestMethods = new MethodList();
        runStorageTestMethods.add("POST");
        runStorageTestMethods.add("GET");
        runStorageTest.methods = runStorageTestMethods;
        PathValues runStorageTestAuth = new PathValues();
        runStorageTestAuth.values = new String[]{"auth"};
        RouteEntry storageTestResult = w(routes, runStorageTest, new DebugApiHandler((CacheHeaders) controller, runStorageTest, runStorageTestAuth, 22));
        storageTestResult.paths = y("/api/storageTestResult", "/api/storageTestResult/");
        MethodList storageTestResultMethods = new MethodList();
        storageTestResultMethods.add("POST");
        storageTestResultMethods.add("GET");
        storageTestResult.methods = storageTestResultMethods;
        PathValues storageTestResultAuth = new PathValues();
        storageTestResultAuth.values = new String[]{"auth"};
        RouteEntry trips = w(routes, storageTestResult, new DebugApiHandler((CacheHeaders) controller, storageTestResult, storageTestResultAuth, 29));
        trips.paths = y("/api/trips", "/api/trips/");
        MethodList tripsMethods = new MethodList();
        tripsMethods.add("POST");
        tripsMethods.add("GET");
        trips.methods = tripsMethods;
        PathValues tripsAuth = new PathValues();
        tripsAuth.values = new String[]{"auth"};
        // trips breaks the w chain, so chargings is created explicitly two lines down.
        routes.put(trips, new LiveApiHandler(controller, trips, tripsAuth, 3));
        RouteEntry chargings = new RouteEntry();
        chargings.paths = y("/api/chargings/", "/api/chargings");
        MethodList chargingsMethods = new MethodList();
        chargingsMethods.add("POST");
        chargingsMethods.add("GET");
        chargings.methods = chargingsMethods;
        PathValues chargingsAuth = new PathValues();
        chargingsAuth.values = new String[]{"auth"};
        RouteEntry alarms = w(routes, chargings, new DebugApiHandler((CacheHeaders) controller, chargings, chargingsAuth, 5));
        alarms.paths = y("/api/alarms", "/api/alarms/");
        MethodList alarmsMethods = new MethodList();
        alarmsMethods.add("POST");
        alarmsMethods.add("GET");
        alarms.methods = alarmsMethods;
        PathValues alarmsAuth = new PathValues();
        alarmsAuth.values = new String[]{"auth"};
        // alarms gets number 0 in the DebugApiHandler range, while tripElevationSeries gets 0 in
        // the LiveApiHandler range.
        RouteEntry historyStatus = w(routes, alarms, new DebugApiHandler((CacheHeaders) controller, alarms, alarmsAuth, 0));
        historyStatus.paths = y("/api/historyStatus/", "/api/historyStatus");
        // From here to the end every route takes one method through x: POST for historyRebuild,
        // gpsCleanup and setTriggerV2, and GET for all the others.
        historyStatus.methods = x("GET");
        PathValues historyStatusAuth = new PathValues();
        historyStatusAuth.values = new String[]{"auth"};
        RouteEntry vehicleSegments = w(routes, historyStatus, new DebugApiHandler((CacheHeaders) controller, historyStatus, historyStatusAuth, 19));
        vehicleSegments.paths = y("/api/vehicleSegments", "/api/vehicleSegments/");
        vehicleSegments.methods = x("GET");
        PathValues vehicleSegmentsAuth = new PathValues();
        vehicleSegmentsAuth.values = new String[]{"auth"};
        // vehicleSegments and tripStatistics, below, are the only single-method routes in this
        // constructor that get a LiveApiHandler; the routes registered through w after them all
        // get DebugApiHandlers.
        routes.put(vehicleSegments, new LiveApiHandler(controller, vehicleSegments, vehicleSegmentsAuth, 4));
        RouteEntry chargingSessions = new RouteEntry();
        chargingSessions.paths = y("/api/chargingSessions/", "/api/chargingSessions");
        chargingSessions.methods = x("GET");
        PathValues chargingSessionsAuth = new PathValues();
        chargingSessionsAuth.values = new String[]{"auth"};
        RouteEntry currentTrip = w(routes, chargingSessions, new DebugApiHandler((CacheHeaders) controller, chargingSessions, chargingSessionsAuth, 4));
        currentTrip.paths = y("/api/currentTrip", "/api/currentTrip/");
        currentTrip.methods = x("GET");
        PathValues currentTripAuth = new PathValues();
        currentTripAuth.values = new String[]{"auth"};
        RouteEntry tripStatistics = w(routes, currentTrip, new DebugApiHandler((CacheHeaders) controller, currentTrip, currentTripAuth, 6));
        tripStatistics.paths = y("/api/tripStatistics", "/api/tripStatistics/");
        tripStatistics.methods = x("GET");
        PathValues tripStatisticsAuth = new PathValues();
        tripStatisticsAuth.values = new String[]{"auth"};
        routes.put(tripStatistics, new LiveApiHandler(controller, tripStatistics, tripStatisticsAuth, 2));
        RouteEntry tripStatisticsDetail = new RouteEntry();
        tripStatisticsDetail.paths = y("/api/tripStatisticsDetail/", "/api/tripStatisticsDetail");
        tripStatisticsDetail.methods = x("GET");
        PathValues tripStatisticsDetailAuth = new PathValues();
        tripStatisticsDetailAuth.values = new String[]{"auth"};
        routes.put(tripStatisticsDetail, new LiveApiHandler(controller, tripStatisticsDetail, tripStatisticsDetailAuth, 1));
        RouteEntry tripElevationSeries = new RouteEntry();
        tripElevationSeries.paths = y("/api/tripElevationSeries/", "/api/tripElevationSeries");
        tripElevationSeries.methods = x("GET");
        PathValues tripElevationSeriesAuth = new PathValues();
        tripElevationSeriesAuth.values = new String[]{"auth"};
        routes.put(tripElevationSeries, new LiveApiHandler(controller, tripElevationSeries, tripElevationSeriesAuth, 0));
        RouteEntry chargingSessionDetail = new RouteEntry();
        chargingSessionDetail.paths = y("/api/chargingSessionDetail/", "/api/chargingSessionDetail");
        chargingSessionDetail.methods = x("GET");
        PathValues chargingSessionDetailAuth = new PathValues();
        chargingSessionDetailAuth.values = new String[]{"auth"};
        RouteEntry chargingDiagnosticSeries = w(routes, chargingSessionDetail, new DebugApiHandler((CacheHeaders) controller, chargingSessionDetail, chargingSessionDetailAuth, 3));
        chargingDiagnosticSeries.paths = y("/api/chargingDiagnosticSeries", "/api/chargingDiagnosticSeries/");
        chargingDiagnosticSeries.methods = x("GET");
        PathValues chargingDiagnosticSeriesAuth = new PathValues();
        chargingDiagnosticSeriesAuth.values = new String[]{"auth"};
        RouteEntry batteryCapacityEstimate = w(routes, chargingDiagnosticSeries, new DebugApiHandler((CacheHeaders) controller, chargingDiagnosticSeries, chargingDiagnosticSeriesAuth, 2));
        batteryCapacityEstimate.paths = y("/api/batteryCapacityEstimate", "/api/batteryCapacityEstimate/");
        batteryCapacityEstimate.methods = x("GET");
        PathValues batteryCapacityEstimateAuth = new PathValues();
        batteryCapacityEstimateAuth.values = new String[]{"auth"};
        RouteEntry historyRebuild = w(routes, batteryCapacityEstimate, new DebugApiHandler((CacheHeaders) controller, batteryCapacityEstimate, batteryCapacityEstimateAuth, 1));
        historyRebuild.paths = y("/api/historyRebuild", "/api/historyRebuild/");
        // historyRebuild is POST-only, while historyRebuildStatus, registered after it, is
        // GET-only.
        historyRebuild.methods = x("POST");
        PathValues historyRebuildAuth = new PathValues();
        historyRebuildAuth.values = new String[]{"auth"};
        RouteEntry historyRebuildStatus = w(routes, historyRebuild, new DebugApiHandler((CacheHeaders) controller, historyRebuild, historyRebuildAuth, 17));
        historyRebuildStatus.paths = y("/api/historyRebuildStatus", "/api/historyRebuildStatus/");
        historyRebuildStatus.methods = x("GET");
        PathValues historyRebuildStatusAuth = new PathValues();
        historyRebuildStatusAuth.values = new String[]{"auth"};
        RouteEntry gpsTracks = w(routes, historyRebuildStatus, new DebugApiHandler((CacheHeaders) controller, historyRebuildStatus, historyRebuildStatusAuth, 18));
        gpsTracks.paths = y("/api/gpsTracks", "/api/gpsTracks/");
        gpsTracks.methods = x("GET");
        PathValues gpsTracksAuth = new PathValues();
        gpsTracksAuth.values = new String[]{"auth"};
        RouteEntry gpsPoints = w(routes, gpsTracks, new DebugApiHandler((CacheHeaders) controller, gpsTracks, gpsTracksAuth, 16));
        gpsPoints.paths = y("/api/gpsPoints", "/api/gpsPoints/");
        gpsPoints.methods = x("GET");
        PathValues gpsPointsAuth = new PathValues();
        gpsPointsAuth.values = new String[]{"auth"};
        RouteEntry gpsCleanupPreview = w(routes, gpsPoints, new DebugApiHandler((CacheHeaders) controller, gpsPoints, gpsPointsAuth, 15));
        gpsCleanupPreview.paths = y("/api/gpsCleanupPreview", "/api/gpsCleanupPreview/");
        gpsCleanupPreview.methods = x("GET");
        PathValues gpsCleanupPreviewAuth = new PathValues();
        gpsCleanupPreviewAuth.values = new String[]{"auth"};
        RouteEntry gpsCleanup = w(routes, gpsCleanupPreview, new DebugApiHandler((CacheHeaders) controller, gpsCleanupPreview, gpsCleanupPreviewAuth, 13));
        gpsCleanup.paths = y("/api/gpsCleanup", "/api/gpsCleanup/");
        // gpsCleanup is POST-only, while its preview and status routes around it are GET-only.
        gpsCleanup.methods = x("POST");
        PathValues gpsCleanupAuth = new PathValues();
        gpsCleanupAuth.values = new String[]{"auth"};
        RouteEntry gpsCleanupStatus = w(routes, gpsCleanup, new DebugApiHandler((CacheHeaders) controller, gpsCleanup, gpsCleanupAuth, 12));
        gpsCleanupStatus.paths = y("/api/gpsCleanupStatus", "/api/gpsCleanupStatus/");
        gpsCleanupStatus.methods = x("GET");
        PathValues gpsCleanupStatusAuth = new PathValues();
        gpsCleanupStatusAuth.values = new String[]{"auth"};
        RouteEntry setTriggerV2 = w(routes, gpsCleanupStatus, new DebugApiHandler((CacheHeaders) controller, gpsCleanupStatus, gpsCleanupStatusAuth, 14));
        setTriggerV2.paths = y("/api/setTriggerV2", "/api/setTriggerV2/");
        setTriggerV2.methods = x("POST");
        PathValues setTriggerV2Auth = new PathValues();
        setTriggerV2Auth.values = new String[]{"auth"};
        // The last route goes in through routes.put rather than w, so no unused spare RouteEntry
        // is left over at the end.
        routes.put(setTriggerV2, new DebugApiHandler((CacheHeaders) controller, setTriggerV2, setTriggerV2Auth, 27));
    }

    // Routes for the live camera streams.
    public RouteRegistry(int variant) {
        // With a LiveStreamController as controller, only LiveApiHandler, which takes Object, fits
        // in this constructor; a DebugApiHandler here would fail its CacheHeaders cast. The int
        // argument only selects this overload.
        controller = new LiveStreamController();
        routes = new LinkedHashMap<>();
        // Both camera routes are GET-only and use routes.put with a fresh entry each, so w's
        // returned entry is never needed here.
        RouteEntry cameraMp4 = new RouteEntry();
        cameraMp4.paths = y("/live/camera.mp4", "/live/camera.mp4/");
        cameraMp4.methods = x("GET");
        PathValues cameraMp4Auth = new PathValues();
        cameraMp4Auth.values = new String[]{"auth"};
        // cameraMp4 takes number 12 and cameraFlv takes 11, continuing the LiveApiHandler
        // numbering after the 0 to 10 used by the /api table.
        routes.put(cameraMp4, new LiveApiHandler(controller, cameraMp4, cameraMp4Auth, 12));
        RouteEntry cameraFlv = new RouteEntry();
        cameraFlv.paths = y("/live/camera.flv/", "/live/camera.flv");
        cameraFlv.methods = x("GET");
        PathValues cameraFlvAuth = new PathValues();
        cameraFlvAuth.values = new String[]{"auth"};
        routes.put(cameraFlv, new LiveApiHandler(controller, cameraFlv, cameraFlvAuth, 11));
    }

    /**
     * Returns the routes field itself, not a copy, so the framework sees registration order.
     * Because the field is raw, it converts to Map<Mapping, RequestHandler> without a cast (an
     * unchecked conversion).
     */
    @Override
    protected Map<Mapping, RequestHandler> getMappingMap() {
        return routes;
    }

    /**
     * Returns whichever backing object the constructor chose: a CacheHeaders for the /api table or
     * a LiveStreamController for the camera table.
     */
    @Override
    protected Object getHost() {
        return controller;
    }

    /** A path rule for each form of the route's path. */
    static Path y(String... paths) {
        // Rules are added in argument order. With no arguments the Path has no rules, and with two
        // (for example "/api/trips" and "/api/trips/") it holds one rule for each form.
        Path path = new Path();
        for (String rule : paths) {
            path.addRule(rule);
        }
        return path;
    }

    /** The method list of a single-method route. */
    static MethodList x(String method) {
        // Each call builds a new list, so routes never share a MethodList. Adding to one route's
        // list later would not change any other route.
        MethodList methods = new MethodList();
        methods.add(method);
        return methods;
    }

    /** Registers entry with its handler and gives a fresh entry for the next route. */
    static RouteEntry w(LinkedHashMap routes, RouteEntry entry, RequestHandler handler) {
        // The map keeps this exact entry object as its key, so callers must not write to entry
        // after this call. The blank entry returned below is the one to fill for the next route.
        routes.put(entry, handler);
        return new RouteEntry();
    }
}
