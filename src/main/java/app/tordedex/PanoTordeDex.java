/*
 * Draws a bird's-eye surround view on the GL thread. It renders each configured ground mesh part
 * from a camera input texture, can run that ground image through an offscreen smoothing pass that
 * shifts history by estimated vehicle motion, and then draws a transparent car body (with optional
 * wheels) and a parking-guide overlay. prepare compiles shaders, uploads the part meshes and car
 * image, and creates the smoothing and overlay helpers. draw calls prepare lazily, re-uploads
 * parts when partsRef holds a new array, and reads per-frame parameters and sensor samples from
 * atomic references that other code can swap. release deletes every GL object and clears
 * initialized, so prepare can run again.
 */
package app.tordedex;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.os.SystemClock;

import app.config.ConfigHolder;
import app.dispatch.Effect;
import app.dispatch.ProgramState;
import app.util.DeviceFeatures;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static android.opengl.GLES20.*;
import static android.opengl.GLES30.glBindVertexArray;
import static android.opengl.GLES30.glDeleteVertexArrays;
import static android.opengl.GLES30.glGenVertexArrays;

/** 全景鸟瞰效果：绘制四路地面网格、透明车体和停车叠加层。 */
public final class PanoTordeDex implements Effect {

    // 第 n 个 part 使用的参数槽位。
    public static final int[] PART_ORDER = {3, 2, 0, 1};
    /**
     * Four vertices of x, y, u, v in triangle-strip order: top-left, bottom-left, top-right,
     * bottom-right. This is the body quad when neither contentBounds nor carConfig is set, and the
     * 16-byte stride in prepare matches this layout.
     */
    public static final float[] DEFAULT_QUAD = {
        -0.7167f, .54f, 0f, 0f,
        -0.7167f, -.72f, 0f, 1f,
        .72f, .54f, 1f, 0f,
        .72f, -.72f, 1f, 1f};

    /**
     * Looked up with ProgramState.indexOf in prepare; the resulting index is stored in inputSlot.
     */
    public final String inputKey;
    /**
     * Replaced in draw whenever partsRef holds a different array. The GL name arrays below are
     * sized once from the constructor's part count.
     */
    public ConfigHolder[] parts;
    public final String bodyImagePath;
    public final String wheelImagePath;
    /** 车体图可见轮廓要映射到的投影窗口，为 null 时按车辆配置计算。 */
    public final float[] contentBounds;
    /**
     * Takes effect only in the split (layout 1) input, where the vertex shader mirrors each part's
     * local v coordinate.
     */
    public final boolean allowFlipV;
    /**
     * Size handed to GroundBuffers for the offscreen smoothing pass; unused when no pass is
     * created.
     */
    public final int passWidth;
    public final int passHeight;
    /**
     * One GL name per mesh part, filled by glGen* in prepare and zeroed again by release.
     */
    public final int[] partVaos;
    public final int[] partVbos;
    public final int[] partIbos;
    /**
     * Index count per part, written by uploadPart and used as the glDrawElements count.
     */
    public final int[] partIndexCounts;

    /**
     * Ground-mesh program; the *Loc fields that follow cache its uniform locations, so they are
     * valid only while this program exists.
     */
    public int panoProgram;
    public int adjustmentLoc;
    public int displayScaleLoc;
    public int blendLoc;
    public int textureLoc;
    public int textureScaleLoc;
    public int textureOffsetLoc;
    public int flipVLoc;
    /**
     * Car-body program, shared by the body quad and the optional wheel quad.
     */
    public int carProgram;
    public int carAdjustmentLoc;
    public int carDisplayScaleLoc;
    public int carTextureLoc;
    /**
     * Holds the body quad as vertices 0..3 and, when a wheel image exists, the wheel quad as
     * vertices 4..7.
     */
    public int carVao;
    public int carVbo;
    public int carTexture;
    /**
     * Stays 0 when wheelImagePath is null, and draw skips the wheel quad in that case.
     */
    public int wheelTexture;
    /**
     * -1 until prepare resolves inputKey; release sets it back.
     */
    public int inputSlot = -1;
    /**
     * True for layout 1, a 2D texture holding the parts as quadrants. It selects texture scale,
     * offset and flip in draw.
     */
    public boolean isSplitLayout;
    /**
     * Guards prepare so it runs once. It is set only at the end of a successful prepare, so a
     * throw there leaves it false and the next draw tries again.
     */
    public boolean initialized;
    /**
     * Visible car outline in 0..1 screen space, ordered left, lower, right, upper. It is filled in
     * prepare before ParkingOverlay is built from it.
     */
    public final float[] cachedBounds = new float[4];
    /**
     * Visible-pixel box of the body image as u0, v0, u1, v1, written by computeBodyVertices.
     */
    public final float[] normalizedBounds = new float[4];
    /**
     * Scratch array for glGetIntegerv(GL_VIEWPORT) on the direct (no smoothing) path.
     */
    public final int[] viewport = new int[4];
    /**
     * Null when carConfig was absent at prepare or GroundBuffers.create threw. In that case the
     * ground is drawn straight into the current framebuffer.
     */
    public GroundBuffers smoothingPass;
    /**
     * Parameter object seen on the previous draw, compared by reference first and then with
     * posesEquivalent.
     */
    public TordeDexParams lastFrame;
    /**
     * Must be set before prepare to affect body sizing and smoothing-pass creation; copy carries
     * it over.
     */
    public CarConfig carConfig;
    /**
     * Null when overlay creation failed, and draw then skips the overlay.
     */
    public ParkingOverlay guideLines;

    /**
     * Producers swap whole TordeDexParams objects. draw reads it once per frame, so one frame uses
     * a single consistent set.
     */
    public AtomicReference<TordeDexParams> frame =
        new AtomicReference<>(new TordeDexParams(TordeDexParams.defaultParams()));
    /**
     * Holds null until a sample arrives; draw treats null as no speed, gear or distance data.
     */
    public AtomicReference<ParkingSnapshot> latestSample =
        new AtomicReference<>();
    /**
     * Change detection is by array reference, so storing a new array triggers a re-upload but
     * editing the current array in place does not.
     */
    public AtomicReference<ConfigHolder[]> partsRef;

