/*
 * Runnable posted to the background thread that asks the fragment's videoLogic to delete one media
 * item; kind 0 and every other kind make the same delete call.
 */
package video.listeners;

import com.elreto.diplus.ui.video.PlayerFragment;

import app.http.server.CacheFileIndex.MediaItem2;

public final class ItemRemoveTask implements Runnable {
    public final int kind;
    /**
     * Used only through outer, to reach the fragment's videoLogic.
     */
    public final PlayerFragment.VideoFolderAdapter owner;
    public final MediaItem2 item;

    public ItemRemoveTask(PlayerFragment.VideoFolderAdapter videoFolderAdapter, MediaItem2 mediaItem2, int i) {
        this.kind = i;
        this.owner = videoFolderAdapter;
        this.item = mediaItem2;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        MediaItem2 item2 = this.item;
        PlayerFragment.VideoFolderAdapter owner = this.owner;
        switch (kind) {
            case 0:
                owner.outer.videoLogic.deleteVideo(item2);
                return;
            default:
                owner.outer.videoLogic.deleteVideo(item2);
                return;
        }
    }
}
