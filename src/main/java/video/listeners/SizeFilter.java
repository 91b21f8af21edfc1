/*
 * Predicate over media items, selected by kind and reading limits from the activity's state. Kinds
 * 0 and 1 keep an item unless its width or height reaches the configured limit, and a limit of
 * zero or less disables that check. Any other kind keeps only items at most 5 wide and 10 high.
 */
package video.listeners;

import com.elreto.diplus.ui.video.PlayerFragment;

import java.util.function.Predicate;

import app.http.server.CacheFileIndex.MediaItem2;

public final class SizeFilter implements Predicate {
    public final int kind;
    public final PlayerFragment fragment;

    public SizeFilter(PlayerFragment playerFragment, int i) {
        this.kind = i;
        this.fragment = playerFragment;
    }

    @Override
    public final boolean test(Object candidate) {
        int kind = this.kind;
        PlayerFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                MediaItem2 item2 = (MediaItem2) candidate;
                int cachedWidth = fragment.activity.state.widthLimit;
                // For example, a widthLimit of 1280 drops a 1280-wide item but keeps a 1279-wide
                // one, and a widthLimit of 0 keeps every item.
                return !(cachedWidth > 0 && item2.width >= cachedWidth);
            case 1:
                MediaItem2 item = (MediaItem2) candidate;
                int cachedHeight = fragment.activity.state.heightLimit;
                return !(cachedHeight > 0 && item.height >= cachedHeight);
            default:
                MediaItem2 item3 = (MediaItem2) candidate;
                PlayerFragment.ThumbnailHashMap thumbnailPathHash=PlayerFragment.thumbnailCache;
                fragment.getClass();
                return !(item3.height > 10 || item3.width > 5);
        }
    }
}