    /** 编译着色器、上传网格和透明车体图。 */
    @Override
    public final void prepare(ProgramState state) {
        // Repeated calls do nothing until release clears initialized.
        if (initialized) return;
        // A missing key fails here, before any GL object is created.
        inputSlot = state.indexOf(inputKey);
        if (inputSlot < 0)
            throw new IllegalStateException("inputKey missing: " + inputKey);

        // 单路输入是 OES External 纹理；四路拼图输入是普通 2D 纹理。
        boolean externalInput = state.textureTarget == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        // Only OES external and plain 2D targets are accepted; any other target throws below.
        boolean plainInput = state.textureTarget == GLES20.GL_TEXTURE_2D;
        if (!externalInput && !plainInput)
            throw new IllegalStateException(
                "unsupported texture target: " + state.textureTarget);
        // Layout 0 means one texture per part and layout 1 means a 2x2 mosaic; no other value is
        // accepted.
        if (state.layout != 0
            && state.layout != 1)
            throw new IllegalStateException(
                "unsupported Pano input layout: " + state.layout);
        isSplitLayout = state.layout == 1;
        // Pairs layout with target: layout 0 needs the external target and layout 1 needs a 2D
        // texture. For example, layout 1 with an OES texture makes both sides true and throws.
        if (isSplitLayout == externalInput)
            throw new IllegalStateException(
                "unsupported Pano input layout: " + state.layout
                    + ", target=" + state.textureTarget);

        // The chosen sampler name is spliced into the fragment source through the SAMPLER_TYPE
        // placeholder.
        String sampler = externalInput
            ? "samplerExternalOES"
            : "sampler2D";
        // The vertex shader scales mesh z by 25 and x by 50 before the 3x3 adjustment. The
        // fragment shader discards out-of-range UVs, lifts dark pixels by up to 0.055 (luminance
        // 0.1 gets the full lift, 0.45 and above gets none), and takes alpha from the weight. For
        // example, weight 0.5 with uBlend 2 gives alpha 0.25.
        panoProgram = linkProgram(
            // 网格的 -Z 映射到屏幕 x，X 映射到屏幕 y。
            "#version 310 es\n"
                + "layout(location = 0) in vec3 aPosition;\n"
                + "layout(location = 2) in vec3 aTextureCoord;\n"
                + "uniform mat3 uAdjustment;\n"
                + "uniform int uPano2x2FlipV;\n"
                + "uniform float uDisplayScaleY;\n"
                + "out vec3 vTextureCoord;\n"
                + "void main() {\n"
                + "    vec3 adjusted = uAdjustment * vec3(-aPosition.z / 25.0,"
                + " aPosition.x / 50.0, 1.0);\n"
                + "    gl_Position = vec4(adjusted.xy, 0.0, 1.0);\n"
                + "    gl_Position.y *= uDisplayScaleY;\n"
                // z 保存 content 权重，用作交界处的 alpha。
                + "    vec2 localCoord = aTextureCoord.xy;\n"
                + "    if (uPano2x2FlipV != 0) {\n"
                + "        localCoord.y = 1.0 - localCoord.y;\n"
                + "    }\n"
                + "    vTextureCoord = vec3(localCoord, aTextureCoord.z);\n"
                + "}\n",
            "#version 310 es\n"
                + (externalInput
                    ? "#extension GL_OES_EGL_image_external_essl3 : require\n"
                    : "")
                + ("precision highp float;\n"
                    + "uniform SAMPLER_TYPE uTexture;\n"
                    + "uniform float uBlend;\n"
                    + "uniform vec2 uTextureScale;\n"
                    + "uniform vec2 uTextureOffset;\n"
                    + "in vec3 vTextureCoord;\n"
                    + "out vec4 fragColor;\n"
                    + "void main() {\n"
                    + "    // 先判断单路 UV，再映射到拼图，禁止越界读到相邻鱼眼画面。\n"
                    + "    if (any(lessThan(vTextureCoord.xy, vec2(0.0)))\n"
                    + "            || any(greaterThan(vTextureCoord.xy, vec2(1.0)))) discard;\n"
                    + "    vec4 sampled = texture(uTexture,\n"
                    + "            vTextureCoord.xy * uTextureScale + uTextureOffset);\n"
                    + "    float luminance = dot(sampled.rgb, vec3(0.299, 0.587, 0.114));\n"
                    + "    sampled.rgb = min(sampled.rgb + vec3(0.055 *\n"
                    + "            (1.0 - smoothstep(0.13, 0.45, luminance))), vec3(1.0));\n"
                    // uBlend 为 1 时直接使用权重，否则取 pow(w, uBlend)。
                    + "    float alpha = uBlend == 1.0 ? vTextureCoord.z\n"
                    + "            : pow(clamp(vTextureCoord.z, 0.0, 1.0), uBlend);\n"
                    + "    fragColor = vec4(sampled.rgb, alpha);\n"
                    + "}\n").replace("SAMPLER_TYPE",
                        sampler),
            "Pano bird"
        );
        // A name the linker dropped yields -1, and GL ignores glUniform calls made with -1.
        adjustmentLoc = glGetUniformLocation(panoProgram, "uAdjustment");
        displayScaleLoc = glGetUniformLocation(
            panoProgram, "uDisplayScaleY");
        blendLoc = glGetUniformLocation(panoProgram, "uBlend");
        textureLoc = glGetUniformLocation(panoProgram, "uTexture");
        textureScaleLoc = glGetUniformLocation(
            panoProgram, "uTextureScale");
        textureOffsetLoc = glGetUniformLocation(
            panoProgram, "uTextureOffset");
        flipVLoc = glGetUniformLocation(
            panoProgram, "uPano2x2FlipV");
        // All part names are generated before any upload, because uploadPart binds them by index.
        glGenVertexArrays(partVaos.length, partVaos, 0);
        glGenBuffers(partVbos.length, partVbos, 0);
        glGenBuffers(partIbos.length, partIbos, 0);
        // uploadPart leaves the last part's VAO bound; the unbinds at the end of prepare clear
        // that.
        for (int partIndex = 0; partIndex < parts.length; ++partIndex)
            uploadPart(partIndex, parts[partIndex]);

        // Decoded before the car program is built; the finally block at the end of the try
        // recycles it even if a later step throws.
        Bitmap image = BitmapFactory.decodeFile(bodyImagePath);
        if (image == null)
            throw new IllegalStateException(
                "decode transparent car body failed: " + bodyImagePath);
        try {
            // Body vertices are already in clip-space units, so the shader only applies
            // uAdjustment and the vertical display scale.
            carProgram = linkProgram(
                "#version 310 es\n"
                    + "layout(location = 0) in vec2 aPosition;\n"
                    + "layout(location = 1) in vec2 aTextureCoord;\n"
                    + "uniform mat3 uAdjustment;\n"
                    + "uniform float uDisplayScaleY;\n"
                    + "out vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = vec4((uAdjustment * vec3(aPosition, 1.0)).xy,"
                    + " 0.0, 1.0);\n"
                    + "    gl_Position.y *= uDisplayScaleY;\n"
                    + "    vTextureCoord = aTextureCoord;\n"
                    + "}\n",
                "#version 310 es\n"
                    + "precision mediump float;\n"
                    + "uniform sampler2D uTexture;\n"
                    + "in vec2 vTextureCoord;\n"
                    + "out vec4 fragColor;\n"
                    + "void main() {\n"
                    + "    fragColor = texture(uTexture, vTextureCoord);\n"
                    + "}\n",
                "transparent car"
            );
            carTextureLoc = glGetUniformLocation(carProgram, "uTexture");
            carAdjustmentLoc = glGetUniformLocation(
                carProgram, "uAdjustment");
            carDisplayScaleLoc = glGetUniformLocation(
                carProgram, "uDisplayScaleY");
            // One scratch array, reused for the VAO name and then the VBO name.
            int[] ids = new int[1];
            carTexture = uploadTexture(image);
            // Besides returning the 16 body floats, this fills normalizedBounds, which the
            // cachedBounds math below reads.
            float[] bounds = computeBodyVertices(image);
            float[] wheel = null;
            if (wheelImagePath != null) {
                // Wheel decode failure throws just as the body failure does; the wheel bitmap is
                // recycled right after its texture and quad are built.
                Bitmap wheelImage = BitmapFactory.decodeFile(wheelImagePath);
                if (wheelImage == null)
                    throw new IllegalStateException(
                        "decode transparent wheel failed: " + wheelImagePath);
                try {
                    wheelTexture = uploadTexture(wheelImage);
                    // Needs both bitmaps' pixel sizes, so it runs before the wheel bitmap is
                    // recycled.
                    wheel = buildWheelVertices(bounds, image, wheelImage);
                } finally {
                    wheelImage.recycle();
                }
            }
            // 车体与车轮写入同一个 VBO，按车体、车轮顺序绘制。
            float[] attributes =
                new float[bounds.length + (wheel == null ? 0 : wheel.length)];
            // Body first at offset 0, so vertices 0..3 are the body and 4..7 the wheel, matching
            // the two draw calls.
            System.arraycopy(bounds, 0, attributes, 0, bounds.length);
            if (wheel != null)
                System.arraycopy(wheel, 0, attributes, bounds.length,
                    wheel.length);

            // 车体可见轮廓在 0..1 屏幕坐标中的范围，供停车叠加层使用。
            float minX = attributes[0];
            // Indices 0, 8, 1 and 5 read the x of vertex 0 (left), the x of vertex 2 (right), the
            // y of vertex 0 (top) and the y of vertex 1 (bottom) in strip order.
            float maxX = attributes[8];
            float maxY = attributes[1];
            float minY = attributes[5];
            // Maps a texture fraction into the quad's x span, then clip space -1..1 into 0..1.
            // With DEFAULT_QUAD and u0 0.25 this gives -0.7167 + 0.25 * 1.4367 = -0.3575, and then
            // 0.3212.
            cachedBounds[0] = (minX + normalizedBounds[0]
                * (maxX - minX) + 1f) * 0.5f;
            // Texture v grows downward, so v1 (the bottom of the visible pixels) gives the lower
            // edge and v0 gives the upper edge.
            cachedBounds[1] = (maxY - normalizedBounds[3]
                * (maxY - minY) + 1f) * 0.5f;
            cachedBounds[2] = (minX + normalizedBounds[2]
                * (maxX - minX) + 1f) * 0.5f;
            cachedBounds[3] = (maxY - normalizedBounds[1]
                * (maxY - minY) + 1f) * 0.5f;
            // glBufferData needs a direct buffer in native byte order.
            FloatBuffer vertices = ByteBuffer
                .allocateDirect(attributes.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertices.put(attributes);
            vertices.position(0);
            glGenVertexArrays(1, ids, 0);
            carVao = ids[0];
            glGenBuffers(1, ids, 0);
            carVbo = ids[0];
            // The VAO is bound before the attribute pointers are set, so carVao records them.
            glBindVertexArray(carVao);
            glBindBuffer(GLES20.GL_ARRAY_BUFFER, carVbo);
            glBufferData(GLES20.GL_ARRAY_BUFFER, attributes.length * 4,
                vertices, GLES20.GL_STATIC_DRAW);
            // Stride 16 is four floats: location 0 takes x, y at offset 0 and location 1 takes u,
            // v at offset 8, matching the car shader's layout.
            glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 16, 0);
            glEnableVertexAttribArray(0);
            glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 16, 8);
            glEnableVertexAttribArray(1);
        } finally {
            image.recycle();
        }

