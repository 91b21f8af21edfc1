/*
 * Pushes each new video frame from a SurfaceTexture into one texture target of a renderer. It
 * makes the renderer's EGL context current, latches the frame and its transform matrix, marks the
 * target ready, and schedules a draw. Frames arriving after the renderer is closed are ignored.
 * Failures are stored on the host's error field, not thrown.
 */
package app.instrument;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

public final class FrameAvailableListener implements SurfaceTexture.OnFrameAvailableListener {

        public final RoundedVideoRenderer renderer;
        public final RoundedVideoRenderer.TextureTarget layer;

        @Override public void onFrameAvailable(SurfaceTexture texture) {
          RoundedVideoRenderer owner = renderer;
          RoundedVideoRenderer.TextureTarget subview = layer;
          if (owner.closed) return;
          try {
            RoundedVideoRenderer.require("GPU上下文失效", EGL14.eglMakeCurrent(owner.display, owner.eglSurface, owner.eglSurface, owner.eglContext));
            subview.surfaceTexture.updateTexImage();
            subview.surfaceTexture.getTransformMatrix(subview.matrix);
            // RenderTask skips targets whose ready flag is still false, so nothing is drawn before
            // the first latched frame.
            subview.ready = true;
            owner.scheduleFrame();
          } catch (Exception exception) {
            owner.host.error = exception;
          }
        }

        public FrameAvailableListener(RoundedVideoRenderer renderer, RoundedVideoRenderer.TextureTarget layer) {
          this.renderer = renderer;
          this.layer = layer;
        }
}
