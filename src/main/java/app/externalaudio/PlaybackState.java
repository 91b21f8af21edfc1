package app.externalaudio;

// Playback progress flags, guarded by the owning player's lock.
// Each flag goes from false to true once and stays true.
public final class PlaybackState {
    /**
     * Once set, every listener and start path ignores further events.
     */
    public boolean stopped;
    public boolean focusGranted;
    public boolean prepared;
    /**
     * Set just before the MediaPlayer is created; startPlayback requires it together with
     * prepared.
     */
    public boolean loading;
    public boolean started;
}
