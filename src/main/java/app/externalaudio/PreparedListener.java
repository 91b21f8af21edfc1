/*
 * Marks the owner's media as prepared under its lock, then tries to start. Playback begins here
 * only if focus was already granted; otherwise the focus listener starts it.
 */
package app.externalaudio;

import android.media.MediaPlayer;

public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final ExternalAudioPlayer owner;

    public PreparedListener(ExternalAudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        ExternalAudioPlayer player = owner;
        synchronized (player) {
            player.state.prepared = true;
            player.startPlayback();
        }
    }
}
