/*
 * Runnable that asks the player fragment to run initCallbacks; every kind value takes the same
 * single branch, so the constructor's int does not change what runs.
 */
package video.listeners;

import com.elreto.diplus.ui.video.PlayerFragment;

public final class PlayerRefreshTask implements Runnable {
    public final int kind;
    public final PlayerFragment owner;

    public PlayerRefreshTask(PlayerFragment playerFragment, int i) {
        this.kind = i;
        this.owner = playerFragment;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PlayerFragment fragment = this.owner;
        switch (kind) {
            default:
                PlayerFragment.ThumbnailHashMap thumbnailPathHash = PlayerFragment.thumbnailCache;
                fragment.initCallbacks();
                return;
        }
    }
}
