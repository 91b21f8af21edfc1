package app.dispatch2;

import android.os.Handler;

import app.camera.encoder.EncodedFrameSink;
import app.camera.encoder.MediaCodecStream;
import app.recorder.RecordDirs;
import app.util.AppUtils;

import com.elreto.conf.HostConfigRepository;
import com.elreto.diplus.avc.PathChangeType;
import com.elreto.diplus.common.RecordStorageManager;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.AppContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * The camera and storage side of the web server's host: the record folders, the live cameras and
 * an encoder per live client, the encoder MIME, the app's version and the record disk's free space.
 */
public abstract class LiveVideoSource {
    public final AppContext context;
    public final HostConfigRepository config;
    public final StoragePaths storagePaths;
    public final RecordStorageManager storageManager;

    public LiveVideoSource(AppContext context, HostConfigRepository config, StoragePaths storagePaths, RecordStorageManager storageManager) {
        this.context = context;
        this.config = config;
        this.storagePaths = storagePaths;
        this.storageManager = storageManager;
    }

    /** The alarm and record folders of that type (0 A, 1 R, 2 L, else S and O) on internal, SD and USB storage. */
    public ArrayList<File> getDirectories(int type) {
        ArrayList<File> directories = new ArrayList<>();
        for (String path : RecordDirs.getAlarmVideoDirs(context, context, type, storagePaths)) {
            directories.add(new File(path));
        }
        return directories;
    }

    /** "record" is the main (panorama) camera; "cam" + id names a camera by its id. */
    public Collection<String> getCameraIds() {
        return Arrays.asList("record", "cam" + AppUtils.cameraIdMain, "cam" + AppUtils.cameraIdA,
                "cam" + AppUtils.cameraIdB, "cam" + AppUtils.cameraIdC);
    }

    /**
     * Opens the view's camera and encodes it into sink (key frame every second); zero fps, size or
     * bitrate keep the encoder's defaults and the configured bitrate.
     */
    public AutoCloseable attachLiveSink(String view, int fps, float bitrate, int width, int height, boolean withAudio, EncodedFrameSink sink) {
        LiveEncoder encoder = new LiveEncoder(sink);
        encoder.cameraId = "record".equals(view) ? AppUtils.cameraIdMain : Integer.parseInt(view.substring(3));
        encoder.presetWidth = width;
        encoder.presetHeight = height;
        if (fps > 0) encoder.frameRate = fps;
        // The FLV route's body carries H.264 only (its AVC config record), whatever the recorders use.
        encoder.start("video/avc", 0, encoder.frameRate, bitrate > 0 ? bitrate : config.store.pBitrate, 1, withAudio);
        return encoder::shutdown;
    }

    /** Codec type 99 selects HEVC, anything else AVC, as the recorders do. */
    public String request() {
        return config.store.cAvCodeType == 99 ? "video/hevc" : "video/avc";
    }

    public String getVersionName() {
        return SafeRunner.callOrDefault(() -> context.getPackageManager().getPackageInfo(context.packageName, 0).versionName, "");
    }

    public int getVersion() {
        return SafeRunner.callOrDefault(() -> context.getPackageManager().getPackageInfo(context.packageName, 0).versionCode, -1);
    }

    /** Free bytes of the disk the dashcam records to. */
    public long getFreeSpace() {
        return new File(storageManager.pickBestDisk(storageManager.disksR).path).getFreeSpace();
    }

    /** A live encoder on its own thread that hands every encoded buffer to one sink. */
    public static final class LiveEncoder extends MediaCodecStream {
        public final EncodedFrameSink output;

        public LiveEncoder(EncodedFrameSink output) {
            this.output = output;
            tag = "LIVE";
            useThread = true;
        }

        @Override
        public EncodedFrameSink sink() {
            return output;
        }

        @Override
        public void connect(String previewPath, double aspectRatio, double deviation, Handler handler, PathChangeType type) {
        }

        @Override
        public String getName() {
            return null;
        }
    }
}
