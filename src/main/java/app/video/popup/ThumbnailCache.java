package app.video.popup;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import app.http.server.CacheFileIndex;

import com.elreto.diplus.logic.client.VideoRepository;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * First-frame thumbnails of the video pages: decoded on a shared background pool through the
 * repository, kept in memory by file path (the newest 64), and handed back on the main thread.
 */
public final class ThumbnailCache {
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), runnable -> {
                Thread thread = new Thread(runnable, "video-thumbnail");
                thread.setDaemon(true);
                return thread;
            });

    public final VideoRepository repository;
    public final LruCache<String, Bitmap> frames = new LruCache<>(64);
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public volatile boolean closed;

    public ThumbnailCache(VideoRepository repository) {
        this.repository = repository;
    }

    /** The cached frame of the file at path, or null when it was not loaded yet. */
    public final Bitmap peekFrame(String path) {
        return path == null ? null : frames.get(path);
    }

    /** Loads the item's frame (from the cache when present); the callback runs on the main thread. */
    public final Future<?> loadFrame(CacheFileIndex.MediaItem2 item, Consumer<Bitmap> callback) {
        String key = item.file != null ? item.file.getPath() : item.key;
        return executor.submit(() -> {
            Bitmap bitmap = key == null ? null : frames.get(key);
            if (bitmap == null) {
                bitmap = repository.loadThumbnail(item);
                if (bitmap != null && key != null && !closed) {
                    frames.put(key, bitmap);
                }
            }
            Bitmap result = bitmap;
            if (!closed && !Thread.currentThread().isInterrupted()) {
                mainHandler.post(() -> {
                    if (!closed) {
                        callback.accept(result);
                    }
                });
            }
        });
    }

    public final void close() {
        closed = true;
        frames.evictAll();
    }
}
