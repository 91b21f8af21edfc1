/*
 * Serves a set of JSON and streaming endpoints, choosing one branch per handler instance by its
 * fixed route number. Each branch runs the same preamble, reads its query parameters, and turns
 * missing required values into ParamMissingException and unparsable ones into
 * ParamValidateException. Routes 0 to 10 then reach a single RecordingManager through the static
 * CacheHeaders.getSharedCache and call its database holder or a task object. Most task calls go
 * through SafeRunner.callOrDefault with a fixed fallback body. Route 11 instead takes the manager
 * from HttpRuntimeHolder's runtime and builds a live stream body, while any other route number
 * answers 503.
 */
package api.live;

import android.content.Context;
import android.text.TextUtils;

import androidx.camera.core.processing.j_2;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.http.live.LiveCameraNotFoundException;
import com.elreto.diplus.http.live.LiveStreamFormat;
import com.yanzhenjie.andserver.error.ParamMissingException;
import com.yanzhenjie.andserver.error.ParamValidateException;
import com.yanzhenjie.andserver.http.HttpMethod;

import d1.LiveStream;

import com.yanzhenjie.andserver.framework.MessageConverter;

import com.yanzhenjie.andserver.framework.body.JsonBody;

import j3.BaseHandler;

import route.PathValues;
import route.RouteEntry;

import app.http.server.CacheFileIndex;
import app.http.server.FileStreamTask;
import app.http.server.HttpRuntimeHolder;
import app.http.server.QueryTask;
import app.http.server.RecordingManager;
import app.http.server.RecordingTask;

import com.yanzhenjie.andserver.framework.view.BodyView;

import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;
import com.yanzhenjie.andserver.http.ResponseBody;

import app.util.ErrorUtils;

import com.yanzhenjie.andserver.http.multipart.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Serves many endpoints from one class: the route index picks the branch in handle. The provider
 * is cast per branch, to CacheHeaders for routes 0 to 10 and to LiveStreamController for route 11 and
 * the default, so a handler built with the wrong provider type fails with a ClassCastException
 * only when a request arrives.
 */
public final class LiveApiHandler extends BaseHandler {
    /**
     * Set once by the constructor and never checked there; 0 to 11 each have a branch, and every
     * other value, negative ones included, reaches the default branch.
     */
    public final int route;
    /**
     * The same object is also handed to BaseHandler's constructor. Each branch casts it and calls
     * getClass on it, so a null provider passes the cast but then fails with NullPointerException
     * when a request arrives.
     */
    public final Object provider;

