/*
 * Closes the remote audio screen on any playback error by releasing its player and then finishing
 * the activity.
 */
package com.elreto.diplus.activity;

import android.media.MediaPlayer;

public final class RemoteAudioErrorListener implements MediaPlayer.OnErrorListener {
    private final RemoteAudioActivity activity;

    public RemoteAudioErrorListener(RemoteAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        RemoteAudioActivity self = activity;
        self.releasePlayer(false);
        self.finish();
        // Returning true marks the error as handled, so MediaPlayer skips its completion callback.
        return true;
    }
}
