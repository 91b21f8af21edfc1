package app.media;

import android.media.MediaFormat;

/** The recording side of a camera encoder (CameraEncoder.muxer): its tracks and their life. */
public interface MediaTrack {
    /** Starts the tracks; false when they could not start. */
    boolean start(boolean realtime);

    /** The encoder has a frame waiting for this output. */
    void onPendingData();

    /** The encoder has no frame waiting for this output. */
    void onNoPendingData();

    /** Stops taking input; the tracks stay until stop. */
    void detach();

    /** The formats of the tracks, video first; empty while none is known. */
    MediaFormat[] getOutputFormats();

    /** Starts the tracks over, as for a new file. */
    void reset();

    /** Asks the video encoder for a key frame. */
    void requestSyncFrame();

    void stop();
}
