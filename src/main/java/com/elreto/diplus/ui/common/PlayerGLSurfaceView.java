package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.media3.common.surface.CustomGLSurfaceView;
import androidx.media3.exoplayer.video.spherical.SphericalGLSurfaceView;

import app.dispatch.FanoutRenderer;
import app.handlers.DispatchTask;
import app.instrument.RoundedVideoRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The player's GL video surface for recordings of four camera views in a 2 x 2 mosaic (scene 1 top
 * left, 2 top right, 3 bottom left, 4 bottom right, as the plain player's quadrants). The scene of
 * the view mode fills the view; with layout mode 1 the other scenes are shown as thumbnails (a
 * column on the right, or a row at the bottom for a portrait video) that a tap switches to.
 * Like media3's SphericalGLSurfaceView, the decoder's Surface is handed to videoSurfaceListeners.
 */
public class PlayerGLSurfaceView extends CustomGLSurfaceView {
    public final CopyOnWriteArrayList<SphericalGLSurfaceView.VideoSurfaceListener> videoSurfaceListeners = new CopyOnWriteArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final GLRenderer glRenderer;
    public SurfaceTexture surfaceTexture;
    public Surface surface;

    public PlayerGLSurfaceView(Context context) {
        super(context);
        glRenderer = new GLRenderer(this);
        setRenderer(glRenderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Shows scene mode (1..4) in the main area. */
    public final void setViewMode(int mode) {
        if (mode < 1 || mode > 4) {
            return;
        }
        glRenderer.renderState.viewMode = mode;
        requestRender();
    }

    /** The scene whose thumbnail lies under (x, y) in a view of width x height; 0 for none. */
    public final int hitTest(float x, float y, int width, int height) {
        RenderState state = glRenderer.renderState;
        if (state.layoutMode != 1 || width <= 0 || height <= 0) {
            return 0;
        }
        int slot = 0;
        for (int scene = 1; scene <= 4; scene++) {
            if (scene == state.viewMode) {
                continue;
            }
            int[] r = state.thumbnailRect(slot++, width, height);
            if (x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
                return scene;
            }
        }
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // As SphericalGLSurfaceView: the listeners lose the surface before it is released.
        mainHandler.post(() -> {
            Surface old = surface;
            if (old != null) {
                for (SphericalGLSurfaceView.VideoSurfaceListener listener : videoSurfaceListeners) {
                    listener.onVideoSurfaceDestroyed(old);
                }
                old.release();
            }
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            surface = null;
            surfaceTexture = null;
        });
        super.onDetachedFromWindow();
    }

    public static final class RenderState {
        public volatile int videoWidth;
        public volatile int videoHeight;
        /** 1 landscape video, 2 portrait. */
        public volatile int orientation = 1;
        /** 1 with thumbnails of the other scenes, 0 the main scene only. */
        public volatile int layoutMode = 1;
        public volatile int viewMode = 1;
        /** Timestamp of the last drawn frame; Long.MIN_VALUE before the first frame of a video size. */
        public volatile long lastTimestamp = Long.MIN_VALUE;

        /** Thumbnail slot (0..2) as x, y, width, height in view pixels, y from the top. */
        public final int[] thumbnailRect(int slot, int width, int height) {
            int w = width / 4;
            int h = height / 4;
            if (orientation == 2) {
                return new int[]{slot * w, height - h, w, h};
            }
            return new int[]{width - w, slot * h, w, h};
        }
    }

    public static final class GLRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        public final PlayerGLSurfaceView view;
        public final RenderState renderState = new RenderState();
        public final int[] textureId = new int[1];
        public final float[] texMatrix = new float[16];
        public final FloatBuffer positions = floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        public final FloatBuffer texCoords = floats(new float[8]);
        public SurfaceTexture surfaceTexture;
        public int program;
        public int positionAttr, texCoordAttr, matrixUniform, textureUniform;
        public int width, height;

        public GLRenderer(PlayerGLSurfaceView view) {
            this.view = view;
        }

        public static FloatBuffer floats(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = RoundedVideoRenderer.linkProgram(FanoutRenderer.VERTEX_SHADER, FanoutRenderer.FRAGMENT_OES);
            positionAttr = GLES20.glGetAttribLocation(program, "aPosition");
            texCoordAttr = GLES20.glGetAttribLocation(program, "aTexCoord");
            matrixUniform = GLES20.glGetUniformLocation(program, "uTexMatrix");
            textureUniform = GLES20.glGetUniformLocation(program, "sTexture");
            GLES20.glGenTextures(1, textureId, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            SurfaceTexture st = new SurfaceTexture(textureId[0]);
            st.setOnFrameAvailableListener(this);
            surfaceTexture = st;
            view.mainHandler.post(new DispatchTask(1, view, st));
        }

        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            view.requestRender();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SurfaceTexture st = surfaceTexture;
            if (st == null) {
                return;
            }
            st.updateTexImage();
            st.getTransformMatrix(texMatrix);
            RenderState state = renderState;
            state.lastTimestamp = st.getTimestamp();
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES20.glUniform1i(textureUniform, 0);
            GLES20.glUniformMatrix4fv(matrixUniform, 1, false, texMatrix, 0);
            // The main scene keeps its ratio (a quarter of the frame) inside the view.
            int mainWidth = width;
            int mainHeight = height;
            if (state.videoWidth > 0 && state.videoHeight > 0 && width > 0 && height > 0) {
                float ratio = (float) state.videoWidth / state.videoHeight;
                mainHeight = Math.round(width / ratio);
                if (mainHeight > height) {
                    mainHeight = height;
                    mainWidth = Math.round(height * ratio);
                }
            }
            drawScene(state.viewMode, (width - mainWidth) / 2, (height - mainHeight) / 2, mainWidth, mainHeight);
            if (state.layoutMode == 1) {
                int slot = 0;
                for (int scene = 1; scene <= 4; scene++) {
                    if (scene == state.viewMode) {
                        continue;
                    }
                    int[] r = state.thumbnailRect(slot++, width, height);
                    // GL's viewport counts y from the bottom.
                    drawScene(scene, r[0], height - r[1] - r[3], r[2], r[3]);
                }
            }
        }

        /** Draws quadrant scene of the frame into the viewport x, y, w, h. */
        public final void drawScene(int scene, int x, int y, int w, int h) {
            float u0 = ((scene - 1) % 2) * 0.5f;
            float vTop = 1f - ((scene - 1) / 2) * 0.5f;
            texCoords.put(new float[]{u0, vTop - 0.5f, u0 + 0.5f, vTop - 0.5f, u0, vTop, u0 + 0.5f, vTop}).position(0);
            GLES20.glViewport(x, y, w, h);
            GLES20.glEnableVertexAttribArray(positionAttr);
            GLES20.glVertexAttribPointer(positionAttr, 2, GLES20.GL_FLOAT, false, 0, positions);
            GLES20.glEnableVertexAttribArray(texCoordAttr);
            GLES20.glVertexAttribPointer(texCoordAttr, 2, GLES20.GL_FLOAT, false, 0, texCoords);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
