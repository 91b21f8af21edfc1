/*
 * Stand-in for the car's camera, android.hardware.AVMCamera (from the head unit's bmmcamera.jar),
 * which these machines lack. It opens the cameras that BmmCameraInfo.register() declared, takes
 * preview surfaces and textures, and reports its state; frames and events reach the registered
 * callbacks when a run or a test hands them in through deliverFrame() and sendEvent().
 */
package android.hardware;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AVMCamera {

    public interface IPreviewCallback {
        void onPreview(AVMCamera camera, byte[] data, int width, int height, int dataOffset, int size, int index, long timeMs);
    }

    public interface IEventCallback {
        void onEvent(AVMCamera camera, int event, int arg1, int arg2);
    }

    /** Event sent to the event callback when the camera closes. */
    public static final int EVENT_CLOSED = 1000;

    private static final Map<Integer, AVMCamera> openCameras = new HashMap<>();

    private final int cameraId;
    private final int mode;
    private boolean opened;
    private boolean previewing;
    private int fps;
    private IEventCallback eventCallback;
    private IPreviewCallback previewCallback;
    private final Set<Integer> callbackModes = new HashSet<>();
    private final Map<Integer, Surface> previewSurfaces = new HashMap<>();
    private final Map<Integer, SurfaceTexture> textures = new HashMap<>();
    private final Map<Integer, SurfaceTexture> currentTextures = new HashMap<>();
    private int frameIndex;
    /** Holds the last preview frame, as the real class does. */
    private ByteBuffer mByteBuffer;

    public AVMCamera(int cameraId) {
        this(cameraId, 0);
    }

    public AVMCamera(int cameraId, int mode) {
        this.cameraId = cameraId;
        this.mode = mode;
    }

    /** Opens the camera with this id, or returns null when the head unit has no such camera. */
    public static AVMCamera open(int cameraId) {
        AVMCamera camera = new AVMCamera(cameraId);
        return camera.open() ? camera : null;
    }

    public synchronized boolean open() {
        opened = BmmCameraInfo.isKnown(cameraId);
        if (opened) {
            synchronized (openCameras) {
                openCameras.put(cameraId, this);
            }
        }
        return opened;
    }

    /** The camera of this id that is open now, or null. */
    public static AVMCamera getOpened(int cameraId) {
        synchronized (openCameras) {
            return openCameras.get(cameraId);
        }
    }

    /** Whether a preview callback is enabled for some mode. */
    public synchronized boolean isPreviewCallbackEnabled() {
        return !callbackModes.isEmpty() && previewCallback != null;
    }

    public synchronized void close() {
        boolean was = opened;
        synchronized (openCameras) {
            openCameras.remove(cameraId, this);
        }
        previewing = false;
        opened = false;
        callbackModes.clear();
        previewSurfaces.clear();
        textures.clear();
        currentTextures.clear();
        IEventCallback callback = eventCallback;
        if (was && callback != null) {
            callback.onEvent(this, EVENT_CLOSED, cameraId, 0);
        }
    }

    public int getCameraId() {
        return cameraId;
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    public synchronized void setCameraFps(int fps) {
        checkOpen();
        this.fps = fps;
    }

    public synchronized int getCameraFps() {
        return fps;
    }

    public synchronized void setEventCallback(IEventCallback callback) {
        this.eventCallback = callback;
    }

    public synchronized void setPreviewCallback(IPreviewCallback callback) {
        this.previewCallback = callback;
    }

    public synchronized void enablePreviewCallback(int mode) {
        checkOpen();
        callbackModes.add(mode);
    }

    public synchronized void disablePreviewCallback(int mode) {
        callbackModes.remove(mode);
    }

    public synchronized void addPreviewSurface(Surface surface, int previewId) {
        checkOpen();
        previewSurfaces.put(previewId, surface);
    }

    public synchronized void rmPreviewSurface(Surface surface, int previewId) {
        if (previewSurfaces.get(previewId) == surface) {
            previewSurfaces.remove(previewId);
        }
    }

    public synchronized void addTexture(SurfaceTexture texture, int mode) {
        checkOpen();
        textures.put(mode, texture);
    }

    public synchronized void setTexture(SurfaceTexture texture, int mode) {
        checkOpen();
        currentTextures.put(mode, texture);
    }

    public synchronized void rmTexture(SurfaceTexture texture, int mode) {
        if (textures.get(mode) == texture) {
            textures.remove(mode);
        }
        if (currentTextures.get(mode) == texture) {
            currentTextures.remove(mode);
        }
    }

    public synchronized int getPreviewSurfaceCount() {
        return previewSurfaces.size();
    }

    public synchronized int getTextureCount() {
        return textures.size();
    }

    public synchronized void startPreview() {
        checkOpen();
        previewing = true;
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized boolean isPreview() {
        return previewing;
    }

    /**
     * Hands one camera frame in: while previewing with a preview callback enabled, the frame is
     * kept in mByteBuffer and passed to the callback. Returns whether a callback received it.
     */
    public boolean deliverFrame(byte[] data, int width, int height, long timeMs) {
        IPreviewCallback callback;
        int index;
        synchronized (this) {
            if (!opened || !previewing || callbackModes.isEmpty() || previewCallback == null) {
                return false;
            }
            if (mByteBuffer == null || mByteBuffer.capacity() < data.length) {
                mByteBuffer = ByteBuffer.allocateDirect(data.length);
            }
            mByteBuffer.clear();
            mByteBuffer.put(data);
            mByteBuffer.flip();
            callback = previewCallback;
            index = frameIndex++;
        }
        callback.onPreview(this, data, width, height, 0, data.length, index, timeMs);
        return true;
    }

    /** Reports a camera event to the event callback, as the camera service does. */
    public void sendEvent(int event, int arg1, int arg2) {
        IEventCallback callback;
        synchronized (this) {
            callback = eventCallback;
        }
        if (callback != null) {
            callback.onEvent(this, event, arg1, arg2);
        }
    }

    private void checkOpen() {
        if (!opened) {
            throw new IllegalStateException("camera " + cameraId + " is not open");
        }
    }
}
