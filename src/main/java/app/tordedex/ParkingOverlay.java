package app.tordedex;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.glBindVertexArray;
import static android.opengl.GLES30.glDeleteVertexArrays;
import static android.opengl.GLES30.glGenVertexArrays;

/**
 * The parking layer over the bird view: guide lines and radar marks built as line quads in the
 * 0..1 screen frame of the car image (bounds = left, bottom, right, top), drawn through the car's
 * transform. Each vertex is x, y, u, v, r, g, b, a; u runs across the line and picks the edge
 * softness from a small alpha texture.
 */
public final class ParkingOverlay {
    public static final float[] GUIDE_COLOR = {1f, 0.84f, 0f, 0.9f};
    public static final float[] NEAR_COLOR = {1f, 0.1f, 0.1f, 0.9f};
    public static final float[] MID_COLOR = {1f, 0.6f, 0f, 0.9f};
    public static final float[] FAR_COLOR = {0.2f, 0.85f, 0.3f, 0.9f};
    /** Room for this many line quads of 6 vertices each. */
    public static final int MAX_SEGMENTS = 512;
    public static final int FLOATS_PER_VERTEX = 8;
    /** Car width and length in metres that the bounds stand for, as the guide lines take them. */
    public static final float CAR_WIDTH_M = 1.9f;
    public static final float CAR_LENGTH_M = 4.8f;

    public final float[] bounds;
    public final FloatBuffer vertices = ByteBuffer
        .allocateDirect(MAX_SEGMENTS * 6 * FLOATS_PER_VERTEX * 4)
        .order(ByteOrder.nativeOrder()).asFloatBuffer();
    public int program;
    public int adjustmentLoc;
    public int displayScaleLoc;
    public int textureLoc;
    public int texture;
    public int vao;
    public int vbo;
    public int vertexCount;
    public ParkingSnapshot lastSnapshot;

    public ParkingOverlay(float[] bounds) {
        this.bounds = bounds;
    }

