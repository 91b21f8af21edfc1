/*
 * Runs one of two jobs for a RoundedVideoRenderer on the thread where it is posted: drawing one
 * frame or releasing the EGL state. A frame clears the surface, then draws each layout slot from
 * the left or right video texture into its own viewport. A rounded radius is applied per slot, and
 * the result is presented with a timestamp. Release removes any pending frame callback, then
 * deletes GL objects before unbinding and destroying the surface and context.
 */
package app.instrument;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.elreto.diplus.display.InstrumentProjectionConfig;

import java.nio.FloatBuffer;

public final class RenderTask implements Runnable {

    public final int kind;
    public final RoundedVideoRenderer renderer;

    /// `kind` 为 0 时绘制一帧，其余值释放EGL资源。
    /// 绘制时任何EGL异常都只终止当前帧并被记录下来。
    @Override public void run() {
      RoundedVideoRenderer owner = renderer;
      switch (kind) {
        case 0 -> {
          // Cleared first so that a new frame can be scheduled even when this one returns early or
          // fails.
          owner.frameScheduled = false;
          if (owner.closed) return;
          try {
            RoundedVideoRenderer.require("GPU上下文失效", EGL14.eglMakeCurrent(owner.display, owner.eglSurface, owner.eglSurface, owner.eglContext));
            // The time is taken before drawing and later used as the presentation timestamp of
            // this frame.
            owner.lastFrameTime = System.nanoTime();
            GLES20.glClearColor(0F, 0F, 0F, 1F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(owner.program);
            GLES20.glEnableVertexAttribArray(owner.positionAttr);
            GLES20.glEnableVertexAttribArray(owner.uvAttr);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glUniform1i(owner.textureUniform, 0);
            GLES20.glEnable(GLES20.GL_BLEND);
            // ONE and ONE_MINUS_SRC_ALPHA blend colours that are already multiplied by alpha, so
            // the transparent rounded corners show the black clear colour.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            for (int index = 0; index < owner.layout.flags.length; index++) {
              // Each flag picks the left target when true and the right one otherwise. Slots whose
              // texture has no frame yet are skipped.
              RoundedVideoRenderer.TextureTarget subview = owner.layout.flags[index] ? owner.leftTarget : owner.rightTarget;
              if (subview == null || !subview.ready) continue;
              // `source` holds five ints per slot: x, y, width, height and corner radius.
              int offset = index * 5;
              int[] source = owner.layout.source;
              FloatBuffer vertices = owner.vertexBuffers[index];
              InstrumentProjectionConfig instrumentConfig = owner.instrumentConfig;
              int x = source[offset] - instrumentConfig.x;
              // Flips y to GL's bottom-left origin. With config y=50 and height=720, slot y=100
              // and height 200 gives 720-50-200 = 470.
              int y = instrumentConfig.height - (source[offset + 1] - instrumentConfig.y) - source[offset + 3];
              GLES20.glViewport(x, y, source[offset + 2], source[offset + 3]);
              vertices.position(0);
              // The stride of 16 bytes is four floats per vertex: two for position, then two for
              // UV, read from offset 2.
              GLES20.glVertexAttribPointer(owner.positionAttr, 2, GLES20.GL_FLOAT, false, 16, vertices);
              vertices.position(2);
              GLES20.glVertexAttribPointer(owner.uvAttr, 2, GLES20.GL_FLOAT, false, 16, vertices);
              GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, subview.texture);
              GLES20.glUniformMatrix4fv(owner.matrixUniform, 1, false, subview.matrix, 0);
              GLES20.glUniform2f(owner.sizeUniform, source[offset + 2], source[offset + 3]);
              GLES20.glUniform1f(owner.radiusUniform, source[offset + 4]);
              GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
            EGLExt.eglPresentationTimeANDROID(owner.display, owner.eglSurface, owner.lastFrameTime);
            RoundedVideoRenderer.require("裁剪输出失败", EGL14.eglSwapBuffers(owner.display, owner.eglSurface));
          } catch (Exception exception) {
            owner.host.error = exception;
          }
        }
        default -> {
          // Drops any queued frame so that none runs against the EGL objects destroyed below.
          owner.handler.removeCallbacks(owner.frameRunnable);
          EGLDisplay display = owner.display;
          if (display != EGL14.EGL_NO_DISPLAY) {
            // Textures and the program can be deleted only while the context is current.
            EGL14.eglMakeCurrent(display, owner.eglSurface, owner.eglSurface, owner.eglContext);
            RoundedVideoRenderer.releaseTarget(owner.leftTarget);
            RoundedVideoRenderer.releaseTarget(owner.rightTarget);
            if (owner.program != 0) GLES20.glDeleteProgram(owner.program);
            // Unbinds before destroying so that the surface and context are not still current on
            // this thread.
            EGL14.eglMakeCurrent(owner.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (owner.eglSurface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(owner.display, owner.eglSurface);
            if (owner.eglContext != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(owner.display, owner.eglContext);
            EGL14.eglReleaseThread();
          }
        }
      }
    }

    public RenderTask(RoundedVideoRenderer renderer, int kind) {
      this.kind = kind;
      this.renderer = renderer;
    }
}
