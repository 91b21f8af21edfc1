package egl;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * The EGL display and context of app.render.FrameRenderer with its surfaces: index 0 the view's,
 * index 1 the second surface it presents to (an encoder's input).
 */
public final class EglHolder {
    public final EGLDisplay display;
    public final EGLContext context;
    public final EGLSurface[] surfaces;

    public EglHolder(EGLDisplay display, EGLContext context, EGLSurface[] surfaces) {
        this.display = display;
        this.context = context;
        this.surfaces = surfaces;
    }

    /** Makes the surface at index current for drawing and reading on this thread. */
    public final void makeCurrent(int index) {
        EGLSurface surface = surfaces[index];
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }
}
