/*
 * Relays audio focus changes to an ExternalAudioPlayer while holding its lock and ignores them
 * once it is stopped. A gain marks focus as granted and tries to start playback, and a loss ends
 * the run.
 */
package app.externalaudio;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final ExternalAudioPlayer owner;

    public AudioFocusListener(ExternalAudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        ExternalAudioPlayer player = owner;
        synchronized (player) {
            PlaybackState state = player.state;
            if (state.stopped) return;
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                state.focusGranted = true;
                player.startPlayback();
            } else if (focusChange < 0) {
                // Loss codes are negative, for example -2 for a transient loss. The code is
                // appended to the reason, and the run is reported as not completed.
                player.stopAndRelease("\u8f66\u5916\u97f3\u9891\u5931\u53bb\u7126\u70b9=" + focusChange, false);
            }
        }
    }
}
