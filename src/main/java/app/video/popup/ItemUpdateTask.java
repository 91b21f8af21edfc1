package app.video.popup;

import app.http.server.CacheFileIndex.MediaItem2;
import com.elreto.diplus.ui.modern.video.VideoAdapter;

/**
 * Runnable that hands one item to the adapter's video client. Both kinds currently make the same
 * deleteVideo call.
 */
public final class ItemUpdateTask implements Runnable {
    public final VideoAdapter adapter;
    public final MediaItem2 item;
    public final int kind;

    public ItemUpdateTask(final VideoAdapter adapter, final MediaItem2 item, final int n) {
        this.kind = n;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.adapter.videoClient.deleteVideo(this.item);
                return;
            default:
                this.adapter.videoClient.deleteVideo(this.item);
        }
    }
}
