package playback;

import android.media.MediaPlayer;

import com.elreto.diplus.safe.SafeRunner;

/** Media player jobs run through SafeRunner; kind 29 releases a player that failed to start. */
public final class PlayerTask implements SafeRunner.VoidTask {
    public final MediaPlayer player;
    public final int kind;

    public PlayerTask(MediaPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 29 && player != null) {
            player.release();
        }
    }
}
