/*
 * Ends the owning player when MediaPlayer reaches the end of the clip, passing true so the
 * teardown counts as a natural completion.
 */
package app.externalaudio;

import android.media.MediaPlayer;

public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final ExternalAudioPlayer owner;

    public CompletionListener(ExternalAudioPlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        owner.stopAndRelease("\u64ad\u653e\u5b8c\u6210", true);
    }
}
