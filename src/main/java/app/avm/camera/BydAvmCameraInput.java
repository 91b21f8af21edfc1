/*
 * Runs one camera as a pipeline source, with start2 and stop as the synchronized entry points that
 * share state through the public fields. start2 sizes the given texture to width by height, starts
 * a CallbackThread named after the camera id and mode, and posts a CameraTask with code 0. stop
 * posts code 1 to that worker before ending it, or calls releaseCamera directly when no worker
 * exists. releaseCamera undoes one of two setups: a DiPlus draw-frame output tracked by
 * usingSurface and outputHandle, or an opened AVMCamera whose preview and surface or texture are
 * removed before it is closed.
 */
package app.avm.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.AVMCamera;
import android.view.Surface;

import androidx.annotation.Nullable;

import app.dispatch.Pipeline;

import app.util.AppUtils;
import app.util.CallbackThread;

import com.elreto.diplus.safe.DiplusDataService;
import com.elreto.diplus.service.MainService;

/**
 * BYD camera input: frames are drawn by the DiPlus service, or, when {@code enabled}
 * is set, come from a directly opened AVMCamera.
 */
public final class BydAvmCameraInput implements Pipeline {
    public BydAvmCameraInput(@Nullable Context context, int cameraId, int mode, int width, int height, boolean enabled) {
        this.context = context;
        this.cameraId = cameraId;
        this.mode = mode;
        this.width = width;
        this.height = height;
        this.enabled = enabled;
    }

    public final @Nullable Context context;
    /**
     * Volatile because releaseCamera, which is not synchronized, reads and clears it.
     */
    public volatile AVMCamera camera;
    public Surface surface;
    public SurfaceTexture texture;
    public @Nullable Pipeline.Listener callback;
    public CallbackThread thread;
    public boolean previewing;
    public boolean textureAdded;
    public int previewId;

    public boolean usingSurface;
    /**
     * -1 marks no draw-frame output; only handles above zero are detached, and releaseCamera
     * resets this to -1.
     */
    public int outputHandle = -1;

    
    public final int cameraId;
    public final int mode;
    public final int width;
    public final int height;
    public final boolean enabled;

    /**
     * For example, 1920x480 qualifies because 1920 >= 480 * 4, while 1920x481 does not.
     */
    boolean useUltraWideEncodingMode() {
        return AppUtils.isDefaultCameraId(cameraId) && width >= height * 4;
    }

    @Override public void setCallback(@Nullable Pipeline.Listener callback) { this.callback = callback; }

    /**
     * A second start while a worker is running, a camera is open or a draw-frame output is active
     * is ignored.
     */
    @Override public synchronized void start2(SurfaceTexture texture) {
        if (thread != null || camera != null || usingSurface) {
            return;
        }
        this.texture = texture;
        texture.setDefaultBufferSize(width, height);
        thread = new CallbackThread("BydAvmCameraInput-" + cameraId + "-" + mode);
        thread.start();
        thread.post2(new CameraTask(this, 0));
    }

    @Override public synchronized void stop() {
        if (camera == null && thread == null && !usingSurface) return;
        // The field is cleared first so the worker no longer counts as running, though start2
        // still refuses while camera or usingSurface stay set.
        CallbackThread thread0 = thread;
        thread = null;
        if (thread0 != null) {
            // Task 1 is queued before quitSafely; join then waits at most 5000 ms, and an
            // interrupt restores the flag and stops the wait early.
            thread0.post2(new CameraTask(this, 1));
            
            thread0.quitSafely();
            try { thread0.join(5000); } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
        } else {
            // Without a worker, teardown runs on the calling thread.
            releaseCamera();
        }
    }

    public void releaseCamera() {
        if (usingSurface) {
            Surface surface0 = surface;
            int handle = outputHandle;
            try {
                MainService service = MainService.instance;
                DiplusDataService remote = service == null ? null : service.getRemoteHost();
                // The service is called only with a positive handle while the Surface that was drawn
                // into is held; a null surface for the handle detaches it.
                if (remote != null && handle > 0 && surface0 != null) {
                    remote.attachSurface(handle, null);
                }
            } catch (Throwable e) {
            }
            if (surface != null) {
                try { surface.release(); } catch (Throwable e) {}
                surface = null;
            }
            outputHandle = -1;
            usingSurface = false;
            texture = null;
            return;
        }
        AVMCamera camera0 = camera;
        if (camera0 == null) return;

        try {
            // Each teardown call swallows its errors so the later release steps still run.
            if (previewing) camera0.stopPreview();
        } catch (Throwable e) {
        }
        previewing = false;

        // A preview Surface is removed with its previewId; otherwise the texture is removed with
        // mode, and only if it was added.
        if (surface != null) {
            try {
                camera0.rmPreviewSurface(surface, previewId);
            } catch (Throwable e) {
            }
            try { surface.release(); } catch (Throwable e) {}
            surface = null;
            previewId = 0;
        } else if (textureAdded && texture != null) {
            try {
                camera0.rmTexture(texture, mode);
            } catch (Throwable e) {
            }
        }
        textureAdded = false;
        texture = null;
        try { camera0.close(); } catch (Throwable e) {
        }
        // Cleared even if close failed, so a later start2 is not blocked.
        camera = null;
    }

}
