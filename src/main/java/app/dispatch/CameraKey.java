package app.dispatch;

import com.elreto.diplus.camera.fanout.core.CameraBackend;

import java.util.Objects;

/** One camera stream of the graph: backend, camera id, preview mode and frame size. */
public final class CameraKey {
    public final CameraBackend backend;
    public final int cameraId;
    public final int mode;
    public final int width;
    public final int height;

    public CameraKey(CameraBackend backend, int cameraId, int mode, int width, int height) {
        this.backend = backend;
        this.cameraId = cameraId;
        this.mode = mode;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CameraKey)) return false;
        CameraKey other = (CameraKey) o;
        return backend == other.backend && cameraId == other.cameraId && mode == other.mode
                && width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return Objects.hash(backend, cameraId, mode, width, height);
    }

    @Override
    public String toString() {
        return backend + ":" + cameraId + ":" + mode + ":" + width + "x" + height;
    }
}
