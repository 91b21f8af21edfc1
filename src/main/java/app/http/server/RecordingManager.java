package app.http.server;

import app.support.LazySupplier;

import com.elreto.diplus.common.GsonFactory;
import com.elreto.diplus.safe.SafeRunner;

import preview.VideoPreviewCache;
import sessions.SessionRegistry;

import java.io.File;
import java.util.ArrayList;

/**
 * What the HTTP API works on while the logic host runs: the host's data and record folders, the
 * record file index, the preview transcoder and the live-stream sessions. The host installs one
 * per start of the web server and closes it on stop.
 */
public final class RecordingManager {
    public final HostApi host;
    /** Closed when the web server stops. */
    public final HostApi server;
    public final CacheFileIndex fileIndex = new CacheFileIndex();
    public final VideoPreviewCache previewCache;
    public final SessionRegistry sessions = new SessionRegistry();

    public RecordingManager(HostApi host) {
        this.host = host;
        this.server = host;
        // Any kind above 5 makes the supplier ask host.request(); kind 0 names a missing font.
        previewCache = new VideoPreviewCache(new LazySupplier(host, 6),
                new File(HttpRuntimeHolder.getRuntime().storageDir, "preview"));
    }

    public static int clamp(int value, int max) {
        return Math.max(1, Math.min(value, max));
    }

    /** The task's result as JSON (a store's answer already is), "[]" when it fails or gives nothing. */
    public static String toJsonOrEmpty(SafeRunner.ResultTask<?> task) {
        Object result = SafeRunner.callOrDefault((SafeRunner.ResultTask<Object>) task, null);
        return result == null ? "[]" : result instanceof String ? (String) result : GsonFactory.getInstance().toJson(result);
    }

    /** A layer recording is a folder of per-camera files, not one mp4. */
    public static boolean isLayerDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * The record file of that name in any of the record folders (the newest when several volumes
     * hold it); a path under the folders for a name that is found nowhere.
     */
    public File resolveRecordFile(String name) {
        ArrayList<?> directories = recordDirectories();
        ArrayList<File> found = CacheFileIndex.findFiles(recordName(name), directories);
        if (!found.isEmpty()) {
            return found.get(0);
        }
        Object first = directories == null || directories.isEmpty() ? null : directories.get(0);
        return first == null ? new File(name) : new File(first.toString(), recordName(name));
    }

    /** The record folders of every type (0 A, 1 R, 2 L, 3 S and O). */
    public ArrayList<File> recordDirectories() {
        ArrayList<File> directories = new ArrayList<>();
        for (int type = 0; type <= 3; type++) {
            directories.addAll(host.getDirectories(type));
        }
        return directories;
    }

    /** The file name a video key names: a Base64 key as the video browser sends it, else a plain name. */
    public static String recordName(String key) {
        String name = com.elreto.diplus.logic.client.VideoRepository.fileNameOf(key);
        return name != null ? name : new File(key).getName();
    }
}
