package streaming;

import android.net.Uri;

import com.elreto.jt1078.JTRTAVCodeType;

import jt808.Jt1078Session;

/**
 * A recorded media file played back to the platform: its video and audio tracks go out on sink,
 * interleaved by time, while running stays set (androidx.camera.core.processing.j_2 kind 19).
 */
public final class TrackSource {
    public final Uri uri;
    public final Jt1078Session sink;
    public volatile boolean running = true;
    public int videoTrack = -1;
    public int audioTrack = -1;
    public JTRTAVCodeType videoCodec;
    public JTRTAVCodeType audioCodec;

    public TrackSource(Uri uri, Jt1078Session sink) {
        this.uri = uri;
        this.sink = sink;
    }
}