    public void create() {
        program = PanoTordeDex.linkProgram(
            "#version 310 es\n"
                + "layout(location = 0) in vec2 aPosition;\n"
                + "layout(location = 1) in vec2 aTextureCoord;\n"
                + "layout(location = 2) in vec4 aColor;\n"
                + "uniform mat3 uAdjustment;\n"
                + "uniform float uDisplayScaleY;\n"
                + "out vec2 vTextureCoord;\n"
                + "out vec4 vColor;\n"
                + "void main() {\n"
                + "    vec2 clip = aPosition * 2.0 - 1.0;\n"
                + "    gl_Position = vec4((uAdjustment * vec3(clip, 1.0)).xy, 0.0, 1.0);\n"
                + "    gl_Position.y *= uDisplayScaleY;\n"
                + "    vTextureCoord = aTextureCoord;\n"
                + "    vColor = aColor;\n"
                + "}\n",
            "#version 310 es\n"
                + "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "in vec2 vTextureCoord;\n"
                + "in vec4 vColor;\n"
                + "out vec4 fragColor;\n"
                + "void main() {\n"
                + "    fragColor = vec4(vColor.rgb, vColor.a * texture(uTexture, vTextureCoord).a);\n"
                + "}\n",
            "parking overlay");
        adjustmentLoc = glGetUniformLocation(program, "uAdjustment");
        displayScaleLoc = glGetUniformLocation(program, "uDisplayScaleY");
        textureLoc = glGetUniformLocation(program, "uTexture");
        glUseProgram(program);
        glUniform1i(textureLoc, 0);
        glUseProgram(0);

        // 线宽方向的透明度剖面：中间不透明，两侧渐隐。
        int size = 32;
        ByteBuffer profile = ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder());
        for (int i = 0; i < size; i++) {
            float across = Math.abs((i + 0.5f) / size * 2f - 1f);
            int alpha = Math.round(255f * Math.max(0f, Math.min(1f, (1f - across) / 0.3f)));
            profile.put((byte) 255).put((byte) 255).put((byte) 255).put((byte) alpha);
        }
        profile.position(0);
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        texture = ids[0];
        glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size, 1, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, profile);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        glGenVertexArrays(1, ids, 0);
        vao = ids[0];
        glGenBuffers(1, ids, 0);
        vbo = ids[0];
        glBindVertexArray(vao);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity() * 4, null, GLES20.GL_DYNAMIC_DRAW);
        int stride = FLOATS_PER_VERTEX * 4;
        glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, stride, 0);
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, stride, 8);
        glEnableVertexAttribArray(1);
        glVertexAttribPointer(2, 4, GLES20.GL_FLOAT, false, stride, 16);
        glEnableVertexAttribArray(2);
        glBindVertexArray(0);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        vertexCount = 0;
        lastSnapshot = null;
    }

    /** Adds a line from (x0, y0) to (x1, y1) of the given width as two triangles; full buffers drop it. */
    public void addSegment(float x0, float y0, float x1, float y1, float width, float[] color) {
        if (vertices.remaining() < 6 * FLOATS_PER_VERTEX) return;
        float dx = x1 - x0;
        float dy = y1 - y0;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (!(length > 0f)) return;
        float nx = -dy / length * width * 0.5f;
        float ny = dx / length * width * 0.5f;
        putVertex(x0 - nx, y0 - ny, 0f, 0f, color);
        putVertex(x0 + nx, y0 + ny, 1f, 0f, color);
        putVertex(x1 - nx, y1 - ny, 0f, 1f, color);
        putVertex(x1 - nx, y1 - ny, 0f, 1f, color);
        putVertex(x0 + nx, y0 + ny, 1f, 0f, color);
        putVertex(x1 + nx, y1 + ny, 1f, 1f, color);
    }

    /**
     * Adds the line through the obstacle points of one side: x, y pairs in metres from the car's
     * centre (x right, y forward), coloured by how near the nearest point is to the bumper.
     */
    public void addContour(ParkingSnapshot snapshot, float[] points) {
        if (snapshot == null || points == null || points.length < 4) return;
        float left = bounds[0];
        float right = bounds[2];
        float bottom = bounds[1];
        float top = bounds[3];
        float centerX = (left + right) * 0.5f;
        float centerY = (bottom + top) * 0.5f;
        float scaleX = (right - left) / CAR_WIDTH_M;
        float scaleY = (top - bottom) / CAR_LENGTH_M;
        float nearest = Float.MAX_VALUE;
        for (int index = 1; index < points.length; index += 2)
            nearest = Math.min(nearest, Math.abs(points[index]) - CAR_LENGTH_M * 0.5f);
        // The same colour steps as the radar marks: under 35 cm near, under 75 cm middle.
        float[] color = nearest < 0.35f ? NEAR_COLOR : nearest < 0.75f ? MID_COLOR : FAR_COLOR;
        for (int index = 2; index + 1 < points.length; index += 2) {
            addSegment(centerX + points[index - 2] * scaleX, centerY + points[index - 1] * scaleY,
                centerX + points[index] * scaleX, centerY + points[index + 1] * scaleY,
                0.006f, color);
        }
    }

    private void putVertex(float x, float y, float u, float v, float[] color) {
        vertices.put(x).put(y).put(u).put(v)
            .put(color[0]).put(color[1]).put(color[2]).put(color[3]);
    }

    public void release() {
        if (vao != 0) {
            glDeleteVertexArrays(1, new int[]{vao}, 0);
            vao = 0;
        }
        if (vbo != 0) {
            glDeleteBuffers(1, new int[]{vbo}, 0);
            vbo = 0;
        }
        if (texture != 0) {
            glDeleteTextures(1, new int[]{texture}, 0);
            texture = 0;
        }
        if (program != 0) {
            glDeleteProgram(program);
            program = 0;
        }
        vertexCount = 0;
        lastSnapshot = null;
    }
}
