/*
 * Forwards MediaPlayer completion for one track to the FrameAvailableListener that owns it, with
 * true marking a successful finish. The track is captured at construction, so each MediaPlayer
 * reports its own track.
 */
package app.externalaudio;

import android.media.MediaPlayer;

// Reports the natural end of a track to its player.
public final class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
    public final FrameAvailableListener player;
    public final FrameAvailableListener.Track track;

    public MusicCompletionListener(FrameAvailableListener player, FrameAvailableListener.Track track) {
        this.player = player;
        this.track = track;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        FrameAvailableListener p = this.player;
        FrameAvailableListener.Track track = this.track;
        p.onTrackFinished(track, true);
    }
}
