package com.elreto.diplus.ui.common;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;

import app.instrument.RoundedVideoRenderer;

import com.elreto.diplus.camera.fanout.render.FisheyeGridParam;
import com.elreto.diplus.safe.SafeRunner;
import com.elreto.diplus.service.DispatchTask2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview of the floating camera windows and of the fisheye view selector. Its renderer owns
 * the SurfaceTexture the camera fills and draws it through a {@link FisheyeGridParam} mesh: the
 * dewarp grid when there is one, otherwise a plain grid warped by the window's up and down lines;
 * turned, mirrored, cropped (percentages) and with rounded corners (radius in pixels).
 */
public class MyGLSurfaceView extends GLSurfaceView {
    public CameraRenderer renderer;
    public volatile boolean rendererReady;

    public MyGLSurfaceView(Context context) {
        super(context);
    }

    public MyGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets up the renderer for a dewarp grid; the camera surface is handed to listener. */
    public final void initFisheye(TextureView.SurfaceTextureListener listener, int rotation, boolean mirror,
                                  FisheyeGridParam grid, int viewWidth, int viewHeight, float zoom, Rect cropRect) {
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextClientVersion(2);
        CameraRenderer r = new CameraRenderer(this, rotation, mirror, -1f, -1f, -1f, -1f, -1f, -1f, -1f, -1f,
                viewWidth, viewHeight, grid, zoom, cropRect);
        r.textureListener = listener;
        renderer = r;
        setRenderer(r);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        rendererReady = true;
    }

    /** New grid, rotation, mirror, crop (percentages) and corner radius; drawn from the next frame. */
    public final void updateParams(FisheyeGridParam grid, int rotation, boolean mirror, Rect cropRect, float zoom) {
        CameraRenderer r = renderer;
        if (r == null || !rendererReady) {
            return;
        }
        r.setParams(grid, rotation, mirror, cropRect, zoom);
        requestRender();
    }

    public final void setRenderParams(FisheyeGridParam grid, int rotation, boolean mirror, Rect cropRect, float cropScale) {
        updateParams(grid, rotation, mirror, cropRect, cropScale);
    }

    /** Frees the texture and program on the GL thread; a second call does nothing. */
    public final void release() {
        CameraRenderer r = renderer;
        if (r == null || r.released) {
            return;
        }
        r.released = true;
        queueEvent(r::releaseGl);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        CameraRenderer r = renderer;
        // The owner hears of a lost surface only while it has not released the view itself.
        if (r != null && !r.released && r.textureListener != null && r.surfaceTexture != null) {
            r.textureListener.onSurfaceTextureDestroyed(r.surfaceTexture);
        }
    }

    /** Tells the owner of each camera frame and asks the view to draw it. */
    public static final class TextureForwarder implements SurfaceTexture.OnFrameAvailableListener {
        public final MyGLSurfaceView view;
        public final TextureView.SurfaceTextureListener listener;

        public TextureForwarder(MyGLSurfaceView view, TextureView.SurfaceTextureListener listener) {
            this.view = view;
            this.listener = listener;
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            SafeRunner.runQuietly(new DispatchTask2(15, this, surfaceTexture));
        }
    }

    public static final class CameraRenderer implements GLSurfaceView.Renderer {
        public static final String VERTEX_SHADER =
                "uniform mat4 uTexMatrix;\n"
                        + "uniform vec2 uSize;\n"
                        + "attribute vec4 aPosition;\n"
                        + "attribute vec2 aUv;\n"
                        + "varying vec2 vUv;\n"
                        + "varying vec2 vPixel;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n"
                        + "  vUv = (uTexMatrix * vec4(aUv, 0.0, 1.0)).xy;\n"
                        + "  vPixel = (aPosition.xy * 0.5 + 0.5) * uSize;\n"
                        + "}\n";
        public static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n"
                        + "precision mediump float;\n"
                        + "uniform samplerExternalOES uTexture;\n"
                        + "uniform vec2 uSize;\n"
                        + "uniform float uRadius;\n"
                        + "varying vec2 vUv;\n"
                        + "varying vec2 vPixel;\n"
                        + "void main() {\n"
                        + "  vec2 q = abs(vPixel - uSize * 0.5) - (uSize * 0.5 - vec2(uRadius));\n"
                        + "  float d = length(max(q, 0.0)) - uRadius;\n"
                        + "  gl_FragColor = texture2D(uTexture, vUv) * clamp(0.5 - d, 0.0, 1.0);\n"
                        + "}\n";

        public final MyGLSurfaceView view;
        /** The up line (left, top, right, bottom as two points) and the down line, in percent; -1 when unset. */
        public final float regionLeft, regionTop, regionRight, regionBottom;
        public final float cropLeft, cropTop, cropRight, cropBottom;
        public final int viewWidth;
        public final int viewHeight;
        public TextureView.SurfaceTextureListener textureListener;
        public SurfaceTexture surfaceTexture;
        public volatile boolean released;

        public int rotation;
        public boolean mirror;
        public FisheyeGridParam grid;
        public float zoom;
        public Rect cropRect;
        public boolean meshDirty = true;

        public final int[] textureId = new int[1];
        public final float[] texMatrix = new float[16];
        public int program;
        public int positionAttr, uvAttr, matrixUniform, sizeUniform, radiusUniform, textureUniform;
        public FloatBuffer vertexBuffer;
        public FloatBuffer uvBuffer;
        public ShortBuffer indexBuffer;
        public int indexCount;
        public int surfaceWidth, surfaceHeight;

