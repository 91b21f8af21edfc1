package predicates;

import app.http.server.CacheFileIndex;

import java.util.function.Predicate;

/**
 * Matches video items by path; kind 6 picks the item whose file is the given path (to drop it from
 * a list after it was deleted).
 */
public final class ItemFilter implements Predicate<Object> {
    public final String path;
    public final int kind;

    public ItemFilter(String path, int kind) {
        this.path = path;
        this.kind = kind;
    }

    @Override
    public final boolean test(Object item) {
        CacheFileIndex.MediaItem2 video = (CacheFileIndex.MediaItem2) item;
        return video.file != null && video.file.getPath().equals(path);
    }
}
