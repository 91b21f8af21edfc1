package app.http.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;

import com.elreto.diplus.ProgramJoin;
import com.elreto.diplus.service.ChangeSettingItem;
import com.elreto.diplus.service.P2000Service;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local API's jobs as its clients call them (port 8988: run under the test lock). */
@RunWith(RobolectricTestRunner.class)
public class LocalApiJobsTest {
    private P2000Service service;

    static HttpURLConnection open(String path, String method) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpServerController.PORT + path).openConnection();
        c.setRequestMethod(method);
        c.setReadTimeout(15000);
        return c;
    }

    @Before
    public void start() throws Exception {
        service = ProgramJoin.startHost();
        ProgramJoin.serving(service);
    }

    @After
    public void stop() throws Exception {
        service.close();
        // the server stops in the background: the next test's server takes the port once it is free
        ProgramJoin.waitFor(() -> ProgramJoin.get("/").contains("ConnectException"));
    }

    /** The video browser lists a day's clip, fetches a part of it by its key and deletes it. */
    @Test(timeout = 120000)
    public void clipIsListedStreamedByItsKeyAndDeleted() throws Exception {
        File clip = new File(new File(service.persistentHost.webServer.host.getDirectories(1).get(0), "20261219"), "1766100000000_1766100060000.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {1, 2, 3, 4, 5, 6});
        String files = ProgramJoin.get("/api/videoFiles?type=1&dir=20261219");
        String key = URLEncoder.encode(new org.json.JSONArray(files.substring(4)).getJSONObject(0).getString("key"), "UTF-8");
        HttpURLConnection stream = open("/api/videoStream?key=" + key, "GET");
        stream.setRequestProperty("Range", "bytes=2-4");
        assertEquals(206, stream.getResponseCode());
        // The player seeks by the range the answer says it holds (inclusive end, then the file's size).
        assertEquals("bytes 2-4/6", stream.getHeaderField("Content-Range"));
        try (InputStream in = stream.getInputStream()) {
            assertArrayEquals(new byte[] {3, 4, 5}, in.readAllBytes());
        }
        assertEquals(200, open("/api/videoDelete?key=" + key, "POST").getResponseCode());
        assertFalse(clip.exists());
    }

    /** GET /live/camera.flv answers an FLV stream of a known view, 404 for another. */
    @Test(timeout = 120000)
    public void liveRouteAnswersAnFlvStream() throws Exception {
        HttpURLConnection live = open("/live/camera.flv?audio=0", "GET");
        assertEquals(200, live.getResponseCode());
        assertEquals("video/x-flv", live.getContentType());
        try (InputStream in = live.getInputStream()) {
            assertArrayEquals(new byte[] {'F', 'L', 'V', 1, 1, 0, 0, 0, 9, 0, 0, 0, 0}, in.readNBytes(13));
        }
        assertEquals(404, open("/live/camera.flv?view=nope", "GET").getResponseCode());
    }

    /** /api/sendCmd runs a text command on the host: the volume command sets the music stream. */
    @Test(timeout = 120000)
    public void sentCommandReachesTheCar() throws Exception {
        AudioManager audio = service.appContext.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        assertEquals("200 {\"success\":true}", ProgramJoin.get("/api/sendCmd?cmd=" + URLEncoder.encode("迪加设置音量7", "UTF-8")));
        ProgramJoin.waitFor(() -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 7);
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A token set in the settings (item 73, as the interconnect page sends it) is asked of every /api call. */
    @Test(timeout = 120000)
    public void tokenSetInTheSettingsIsRequired() throws Exception {
        service.applySettings(1L, new ChangeSettingItem[] {new ChangeSettingItem(11, 73, 0, "tok")});
        assertEquals(401, open("/api/trips", "GET").getResponseCode());
        assertEquals("200 []", ProgramJoin.get("/api/trips?auth=tok"));
    }

    /** /api/tripElevationSeries answers a telemetry trip's GPS track points, one per time bucket. */
    @Test(timeout = 120000)
    public void tripElevationSeriesAnswersTheTripsTrack() throws Exception {
        com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        app.telemetry.db.TripProjection trip = new app.telemetry.db.TripProjection();
        trip.setTripId(9L);
        trip.setStartWallMs(1_700_000_000_000L);
        trip.setEndWallMs(1_700_000_600_000L);
        trip.setClosed(true);
        String route = "/api/tripElevationSeries?tripId=9&resolutionSec=60";
        String[] answer = {""};
        // a recorder's start (this host's, or a closed one's late) clears the trips it has no checkpoint of: put it back
        ProgramJoin.waitFor(() -> {
            try {
                telemetry.executor.submit(() -> {
                    if (telemetry.segmentRecorder.dao == null || telemetry.segmentRecorder.dao.getTripProjection(9L) != null) return;
                    telemetry.segmentRecorder.dao.insertTripProjection(trip);
                    telemetry.gpsSource.setRecording(true);
                    for (int i = 0; i < 2; i++) {
                        telemetry.gpsSource.appendPoint(new app.trackdb.GpsPoint(1_700_000_100_000L + i * 60_000L, i, 22_500_000L, 114_000_000L, 40 + i, 90, 300, 500, true));
                    }
                }).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return (answer[0] = ProgramJoin.get(route)).contains("\"altitudeMeters\":41");
        });
        org.json.JSONObject series = new org.json.JSONObject(answer[0].substring(4));
        assertEquals(2, series.getJSONArray("points").length());
        assertEquals("the asked 60 s buckets", 60_000, series.getInt("resolutionMs"));
        assertEquals(41, series.getJSONArray("points").getJSONObject(1).getInt("altitudeMeters"));
    }

    /** /api/currentTrip answers the trip the host records while the car is on, as the trips list gives a trip. */
    @Test(timeout = 120000)
    public void currentTripAnswersTheTripBeingRecorded() throws Exception {
        com.elreto.diplus.host.persistent.VehicleTelemetryRecorder recorder = service.persistentHost.locationService.segmentRecorder;
        ProgramJoin.waitFor(() -> recorder.computeCurrentTrip() != null);
        long tripId = recorder.computeCurrentTrip().getTripId();
        String answer = ProgramJoin.get("/api/currentTrip");
        assertTrue(answer, answer.startsWith("200 {\"tripId\":" + tripId + ",") && answer.contains("\"closed\":false"));
    }

    /** /api/setConf writes a setting (the platform's plate name), /api/getVal reads it back. */
    @Test(timeout = 120000)
    public void settingWrittenThroughTheApiIsReadBack() throws Exception {
        String plate = URLEncoder.encode("粤B12345", "UTF-8");
        assertEquals("200 {\"success\":true}", ProgramJoin.get("/api/setConf?key=PlateName&value=" + plate));
        assertEquals("粤B12345", service.settings.plateName);
        assertEquals("200 {\"success\":true,\"value\":\"粤B12345\"}", ProgramJoin.get("/api/getVal?key=PlateName"));
    }

    /** /api/getConf answers a car reading by its name: the power state, on. */
    @Test(timeout = 120000)
    public void carReadingIsAnsweredByItsName() throws Exception {
        String answer = ProgramJoin.get("/api/getConf?key=" + URLEncoder.encode("电源状态", "UTF-8"));
        assertEquals("200 {\"success\":true,\"key\":\"电源状态\",\"value\":\"1\"}", answer);
    }

    /** /api/getConf for a name the car has no reading of answers a failure, as /api/getVal does. */
    @Test(timeout = 120000)
    public void unknownReadingIsAnsweredAsAFailure() throws Exception {
        assertEquals("200 {\"success\":false,\"key\":\"nosuch\",\"value\":null}", ProgramJoin.get("/api/getConf?key=nosuch"));
    }

    /** /api/videoInfo describes a clip found by its key: its span from the file name. */
    @Test(timeout = 120000)
    public void clipInfoIsAnsweredByItsKey() throws Exception {
        File clip = new File(new File(service.persistentHost.webServer.host.getDirectories(1).get(0), "20261219"), "1766100000000_1766100060000.mp4");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[] {1, 2, 3});
        String files = ProgramJoin.get("/api/videoFiles?type=1&dir=20261219");
        String key = URLEncoder.encode(new org.json.JSONArray(files.substring(4)).getJSONObject(0).getString("key"), "UTF-8");
        org.json.JSONObject info = new org.json.JSONObject(ProgramJoin.get("/api/videoInfo?key=" + key).substring(4));
        assertEquals(1766100000000L, info.getLong("startTime"));
        assertEquals(1766100060000L, info.getLong("endTime"));
    }

    /** /api/gpsCleanup removes the GPS track points before the cutoff; /api/gpsCleanupStatus tells the result. */
    @Test(timeout = 120000)
    public void gpsCleanupRemovesThePointsBeforeTheCutoff() throws Exception {
        com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        telemetry.executor.submit(() -> {
            telemetry.gpsSource.setRecording(true);
            for (int i = 0; i < 3; i++) {
                telemetry.gpsSource.appendPoint(new app.trackdb.GpsPoint(1_700_000_000_000L + i * 1000L, i, 22_500_000L, 114_000_000L, 40, 90, 300, 500, true));
            }
        }).get();
        HttpURLConnection cleanup = open("/api/gpsCleanup?before=1700000001500", "POST");
        assertEquals(200, cleanup.getResponseCode());
        long taskId;
        try (InputStream in = cleanup.getInputStream()) {
            taskId = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getLong("taskId");
        }
        String[] status = {""};
        ProgramJoin.waitFor(() -> (status[0] = ProgramJoin.get("/api/gpsCleanupStatus?taskId=" + taskId)).contains("SUCCESS"));
        org.json.JSONObject result = new org.json.JSONObject(status[0].substring(4)).getJSONObject("result");
        assertEquals(status[0], 2, result.getLong("deletedPoints"));
    }
    /** /api/historyRebuild replays the stored segments into trips: a drive whose trip was lost is a trip again. */
    @Test(timeout = 120000)
    public void historyRebuildMakesTheTripOfAStoredDriveAgain() throws Exception {
        boolean[] rebuilt = {false};
        // as the test below: the drive is stored again until a rebuild has replayed it
        ProgramJoin.waitFor(() -> {
            try {
                com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = storeADrive();
                app.telemetry.db.TelemetryDao store = telemetry.segmentRecorder.dao;
                telemetry.executor.submit(() -> store.deleteAllTripProjections()).get();
                rebuildHistory("/api/historyRebuild?scope=trip");
                return rebuilt[0] = telemetry.executor.submit(() -> store.getTripProjectionsBefore(10, Long.MAX_VALUE).stream()
                        .anyMatch(trip -> trip.isClosed() && trip.getEndMileage() == 1200)).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(rebuilt[0]);
    }

    /** A rebuild asked without a scope is one of "all": the stored drive's trip is a candidate for its elevation too. */
    @Test(timeout = 120000)
    public void historyRebuildWithoutScopeRecomputesTheTripsElevation() throws Exception {
        String[] status = {""};
        // as the paging test does: a recorder's start may clear what it has no checkpoint of, so the drive is stored again until it is replayed
        ProgramJoin.waitFor(() -> {
            try {
                storeADrive();
                status[0] = rebuildHistory("/api/historyRebuild");
                return new org.json.JSONObject(status[0].substring(4)).getJSONObject("progress").getLong("toSegmentId") > 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        assertTrue(status[0], new org.json.JSONObject(status[0].substring(4)).getJSONObject("progress").getLong("elevationCandidateCount") > 0);
    }

    /** Starts a history rebuild and answers its status once it succeeded. */
    private static String rebuildHistory(String path) throws Exception {
        String[] started = {""};
        // a start answered without a task (the store unavailable or busy) is asked again
        ProgramJoin.waitFor(() -> {
            try (InputStream in = open(path, "POST").getInputStream()) {
                return (started[0] = new String(in.readAllBytes(), "UTF-8")).contains("\"taskId\"");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        long taskId = new org.json.JSONObject(started[0]).getLong("taskId");
        String[] status = {""};
        ProgramJoin.waitFor(() -> (status[0] = ProgramJoin.get("/api/historyRebuildStatus?taskId=" + taskId)).contains("\"state\":\"SUCCESS\""));
        return status[0];
    }

    /** Parked, driving from 100.0 km, still driving, parked at 120.0 km, parked later: the segments of one closed trip. */
    private com.elreto.diplus.host.persistent.PersistentTelemetryHost storeADrive() throws Exception {
        com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        ProgramJoin.waitFor(() -> service.persistentHost.running && telemetry.segmentRecorder.dao != null);
        long[][] drive = {{0, 0, 1000}, {60_000, 2, 1000}, {600_000, 2, 1100}, {1_200_000, 0, 1200}, {9_000_000, 0, 1200}};
        for (long[] reading : drive) {
            com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot.Builder b = com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot.builder();
            b.wallTimeMs = 1_700_000_000_000L + reading[0];
            b.elapsedTimeMs = 1_000_000L + reading[0];
            b.motionState = (int) reading[1];
            b.powerLevel = (int) reading[1];
            b.speed = reading[1] == 2 ? 30.0 : 0.0;
            b.mileage = reading[2];
            com.elreto.logic.telemetry.vehicle.VehicleDetailSnapshot snapshot = b.build();
            telemetry.executor.submit(() -> telemetry.processSnapshot(snapshot)).get();
        }
        return telemetry;
    }

    /** /api/chargingSessions?limit=1&before=t pages the charging sessions: the one newest plugged in before t. */
    @Test(timeout = 120000)
    public void chargingSessionsArePagedByLimitAndBefore() throws Exception {
        com.elreto.diplus.host.persistent.PersistentTelemetryHost telemetry = service.persistentHost.locationService;
        String route = "/api/chargingSessions?limit=1&before=1700000003000";
        String[] answer = {""};
        // a recorder's start may clear what it has no checkpoint of: put the sessions back until they are answered
        ProgramJoin.waitFor(() -> {
            try {
                telemetry.executor.submit(() -> {
                    if (telemetry.segmentRecorder.dao == null) return;
                    for (int i = 1; i <= 3; i++) {
                        app.telemetry.db.ChargingSession session = new app.telemetry.db.ChargingSession();
                        session.setSessionId(i);
                        session.setPlugInWallMs(1_700_000_000_000L + i * 1000L);
                        telemetry.segmentRecorder.dao.insertChargingSession(session);
                    }
                }).get();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return (answer[0] = ProgramJoin.get(route)).startsWith("200 [{");
        });
        try {
            org.json.JSONArray sessions = new org.json.JSONArray(answer[0].substring(4));
            assertEquals("sessions answered", 1, sessions.length());
            assertEquals(2, sessions.getJSONObject(0).getLong("sessionId"));
        } finally {
            // the telemetry store may outlive this test: later tests expect no sessions
            telemetry.executor.submit(() -> telemetry.segmentRecorder.dao.deleteAllChargingSessions()).get();
        }
    }
}
