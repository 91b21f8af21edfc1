package util;

import android.graphics.SurfaceTexture;
import android.os.RemoteException;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.FloatingWindowManager;

/**
 * A camera window's surface step (FloatingWindowManager.CameraWindow), picked by kind: 17 its
 * texture view's SurfaceTexture became available (value: the SurfaceTexture), 18 its SurfaceView's
 * surface was created (value: the SurfaceHolder). Either way the surface goes to the logic host for
 * the window's camera, and the handle the host answers is kept in displayId (CallbackTask hands it
 * back). A released window (state 2) attaches nothing.
 */
public final class IndexedTask implements SafeRunner.VoidTask {
    public final int kind;
    public final FloatingWindowManager.CameraWindow window;
    public final Object value;

    public IndexedTask(int kind, FloatingWindowManager.CameraWindow window, Object value) {
        this.kind = kind;
        this.window = window;
        this.value = value;
    }

    @Override
    public final void run() throws RemoteException {
        FloatingWindowManager.CameraWindow w = window;
        synchronized (w.paramLock) {
            if (w.state == 2) {
                return;
            }
            Surface surface = kind == 17 ? new Surface((SurfaceTexture) value) : ((SurfaceHolder) value).getSurface();
            w.surface = surface;
            w.displayId = FloatingWindowManager.attachSurface(w.owner, w.viewHeight, w.rotationIndex, surface,
                    w.viewWidth);
        }
    }
}
