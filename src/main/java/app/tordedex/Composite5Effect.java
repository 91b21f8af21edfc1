/*
 * Draws a full-frame layout from two camera textures through one GL program and one vertex buffer,
 * then optionally a glyph watermark. The constructor only normalizes sizes. prepare finds both
 * inputs' slots in the ProgramState, compiles a shader for the state's texture target, fills the
 * buffer through FanoutNative and creates the watermark renderer. draw runs prepare on first use,
 * draws the cam0 and cam4 parts with their own textures and matrices, then the watermark. release
 * deletes the GL objects and clears the flags so the next draw rebuilds everything.
 */
package app.tordedex;

import android.content.res.AssetManager;
import android.opengl.GLES30;

import app.config.Composite5Config;
import app.dispatch.Effect;
import app.dispatch.FrameTimer;
import app.dispatch.GlConstants;
import app.dispatch.ProgramState;

import com.elreto.diplus.camera.fanout.render.AssetGlyphWatermarkRenderer;
import com.elreto.diplus.so.FanoutNative;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Renders the composite5 layout from two camera inputs (cam0 and cam4),
 * with an optional asset-based watermark on top.
 */
public final class Composite5Effect implements Effect {

    /**
     * Keys passed to ProgramState.indexOf during prepare to find each camera's texture slot.
     */
    public final String cam0Key;
    public final String cam4Key;
    public final FrameTimer frameTimer;
    /**
     * Reused every frame: draw has frameTimer refresh it with the current wall-clock time before
     * handing it to the watermark.
     */
    public final FrameTimer.FrameState renderState = new FrameTimer.FrameState();
    public final int width;
    public final int topHeight;
    public final int middleHeight;
    public final int bottomHeight;
    public final int height;
    public final boolean mirrored;
    public final AssetManager assetManager;

    /**
     * Slots into state.textureIds and state.texMatrices; they stay -1 until prepare resolves them,
     * and prepare throws rather than leave either negative.
     */
    public int cam0Index = -1;
    public int cam4Index = -1;
    /**
     * GL handles, where 0 means not created; release relies on this to skip deletion.
     */
    public int programId;
    public int uTexMatrixLoc;
    public int vertexArrayId;
    public int vertexBufferId;
    /**
     * Vertex count reported by the native geometry builder; it also sets the float buffer's limit
     * and the upload size.
     */
    public int vertexCount;
    public AssetGlyphWatermarkRenderer watermarkRenderer;
    public boolean watermarkDisabled;
    /**
     * Set only at the end of a successful prepare, so a prepare that throws is retried on the next
     * draw.
     */
    public boolean initialized;

    public Composite5Effect(String cam0Key, String cam4Key, FrameTimer frameTimer,
                            int width, int topHeight, int middleHeight, int bottomHeight, boolean mirrored,
                            AssetManager assetManager) {
        this.cam0Key = cam0Key;
        this.cam4Key = cam4Key;
        this.frameTimer = frameTimer;
        // A zero or negative width is clamped to 1.
        this.width = Math.max(width, 1);
        // Section heights are rounded up to even values, at least 2.
        this.topHeight = Math.max(topHeight + (topHeight & 1), 2);
        this.middleHeight = Math.max(middleHeight + (middleHeight & 1), 2);
        this.bottomHeight = Math.max(bottomHeight + (bottomHeight & 1), 2);
        // Being the sum of three normalized sections, the total height is always even and at least
        // 6.
        this.height = this.topHeight + this.middleHeight + this.bottomHeight;
        this.mirrored = mirrored;
        this.assetManager = assetManager;
    }

    @Override
    public final String getName() {
        return "composite5";
    }

    public final boolean isFullFrame() {
        return true;
    }

    public final boolean supportsBatching() {
        return true;
    }

    public final boolean isCacheable() {
        return false;
    }

    @Override
    public final Effect copy() {
        // The values passed here are already normalized, and normalizing an even value of at least
        // 2 leaves it unchanged, so the copy has the same sizes; it starts unprepared and creates
        // its own GL objects.
        return new Composite5Effect(cam0Key, cam4Key, frameTimer, width, topHeight, middleHeight, bottomHeight, mirrored,
                assetManager);
    }

