/*
 * Turns any MediaPlayer error into a stop of the owning ExternalAudioPlayer, with what and extra
 * appended to the reason.
 */
package app.externalaudio;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final ExternalAudioPlayer owner;

    public ErrorListener(ExternalAudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        ExternalAudioPlayer player = owner;
        player.stopAndRelease("\u64ad\u653e\u5668\u9519\u8bef=" + what + "," + extra, false);
        // Returning true marks the error as handled, so MediaPlayer does not also fire the
        // completion callback.
        return true;
    }
}
