/*
 * Produces video previews of source files into a cache directory, one at a time on its own handler
 * thread. requestPreview derives a cache key from the source file, codec and quality profile,
 * returns a finished output file directly, returns a recent failure for ten minutes, and otherwise
 * enqueues a PreviewTask. dispatchNext hands at most one task to the background thread, guarded by
 * busy under the instance lock. commitPreview renames the result into place, or markFailed records
 * the error, and releaseTask frees the slot and dispatches the next queued task. After each
 * successful preview the directory is trimmed to 1 GiB.
 */
package preview;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import app.config.CameraFileFilter;
import dispatch.ButtonClickListener;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import app.support.LazySupplier;

/**
 * 视频预览缓存：在后台线程按队列生成预览文件，并按总大小淘汰缓存。
 */
public final class VideoPreviewCache {
    private static final String TAG = "HttpPreview";
    private static final String STATE_PROCESSING = "processing";
    private static final String STATE_READY = "ready";
    private static final String STATE_ERROR = "error";
    private static final int FRAME_WIDTH = 1280;
    private static final int FRAME_HEIGHT = 720;
    /**
     * Ten minutes (600000 ms) during which a failure status in recentResults is returned instead
     * of starting a new task.
     */
    private static final int RESULT_CACHE_TTL_MS = 10 * 60 * 1000;
    private static final String PROFILE_LOW = "low";
    private static final String PROFILE_STANDARD = "standard";
    private static final String STATE_MISSING = "missing";
    /**
     * Supplies the codec MIME type that becomes part of every cache key.
     */
    public final Supplier<String> codec;
    public final File cacheDir;
    public final HandlerThread thread;
    public final Handler handler;
    /**
     * Holds one task per cache key while it is queued or running; releaseTask removes it
     * afterwards.
     */
    public final ConcurrentHashMap<String, PreviewTask> tasks = new ConcurrentHashMap<>();
    /**
     * Failure statuses written by markFailed, with the time they were written; cleared once a
     * ready file for the key exists.
     */
    public final ConcurrentHashMap<String, CachedPreview> recentResults = new ConcurrentHashMap<>();
    public final ArrayDeque<PreviewTask> queue = new ArrayDeque<>();
    /**
     * True while a task is posted to the handler thread; read and written only under the instance
     * lock.
     */
    public boolean busy;

