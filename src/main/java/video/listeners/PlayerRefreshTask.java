package video.listeners;

import com.elreto.diplus.ui.video.PlayerFragment;

/**
 * Runnable of PlayerFragment.initCallbacks: kind 0 drains the thumbnail queue, kind 1 re-runs
 * initCallbacks on the fragment.
 */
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
            case 0:
                // On the background thread: drains the thumbnail queue; only the delayed kind 1
                // runs initCallbacks again (kind 0 re-posted itself at once without end).
                com.elreto.diplus.safe.SafeRunner.runQuietly(new app.externalaudio.TaskDispatcher(fragment, 25));
                return;
            default:
                PlayerFragment.ThumbnailHashMap thumbnailPathHash = PlayerFragment.thumbnailCache;
                fragment.initCallbacks();
                return;
        }
    }
}