    @Override
    public final void prepare(ProgramState state) {
        // Repeated calls do nothing until release clears the flag.
        if (initialized) return;

        cam0Index = state.indexOf(cam0Key);
        cam4Index = state.indexOf(cam4Key);
        // Nothing has been allocated yet, so throwing here leaves no GL objects behind.
        if (cam0Index < 0 || cam4Index < 0) {
            throw new IllegalStateException("composite5 input missing cam0=" + cam0Index
                    + " cam4=" + cam4Index);
        }

        // Any target other than GL_TEXTURE_2D is treated as an external OES texture, which needs
        // the samplerExternalOES shader.
        boolean texture2d = state.textureTarget == GLES30.GL_TEXTURE_2D;
        String fragment = texture2d ? Composite5GlConstants.FRAGMENT_2D
                : Composite5GlConstants.FRAGMENT_OES;
        int vertex = compileShader(GLES30.GL_VERTEX_SHADER, Composite5GlConstants.VERTEX);
        int frag;
        // If the fragment shader fails, the vertex shader that already compiled is deleted before
        // the exception is rethrown.
        try {
            frag = compileShader(GLES30.GL_FRAGMENT_SHADER, fragment);
        } catch (IllegalStateException e) {
            GLES30.glDeleteShader(vertex);
            throw e;
        }
        int program = GLES30.glCreateProgram();
        GLES30.glAttachShader(program, vertex);
        GLES30.glAttachShader(program, frag);
        GLES30.glLinkProgram(program);
        int[] status = new int[1];
        GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String err = GLES30.glGetProgramInfoLog(program);
            GLES30.glDeleteProgram(program);
            GLES30.glDeleteShader(vertex);
            GLES30.glDeleteShader(frag);
            throw new IllegalStateException("link camera program failed: " + err);
        }
        // Shaders are deleted here after a successful link; on link failure they are deleted
        // before the exception is thrown.
        GLES30.glDeleteShader(vertex);
        GLES30.glDeleteShader(frag);
        programId = program;

        uTexMatrixLoc = GLES30.glGetUniformLocation(programId, Composite5GlConstants.U_TEX_MATRIX);
        // The program must be current for glUniform1i. The sampler is fixed to texture unit 0,
        // matching glActiveTexture(GL_TEXTURE0) in draw, and the program stays bound after
        // prepare.
        GLES30.glUseProgram(programId);
        GLES30.glUniform1i(GLES30.glGetUniformLocation(programId, Composite5GlConstants.U_CAMERA_TEXTURE), 0);