    /**
     * 创建预览缓存并启动后台处理线程。
     */
    public VideoPreviewCache(LazySupplier codec, File cacheDir) {
        this.codec = codec;
        this.cacheDir = cacheDir;
        this.thread = new HandlerThread("http-preview-video");
        // The thread is started before its looper is handed to the Handler, so posted work runs on
        // this thread and not on the caller's.
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    /**
     * 请求生成预览视频，不存在缓存时会自动排队转码任务。
     */
    public final PreviewStatus requestPreview(String sourcePath, String qualityValue) {
        File sourceFile = new File(sourcePath);
        if (!sourceFile.exists()) {
            // A missing source gives state missing with progress 0, an empty path and size 0, and
            // creates no task.
            return new PreviewStatus(STATE_MISSING, 0, "source missing", "", 0L);
        }
        PreviewProfile profile = createProfile(qualityValue);
        String cacheKey = computeKey(sourceFile, profile);
        File outputFile = new File(cacheDir, cacheKey + ".mp4");
        // A zero-length output is not served, so an empty file leads to a new transcode.
        if (outputFile.exists() && outputFile.length() > 0L) {
            recentResults.remove(cacheKey);
            outputFile.setLastModified(System.currentTimeMillis());
            return PreviewStatus.fromFile(outputFile);
        }
        CachedPreview cached = recentResults.get(cacheKey);
        if (cached != null) {
            // Example: a failure recorded at minute 0 is returned to a request at minute 4; at
            // minute 11 the stale entry is dropped and a new task can start.
            if (System.currentTimeMillis() - cached.timestamp < RESULT_CACHE_TTL_MS) {
                return cached.result;
            }
            // The two-argument remove drops only this entry, not one stored by another thread in
            // the meantime.
            recentResults.remove(cacheKey, cached);
        }
        // computeIfAbsent makes concurrent requests for the same key share a single task object.
        PreviewTask task = tasks.computeIfAbsent(cacheKey, key -> new PreviewTask(key, sourceFile, outputFile, profile));
        synchronized (this) {
            // A task is queued at most once; running, queued, finished or failed tasks are just reported.
            if (!task.queued && !task.running && !STATE_ERROR.equals(task.state)
                    && !STATE_READY.equals(task.state)) {
                task.queued = true;
                task.state = STATE_PROCESSING;
                queue.add(task);
                dispatchNext();
            }
        }
        // Right after queueing this reports processing with the output's present length.
        return task.toStatus();
    }

    /**
     * 根据质量参数选择预览配置。
     */
    public static PreviewProfile createProfile(String qualityValue) {
        // Matches low case-insensitively; any other value, including null, selects standard.
        if (PROFILE_LOW.equalsIgnoreCase(qualityValue)) {
            return new PreviewProfile(PROFILE_LOW, 0.4f, 12);
        }
        return new PreviewProfile(PROFILE_STANDARD, 0.8f, 18);
    }

    /**
     * 根据编码类型、预览配置与源文件信息计算缓存键（SHA-1，失败时退回 hashCode）。
     */
    public final String computeKey(File sourceFile, PreviewProfile profile) {
        StringBuilder builder = new StringBuilder();
        // A null or empty codec falls back to video/avc in the key.
        String mimeType = codec.get();
        // Example string: 1|video/avc|standard|1280|720|18|0.8|/x/a.mp4|1000|5000; because size
        // and modification time are included, a changed source gets a new key and a new output
        // file.
        builder.append("1|")
                .append(TextUtils.isEmpty(mimeType) ? "video/avc" : mimeType)
                .append("|")
                .append(profile.name)
                .append("|")
                .append(FRAME_WIDTH)
                .append("|")
                .append(FRAME_HEIGHT)
                .append("|")
                .append(profile.frameRate)
                .append("|")
                .append(profile.scale)
                .append("|")
                .append(sourceFile.getPath())
                .append("|")
                .append(sourceFile.length())
                .append("|")
                .append(sourceFile.lastModified());
        String normalized = builder.toString();
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // getBytes() uses the platform default charset.
            byte[] hashed = digest.digest(normalized.getBytes());
            StringBuilder hex = new StringBuilder(hashed.length * 2);
            for (byte value : hashed) {
                // Masking turns a signed byte into 0..255, so -1 prints as ff; the 20 SHA-1 bytes
                // give 40 hex characters.
                hex.append(String.format(Locale.US, "%02x", value & 0xFF));
            }
            return hex.toString();
        } catch (Exception ex) {
            // The fallback is a decimal int that can be negative, giving a file name with a
            // leading minus sign.
            return String.valueOf(normalized.hashCode());
        }
    }

    /**
     * 缓存目录总大小超过 1GB 时按排序依次删除文件。
     */
    public final void trimCache() {
        // 1 GiB, that is 1073741824 bytes.
        final long maxSize = 1024L * 1024L * 1024L;
        File[] files = cacheDir.listFiles(new CameraFileFilter(5));
        // listFiles returns null when the directory is missing or cannot be read.
        if (files == null || files.length == 0) {
            return;
        }
        ArrayList<File> list = new ArrayList<>(files.length);
        long total = 0L;
        for (File file : files) {
            total += file.length();
            list.add(file);
        }
        // Nothing is deleted until the total exceeds the limit.
        if (total <= maxSize) {
            return;
        }
        // Deletion follows this sort order and stops as soon as the total fits; example: 1.2 GiB
        // in 0.1 GiB files needs two deletions to reach 1.0 GiB.
        list.sort(new androidx.media3.datasource.cache.a(7));
        for (File file : list) {
            if (total <= maxSize) {
                break;
            }
            long length = file.length();
            // A failed delete leaves the total unchanged and the loop moves on to the next file.
            if (file.delete()) {
                total -= length;
            }
        }
    }

    /**
     * 将临时文件重命名为最终输出并更新任务状态。
     */
    public final void commitPreview(PreviewTask task, File tempFile) {
        // A task no longer marked running is left as it is, with neither rename nor release.
        if (!task.running) {
            return;
        }
        try {
            if (task.output.exists()) {
                // File.renameTo onto an existing target behaves differently across platforms, so
                // the old output is removed first.
                task.output.delete();
            }
            if (!tempFile.renameTo(task.output)) {
                throw new IllegalStateException("rename preview failed");
            }
            recentResults.remove(task.key);
            task.state = STATE_READY;
            task.progress = 100;
            task.message = "";
            // Trimming runs only after a successful rename.
            trimCache();
        } catch (Throwable thr) {
            markFailed(task, tempFile, thr);
        }
        // Runs after success and failure alike, so the next queued task is dispatched.
        releaseTask(task);
    }

