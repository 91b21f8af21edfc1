/*
 * Runs one remote audio step by kind: 0 stops the player, 1 passes the audio manager and focus
 * request to a static call, and any other kind abandons audio focus through the focus listener.
 */
package com.elreto.diplus.activity;

import com.elreto.diplus.safe.SafeRunner;

/**
 * Player and audio focus steps of the remote audio screen, selected by {@code kind}.
 */
public final class RemoteAudioTask implements SafeRunner.VoidTask {
    public final int kind;
    public final RemoteAudioActivity activity;

    @Override
    public final void run() {
        int i = this.kind;
        RemoteAudioActivity f = this.activity;
        switch (i) {
            case 0:
                // stop is called only while the player is playing.
                if (f.mediaPlayer.isPlaying()) f.mediaPlayer.stop();
                break;
            case 1:
                androidx.core.view.i_2.n(f.audioManager, f.focusRequest);
                break;
            default:
                f.audioManager.abandonAudioFocus(f.focusListener);
                break;
        }
    }

    public RemoteAudioTask(RemoteAudioActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
