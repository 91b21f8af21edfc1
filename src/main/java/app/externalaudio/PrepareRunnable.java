/*
 * Serves as either the timeout or the setup step of an ExternalAudioPlayer, chosen by kind. Setup
 * binds the session first. Then, under the player's lock, it arms the timeout, creates and
 * configures the MediaPlayer, requests focus and starts asynchronous preparation. Any throwable
 * ends in stopAndRelease with the cause's text.
 */
package app.externalaudio;

import android.media.MediaPlayer;

public final class PrepareRunnable implements Runnable {
    public final int kind;
    public final ExternalAudioPlayer owner;

    public PrepareRunnable(ExternalAudioPlayer owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Kind 0 is the preparation/focus timeout; any other kind prepares playback.
        switch (kind) {
            case 0:
                owner.stopAndRelease("\u7b49\u5f85\u97f3\u9891\u51c6\u5907\u6216\u7126\u70b9\u8d85\u65f6", false);
                return;
            default:
                ExternalAudioPlayer player = owner;
                try {
                    // False means the player is already stopped, so there is nothing to undo.
                    if (!player.bindSession()) return;
                    synchronized (player) {
                        PlaybackState state = player.state;
                        // Checked again because a stop may have happened between bindSession
                        // releasing the lock and this block taking it.
                        if (state.stopped) return;
                        // Armed before any step that can fail or wait. A stalled preparation or a
                        // focus grant that never arrives ends the run 5000 ms later, unless
                        // startPlayback cancels the timeout first.
                        player.handler.postDelayed(player.timeoutTask, 5000L);
                        if (player.audioAttributes == null) {
                            throw new IllegalArgumentException("\u7f3a\u5c11 P2000 \u63d0\u4f9b\u7684\u8f66\u5916\u97f3\u9891\u5c5e\u6027");
                        }
                        state.loading = true;
                        // Stored in the player field straight away, so a stop from any later
                        // failure still releases it.
                        MediaPlayer m = player.mediaPlayer = new MediaPlayer();
                        m.setAudioAttributes(player.audioAttributes);
                        player.setDataSource();
                        // Listeners are attached before prepareAsync, so no callback can arrive
                        // before they are in place.
                        m.setOnPreparedListener(new PreparedListener(player));
                        m.setOnCompletionListener(new CompletionListener(player));
                        m.setOnErrorListener(new ErrorListener(player));
                        player.requestFocus();
                        // Returns immediately; PreparedListener fires once preparation completes.
                        m.prepareAsync();
                    }
                } catch (Throwable t) {
                    Throwable c = t.getCause();
                    player.stopAndRelease("\u8f66\u5916\u64ad\u653e\u51c6\u5907\u5931\u8d25\uff1a" + (c != null ? c : t).toString(), false);
                }
                return;
        }
    }
}