    /**
     * 删除临时文件，记录失败状态并缓存错误结果。
     */
    public final void markFailed(PreviewTask task, File tempFile, Throwable throwable) {
        Log.e(TAG, "", throwable);
        if (tempFile.exists()) {
            tempFile.delete();
        }
        task.state = STATE_ERROR;
        // Example message: IllegalStateException:rename preview failed.
        task.message = throwable.getClass().getSimpleName() + ":" + throwable.getMessage();
        task.progress = 0;
        // The cached error is what requestPreview returns for this key during the next ten
        // minutes.
        recentResults.put(task.key, new CachedPreview(task.toStatus(), System.currentTimeMillis()));
        Log.e(TAG, "preview failed src=" + task.source, throwable);
    }

    /**
     * 在转码完成或终止后释放任务并调度队列中的下一个请求。
     */
    public final void releaseTask(PreviewTask task) {
        synchronized (this) {
            task.running = false;
            // Removes the map entry only if it still holds this task instance.
            tasks.remove(task.key, task);
            // busy is cleared before dispatchNext so that the next poll can run.
            busy = false;
            dispatchNext();
        }
    }

    /**
     * 将队列中的下一个预览任务派发给后台线程执行。
     */
    public final synchronized void dispatchNext() {
        // Only one task runs at a time; the next one waits in the queue until releaseTask.
        if (busy) {
            return;
        }
        PreviewTask task = queue.poll();
        if (task == null) {
            return;
        }
        busy = true;
        // Flags change before posting, so a request arriving meanwhile sees running and does not
        // queue the task again.
        task.queued = false;
        task.running = true;
        // Handler.post runs the runnable on the http-preview-video thread.
        handler.post(new ButtonClickListener(16, this, task));
    }

    public static final class CachedPreview {
        public final PreviewStatus result;
        public final long timestamp;

        public CachedPreview(PreviewStatus result, long timestamp) {
            this.result = result;
            this.timestamp = timestamp;
        }
    }

    public static final class PreviewTask {
        public final String key;
        public final File source;
        public final File output;
        public final PreviewProfile profile;
        /**
         * Volatile because request threads read these while the background thread updates them.
         */
        public volatile boolean queued;
        public volatile boolean running;
        public volatile int progress;
        public volatile String state = STATE_PROCESSING;
        public volatile String message = "";

        public PreviewTask(String key, File source, File output, PreviewProfile profile) {
            this.key = key;
            this.source = source;
            this.output = output;
            this.profile = profile;
        }

        public final PreviewStatus toStatus() {
            if (STATE_READY.equals(state)) {
                return PreviewStatus.fromFile(output);
            }
            // File.length gives 0 while the output does not exist yet.
            return new PreviewStatus(state, progress, message, output.getPath(), output.length());
        }
    }

    public static final class PreviewProfile {
        public final String name;
        /**
         * Scale is 0.4 for low and 0.8 for standard, with 12 and 18 frames per second.
         */
        public final float scale;
        public final int frameRate;

        public PreviewProfile(String name, float scale, int frameRate) {
            this.name = name;
            this.scale = scale;
            this.frameRate = frameRate;
        }
    }

    /**
     * 预览任务状态及输出文件信息。
     */
    public static final class PreviewStatus {
        /**
         * SerializedName fixes the JSON keys as state, progress, message, file and size.
         */
        @SerializedName("state")
        public String state;
        @SerializedName("progress")
        public int progress;
        @SerializedName("message")
        public String message;
        @SerializedName("file")
        public String file;
        @SerializedName("size")
        public long size;

        public PreviewStatus(String state, int progress, String message, String file, long size) {
            this.state = state;
            this.progress = progress;
            // A null or empty message is stored as an empty string.
            this.message = TextUtils.isEmpty(message) ? "" : message;
            this.file = file;
            this.size = size;
        }

        /**
         * 根据已完成输出文件生成描述预览状态的对象。
         */
        public static PreviewStatus fromFile(File file) {
            return new PreviewStatus(STATE_READY, 100, "", file.getPath(), file.length());
        }
    }
}
