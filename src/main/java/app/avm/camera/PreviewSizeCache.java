/*
 * Resolves an AVM camera's preview width and height by checking an in-memory map, then a
 * per-camera text file under cacheDir, then probing the camera. A successful probe is written back
 * to both stores through saveSize, so later calls stop at the first or second layer. While
 * cacheDir is null, confFile returns null and only the memory map is used. The last-resort probe
 * runs under lock, briefly opens the camera with a PreviewSizeCallback and waits at most 3 s for
 * one frame.
 */
package app.avm.camera;

import android.hardware.AVMCamera;

import app.calverel.CameraLoader;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AVM 相机预览尺寸的缓存与查询。
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Persist preview sizes to a config file</li>
 *   <li>Resolve sizes via 3-layer strategy (memory → file → probe)</li>
 * </ul></p>
 */
public final class PreviewSizeCache {

    // ── 3-level cache ──────────────────────────────────
    public static final ConcurrentHashMap<Integer, int[]> sizeMap = new ConcurrentHashMap<>();
    public static volatile File cacheDir;
    public static final Object lock = new Object();

    // ── Config file ────────────────────────────────────
    public static File confFile(int cameraId) {
        File d = cacheDir;
        if (d == null) return null;
        // One file per camera id, e.g. byd_camera_size_5.conf for camera 5.
        return new File(d, "byd_camera_size_" + cameraId + ".conf");
    }

    /** Write the preview size to the config file and memory cache. */
    public static void saveSize(int cameraId, int width, int height) {
        // Non-positive sizes are dropped so neither store ever holds an invalid entry.
        if (width <= 0 || height <= 0) return;
        // Memory is updated first, so the size is usable even if the file write below fails.
        cacheSize(cameraId, width, height);
        try {
            File dir = cacheDir;
            if (dir == null) return;
            if (!dir.exists() && !dir.mkdirs()) return;
            File f = confFile(cameraId);
            if (f == null) return;
            // false overwrites any previous content, leaving exactly one "width,height" line.
            try (Writer w = new FileWriter(f, false)) {
                w.write(width + "," + height);
                w.flush();
            }
        } catch (Throwable ignored) {
        }
    }

    public static int[] readSize(int cameraId) {
        File f = confFile(cameraId);
        if (f == null || !f.exists()) return null;
        try (Reader r = new FileReader(f)) {
            // Reads at most 64 characters, enough for two ints and a comma.
            char[] buf = new char[(int) Math.min(f.length(), 64)];
            int len = r.read(buf);
            if (len <= 0) return null;
            String line = new String(buf, 0, len).trim();
            int comma = line.indexOf(',');
            // Requires digits on both sides of the comma: "1280,720" yields {1280, 720}, while
            // ",720" or "1280," returns null; parse errors are caught and also give null.
            if (comma <= 0 || comma >= line.length() - 1) return null;
            int w = Integer.parseInt(line.substring(0, comma));
            int h = Integer.parseInt(line.substring(comma + 1));
            if (w > 0 && h > 0) return new int[]{w, h};
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Resolve the preview size for the given camera ID.
     *
     * <p>Three-layer strategy:
     * <ol>
     *   <li>Memory cache → return immediately</li>
     *   <li>Read from file config → fill memory cache</li>
     *   <li>Full probe (camera loader / preview callback)
     *       → cache memory + write file after success</li>
     * </ol></p>
     *
     * @param cameraId the AVM camera ID
     * @return {width, height}, or null if not resolvable
     */
    public static int[] getSize(int cameraId) {
        // 1. Memory cache
        int[] cached = sizeMap.get(cameraId);
        if (isValid(cached)) {
            // Returns a copy so callers cannot change the cached array.
            return new int[]{cached[0], cached[1]};
        }

        // 2. File config
        int[] fileSize = readSize(cameraId);
        if (isValid(fileSize)) {
            cacheSize(cameraId, fileSize[0], fileSize[1]);
            return fileSize;
        }

        // 3. Full probe
        int[] probed = null;

        // 3a. Camera loader
        int[] cameraSize = CameraLoader.getPreviewSize(cameraId);
        if (isValid(cameraSize)) {
            probed = cameraSize;
        }

        // 3b. Preview callback fallback
        if (probed == null) {
            // Serializes the fallback so only one thread opens a temporary camera at a time; the
            // re-checks below pick up a size another thread stored while this one waited.
            synchronized (lock) {
                // Double-check memory
                cached = sizeMap.get(cameraId);
                if (isValid(cached)) {
                    probed = new int[]{cached[0], cached[1]};
                } else {
                    // Double-check file
                    fileSize = readSize(cameraId);
                    if (isValid(fileSize)) {
                        cacheSize(cameraId, fileSize[0], fileSize[1]);
                        probed = fileSize;
                    } else {
                        // Last resort: preview callback
                        CountDownLatch latch = new CountDownLatch(1);
                        AtomicReference<int[]> sizeRef = new AtomicReference<>();
                        AVMCamera tmpCam = null;
                        try {
                            // Opened with a null context, only long enough to receive one preview
                            // frame.
                            tmpCam = CameraLoader.openCamera(null, cameraId);
                            if (tmpCam != null) {
                                tmpCam.setPreviewCallback(new PreviewSizeCallback(sizeRef, latch));
                                tmpCam.startPreview();
                                // Callback delivery is enabled after startPreview so the first
                                // frame it reports comes from the running preview.
                                tmpCam.enablePreviewCallback(0);
                                // The await result is not used; whether a frame arrived is judged
                                // by sizeRef being set.
                                latch.await(3000, TimeUnit.MILLISECONDS);
                                cameraSize = sizeRef.get();
                                if (isValid(cameraSize)) {
                                    probed = cameraSize;
                                }
                            }
                        } catch (Throwable ignored) {
                        } finally {
                            // Each teardown step has its own catch so a failing step still lets
                            // close run.
                            if (tmpCam != null) {
                                try { tmpCam.disablePreviewCallback(0); } catch (Throwable ignored) {}
                                try { tmpCam.stopPreview(); } catch (Throwable ignored) {}
                                try { tmpCam.close(); } catch (Throwable ignored) {}
                            }
                        }
                    }
                }
            }
        }

        // Write back to file
        if (isValid(probed)) {
            // Also rewrites the file when the size came from the memory double-check, keeping file
            // and memory in step.
            saveSize(cameraId, probed[0], probed[1]);
            return probed;
        }

        // Returned when every layer fails; nothing is cached, so the next call probes again.
        return null;

    }

    public static boolean isValid(int[] size) {
        // E.g. {1920, 1080} is valid; null, a one-element array or {0, 720} is not.
        return size != null && size.length >= 2 && size[0] > 0 && size[1] > 0;
    }

    public static void cacheSize(int cameraId, int width, int height) {
        // Stores a fresh array so the caller's array is never shared with the map.
        sizeMap.put(cameraId, new int[]{width, height});
    }

}