        public CameraRenderer(MyGLSurfaceView view, int rotation, boolean mirror,
                              float regionLeft, float regionTop, float regionRight, float regionBottom,
                              float cropLeft, float cropTop, float cropRight, float cropBottom,
                              int viewWidth, int viewHeight, FisheyeGridParam grid, float zoom, Rect cropRect) {
            this.view = view;
            this.rotation = rotation;
            this.mirror = mirror;
            this.regionLeft = regionLeft;
            this.regionTop = regionTop;
            this.regionRight = regionRight;
            this.regionBottom = regionBottom;
            this.cropLeft = cropLeft;
            this.cropTop = cropTop;
            this.cropRight = cropRight;
            this.cropBottom = cropBottom;
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.grid = grid;
            this.zoom = zoom;
            this.cropRect = cropRect == null ? null : new Rect(cropRect);
        }

        public final synchronized void setParams(FisheyeGridParam grid, int rotation, boolean mirror, Rect cropRect, float zoom) {
            this.grid = grid;
            this.rotation = rotation;
            this.mirror = mirror;
            this.cropRect = cropRect == null ? null : new Rect(cropRect);
            this.zoom = zoom;
            meshDirty = true;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            program = RoundedVideoRenderer.linkProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            positionAttr = GLES20.glGetAttribLocation(program, "aPosition");
            uvAttr = GLES20.glGetAttribLocation(program, "aUv");
            matrixUniform = GLES20.glGetUniformLocation(program, "uTexMatrix");
            sizeUniform = GLES20.glGetUniformLocation(program, "uSize");
            radiusUniform = GLES20.glGetUniformLocation(program, "uRadius");
            textureUniform = GLES20.glGetUniformLocation(program, "uTexture");
            GLES20.glGenTextures(1, textureId, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            SurfaceTexture st = new SurfaceTexture(textureId[0]);
            if (viewWidth > 0 && viewHeight > 0) {
                st.setDefaultBufferSize(viewWidth, viewHeight);
            }
            st.setOnFrameAvailableListener(new TextureForwarder(view, textureListener));
            surfaceTexture = st;
            synchronized (this) {
                meshDirty = true;
            }
            TextureView.SurfaceTextureListener listener = textureListener;
            if (listener != null) {
                view.post(() -> listener.onSurfaceTextureAvailable(st, viewWidth, viewHeight));
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            surfaceWidth = width;
            surfaceHeight = height;
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            SurfaceTexture st = surfaceTexture;
            if (released || st == null) {
                return;
            }
            st.updateTexImage();
            st.getTransformMatrix(texMatrix);
            float radius;
            synchronized (this) {
                if (meshDirty) {
                    buildMesh();
                    meshDirty = false;
                }
                radius = zoom;
            }
            GLES20.glClearColor(0f, 0f, 0f, 0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId[0]);
            GLES20.glUniform1i(textureUniform, 0);
            GLES20.glUniformMatrix4fv(matrixUniform, 1, false, texMatrix, 0);
            GLES20.glUniform2f(sizeUniform, surfaceWidth, surfaceHeight);
            GLES20.glUniform1f(radiusUniform, Math.max(0f, radius));
            GLES20.glEnableVertexAttribArray(positionAttr);
            GLES20.glVertexAttribPointer(positionAttr, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(uvAttr);
            GLES20.glVertexAttribPointer(uvAttr, 2, GLES20.GL_FLOAT, false, 0, uvBuffer);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
            GLES20.glDisableVertexAttribArray(positionAttr);
            GLES20.glDisableVertexAttribArray(uvAttr);
        }

        /**
         * The dewarp grid, or a 17x17 grid warped by the up and down lines when both are set; the
         * crop (percent of the frame) narrows the texture coordinates. Image row 0 is the top, the
         * texture's v runs upwards, hence 1 - v.
         */
        public final void buildMesh() {
            FisheyeGridParam mesh = grid;
            if (mesh == null) {
                mesh = FisheyeGridParam.identity(17, 17);
                if (regionLeft >= 0 && cropLeft >= 0) {
                    mesh = mesh.warpOutputQuadrilateral(
                            new Rect((int) regionLeft, (int) regionTop, (int) regionRight, (int) regionBottom),
                            new Rect((int) cropLeft, (int) cropTop, (int) cropRight, (int) cropBottom));
                }
            }
            float[] uv = mesh.buildTexCoords();
            Rect crop = cropRect;
            float left = crop == null ? 0f : crop.left / 100f;
            float top = crop == null ? 0f : crop.top / 100f;
            float width = crop == null ? 1f : crop.width() / 100f;
            float height = crop == null ? 1f : crop.height() / 100f;
            for (int i = 0; i < uv.length; i += 2) {
                uv[i] = left + uv[i] * width;
                uv[i + 1] = 1f - (top + uv[i + 1] * height);
            }
            float[] vertices = mesh.buildVertices(rotation, mirror);
            short[] indices = mesh.buildIndices();
            vertexBuffer = floats(vertices);
            uvBuffer = floats(uv);
            indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            indexBuffer.put(indices).position(0);
            indexCount = indices.length;
        }

        public static FloatBuffer floats(float[] values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }

        /** Runs on the GL thread. */
        public final void releaseGl() {
            released = true;
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(null);
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (textureId[0] != 0) {
                GLES20.glDeleteTextures(1, textureId, 0);
                textureId[0] = 0;
            }
            if (program != 0) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
    }
}
