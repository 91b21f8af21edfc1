package com.elreto.diplus.activity;

import android.media.MediaPlayer;

/**
 * Releases the player and closes the remote audio screen when playback ends.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final RemoteAudioActivity activity;

    public PlaybackCompletionListener(RemoteAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        RemoteAudioActivity f = this.activity;
        // The player is released before finish so playback resources do not outlive the screen.
        f.releasePlayer(true);
        f.finish();
    }
}
