package app.http.server;

import app.camera.encoder.EncodedFrameSink;

import jalmerio.DatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * What the local HTTP API asks of the logic host while the web server runs: the record folders,
 * the cameras and their live encoder, commands and settings, the trip store, and the app's
 * version. The host installs one per start of the web server ({@link RecordingManager}) and
 * closes it on stop.
 */
public interface HostApi {
    /** The record folders of that recording type, on every volume that holds them. */
    ArrayList<File> getDirectories(int type);

    /** The camera views the live stream can show. */
    Collection<String> getCameraIds();

    /**
     * Starts a live encoder of that view feeding sink; closing the result releases the encoder.
     */
    AutoCloseable attachLiveSink(String view, int fps, float bitrate, int width, int height, boolean withAudio, EncodedFrameSink sink);

    /** The MIME type of the video encoder the previews are transcoded with. */
    String request();

    /** The trip, charging and alarm store. */
    DatabaseHolder getDatabaseHolder();

    /** The telemetry history: its status, charging sessions, the trip rebuild and the GPS cleanup. */
    telemetryapi.DiplusTelemetryService getLocationService();

    boolean sendCommand(String command);

    String getStringValue(String key, boolean providerMode);

    /** One JSON API call answered by the service; the answer as JSON. */
    String executeJson(String request);

    String getVersionName();

    int getVersion();

    /** Free bytes of the record storage. */
    long getFreeSpace();

    void close();
}
