package app.tordedex;

import android.opengl.GLES20;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.glBindVertexArray;
import static android.opengl.GLES30.glDeleteVertexArrays;
import static android.opengl.GLES30.glGenVertexArrays;

/**
 * The offscreen ground pass of the bird view: texture 0 takes this frame's ground, textures 1 and
 * 2 take turns as history and target. The accumulate program fills the hole under the car from
 * the history moved by the car's motion; the present program draws the target to the screen
 * with the display scale. Both draw one full-screen triangle made from gl_VertexID.
 */
public final class GroundBuffers {
    public static final String FULL_SCREEN_VERTEX =
        "#version 310 es\n"
            + "out vec2 vUv;\n"
            + "void main() {\n"
            + "    vec2 position = vec2(gl_VertexID == 1 ? 3.0 : -1.0,"
            + " gl_VertexID == 2 ? 3.0 : -1.0);\n"
            + "    vUv = (position + 1.0) * 0.5;\n"
            + "    gl_Position = vec4(position, 0.0, 1.0);\n"
            + "}\n";

    public final int width;
    public final int height;
    public final CarConfig config;
    public final ViewState state;
    public final int[] savedViewport = new int[4];
    public final int[] framebuffers = new int[3];
    public final int[] textures = new int[3];
    public int historyIndex = 1;
    public boolean hasHistory;
    public String lastLabel;
    public int vao;

    public int accumulateProgram;
    public int currentTextureLoc;
    public int historyTextureLoc;
    public int motionLoc;
    public int poseLoc;
    public int holeSizeLoc;
    public int historyWeightLoc;

    public int presentProgram;
    public int presentTextureLoc;
    public int presentScaleLoc;

    public GroundBuffers(int width, int height, CarConfig config) {
        if (width <= 0 || height <= 0)
            throw new IllegalArgumentException("invalid ground pass size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.config = config;
        this.state = new ViewState(config);
    }

    /** Creates the three textures with their framebuffers and both programs. */
    public void create() {
        glGenTextures(3, textures, 0);
        glGenFramebuffers(3, framebuffers, 0);
        for (int index = 0; index < 3; index++) {
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
            glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[index]);
            glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textures[index], 0);
            int status = glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                throw new IllegalStateException("ground framebuffer incomplete: " + status);
            }
            glClearColor(0f, 0f, 0f, 0f);
            glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        accumulateProgram = PanoTordeDex.linkProgram(FULL_SCREEN_VERTEX,
            "#version 310 es\n"
                + "precision highp float;\n"
                + "uniform sampler2D uCurrent;\n"
                + "uniform sampler2D uHistory;\n"
                + "uniform vec4 uMotion;\n"
                + "uniform vec3 uPose;\n"
                + "uniform vec2 uHoleSize;\n"
                + "uniform float uHistoryWeight;\n"
                + "in vec2 vUv;\n"
                + "out vec4 fragColor;\n"
                + "void main() {\n"
                + "    vec4 current = texture(uCurrent, vUv);\n"
                + "    vec2 local = vUv - uPose.yz;\n"
                // 车底空洞（相机看不到的区域）用移动后的历史画面补上。
                + "    bool inHole = all(lessThan(abs(local), uHoleSize * uPose.x));\n"
                + "    if (uHistoryWeight <= 0.0 || !inHole) {\n"
                + "        fragColor = current;\n"
                + "        return;\n"
                + "    }\n"
                + "    vec2 moved = mat2(uMotion.z, uMotion.w, -uMotion.w, uMotion.z) * local\n"
                + "            + uMotion.xy * uPose.x + uPose.yz;\n"
                + "    vec4 history = vec4(0.0);\n"
                + "    if (all(greaterThanEqual(moved, vec2(0.0)))"
                + " && all(lessThanEqual(moved, vec2(1.0))))\n"
                + "        history = texture(uHistory, moved);\n"
                + "    fragColor = current + history * (1.0 - current.a) * uHistoryWeight;\n"
                + "}\n",
            "ground accumulate");
        currentTextureLoc = glGetUniformLocation(accumulateProgram, "uCurrent");
        historyTextureLoc = glGetUniformLocation(accumulateProgram, "uHistory");
        motionLoc = glGetUniformLocation(accumulateProgram, "uMotion");
        poseLoc = glGetUniformLocation(accumulateProgram, "uPose");
        holeSizeLoc = glGetUniformLocation(accumulateProgram, "uHoleSize");
        historyWeightLoc = glGetUniformLocation(accumulateProgram, "uHistoryWeight");

        presentProgram = PanoTordeDex.linkProgram(
            "#version 310 es\n"
                + "uniform float uDisplayScaleY;\n"
                + "out vec2 vUv;\n"
                + "void main() {\n"
                + "    vec2 position = vec2(gl_VertexID == 1 ? 3.0 : -1.0,"
                + " gl_VertexID == 2 ? 3.0 : -1.0);\n"
                + "    vUv = (position + 1.0) * 0.5;\n"
                + "    gl_Position = vec4(position.x, position.y * uDisplayScaleY, 0.0, 1.0);\n"
                + "}\n",
            "#version 310 es\n"
                + "precision mediump float;\n"
                + "uniform sampler2D uTexture;\n"
                + "in vec2 vUv;\n"
                + "out vec4 fragColor;\n"
                + "void main() {\n"
                + "    fragColor = texture(uTexture, vUv);\n"
                + "}\n",
            "ground present");
        presentTextureLoc = glGetUniformLocation(presentProgram, "uTexture");
        presentScaleLoc = glGetUniformLocation(presentProgram, "uDisplayScaleY");

        int[] ids = new int[1];
        glGenVertexArrays(1, ids, 0);
        vao = ids[0];
    }

    /** Drops the history, so the next frame starts the smoothing over. */
    public void reset() {
        hasHistory = false;
        historyIndex = 1;
        state.reset();
    }

    public void release() {
        if (vao != 0) {
            glDeleteVertexArrays(1, new int[]{vao}, 0);
            vao = 0;
        }
        if (accumulateProgram != 0) {
            glDeleteProgram(accumulateProgram);
            accumulateProgram = 0;
        }
        if (presentProgram != 0) {
            glDeleteProgram(presentProgram);
            presentProgram = 0;
        }
        if (framebuffers[0] != 0) {
            glDeleteFramebuffers(3, framebuffers, 0);
            java.util.Arrays.fill(framebuffers, 0);
        }
        if (textures[0] != 0) {
            glDeleteTextures(3, textures, 0);
            java.util.Arrays.fill(textures, 0);
        }
        hasHistory = false;
        historyIndex = 1;
        lastLabel = null;
    }
}