    /**
     * Parameter exceptions are thrown, not caught, so they reach whoever invokes handle; in the
     * branches that wrap their work, other failures are turned into fallback bodies or error
     * statuses.
     */
    @Override
    public final BodyView handle(HttpRequest request, HttpResponse response) {
        // Each case returns, so no branch falls through into the next.
        switch (this.route) {
            // Track query: tripId is required, while resolutionSec, afterSequence and limit fall
            // back to 10, -1 and 1440 when absent or empty.
            case 0:
                // Every branch opens with the same preamble: it reads the context attribute, path
                // and method, fetches the body only for methods whose allowBody is true, and runs
                // resolvePath on the path before any query parameter is looked at.
                Context context = (Context) request.getAttribute("android.context");
                String path = request.getPath();
                HttpMethod method = request.getMethod();
                Object messageConverter = request.getAttribute("http.message.converter");
                if (messageConverter != null && (messageConverter instanceof MessageConverter)) {
                    MessageConverter messageConverter2 = (MessageConverter) messageConverter;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest = (MultipartRequest) request;
                }
                if (method.allowBody()) {
                    request.getBody();
                }
                // resolvePath comes from BaseHandler; because it runs first, anything it throws
                // surfaces before a missing or malformed parameter is reported.
                resolvePath(path);
                String tripIdText = request.getParameter("tripId");
                // TextUtils.isEmpty is true for both null and "", so an absent tripId and
                // "tripId=" both end here; a value of only spaces is not empty and fails in
                // Long.valueOf instead.
                if (TextUtils.isEmpty(tripIdText)) {
                    throw new ParamMissingException("tripId");
                }
                Long tripIdBoxed = null;
                try {
                    // Long.valueOf takes an optional sign and decimal digits only; "12a", "1.5" or
                    // a value beyond the long range throws NumberFormatException, which is wrapped
                    // so the cause is kept.
                    tripIdBoxed = Long.valueOf(tripIdText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long tripId = tripIdBoxed.longValue();
                String resolutionText = request.getParameter("resolutionSec");
                if (TextUtils.isEmpty(resolutionText)) {
                    // The default goes through the same parse as a supplied value, so defaulted
                    // and explicit parameters follow one path.
                    resolutionText = "10";
                }
                Integer resolutionBoxed = null;
                try {
                    resolutionBoxed = Integer.valueOf(resolutionText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                int resolutionSec = resolutionBoxed.intValue();
                String afterSequenceText = request.getParameter("afterSequence");
                if (TextUtils.isEmpty(afterSequenceText)) {
                    // With the default of -1, any sequence number of 0 or above lies after it.
                    afterSequenceText = "-1";
                }
                Long afterSequenceBoxed = null;
                try {
                    afterSequenceBoxed = Long.valueOf(afterSequenceText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long afterSequence = afterSequenceBoxed.longValue();
                String limitText = request.getParameter("limit");
                if (TextUtils.isEmpty(limitText)) {
                    // The default of 1440 lies below the 5000 passed to RecordingManager.clamp
                    // below.
                    limitText = "1440";
                }
                Integer limitBoxed = null;
                try {
                    limitBoxed = Integer.valueOf(limitText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                CacheHeaders pickerAdapter = (CacheHeaders) this.provider;
                int limit = limitBoxed.intValue();
                pickerAdapter.getClass();
                // disableCaching is static and takes only the response; it runs before the
                // database call, so the headers are set before the body is built.
                CacheHeaders.disableCaching(response);
                // The same shared manager serves routes 0 to 10, so they all read one database
                // holder.
                RecordingManager manager = (RecordingManager) CacheHeaders.getSharedCache();
                // only 60 and 300 second buckets are honoured, anything else uses 10 seconds
                int resolution = resolutionSec != 60 && resolutionSec != 300 ? 10 : resolutionSec;
                // Argument order is resolution, clamped limit, tripId, afterSequence; for
                // "?tripId=7&resolutionSec=30" the call is getTrack(10, clamp(1440, 5000), 7, -1),
                // because 30 is neither 60 nor 300.
                return new BodyView(new JsonBody(manager.host.getDatabaseHolder().getTrack(resolution, RecordingManager.clamp(limit, 5000), tripId, afterSequence)));
            // Single trip lookup: only tripId is read, with the same missing and malformed
            // handling as route 0.
            case 1:
                Context context2 = (Context) request.getAttribute("android.context");
                String path2 = request.getPath();
                HttpMethod method2 = request.getMethod();
                Object messageConverter3 = request.getAttribute("http.message.converter");
                if (messageConverter3 != null && (messageConverter3 instanceof MessageConverter)) {
                    MessageConverter messageConverter4 = (MessageConverter) messageConverter3;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest2 = (MultipartRequest) request;
                }
                if (method2.allowBody()) {
                    request.getBody();
                }
                resolvePath(path2);
                String tripIdText1 = request.getParameter("tripId");
                if (TextUtils.isEmpty(tripIdText1)) {
                    throw new ParamMissingException("tripId");
                }
                Long tripIdBoxed1 = null;
                try {
                    tripIdBoxed1 = Long.valueOf(tripIdText1);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long tripId1 = tripIdBoxed1.longValue();
                CacheHeaders pickerAdapter2 = (CacheHeaders) this.provider;
                pickerAdapter2.getClass();
                CacheHeaders.disableCaching(response);
                // The trip comes straight from the database holder; this branch has no fallback
                // wrapper, so a failure there propagates out of handle.
                return new BodyView(new JsonBody(((RecordingManager) CacheHeaders.getSharedCache()).host.getDatabaseHolder().getTrip(tripId1)));
            // Trip listing: before and limit are both optional, with limit passed to clamp
            // together with 500.
            case 2:
                Context context3 = (Context) request.getAttribute("android.context");
                String path3 = request.getPath();
                HttpMethod method3 = request.getMethod();
                Object messageConverter5 = request.getAttribute("http.message.converter");
                if (messageConverter5 != null && (messageConverter5 instanceof MessageConverter)) {
                    MessageConverter messageConverter6 = (MessageConverter) messageConverter5;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest3 = (MultipartRequest) request;
                }
                if (method3.allowBody()) {
                    request.getBody();
                }
                resolvePath(path3);
                String beforeText2 = request.getParameter("before");
                if (TextUtils.isEmpty(beforeText2)) {
                    // The default is Long.MAX_VALUE, the largest text Long.valueOf accepts;
                    // "9223372036854775808" is one too many and becomes ParamValidateException.
                    beforeText2 = "9223372036854775807";
                }
                Long beforeBoxed2 = null;
                try {
                    beforeBoxed2 = Long.valueOf(beforeText2);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long before2 = beforeBoxed2.longValue();
                String limitText2 = request.getParameter("limit");
                if (TextUtils.isEmpty(limitText2)) {
                    limitText2 = "100";
                }
                Integer limitBoxed2 = null;
                try {
                    limitBoxed2 = Integer.valueOf(limitText2);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                CacheHeaders pickerAdapter3 = (CacheHeaders) this.provider;
                int limit2 = limitBoxed2.intValue();
                pickerAdapter3.getClass();
                CacheHeaders.disableCaching(response);
                // listTrips takes the clamped limit first and before second, the reverse of the
                // order QueryTask receives them in route 3.
                return new BodyView(new JsonBody(((RecordingManager) CacheHeaders.getSharedCache()).host.getDatabaseHolder().listTrips(RecordingManager.clamp(limit2, 500), before2)));
            // Reads the same before and limit parameters as route 2, but sets no cache headers and
            // passes the limit to QueryTask without clamping it here.
            case 3:
                Context context4 = (Context) request.getAttribute("android.context");
                String path4 = request.getPath();
                HttpMethod method4 = request.getMethod();
                Object messageConverter7 = request.getAttribute("http.message.converter");
                if (messageConverter7 != null && (messageConverter7 instanceof MessageConverter)) {
                    MessageConverter messageConverter8 = (MessageConverter) messageConverter7;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest4 = (MultipartRequest) request;
                }
                if (method4.allowBody()) {
                    request.getBody();
                }
                resolvePath(path4);
                String beforeText3 = request.getParameter("before");
                if (TextUtils.isEmpty(beforeText3)) {
                    beforeText3 = "9223372036854775807";
                }
                Long beforeBoxed3 = null;
                try {
                    beforeBoxed3 = Long.valueOf(beforeText3);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long before3 = beforeBoxed3.longValue();
                String limitText3 = request.getParameter("limit");
                if (TextUtils.isEmpty(limitText3)) {
                    limitText3 = "100";
                }
                Integer limitBoxed3 = null;
                try {
                    limitBoxed3 = Integer.valueOf(limitText3);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                CacheHeaders pickerAdapter4 = (CacheHeaders) this.provider;
                int limit3 = limitBoxed3.intValue();
                pickerAdapter4.getClass();
                // QueryTask gets the manager, before, the raw limit and the constant 1;
                // toJsonOrEmpty turns its outcome into the JSON text of the body.
                return new BodyView(new JsonBody(RecordingManager.toJsonOrEmpty(new QueryTask(((RecordingManager) CacheHeaders.getSharedCache()), before3, limit3, 1))));
            // Event listing: the same parameters and defaults as route 2, with the limit again
            // clamped together with 500.
            case 4:
                Context context5 = (Context) request.getAttribute("android.context");
                String path5 = request.getPath();
                HttpMethod method5 = request.getMethod();
                Object messageConverter9 = request.getAttribute("http.message.converter");
                if (messageConverter9 != null && (messageConverter9 instanceof MessageConverter)) {
                    MessageConverter messageConverter10 = (MessageConverter) messageConverter9;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest5 = (MultipartRequest) request;
                }
                if (method5.allowBody()) {
                    request.getBody();
                }
                resolvePath(path5);
                String beforeText4 = request.getParameter("before");
                if (TextUtils.isEmpty(beforeText4)) {
                    beforeText4 = "9223372036854775807";
                }
                Long beforeBoxed4 = null;
                try {
                    beforeBoxed4 = Long.valueOf(beforeText4);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long before4 = beforeBoxed4.longValue();
                String limitText4 = request.getParameter("limit");
                if (TextUtils.isEmpty(limitText4)) {
                    limitText4 = "100";
                }
                Integer limitBoxed4 = null;
                try {
                    limitBoxed4 = Integer.valueOf(limitText4);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                CacheHeaders pickerAdapter5 = (CacheHeaders) this.provider;
                int limit4 = limitBoxed4.intValue();
                pickerAdapter5.getClass();
                CacheHeaders.disableCaching(response);
                // Like route 2, listEvents receives the clamped limit before the before value.
                return new BodyView(new JsonBody(((RecordingManager) CacheHeaders.getSharedCache()).host.getDatabaseHolder().listEvents(RecordingManager.clamp(limit4, 500), before4)));
            // Key-based action: key is required, and the work is a RecordingTask built with mode
            // 2.
            case 5:
                Context context6 = (Context) request.getAttribute("android.context");
                String path6 = request.getPath();
                HttpMethod method6 = request.getMethod();
                Object messageConverter11 = request.getAttribute("http.message.converter");
                if (messageConverter11 != null && (messageConverter11 instanceof MessageConverter)) {
                    MessageConverter messageConverter12 = (MessageConverter) messageConverter11;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest6 = (MultipartRequest) request;
                }
                if (method6.allowBody()) {
                    request.getBody();
                }
                resolvePath(path6);
                String keyText5 = request.getParameter("key");
                if (TextUtils.isEmpty(keyText5)) {
                    throw new ParamMissingException("key");
                }
                String key5 = null;
                try {
                    // String.valueOf on non-empty text yields the same characters, so key5 is the
                    // raw parameter value.
                    key5 = String.valueOf(keyText5);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                ((CacheHeaders) this.provider).getClass();
                // SafeRunner.callOrDefault receives the task and the literal {"success":false} as
                // its default, which is the body returned when the default is used.
                return new BodyView(new JsonBody(SafeRunner.callOrDefault(new RecordingTask(2, (RecordingManager) CacheHeaders.getSharedCache(), key5), "{\"success\":false}")));
            // File name listing: type, startTime and endTime are all required, and each must
            // parse; a missing or malformed value stops the request before any directory is read.
            case 6:
                Context context7 = (Context) request.getAttribute("android.context");
                String path7 = request.getPath();
                HttpMethod method7 = request.getMethod();
                Object messageConverter13 = request.getAttribute("http.message.converter");
                if (messageConverter13 != null && (messageConverter13 instanceof MessageConverter)) {
                    MessageConverter messageConverter14 = (MessageConverter) messageConverter13;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest7 = (MultipartRequest) request;
                }
                if (method7.allowBody()) {
                    request.getBody();
                }
                resolvePath(path7);
                String typeText6 = request.getParameter("type");
                if (TextUtils.isEmpty(typeText6)) {
                    throw new ParamMissingException("type");
                }
                Integer typeBoxed6 = null;
                try {
                    typeBoxed6 = Integer.valueOf(typeText6);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                int type6 = typeBoxed6.intValue();
                String startTimeText = request.getParameter("startTime");
                if (TextUtils.isEmpty(startTimeText)) {
                    throw new ParamMissingException("startTime");
                }
                Long startTimeBoxed = null;
                try {
                    startTimeBoxed = Long.valueOf(startTimeText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long startTime = startTimeBoxed.longValue();
                String endTimeText = request.getParameter("endTime");
                if (TextUtils.isEmpty(endTimeText)) {
                    throw new ParamMissingException("endTime");
                }
                Long endTimeBoxed = null;
                try {
                    endTimeBoxed = Long.valueOf(endTimeText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                long endTime = endTimeBoxed.longValue();
                CacheHeaders pickerAdapter6 = (CacheHeaders) this.provider;
                pickerAdapter6.getClass();
                RecordingManager manager6 = (RecordingManager) CacheHeaders.getSharedCache();
                CacheFileIndex fileIndex = manager6.fileIndex;
                String namesJson;
                try {
                    // The directories depend on the numeric type, and listFiles gathers the files
                    // across all of them into one list.
                    ArrayList directories = manager6.host.getDirectories(type6);
                    fileIndex.getClass();
                    ArrayList files = CacheFileIndex.listFiles(directories);
                    JSONArray names = new JSONArray();
                    HashSet<String> seenNames = new HashSet<>();
                    // each distinct name once, and only when it still resolves to files
                    for (File file : (ArrayList<File>) files) {
                        String name = file.getName();
                        // Because the set check runs first, a repeated name never reaches
                        // findFiles; with files named x, x and y, and y no longer found, the
                        // result is ["x"].
                        if (!seenNames.add(name) || CacheFileIndex.findFiles(name, directories).isEmpty()) {
                            continue;
                        }
                        names.put(name);
                    }
                    namesJson = names.toString();
                } catch (Throwable ex) {
                    ErrorUtils.handle(ex);
                    namesJson = "[]";
                }
                return new BodyView(new JsonBody(namesJson));
            // Directory entry listing: type and dir are both required, and the task built from the
            // manager, type, dir and 14 yields a list.
            case 7:
                Context context8 = (Context) request.getAttribute("android.context");
                String path8 = request.getPath();
                HttpMethod method8 = request.getMethod();
                Object messageConverter15 = request.getAttribute("http.message.converter");
                if (messageConverter15 != null && (messageConverter15 instanceof MessageConverter)) {
                    MessageConverter messageConverter16 = (MessageConverter) messageConverter15;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest8 = (MultipartRequest) request;
                }
                if (method8.allowBody()) {
                    request.getBody();
                }
                resolvePath(path8);
                String typeText7 = request.getParameter("type");
                if (TextUtils.isEmpty(typeText7)) {
                    throw new ParamMissingException("type");
                }
                Integer typeBoxed7 = null;
                try {
                    typeBoxed7 = Integer.valueOf(typeText7);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                int type7 = typeBoxed7.intValue();
                String dirText = request.getParameter("dir");
                if (TextUtils.isEmpty(dirText)) {
                    throw new ParamMissingException("dir");
                }
                String dir = null;
                try {
                    dir = String.valueOf(dirText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                CacheHeaders pickerAdapter7 = (CacheHeaders) this.provider;
                pickerAdapter7.getClass();
                ArrayList entries = (ArrayList) SafeRunner.callOrDefault(new androidx.media3.common.d_2((RecordingManager) CacheHeaders.getSharedCache(), type7, dir, 14), null);
                // A null result, which is also the default passed to callOrDefault, and an empty
                // list both give "[]"; otherwise the list is serialized with the shared Gson
                // instance.
                String entriesJson = entries != null && !entries.isEmpty() ? GsonFactory.getInstance().toJson(entries) : "[]";
                return new BodyView(new JsonBody(entriesJson));
            // Key lookup: key is required, and a RecordingTask built with mode 3 produces the JSON
            // text.
            case 8:
                Context context9 = (Context) request.getAttribute("android.context");
                String path9 = request.getPath();
                HttpMethod method9 = request.getMethod();
                Object messageConverter17 = request.getAttribute("http.message.converter");
                if (messageConverter17 != null && (messageConverter17 instanceof MessageConverter)) {
                    MessageConverter messageConverter18 = (MessageConverter) messageConverter17;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest9 = (MultipartRequest) request;
                }
                if (method9.allowBody()) {
                    request.getBody();
                }
                resolvePath(path9);
                String keyText8 = request.getParameter("key");
                if (TextUtils.isEmpty(keyText8)) {
                    throw new ParamMissingException("key");
                }
                String key8 = null;
                try {
                    key8 = String.valueOf(keyText8);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                ((CacheHeaders) this.provider).getClass();
                RecordingManager recordingManager = (RecordingManager) CacheHeaders.getSharedCache();
                recordingManager.getClass();
                String result = SafeRunner.callOrDefault(new RecordingTask(3, recordingManager, key8), null);
                // When the task yields null, the BodyView is built with a null body instead of a
                // JSON one, so this route can answer without any JSON content.
                return new BodyView(result == null ? null : new JsonBody(result));
            // Preview request: key is required and quality defaults to "standard".
            case 9:
                Context context10 = (Context) request.getAttribute("android.context");
                String path10 = request.getPath();
                HttpMethod method10 = request.getMethod();
                Object messageConverter19 = request.getAttribute("http.message.converter");
                if (messageConverter19 != null && (messageConverter19 instanceof MessageConverter)) {
                    MessageConverter messageConverter20 = (MessageConverter) messageConverter19;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest10 = (MultipartRequest) request;
                }
                if (method10.allowBody()) {
                    request.getBody();
                }
                resolvePath(path10);
                String keyText9 = request.getParameter("key");
                if (TextUtils.isEmpty(keyText9)) {
                    throw new ParamMissingException("key");
                }
                String key9 = null;
                try {
                    key9 = String.valueOf(keyText9);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String qualityText9 = request.getParameter("quality");
                if (TextUtils.isEmpty(qualityText9)) {
                    qualityText9 = "standard";
                }
                String quality9 = null;
                try {
                    quality9 = String.valueOf(qualityText9);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                ((CacheHeaders) this.provider).getClass();
                // The default body reports state error with progress 0, so a client polling this
                // route always receives an object it can parse.
                return new BodyView(new JsonBody(SafeRunner.callOrDefault(new j_2((RecordingManager) CacheHeaders.getSharedCache(), 23, key9, quality9), "{\"state\":\"error\",\"progress\":0,\"message\":\"preview exception\"}")));
            // File streaming: key is required and quality defaults to "origin", unlike route 9's
            // "standard".
            case 10:
                Context context11 = (Context) request.getAttribute("android.context");
                String path11 = request.getPath();
                HttpMethod method11 = request.getMethod();
                Object messageConverter21 = request.getAttribute("http.message.converter");
                if (messageConverter21 != null && (messageConverter21 instanceof MessageConverter)) {
                    MessageConverter messageConverter22 = (MessageConverter) messageConverter21;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest11 = (MultipartRequest) request;
                }
                if (method11.allowBody()) {
                    request.getBody();
                }
                resolvePath(path11);
                String keyText10 = request.getParameter("key");
                if (TextUtils.isEmpty(keyText10)) {
                    throw new ParamMissingException("key");
                }
                String key10 = null;
                try {
                    key10 = String.valueOf(keyText10);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String qualityText10 = request.getParameter("quality");
                if (TextUtils.isEmpty(qualityText10)) {
                    qualityText10 = "origin";
                }
                String quality10 = null;
                try {
                    quality10 = String.valueOf(qualityText10);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                ((CacheHeaders) this.provider).getClass();
                // Unlike the other tasks, FileStreamTask receives both the response and the
                // request, and its result becomes the BodyView's body directly; the default passed
                // for it is null.
                return new BodyView(SafeRunner.callOrDefault(new FileStreamTask((RecordingManager) CacheHeaders.getSharedCache(), key10, quality10, response, request), null));
            // Live stream: view defaults to "record", fps, w, h and bitrate to 0, and audio to
            // "true"; bitrate is parsed as a float, so "1.5" is accepted here where the integer
            // fields would reject it.
            case 11:
                Context context12 = (Context) request.getAttribute("android.context");
                String path12 = request.getPath();
                HttpMethod method12 = request.getMethod();
                Object messageConverter23 = request.getAttribute("http.message.converter");
                if (messageConverter23 != null && (messageConverter23 instanceof MessageConverter)) {
                    MessageConverter messageConverter24 = (MessageConverter) messageConverter23;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest12 = (MultipartRequest) request;
                }
                if (method12.allowBody()) {
                    request.getBody();
                }
                resolvePath(path12);
                String viewText = request.getParameter("view");
                if (TextUtils.isEmpty(viewText)) {
                    viewText = "record";
                }
                String viewValue = null;
                try {
                    viewValue = String.valueOf(viewText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String fpsText = request.getParameter("fps");
                if (TextUtils.isEmpty(fpsText)) {
                    fpsText = "0";
                }
                Integer fpsBoxed = null;
                try {
                    fpsBoxed = Integer.valueOf(fpsText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String bitrateText = request.getParameter("bitrate");
                if (TextUtils.isEmpty(bitrateText)) {
                    bitrateText = "0";
                }
                Float bitrateBoxed = null;
                try {
                    bitrateBoxed = Float.valueOf(bitrateText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String widthText = request.getParameter("w");
                if (TextUtils.isEmpty(widthText)) {
                    widthText = "0";
                }
                Integer widthBoxed = null;
                try {
                    widthBoxed = Integer.valueOf(widthText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String heightText = request.getParameter("h");
                if (TextUtils.isEmpty(heightText)) {
                    heightText = "0";
                }
                Integer heightBoxed = null;
                try {
                    heightBoxed = Integer.valueOf(heightText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String audioText = request.getParameter("audio");
                if (TextUtils.isEmpty(audioText)) {
                    audioText = "true";
                }
                String audio = null;
                try {
                    audio = String.valueOf(audioText);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                LiveStreamController appearanceUtils = (LiveStreamController) this.provider;
                int fps = fpsBoxed.intValue();
                float bitrate = bitrateBoxed.floatValue();
                int width = widthBoxed.intValue();
                int height = heightBoxed.intValue();
                appearanceUtils.getClass();
                // This branch reaches the manager through HttpRuntimeHolder's runtime rather than
                // through CacheHeaders.getSharedCache.
                HttpRuntimeHolder.Runtime runtime = HttpRuntimeHolder.getRuntime();
                // The format is fixed to FLV; its name is turned back into the same constant by
                // LiveStreamFormat.valueOf below.
                String formatName = LiveStreamFormat.FLV.name();
                String audioTrimmed = audio.trim();
                // Audio is on unless the trimmed value is "0" or, ignoring case, "false", "no" or
                // "off"; so " OFF " gives false, while "1", "yes" or "maybe" give true.
                boolean withAudio = !"0".equals(audioTrimmed) && !"false".equalsIgnoreCase(audioTrimmed)
                        && !"no".equalsIgnoreCase(audioTrimmed) && !"off".equalsIgnoreCase(audioTrimmed);
                RecordingManager liveManager = (RecordingManager) runtime.host;
                liveManager.getClass();
                // Both headers are set before the stream is built, so they apply to the 404 error
                // reply as well.
                response.setHeader("Cache-Control", "no-cache");
                response.setHeader("Connection", "close");
                ResponseBody liveBody;
                try {
                    // a blank view falls back to the recording camera
                    boolean blankView = true;
                    // The loop steps by code point, using Character.charCount, so a surrogate pair
                    // is checked as one character.
                    int viewLength = viewValue.length();
                    int codePoint;
                    for (int offset = 0; offset < viewLength; offset += Character.charCount(codePoint)) {
                        codePoint = viewValue.codePointAt(offset);
                        if (!Character.isWhitespace(codePoint)) {
                            blankView = false;
                            break;
                        }
                    }
                    // Examples: "  " becomes "record", and " cam1 " becomes "cam1".
                    String view = blankView ? "record" : viewValue.trim();
                    // A view passes if the host lists it as a camera id or if it starts with
                    // "cam"; "front" passes only when listed, and a failure throws and is caught
                    // below.
                    if (!liveManager.host.getCameraIds().contains(view) && !view.startsWith("cam")) {
                        throw new LiveCameraNotFoundException("unsupported view: " + view);
                    }
                    // Any exception from this constructor lands in the same catch as an
                    // unsupported view, so it too becomes a 404.
                    liveBody = new LiveStream(liveManager.host, LiveStreamFormat.valueOf(formatName), view, fps, bitrate, width, height, withAudio);
                } catch (Throwable ex) {
                    // Every failure in the try gets status 404, whatever its cause.
                    response.setStatus(404);
                    // Backslashes are doubled before quotes are escaped, since reversing the order
                    // would double the backslash added for each quote; a message of bad "x"
                    // becomes bad \"x\", and a null message becomes the text null.
                    liveBody = new JsonBody(android.support.v4.media.a.r(new StringBuilder("{\"success\":false,\"msg\":\""),
                            String.valueOf(ex.getMessage()).replace("\\", "\\\\").replace("\"", "\\\""), "\"}"));
                }
                return new BodyView(liveBody);
            // Any other route number: fps, bitrate, w and h are still parsed, so a malformed one
            // gives ParamValidateException, and every request that gets past them is answered with
            // 503.
            default:
                Context context13 = (Context) request.getAttribute("android.context");
                String path13 = request.getPath();
                HttpMethod method13 = request.getMethod();
                Object messageConverter25 = request.getAttribute("http.message.converter");
                if (messageConverter25 != null && (messageConverter25 instanceof MessageConverter)) {
                    MessageConverter messageConverter26 = (MessageConverter) messageConverter25;
                }
                if (request instanceof MultipartRequest) {
                    MultipartRequest extendedRequest13 = (MultipartRequest) request;
                }
                if (method13.allowBody()) {
                    request.getBody();
                }
                resolvePath(path13);
                TextUtils.isEmpty(request.getParameter("view"));
                String fpsText13 = request.getParameter("fps");
                if (TextUtils.isEmpty(fpsText13)) {
                    fpsText13 = "0";
                }
                Integer fpsBoxed13 = null;
                try {
                    fpsBoxed13 = Integer.valueOf(fpsText13);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String bitrateText13 = request.getParameter("bitrate");
                if (TextUtils.isEmpty(bitrateText13)) {
                    bitrateText13 = "0";
                }
                Float bitrateBoxed13 = null;
                try {
                    bitrateBoxed13 = Float.valueOf(bitrateText13);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String widthText13 = request.getParameter("w");
                if (TextUtils.isEmpty(widthText13)) {
                    widthText13 = "0";
                }
                Integer widthBoxed13 = null;
                try {
                    widthBoxed13 = Integer.valueOf(widthText13);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                String heightText13 = request.getParameter("h");
                if (TextUtils.isEmpty(heightText13)) {
                    heightText13 = "0";
                }
                Integer heightBoxed13 = null;
                try {
                    heightBoxed13 = Integer.valueOf(heightText13);
                } catch (Throwable ex) {
                    throw new ParamValidateException(ex);
                }
                TextUtils.isEmpty(request.getParameter("audio"));
                LiveStreamController appearanceUtils13 = (LiveStreamController) this.provider;
                int fps13 = fpsBoxed13.intValue();
                float bitrate13 = bitrateBoxed13.floatValue();
                int width13 = widthBoxed13.intValue();
                int height13 = heightBoxed13.intValue();
                appearanceUtils13.getClass();
                // Status 503 is set before the JSON error body is returned.
                response.setStatus(503);
                return new BodyView(new JsonBody("{\"success\":false,\"msg\":\"HTTP-FMP4 live stream is temporarily disabled\"}"));
        }
    }

    /**
     * The provider, route entry and path values go to BaseHandler; route is stored as given, so a
     * value outside 0 to 11 only shows up as the 503 default when a request comes in.
     */
    public LiveApiHandler(Object provider, RouteEntry routeEntry, PathValues pathValues, int route) {
        super(provider, routeEntry, pathValues);
        this.route = route;
        this.provider = provider;
    }
}
