/*
 * Draws a text overlay into a fixed rectangle of an OpenGL ES 2 output; all GL calls need the
 * caller's GL context to be current. The constructor links the shader program and makes a texture
 * the size of the band. draw renders the text into the bitmap and uploads it only when the string
 * changes, then blends a textured quad over the frame. release frees the program, the texture and
 * the bitmap, so nothing can be drawn after it.
 */
package com.elreto.diplus.camera.fanout.render;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import app.dispatch.FrameTimer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Draws the recording watermark (date, time and speed) into a band of the output: the text is
 * drawn with the font from the app's assets into a bitmap, which is uploaded when what it shows
 * changes and blended over the frame.
 */
public final class AssetGlyphWatermarkRenderer {
    /**
     * When this asset cannot be loaded, the constructor falls back to the monospace typeface.
     */
    public static final String FONT_ASSET = "fonts/watermark.ttf";

    private static final String VERTEX =
            "attribute vec2 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
                    + "    vTexCoord = aTexCoord;\n"
                    + "}\n";
    /**
     * The texture's alpha is multiplied by uAlpha, so the overall opacity changes without
     * redrawing the bitmap.
     */
    private static final String FRAGMENT =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "uniform float uAlpha;\n"
                    + "void main() {\n"
                    + "    vec4 c = texture2D(sTexture, vTexCoord);\n"
                    + "    gl_FragColor = vec4(c.rgb, c.a * uAlpha);\n"
                    + "}\n";

    public final int viewportWidth;
    public final int viewportHeight;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final float alpha;
    public final Bitmap bitmap;
    public final Canvas canvas;
    public final Paint paint;
    /**
     * Each renderer has its own formatter, because SimpleDateFormat keeps internal state; it uses
     * the default time zone.
     */
    public final SimpleDateFormat clock = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    public final FloatBuffer vertices;
    public final FloatBuffer texCoords;
    public int program;
    public int textureId;
    public int positionLoc;
    public int texCoordLoc;
    public int alphaLoc;
    /**
     * The last string uploaded to the texture; null forces the next draw to render and upload
     * again.
     */
    public String shownText;

    /**
     * The band is x, y, width, height in output pixels (y from the top); alpha is 0..255. Throws
     * when the GL objects cannot be made.
     */
    public AssetGlyphWatermarkRenderer(AssetManager assets, int viewportWidth, int viewportHeight, int x, int y,
                                       int width, int height, int alpha) {
        // Only the sizes are checked; x and y may place the band partly outside the viewport.
        if (width <= 0 || height <= 0 || viewportWidth <= 0 || viewportHeight <= 0) {
            throw new IllegalArgumentException("watermark band is empty");
        }
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // The value is clamped, then scaled to 0..1: 300 gives 1.0, 128 gives about 0.502 and -5
        // gives 0.
        this.alpha = Math.max(0, Math.min(255, alpha)) / 255f;
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(assets, FONT_ASSET);
        } catch (RuntimeException missing) {
            typeface = Typeface.MONOSPACE;
        }
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // The glyphs take 60% of the band height, which leaves room for the shadow and for the
        // descent below the baseline.
        paint.setTextSize(height * 0.6f);

        // The band in clip space: output row 0 is at the top (clip y = 1).
        float left = x * 2f / viewportWidth - 1f;
        float right = (x + width) * 2f / viewportWidth - 1f;
        float top = 1f - y * 2f / viewportHeight;
        float bottom = 1f - (y + height) * 2f / viewportHeight;
        // The corners are in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
        vertices = floats(new float[]{left, bottom, right, bottom, left, top, right, top});
        // GLUtils uploads bitmap row 0 at t = 0, so the top corners use t = 0 to keep the text
        // upright.
        texCoords = floats(new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f});

        // If compiling or linking fails, the constructor throws before any texture has been made.
        program = link();
        positionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
        alphaLoc = GLES20.glGetUniformLocation(program, "uAlpha");
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // GLES2 allows a texture whose sides are not powers of two only with clamp-to-edge
        // wrapping and no mipmaps, and the band size can be any size.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // The texture storage is allocated once at the bitmap size, so draw can overwrite it with
        // texSubImage2D.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    private static FloatBuffer floats(float[] values) {
        // glVertexAttribPointer needs a direct buffer in native byte order; each float takes 4
        // bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The position is set back to 0 so GL reads the values from the first float.
        buffer.put(values).position(0);
        return buffer;
    }

    private static int link() {
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The shaders are only flagged for deletion; they stay alive while attached and are freed
        // together with the program.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new IllegalStateException("link watermark program failed: " + log);
        }
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("compile watermark shader failed: " + log);
        }
        return shader;
    }

    /** The text for a frame: date and time, then the speed. */
    public String textFor(FrameTimer.FrameState state) {
        // A null speed leaves only the time and two spaces, for example "2020-01-02 03:04:05  ".
        return clock.format(new Date(state.timeMs)) + "  " + (state.speedText == null ? "" : state.speedText);
    }

    public void draw(FrameTimer.FrameState state) {
        String text = textFor(state);
        // The clock has a one-second resolution, so the upload happens at most once per second
        // plus once per change of the speed text.
        if (!text.equals(shownText)) {
            // The bitmap is cleared to transparent first, otherwise the new glyphs would be drawn
            // over the old ones.
            bitmap.eraseColor(Color.TRANSPARENT);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // ascent is negative, so this centres the text vertically. With height 80, ascent -40
            // and descent 10, the baseline is (80 + 40 - 10) / 2 = 55, and the text starts 24 px
            // from the left.
            float baseline = (height - metrics.ascent - metrics.descent) / 2f;
            canvas.drawText(text, height * 0.3f, baseline, paint);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            shownText = text;
        }
        GLES20.glUseProgram(program);
        // Blending is turned on only for this quad and turned off afterwards, so other passes that
        // draw to the same output keep their state.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1f(alphaLoc, alpha);
        GLES20.glEnableVertexAttribArray(positionLoc);
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(texCoordLoc);
        GLES20.glVertexAttribPointer(texCoordLoc, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays are disabled after the draw so a later draw with another program
        // does not read these buffers.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(texCoordLoc);
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public void release() {
        // The ids are set to 0, so a second release skips the GL deletes.
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        shownText = null;
        bitmap.recycle();
    }
}