        // 只有在有车辆配置时才创建地面平滑缓存；创建失败则退回即时渲染。
        if (carConfig != null) {
            // A failed create is released and nulled, and draw then falls back to rendering the
            // ground directly.
            smoothingPass = new GroundBuffers(
                passWidth, passHeight, carConfig);
            try {
                smoothingPass.create();
            } catch (RuntimeException failure) {
                smoothingPass.release();
                smoothingPass = null;
                failure.toString();
            }
        }

        // Built after cachedBounds is filled, since the overlay positions its lines from those
        // edges.
        guideLines = new ParkingOverlay(cachedBounds);
        try {
            guideLines.create();
        } catch (RuntimeException failure) {
            guideLines.release();
            guideLines = null;
            failure.toString();
        }

        // Unbinding keeps later GL code from changing the car or part VAO and buffer bindings.
        glBindVertexArray(0);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
        initialized = true;
    }

    /** 求车体图的可见轮廓，并生成车体四边形的位置与纹理坐标。 */
    public final float[] computeBodyVertices(Bitmap image) {
        // Scans row by row for any pixel whose alpha byte (bits 24..31) is nonzero and keeps the
        // bounding box of those pixels.
        int width = image.getWidth();
        int height = image.getHeight();
        int minimumX = width;
        int minimumY = height;
        int maximumX = -1;
        int maximumY = -1;
        // A single-row buffer is reused for every row instead of reading the whole image at once.
        int[] row = new int[width];
        for (int y = 0; y < height; ++y) {
            image.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; ++x) {
                if ((row[x] >>> 24) != 0) {
                    minimumX = Math.min(minimumX, x);
                    minimumY = Math.min(minimumY, y);
                    maximumX = Math.max(maximumX, x);
                    maximumY = Math.max(maximumY, y);
                }
            }
        }
        // The maxima stay at -1 when no pixel is visible, so a fully transparent image throws.
        if (maximumX < minimumX || maximumY < minimumY)
            throw new IllegalStateException(
                "transparent car body has no visible pixels: " + bodyImagePath);

        // The +1 makes the box cover the whole last pixel. For example, width 200 with visible x
        // from 50 to 149 gives u0 0.25 and u1 0.75.
        float u0 = (float) minimumX / width;
        float u1 = (float) (maximumX + 1) / width;
        float v0 = (float) minimumY / height;
        float v1 = (float) (maximumY + 1) / height;
        normalizedBounds[0] = u0;
        normalizedBounds[1] = v0;
        normalizedBounds[2] = u1;
        normalizedBounds[3] = v1;
        // There are three cases: no contentBounds and no carConfig returns DEFAULT_QUAD as is, a
        // carConfig sizes the quad from vehicle dimensions, and otherwise the visible box is
        // fitted to contentBounds.
        if (contentBounds == null) {
            if (carConfig == null) return DEFAULT_QUAD;

            // 按可见高度把车体图缩放到车辆配置给出的尺寸。
            if (width <= 0 || height <= 0 || minimumY < 0
                || maximumY >= height || maximumY <= minimumY)
                throw new IllegalArgumentException(
                    "车身 PNG 有效高度无效");
            // The image's full height is scaled so its visible rows match vehicleLength. For
            // example, height 400, visible rows 100..299, vehicleLength 4.8 and carModelLength 0
            // give 4.8 * 0.5 * 400 / 199 ≈ 4.824.
            double bodyTop = carConfig.carModelLength
                + carConfig.vehicleLength * 0.5 * height
                    / (double) (maximumY - minimumY);
            // With bodyTop 4.824, width 200, height 400 and panoSize 10, halfHeight is 0.4824 and
            // halfX is 2 * 4.824 * 0.5 / 10 = 0.4824.
            float halfX = (float) (2.0 * bodyTop
                * width / height / carConfig.panoSize);
            float halfHeight = (float) (bodyTop / carConfig.panoSize);
            // Unassigned slots stay 0, which gives UVs (0,0), (0,1), (1,0), (1,1) in strip order.
            // The whole image is mapped, and the visible box is recovered later through
            // normalizedBounds.
            float[] vertices = new float[16];
            vertices[0] = -halfX;
            vertices[1] = halfHeight;
            vertices[4] = -halfX;
            vertices[5] = -halfHeight;
            vertices[7] = 1f;
            vertices[8] = halfX;
            vertices[9] = halfHeight;
            vertices[10] = 1f;
            vertices[12] = halfX;
            vertices[13] = -halfHeight;
            vertices[14] = 1f;
            vertices[15] = 1f;
            return vertices;
        }

        // 把可见轮廓映射到 contentBounds 给出的窗口。
        float scaleX = (contentBounds[2] - contentBounds[0]) / (u1 - u0);
        float baseX = contentBounds[0] - u0 * scaleX;
        float topX = baseX + scaleX;
        // v0 maps to contentBounds[3] and v1 to contentBounds[1]. When [1] is below [3], scaleY is
        // negative and topY (v = 1) ends up below baseY.
        float scaleY = (contentBounds[1] - contentBounds[3]) / (v1 - v0);
        float baseY = contentBounds[3] - v0 * scaleY;
        float topY = baseY + scaleY;

        return new float[]{
            baseX, baseY, 0f, 0f,
            baseX, topY, 0f, 1f,
            topX, baseY, 1f, 0f,
            topX, topY, 1f, 1f,
        };
    }

    @Override public final void draw(ProgramState state) {
        // A new parts array clears smoothing history. It is re-uploaded here only if already
        // initialized, because prepare uploads parts itself.
        ConfigHolder[] currentParts = partsRef.get();
        if (currentParts != parts) {
            parts = currentParts;
            if (smoothingPass != null) smoothingPass.reset();
            if (initialized) {
                for (int partIndex = 0; partIndex < parts.length; ++partIndex)
                    uploadPart(partIndex, parts[partIndex]);
            }
        }
        // The first draw builds all GL state, so it must run on the GL thread with a current
        // context.
        if (!initialized) prepare(state);
        TordeDexParams params = frame.get();
        // Only a new params object is checked, and history is dropped only when posesEquivalent
        // reports a real pose change.
        if (lastFrame != params) {
            // 地面变换改变时丢弃平滑历史。
            if (smoothingPass != null && !posesEquivalent(
                lastFrame, params)) smoothingPass.reset();
            lastFrame = params;
        }
        GroundBuffers currentSmoothingPass = smoothingPass;
        if (currentSmoothingPass != null) {
            // Saves the caller's viewport for the present step, then renders the ground into
            // framebuffers[0] at pass size, cleared to transparent.
            glGetIntegerv(GLES20.GL_VIEWPORT, currentSmoothingPass.savedViewport, 0);
            glBindFramebuffer(GLES20.GL_FRAMEBUFFER,
                currentSmoothingPass.framebuffers[0]);
            glViewport(0, 0, currentSmoothingPass.width,
                currentSmoothingPass.height);
            glClearColor(0f, 0f, 0f, 0f);
            glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }

        glUseProgram(panoProgram);
        // Stays 1 when drawing into the pass, because the present step applies the scale. Without
        // a pass, hPanoScale is used, or if it is not positive (NaN included) the aspect fallback:
        // 1920x720 gives 1920 * 2 / 720 ≈ 5.33.
        float scaleY = 1f;
        if (currentSmoothingPass == null && carConfig != null) {
            glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
            CarConfig config = carConfig;
            int viewportWidth = viewport[2];
            int viewportHeight = viewport[3];
            if (viewportWidth <= 0 || viewportHeight <= 0)
                throw new IllegalArgumentException("鸟瞰绘制视口无效");
            scaleY = config.hPanoScale;
            if (!(scaleY > 0f)) scaleY = viewportWidth * 2f / viewportHeight;
        }
        glUniform1f(displayScaleLoc, scaleY);
        glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds the input texture of this effect's slot on unit 0 with the target that prepare
        // accepted.
        glBindTexture(state.textureTarget, state.textureIds[inputSlot]);
        glUniform1i(textureLoc, 0);
        // Split layout samples a 0.5 x 0.5 quadrant at (shiftX, shiftY). Otherwise each part
        // samples a quarter-width column starting at entry.offset; for example, local u 0.5 with
        // offset 0.5 reads u 0.625.
        glUniform2f(textureScaleLoc,
            isSplitLayout ? 0.5f : 0.25f, isSplitLayout ? 0.5f : 1f);
        glUniform1i(flipVLoc, isSplitLayout && allowFlipV ? 1 : 0);
        // Color is blended by source alpha, while alpha uses ONE so overlapping part coverage
        // builds up in destination alpha.
        glEnable(GLES20.GL_BLEND);
        glBlendFuncSeparate(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA,
            GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Switched to clockwise only for the part meshes and restored to CCW after the loop.
        glFrontFace(GLES20.GL_CW);
        for (int partIndex = 0; partIndex < parts.length; ++partIndex) {
            ConfigHolder part = parts[partIndex];
            // PART_ORDER maps mesh index to parameter slot. Blend for slot s is params[s * 5 +
            // 11], so mesh 0 (slot 3) uses params[26] and mesh 2 (slot 0) uses params[11].
            int renderedPart = PART_ORDER[partIndex];
            glUniformMatrix3fv(adjustmentLoc, 1, false, params.homographies[renderedPart], 0);
            glUniform1f(blendLoc, params.params[renderedPart * 5 + 7 + 4]);
            glUniform2f(textureOffsetLoc,
                isSplitLayout ? part.entry.shiftX
                    : part.entry.offset,
                isSplitLayout ? part.entry.shiftY : 0f);
            // Each part draws its own uint index buffer, recorded in its VAO by uploadPart.
            glBindVertexArray(partVaos[partIndex]);
            glDrawElements(GLES20.GL_TRIANGLES, partIndexCounts[partIndex],
                GLES30.GL_UNSIGNED_INT, 0);
        }
        glBindVertexArray(0);
        glFrontFace(GLES20.GL_CCW);

        GroundBuffers finishedSmoothing = smoothingPass;
        if (finishedSmoothing != null) {
            // 按车速、挡位和转角推算本帧相对上一帧的地面位移。
            ParkingSnapshot currentSnapshot = latestSample.get();
            // stamp 0 marks that no earlier frame was seen; the first branch below handles that
            // case.
            long currentNanos = SystemClock.elapsedRealtimeNanos();
            ViewState viewState = finishedSmoothing.state;
            long previousNanos = viewState.stamp;
            viewState.stamp = currentNanos;
            // slotCount serves as a gear code in this method. 2 drives backward (negative
            // distance), 4 forward, 1 and 3 produce no integration, and other values are invalid.
            int currentCount = currentSnapshot == null
                ? 0 : currentSnapshot.slotCount;
            int previousCount = viewState.count;
            viewState.count = currentCount;
            // The negated centerY is the steering angle. The filtered copy stored below is zeroed
            // when it is non-finite, beyond steerMax, or under 3 in magnitude.
            double angle = currentSnapshot == null ? 0d
                : -currentSnapshot.centerY;
            double previousAngle = viewState.angle;
            CarConfig context = viewState.context;
            // 小于 3 的转角视为零。
            if (Double.isFinite(angle) && !(Math.abs(angle) > context.steerMax)
                && !(Math.abs(angle) < 3d)) viewState.angle = angle;
            else viewState.angle = 0d;
            // Nanoseconds to seconds; for example, 33,000,000 ns gives 0.033 s.
            double deltaTime = (currentNanos - previousNanos)
                / 1_000_000_000.0;
            // The fix counts as fresh only with a finite speed and a timestamp no later than now
            // and under 1.5 s old.
            boolean movementFresh = false;
            if (currentSnapshot != null) {
                SpeedFix fix = currentSnapshot.fix;
                long fixTime = fix.timeNanos;
                if (Double.isFinite(fix.speed)
                    && fixTime > 0L
                    && currentNanos >= fixTime
                    && currentNanos - fixTime < 1500000000L) movementFresh = true;
            }
            // No snapshot gives NaN, which reaches the invalid-speed branch. A stale fix falls
            // back to the magnitude of centerX.
            double movementSpeed;
            if (currentSnapshot == null) {
                movementSpeed = Double.NaN;
            } else if (movementFresh) {
                movementSpeed = currentSnapshot.fix.speed;
            } else {
                movementSpeed = Math.abs(currentSnapshot.centerX);
            }
            // This motion vector is uploaded every frame but rewritten only when motion is
            // integrated, so skipped frames resend the previous values.
            float[] write = viewState.color;
            boolean tracked;
            // The first failing check sets the label and marks the frame untracked, so the order
            // sets priority: first frame, frame gap outside 0..0.5 s, speed, steering, then stale
            // snapshot (checked only when the fix is not fresh).
            if (previousNanos == 0L) {
                viewState.setLabel("首次初始化");
                tracked = false;
            } else if (deltaTime <= 0d || deltaTime >= 0.5d) {
                viewState.setLabel("帧间隔异常");
                tracked = false;
            } else if (!Double.isFinite(movementSpeed)) {
                viewState.setLabel("车速无效");
                tracked = false;
            } else if (!Double.isFinite(angle)
                || Math.abs(angle) > context.steerMax) {
                viewState.setLabel("转角无效");
                tracked = false;
            } else if (!movementFresh
                && (currentSnapshot.timestamp <= 0L
                    || currentNanos < currentSnapshot.timestamp
                    || currentNanos - currentSnapshot.timestamp >= 1500000000L)) {
                viewState.setLabel("车速采样过期");
                tracked = false;
            } else if (currentCount == 1 || currentCount == 3
                || (previousCount != currentCount
                    && (currentCount == 2 || currentCount == 4))) {
                tracked = true;
            } else if (currentCount != 2 && currentCount != 4) {
                viewState.setLabel("挡位无效");
                tracked = false;
            } else {
                // Direction comes from the fix only when its own timestamp is under 1.5 s old.
                // Otherwise it is 0, which never blocks integration below.
                int direction;
                if (movementFresh) {
                    SpeedFix fix = currentSnapshot.fix;
                    long directionTime = fix.directionTime;
                    if (directionTime > 0L && currentNanos >= directionTime
                        && currentNanos - directionTime < 1500000000L) {
                        direction = fix.direction;
                    } else {
                        direction = 0;
                    }
                } else {
                    direction = 0;
                }
                // 行驶方向与挡位矛盾时本帧不推进位移。
                if (!(movementSpeed > 0d)
                    || (direction != 1 || currentCount != 2)
                        && (direction != 2 || currentCount != 4)) {
                    // Motion is skipped when speed is positive and direction is 1 in gear 2 or
                    // direction 2 in gear 4. With 7.2 and dt 0.05, distance is 7.2 / 3.6 * 0.05 =
                    // 0.1, made negative in gear 2.
                    double distance;
                    if (currentCount == 1) {
                        distance = 0d;
                    } else {
                        distance = (currentCount == 2 ? -1 : 1)
                            * (movementSpeed / 3.6 * deltaTime);
                    }
                    // Averages last frame's filtered angle with this frame's, then maps it
                    // linearly from 0..steerMax onto 0..frontInnerMax degrees and converts to
                    // radians.
                    double meanAngle = (previousAngle + viewState.angle) * 0.5;
                    double wheelAngle = Math.toRadians(Math.abs(meanAngle)
                        / context.steerMax * context.frontInnerMax);
                    double lateral;
                    double cosTurn;
                    double sinTurn;
                    // Below 1e-8 rad the path counts as straight: no turn, no lateral step, and
                    // the straight distance is kept.
                    if (wheelAngle >= 1e-08) {
                        // 沿转弯圆弧移动时后轴中心的位移与转角。
                        double tan = Math.tan(wheelAngle);
                        double wheelbase = context.wheelbase;
                        // For radius 5, distance 0.5 and wheelbase 2.8: turn 0.1 rad, sin 0.0998,
                        // versine 0.0050, lateral 1.4 * 0.0998 + 5 * 0.0050 ≈ 0.165, and the
                        // forward step becomes 0.499 - 0.007 ≈ 0.492.
                        double radius = context.wheelspan * 0.5 + wheelbase / tan;
                        double signum = Math.signum(meanAngle);
                        double turn = distance * signum / radius;
                        sinTurn = Math.sin(turn);
                        double halfSin = Math.sin(turn * 0.5);
                        double versine = halfSin * 2.0 * halfSin;
                        double signedRadius = signum * radius;
                        double halfWheelbase = wheelbase * 0.5;
                        lateral = halfWheelbase * sinTurn + signedRadius * versine;
                        cosTurn = 1.0 - versine;
                        distance = signedRadius * sinTurn - halfWheelbase * versine;
                    } else {
                        sinTurn = 0d;
                        cosTurn = 1d;
                        lateral = 0d;
                    }
                    // Rotates the local step by the accumulated heading, adds it to the offsets,
                    // and combines headings with the angle-sum formulas so cos and sin stay
                    // paired.
                    double offsetX = viewState.offsetX;
                    double cos = viewState.headingCos;
                    double sin = viewState.headingSin;
                    double newX = viewState.offsetX = sin * distance + cos * lateral + offsetX;
                    double newY = viewState.offsetY = distance * cos + -sin * lateral + viewState.offsetY;
                    double newCos = cos * cosTurn - sin * sinTurn;
                    double newSin = viewState.headingSin = cos * sinTurn + sin * cosTurn;
                    viewState.headingCos = newCos;
                    double panoSize = context.panoSize;
                    // Offsets are normalized by panoSize for x and by twice panoSize for y before
                    // going to the motion uniform.
                    write[0] = (float) (newX / panoSize);
                    write[1] = (float) (newY / (panoSize * 2.0));
                    write[2] = (float) newCos;
                    write[3] = (float) newSin;
                }
                // Set even when the contradiction check skipped integration, so history stays
                // valid in that frame.
                tracked = true;
            }
            // History is usable only if this frame is tracked and an earlier accumulation exists.
            boolean historyValid = tracked && finishedSmoothing.hasHistory;
            if (!historyValid && !viewState.label.equals(finishedSmoothing.lastLabel)) {
                finishedSmoothing.lastLabel = viewState.label;
            }
            // textures[0] holds this frame's ground, and history alternates between textures 1 and
            // 2. The pass writes into whichever one is not history; history 1 writes to 2.
            int target = finishedSmoothing.historyIndex == 1 ? 2 : 1;
            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, finishedSmoothing.framebuffers[target]);
            // Blending is off so the accumulation overwrites the target instead of mixing with its
            // old contents.
            glDisable(GLES20.GL_BLEND);
            glUseProgram(finishedSmoothing.accumulateProgram);
            glActiveTexture(GLES20.GL_TEXTURE0);
            int[] textures = finishedSmoothing.textures;
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
            glUniform1i(finishedSmoothing.currentTextureLoc, 0);
            glActiveTexture(GLES20.GL_TEXTURE1);
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[finishedSmoothing.historyIndex]);
            glUniform1i(finishedSmoothing.historyTextureLoc, 1);
            glUniform4fv(finishedSmoothing.motionLoc, 1, write, 0);
            float[] values = params.params;
            // params[1] and params[2] are remapped from -1..1 to 0..1; for example, -1 becomes 0
            // and 0 becomes 0.5.
            glUniform3f(finishedSmoothing.poseLoc, values[0],
                (values[1] + 1f) * 0.5f, (values[2] + 1f) * 0.5f);
            CarConfig passConfig = finishedSmoothing.config;
            glUniform2f(finishedSmoothing.holeSizeLoc, passConfig.frontScale, passConfig.rearScale);
            // Weight is 1 only when history is valid and 0 otherwise.
            glUniform1f(finishedSmoothing.historyWeightLoc, historyValid ? 1f : 0f);
            glBindVertexArray(finishedSmoothing.vao);
            // Three vertices from the pass VAO, with no index buffer.
            glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
            glBindVertexArray(0);
            // 历史无效或累计位移过大时切换到新写入的缓冲。
            if (!historyValid || Math.abs(viewState.offsetX) * 2.0 >= 0.5
                || Math.abs(viewState.offsetY) >= 0.5) {
                // The new buffer becomes history and the motion resets. This happens when history
                // is invalid, or when raw offsetX reaches 0.25 or offsetY reaches 0.5. Otherwise
                // the old history is kept and motion keeps accumulating against it.
                finishedSmoothing.historyIndex = target;
                finishedSmoothing.hasHistory = true;
                viewState.resetMotion();
            }
            // Binds the default framebuffer 0 and restores the saved viewport before presenting.
            glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            int[] saved = finishedSmoothing.savedViewport;
            glViewport(saved[0], saved[1], saved[2], saved[3]);
            // Draws the freshly written texture to the screen with the same scale rule as the
            // direct path.
            glUseProgram(finishedSmoothing.presentProgram);
            glActiveTexture(GLES20.GL_TEXTURE0);
            glBindTexture(GLES20.GL_TEXTURE_2D, textures[target]);
            glUniform1i(finishedSmoothing.presentTextureLoc, 0);
            int presentScaleLoc = finishedSmoothing.presentScaleLoc;
            int savedWidth = saved[2];
            int savedHeight = saved[3];
            if (savedWidth <= 0 || savedHeight <= 0)
                throw new IllegalArgumentException("鸟瞰绘制视口无效");
            float fixedScale = passConfig.hPanoScale;
            glUniform1f(presentScaleLoc,
                !(fixedScale > 0f) ? savedWidth * 2f / savedHeight : fixedScale);
            glBindVertexArray(finishedSmoothing.vao);
            glDrawArrays(GLES20.GL_TRIANGLES, 0, 3);
            glBindVertexArray(0);
            // Clears the unit-1 binding left by the accumulate step and leaves unit 0 active.
            glActiveTexture(GLES20.GL_TEXTURE1);
            glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            glActiveTexture(GLES20.GL_TEXTURE0);
        }

        // Blending is turned on for both the car and the overlay, whichever of them draws.
        glEnable(GLES20.GL_BLEND);
        // Slot 6 toggles the car. Because posesEquivalent ignores slots 3..6, toggling it does not
        // reset smoothing history.
        if (params.params[6] == 1f) {
            glUseProgram(carProgram);
            CarConfig config = carConfig;
            // The car and overlay use vPanoScale, while the ground uses hPanoScale.
            glUniform1f(carDisplayScaleLoc, config == null ? 1f : config.vPanoScale);
            glUniformMatrix3fv(carAdjustmentLoc, 1, false, params.centerTransform, 0);
            glActiveTexture(GLES20.GL_TEXTURE0);
            glBindTexture(GLES20.GL_TEXTURE_2D, carTexture);
            glUniform1i(carTextureLoc, 0);
            // The source color is added unscaled, which treats the uploaded bitmap as
            // premultiplied alpha.
            glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            glBindVertexArray(carVao);
            // Body vertices 0..3 first, then wheel vertices 4..7 from the same VAO, so the wheels
            // draw over the body.
            glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            if (wheelTexture != 0) {
                glBindTexture(GLES20.GL_TEXTURE_2D, wheelTexture);
                glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 4, 4);
            }
            glBindVertexArray(0);
        }

        ParkingOverlay overlay = guideLines;
        if (overlay != null) {
            ParkingSnapshot snapshot = latestSample.get();
            CarConfig overlayConfig = carConfig;
            float overlayScale = overlayConfig == null ? 1f : overlayConfig.vPanoScale;
            // A program name of 0 means the overlay has no program, so nothing is rebuilt or
            // drawn.
            if (overlay.program != 0) {
                ParkingSnapshot previous = overlay.lastSnapshot;
                boolean unchanged;
                // Geometry counts as unchanged for the same object, or when gear, steering
                // (Double.compare, so NaN equals NaN) and all nine distances match.
                if (previous == snapshot) {
                    unchanged = true;
                } else if (previous != null && snapshot != null
                    && previous.slotCount == snapshot.slotCount
                    && Double.compare(previous.centerY, snapshot.centerY) == 0) {
                    unchanged = true;
                    for (int sensor = 0; sensor < 9; sensor++) {
                        if (previous.distanceAt(sensor) != snapshot.distanceAt(sensor)) {
                            unchanged = false;
                            break;
                        }
                    }
                } else {
                    unchanged = false;
                }
                if (!unchanged) {
                    // 重新生成倒车轨迹线与雷达距离条。
                    FloatBuffer vertices = overlay.vertices;
                    // clear rewinds the buffer, each addSegment appends, and vertexCount is
                    // derived from the final position.
                    vertices.clear();
                    if (snapshot != null) {
                        float[] bounds = overlay.bounds;
                        int gear = snapshot.slotCount;
                        // Trajectory lines are drawn only in gear 2 or 4, and only with a finite
                        // steering value.
                        if (gear == 2 || gear == 4) {
                            double steering = -snapshot.centerY;
                            if (Double.isFinite(steering)) {
                                // Steering divided by 16 is clamped to ±35 degrees and then tan /
                                // 2.8. For example, steering 160 gives 10 degrees and curvature
                                // 0.1763 / 2.8 ≈ 0.063.
                                double curvature = Math.tan(Math.toRadians(
                                    Math.max(-35.0, Math.min(35.0, steering / 16.0)))) / 2.8;
                                float right = bounds[2];
                                float left = bounds[0];
                                float width = right - left;
                                float top = bounds[3];
                                float bottom = bounds[1];
                                float height = top - bottom;
                                float centerX = (left + right) * 0.5f;
                                boolean reverse = gear == 2;
                                // Gear 2 starts at the lower edge and extends downward; gear 4
                                // starts at the upper edge and extends upward.
                                float startY = reverse ? bottom : top;
                                float direction = reverse ? -1f : 1f;
                                // Two lines at ±0.38 of the car width from center, each with 17
                                // points (16 segments) spaced 0.22 apart, so along runs 0..3.52.
                                for (int side = -1; side <= 1; side += 2) {
                                    float previousX = 0f;
                                    float previousY = 0f;
                                    for (int step = 0; step <= 16; step++) {
                                        double along = step * 0.22;
                                        double signedAlong = direction * along;
                                        double lateral;
                                        if (Math.abs(curvature) < 1e-05) {
                                            lateral = 0d;
                                        } else {
                                            // 2 sin²(a/2) / k equals (1 - cos a) / k, the sideways
                                            // offset of an arc. Below 1e-5 curvature the line
                                            // stays straight.
                                            double sin = Math.sin(signedAlong * curvature * 0.5);
                                            lateral = sin * 2.0 * sin / curvature;
                                        }
                                        float x = (float) (lateral * width / 1.9)
                                            + (side * width * 0.38f + centerX);
                                        float y = (float) (height * along / 4.8) * direction + startY;
                                        // A segment is added only once a previous point exists, so
                                        // step 0 just seeds the start.
                                        if (step != 0) {
                                            overlay.addSegment(previousX, previousY, x, y,
                                                0.004f, ParkingOverlay.GUIDE_COLOR);
                                        }
                                        previousY = y;
                                        previousX = x;
                                    }
                                }
                            }
                        }
                        // Sensors 1..9 read distanceAt(sensor - 1), and only distances from 1 to
                        // 149 draw an arc.
                        for (int sensor = 1; sensor <= 9; sensor++) {
                            int distance = snapshot.distanceAt(sensor - 1);
                            if (distance > 0 && distance < 150) {
                                int column = DeviceFeatures.sensorColumn(sensor);
                                boolean rear = DeviceFeatures.isRearSensor(sensor);
                                // Column 4 spans -0.23..0.23. Other columns start at column * 0.46
                                // - 0.92 and span 0.42, so column 0 covers -0.92..-0.50.
                                float start = column == 4 ? -0.23f : column * 0.46f + -0.92f;
                                float end = column == 4 ? 0.23f : 0.42f + start;
                                float right = bounds[2];
                                float left = bounds[0];
                                float halfSpan = (right - left) * 0.64f;
                                float centerX = (left + right) * 0.5f;
                                float baseY = rear ? bounds[1] : bounds[3];
                                float direction = rear ? -1f : 1f;
                                // The arc moves away from the car as the distance grows, capped at
                                // 120. For example, 50 gives 0.04 + 0.045 = 0.085.
                                float offset = Math.min(distance, 120) * 0.0008f + 0.045f;
                                // Under 35 uses NEAR_COLOR, under 75 MID_COLOR, otherwise
                                // FAR_COLOR.
                                float[] color = distance < 35 ? ParkingOverlay.NEAR_COLOR
                                    : distance < 75 ? ParkingOverlay.MID_COLOR
                                    : ParkingOverlay.FAR_COLOR;
                                // Eight dashes, each filling 0.82 of its slot. The (1 - from²)
                                // term bulges each arc most at its center.
                                for (int segment = 0; segment < 8; segment++) {
                                    float span = end - start;
                                    float index = segment;
                                    float from = span * index / 8f + start;
                                    float to = (index + 0.82f) * span / 8f + start;
                                    overlay.addSegment(halfSpan * from + centerX,
                                        ((1f - from * from) * 0.055f + offset) * direction + baseY,
                                        halfSpan * to + centerX,
                                        ((1f - to * to) * 0.055f + offset) * direction + baseY,
                                        0.01f, color);
                                }
                            }
                        }
                        overlay.addContour(snapshot, DeviceFeatures.obstacleContour(snapshot, false));
                        overlay.addContour(snapshot, DeviceFeatures.obstacleContour(snapshot, true));
                    }
                    // Eight floats per vertex; flip sets the limit at the written data for the
                    // upload.
                    overlay.vertexCount = vertices.position() / 8;
                    vertices.flip();
                    // An empty rebuild skips the upload and the draw below.
                    if (overlay.vertexCount != 0) {
                        glBindBuffer(GLES20.GL_ARRAY_BUFFER, overlay.vbo);
                        glBufferSubData(GLES20.GL_ARRAY_BUFFER, 0, vertices.remaining() * 4, vertices);
                        glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                    }
                }
                // Stored on every frame, so the next comparison is always against the latest
                // sample.
                overlay.lastSnapshot = snapshot;
                if (overlay.vertexCount != 0) {
                    glEnable(GLES20.GL_BLEND);
                    glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    glUseProgram(overlay.program);
                    glActiveTexture(GLES20.GL_TEXTURE0);
                    glBindTexture(GLES20.GL_TEXTURE_2D, overlay.texture);
                    glUniform1f(overlay.displayScaleLoc, overlayScale);
                    glUniformMatrix3fv(overlay.adjustmentLoc, 1, false, params.centerTransform, 0);
                    glBindVertexArray(overlay.vao);
                    glDrawArrays(GLES20.GL_TRIANGLES, 0, overlay.vertexCount);
                    glBindVertexArray(0);
                }
            }
        }
        // Leaves blending disabled for whatever code runs next.
        glDisable(GLES20.GL_BLEND);
    }

    /** 两组参数除槽位 3..6 外全部相同时视为同一地面变换。 */
    private static boolean posesEquivalent(TordeDexParams previous, TordeDexParams current) {
        if (previous == current) return true;
        // A null previous (first frame) always counts as a pose change.
        if (previous == null) return false;
        // Compares slots 0..26 and skips 3..6. For example, a change only in params[6] still
        // counts as the same pose.
        for (int index = 0; index < 27; index++) {
            if ((index < 3 || index >= 7) && current.params[index] != previous.params[index])
                return false;
        }
        return true;
    }

    @Override public final Effect copy()  {
        // The copy gets fresh, unprepared GL state and prepares its own objects on first draw,
        // while frame, latestSample and partsRef are shared references.
        PanoTordeDex result = new PanoTordeDex(inputKey, parts,
            bodyImagePath, wheelImagePath, contentBounds,
            allowFlipV, passWidth, passHeight);
        result.frame = frame;
        result.latestSample = latestSample;
        result.partsRef = partsRef;
        result.carConfig = carConfig;
        return result;
    }

    public final boolean isReusable() { return true; }

    public final boolean isDynamic() { return false; }
    @Override public final String getName()   { return "oem_pano_bird_view"; }

    @Override public final void release()     {
        // 删除 VAO/VBO/IBO、纹理和 program，并恢复初始状态。
        if (partVaos.length > 0 && partVaos[0] != 0) {
            glDeleteVertexArrays(partVaos.length, partVaos, 0);
            java.util.Arrays.fill(partVaos, 0);
        }
        if (partVbos.length > 0 && partVbos[0] != 0) {
            glDeleteBuffers(partVbos.length, partVbos, 0);
            java.util.Arrays.fill(partVbos, 0);
        }
        if (partIbos.length > 0 && partIbos[0] != 0) {
            glDeleteBuffers(partIbos.length, partIbos, 0);
            java.util.Arrays.fill(partIbos, 0);
        }
        if (panoProgram != 0) {
            glDeleteProgram(panoProgram);
            panoProgram = 0;
        }
        if (carVao != 0) {
            glDeleteVertexArrays(1, new int[]{carVao}, 0);
            carVao = 0;
        }
        if (carVbo != 0) {
            glDeleteBuffers(1, new int[]{carVbo}, 0);
            carVbo = 0;
        }
        if (carTexture != 0) {
            glDeleteTextures(1, new int[]{carTexture}, 0);
            carTexture = 0;
        }
        if (wheelTexture != 0) {
            glDeleteTextures(1, new int[]{wheelTexture}, 0);
            wheelTexture = 0;
        }
        if (carProgram != 0) {
            glDeleteProgram(carProgram);
            carProgram = 0;
        }
        GroundBuffers smoothing = smoothingPass;
        if (smoothing != null) {
            smoothing.release();
            smoothingPass = null;
        }
        ParkingOverlay overlay = guideLines;
        if (overlay != null) {
            overlay.release();
            guideLines = null;
        }
        // Zeroed counts, slot and layout match a newly built instance, so prepare can run again.
        java.util.Arrays.fill(partIndexCounts, 0);
        inputSlot = -1;
        isSplitLayout = false;
        initialized = false;
    }

    /** 上传一个 part 的顶点与索引。 */
    public final void uploadPart(int partIndex, ConfigHolder part) {
        // duplicate gives an independent position, so rewinding here leaves the position of the
        // buffers held in part.entry unchanged.
        FloatBuffer vertices = part.entry.vertices.duplicate();
        vertices.position(0);
        IntBuffer indices = part.entry.indices.duplicate();
        indices.position(0);
        // The VAO is bound first so it records both the attribute pointers and the element-buffer
        // binding.
        glBindVertexArray(partVaos[partIndex]);
        glBindBuffer(GLES20.GL_ARRAY_BUFFER, partVbos[partIndex]);
        glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.remaining() * 4,
            vertices, GLES20.GL_STATIC_DRAW);
        // Stride 24 is six floats: location 0 takes position x, y, z and location 2 takes u, v and
        // the blend weight from offset 12.
        glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 24, 0);
        glEnableVertexAttribArray(0);
        glVertexAttribPointer(2, 3, GLES20.GL_FLOAT, false, 24, 12);
        glEnableVertexAttribArray(2);
        glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, partIbos[partIndex]);
        glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indices.remaining() * 4,
            indices, GLES20.GL_STATIC_DRAW);
        // The count is taken from position 0 to the buffer limit, in ints.
        partIndexCounts[partIndex] = indices.remaining();
    }

    /**
     * Throws with the driver's info log and deletes the failed shader first.
     */
    public static int compileShader(int type, String source) {
        int shader = glCreateShader(type);
        glShaderSource(shader, source);
        glCompileShader(shader);
        int[] status = new int[1];
        glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = glGetShaderInfoLog(shader);
            glDeleteShader(shader);
            throw new IllegalStateException(
                "Pano bird shader compile failed: " + log);
        }
        return shader;
    }

    /**
     * A fragment failure deletes the vertex shader. Both shaders are deleted after linking, and a
     * failed link deletes the program before throwing with the given name.
     */
    public static int linkProgram(String vertex, String fragment, String name) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader;
        try {
            fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment);
        } catch (IllegalStateException e) {
            glDeleteShader(vertexShader);
            throw e;
        }
        int program = glCreateProgram();
        glAttachShader(program, vertexShader);
        glAttachShader(program, fragmentShader);
        glLinkProgram(program);
        int[] status = new int[1];
        glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        glDeleteShader(vertexShader);
        glDeleteShader(fragmentShader);
        if (status[0] == 0) {
            String log = glGetProgramInfoLog(program);
            glDeleteProgram(program);
            throw new IllegalStateException(name + " shader link failed: " + log);
        }
        return program;
    }

    /**
     * Clones the arrays so later caller edits do not affect this effect, and sizes every GL name
     * array from the part count.
     */
    public PanoTordeDex(String bindingKey, ConfigHolder[] partConfigs,
                 String carImagePath, String wheelImagePath,
                 float[] contentBounds, boolean allowFlipV,
                 int initialWidth, int initialHeight) {
        inputKey = bindingKey;
        parts = partConfigs.clone();
        partsRef = new AtomicReference<>(parts);
        bodyImagePath = carImagePath;
        this.wheelImagePath = wheelImagePath;
        // Only a null value or exactly four floats is accepted.
        if (contentBounds != null && contentBounds.length != 4)
            throw new IllegalArgumentException("invalid Pano car content bounds 1");
        this.contentBounds = contentBounds == null
            ? null : contentBounds.clone();
        this.allowFlipV = allowFlipV;
        passWidth = initialWidth;
        passHeight = initialHeight;
        partVaos = new int[partConfigs.length];
        partVbos = new int[partConfigs.length];
        partIbos = new int[partConfigs.length];
        partIndexCounts = new int[partConfigs.length];
    }

    /**
     * Linear filtering with no mipmaps and edge clamping. The texture is unbound afterward, so the
     * caller's unit binding becomes 0.
     */
    public static int uploadTexture(Bitmap image) {
        int[] ids = new int[1];
        glGenTextures(1, ids, 0);
        glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE);
        glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, image, 0);
        glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return ids[0];
    }

    /** 车轮图以车体中心为中心，按与车体图的像素比例缩放。 */
    public static float[] buildWheelVertices(float[] bodyVertices, Bitmap body, Bitmap wheel) {
        // Centers the wheel quad on the body quad and scales it by the bitmap pixel ratios. For
        // example, a body quad 1.0 wide, a 100 px wheel and a 200 px body give halfX 0.25.
        float left = bodyVertices[0]; float right = bodyVertices[8];
        float top = bodyVertices[1]; float bottom = bodyVertices[5];
        float centerX = 0.5f * (left + right);
        float centerY = 0.5f * (top + bottom);
        float halfX = 0.5f * (right - left) * wheel.getWidth() / body.getWidth();
        float halfY = 0.5f * (top - bottom) * wheel.getHeight() / body.getHeight();
        return new float[]{centerX - halfX, centerY + halfY, 0f, 0f,
            centerX - halfX, centerY - halfY, 0f, 1f,
            centerX + halfX, centerY + halfY, 1f, 0f,
            centerX + halfX, centerY - halfY, 1f, 1f};
    }

}
