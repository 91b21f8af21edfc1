package app.theme.editor;

import android.graphics.Bitmap;
import android.graphics.Typeface;

/**
 * Hands a finished background load to the cache on the main thread: kind 14 an image, 13 a font.
 * The key leaves the pending set for the loaded set (so a failed load is not retried), a result is
 * cached under its name, and the cache's listener is told.
 */
public final class AssetResult implements Runnable {
    public final AsyncAssetCache cache;
    public final String key;
    public final Object result;
    public final String name;
    public final int kind;

    public AssetResult(AsyncAssetCache cache, String key, Object result, String name, int kind) {
        this.cache = cache;
        this.key = key;
        this.result = result;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AsyncAssetCache cache = this.cache;
        if (cache.closed) return;
        cache.pendingKeys.remove(key);
        cache.loadedKeys.add(key);
        if (kind == 14) {
            if (result != null) cache.bitmaps.put(name, (Bitmap) result);
        } else if (result != null) {
            cache.typefaces.put(name, (Typeface) result);
        }
        if (cache.onLoaded != null) cache.onLoaded.run();
    }
}
