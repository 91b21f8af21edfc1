/*
 * Sizes each entry by the bitmap's allocated bytes, so the LRU evicts by memory rather than by
 * count.
 */
package app.theme.editor;

import android.graphics.Bitmap;
import android.util.LruCache;

/** LRU cache limited by byte size. */
public final class BitmapCache extends LruCache<String, Bitmap> {
    public BitmapCache() {
        // 48 MiB is 50,331,648 bytes. A 1024×1024 ARGB_8888 bitmap takes 4 MiB, so about twelve
        // fit.
        super(48 * 1024 * 1024);
    }

    @Override
    public final int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }
}