        // Interleaved vertices: position (x, y) and texture coordinate (u, v).
        FloatBuffer v = ByteBuffer.allocateDirect(30 * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexCount = FanoutNative.buildComposite5Geometry(v, width, height, topHeight, middleHeight, bottomHeight,
                mirrored, texture2d, Composite5Config.OFFSET_LEFT, Composite5Config.OFFSET_TOP,
                Composite5Config.OFFSET_RIGHT, Composite5Config.OFFSET_BOTTOM);
        // A non-positive count means the build failed; the program is deleted so the retry from
        // draw starts clean, and no VAO or buffer exists yet.
        if (vertexCount <= 0) {
            GLES30.glDeleteProgram(programId);
            programId = 0;
            throw new IllegalStateException("build composite5 geometry failed");
        }
        v.position(0);
        // The limit counts floats, 4 per vertex, so only the vertices that were produced are
        // uploaded.
        v.limit(vertexCount * 4);

        int[] vaos = new int[1];
        int[] vbos = new int[1];
        GLES30.glGenVertexArrays(1, vaos, 0);
        GLES30.glGenBuffers(1, vbos, 0);
        vertexArrayId = vaos[0];
        vertexBufferId = vbos[0];
        GLES30.glBindVertexArray(vertexArrayId);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        // The size is in bytes: for example, 12 vertices upload 192 bytes.
        GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, vertexCount * 4 * 4, v, GLES30.GL_STATIC_DRAW);
        // Attribute 0 is the 2-float position at byte offset 0 and attribute 1 the texture
        // coordinate at offset 8, matching the layout locations in VERTEX; both use the 16-byte
        // stride.
        GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 4 * 4, 0);
        GLES30.glEnableVertexAttribArray(0);
        GLES30.glVertexAttribPointer(1, 2, GLES30.GL_FLOAT, false, 4 * 4, 2 * 4);
        GLES30.glEnableVertexAttribArray(1);
        // Both bindings are cleared so later GL code does not change this VAO or buffer by
        // accident.
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        // The watermark is optional: without an AssetManager, or if its constructor throws,
        // drawing goes on without it.
        if (assetManager == null) {
            watermarkDisabled = true;
        } else {
            try {
                // The renderer gets the full frame size plus values derived from the top section;
                // with height 1000 and topHeight 200, the third and fourth arguments are 800 and
                // 200.
                watermarkRenderer = new AssetGlyphWatermarkRenderer(assetManager, width, height, 0, height - topHeight,
                        width, topHeight, 210);
            } catch (Exception e) {
                watermarkDisabled = true;
                watermarkRenderer = null;
            }
        }
        initialized = true;
    }

    @Override
    public final void draw(ProgramState state) {
        // Setup is lazy: the first draw prepares with the state it is given, so exceptions from
        // prepare surface here.
        if (!initialized) prepare(state);

        int savedProgram = GlConstants.currentProgram;
        GLES30.glUseProgram(programId);
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindVertexArray(vertexArrayId);

        // The first six vertices belong to cam0, the rest to cam4.
        int tex0 = state.textureIds[cam0Index];
        // A texture id of 0 means that camera has no texture; its vertices are simply not drawn.
        if (tex0 != 0) {
            GLES30.glBindTexture(state.textureTarget, tex0);
            // Each camera's texture matrix is uploaded just before its draw, because both passes
            // share the single uTexMatrix uniform.
            GLES30.glUniformMatrix4fv(uTexMatrixLoc, 1, false, state.texMatrices[cam0Index], 0);
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, 6);
        }

        int tex4 = state.textureIds[cam4Index];
        if (tex4 != 0) {
            GLES30.glBindTexture(state.textureTarget, tex4);
            GLES30.glUniformMatrix4fv(uTexMatrixLoc, 1, false, state.texMatrices[cam4Index], 0);
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 6, vertexCount - 6);
        }
        GLES30.glBindVertexArray(0);

        if (!watermarkDisabled && watermarkRenderer != null) {
            // The timer is advanced only on frames where the watermark is actually drawn.
            frameTimer.update(System.currentTimeMillis(), renderState);
            watermarkRenderer.draw(renderState);
        }
    }

    @Override
    public final void release() {
        // Each handle is deleted only if it was created and is then zeroed, so release can run
        // more than once or after a failed prepare.
        if (vertexBufferId != 0) GLES30.glDeleteBuffers(1, new int[]{vertexBufferId}, 0);
        vertexBufferId = 0;
        if (vertexArrayId != 0) GLES30.glDeleteVertexArrays(1, new int[]{vertexArrayId}, 0);
        vertexArrayId = 0;
        if (programId != 0) GLES30.glDeleteProgram(programId);
        programId = 0;
        if (watermarkRenderer != null) {
            watermarkRenderer.release();
            watermarkRenderer = null;
        }
        // Clearing both flags makes the next prepare rebuild everything and try the watermark
        // again; the camera indices are recomputed there too.
        watermarkDisabled = false;
        initialized = false;
    }

    /**
     * Returns a compiled shader handle. On failure the shader is deleted and its info log goes
     * into the exception, so the caller only ever owns shaders that compiled.
     */
    public static int compileShader(int type, String source) {
        int shader = GLES30.glCreateShader(type);
        GLES30.glShaderSource(shader, source);
        GLES30.glCompileShader(shader);
        int[] status = new int[1];
        GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String err = GLES30.glGetShaderInfoLog(shader);
            GLES30.glDeleteShader(shader);
            throw new IllegalStateException("compile camera shader failed: " + err);
        }
        return shader;
    }

    private static final class Composite5GlConstants {
        /**
         * These names are written into the shader sources and also used for the location lookups
         * in prepare, which keeps the two in step.
         */
        static final String U_TEX_MATRIX = "uTexMatrix";
        static final String U_CAMERA_TEXTURE = "sTexture";
        /**
         * Positions pass through unchanged, so the geometry must already be in clip space; only
         * the texture coordinates go through uTexMatrix.
         */
        static final String VERTEX =
                "#version 320 es\n"
                        + "layout(location = 0) in vec2 aPosition;\n"
                        + "layout(location = 1) in vec2 aTexCoord;\n"
                        + "uniform mat4 " + U_TEX_MATRIX + ";\n"
                        + "out vec2 vTexCoord;\n"
                        + "void main() {\n"
                        + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                        + "  vTexCoord = (" + U_TEX_MATRIX + " * vec4(aTexCoord, 0.0, 1.0)).xy;\n"
                        + "}\n";
        /**
         * Used for external camera images; the extension line is what allows samplerExternalOES in
         * ESSL 3.
         */
        static final String FRAGMENT_OES =
                "#version 320 es\n"
                        + "#extension GL_OES_EGL_image_external_essl3 : require\n"
                        + "precision mediump float;\n"
                        + "in vec2 vTexCoord;\n"
                        + "uniform samplerExternalOES " + U_CAMERA_TEXTURE + ";\n"
                        + "out vec4 FragColor;\n"
                        + "void main() {\n"
                        + "  FragColor = texture(" + U_CAMERA_TEXTURE + ", vTexCoord);\n"
                        + "}\n";
        /**
         * Chosen when the state's textures are plain GL_TEXTURE_2D; otherwise it matches
         * FRAGMENT_OES.
         */
        static final String FRAGMENT_2D =
                "#version 320 es\n"
                        + "precision mediump float;\n"
                        + "in vec2 vTexCoord;\n"
                        + "uniform sampler2D " + U_CAMERA_TEXTURE + ";\n"
                        + "out vec4 FragColor;\n"
                        + "void main() {\n"
                        + "  FragColor = texture(" + U_CAMERA_TEXTURE + ", vTexCoord);\n"
                        + "}\n";
    }
}
