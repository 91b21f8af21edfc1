/*
 * Forwards a MediaPlayer error on one track to the owning FrameAvailableListener as an
 * unsuccessful finish. The what and extra codes are not passed on.
 */
package app.externalaudio;

import android.media.MediaPlayer;

public final class MusicErrorListener implements MediaPlayer.OnErrorListener {
    public final FrameAvailableListener player;
    public final FrameAvailableListener.Track track;

    public MusicErrorListener(FrameAvailableListener player, FrameAvailableListener.Track track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        FrameAvailableListener p = this.player;
        FrameAvailableListener.Track track = this.track;

        p.onTrackFinished(track, false);
        // Returning true marks the error as handled, so MediaPlayer does not also fire this
        // track's completion listener.
        return true;
    }
}
