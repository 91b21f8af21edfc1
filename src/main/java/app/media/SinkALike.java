package app.media;

/** The low-rate output a camera encoder feeds beside its main one (CameraEncoder.sink). */
public interface SinkALike {
    /** Writes out what is pending, so a new file starts clean. */
    void flush();

    void stop();
}
