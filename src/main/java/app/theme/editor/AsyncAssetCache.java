/*
 * Serves theme bitmaps and typefaces from memory. On a miss it queues one background
 * ResourceLoadTask per asset on a single-thread executor, and until the asset is available it
 * returns null or Typeface.DEFAULT. The pending and loaded key sets stop repeat requests from
 * queuing the same load again. close stops the executor, drops queued main-thread posts and
 * empties both caches.
 */
package app.theme.editor;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;

import com.elreto.diplus.display.theme.DiPlusTheme;

import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AsyncAssetCache implements AutoCloseable {
    public final BitmapCache bitmaps = new BitmapCache();
    public final HashMap<String, Typeface> typefaces = new HashMap<>();
    public final HashSet<String> pendingKeys = new HashSet<>(), loadedKeys = new HashSet<>();
    public final DiPlusTheme theme;
    public final Runnable onLoaded;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile boolean closed;

    public AsyncAssetCache(DiPlusTheme theme, Runnable onLoaded) {
        this.theme = theme;
        this.onLoaded = onLoaded;
    }

    public final Bitmap getBitmap(String name) {
        // A null name throws here. An empty name or a closed cache returns null without queuing
        // anything.
        if (name.isEmpty() || closed) return null;
        Bitmap cached = bitmaps.get(name);
        if (cached != null) return cached;
        // The prefix keeps a bitmap and a font with the same name tracked as separate keys.
        String key = "image:" + name;
        // Queue a background load only once per key.
        if (!pendingKeys.contains(key) && !loadedKeys.contains(key)) {
            pendingKeys.add(key);
            executor.execute(new ResourceLoadTask(this, name, key, 0));
        }
        return null;
    }

    public final Typeface getTypeface(String name) {
        if (name.isEmpty() || closed) return Typeface.DEFAULT;
        // This uses containsKey rather than a null check, so a name stored with a null value
        // returns null, not DEFAULT.
        if (typefaces.containsKey(name)) return typefaces.get(name);
        String key = "font:" + name;
        if (!pendingKeys.contains(key) && !loadedKeys.contains(key)) {
            pendingKeys.add(key);
            executor.execute(new ResourceLoadTask(this, name, key, 1));
        }
        return Typeface.DEFAULT;
    }

    @Override
    public final void close() {
        closed = true;
        executor.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        bitmaps.evictAll();
        typefaces.clear();
    }
}
