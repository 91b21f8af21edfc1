/*
 * Validates 27 stitching parameters and builds from them four per-view 3x3 transforms plus one
 * center transform. The constructor copies the array and range-checks each entry with paramMin and
 * paramMax. Only then does it call buildTransform, which reads the global scale and offset from
 * the copy, so that call must follow the copy.
 */
package app.tordedex;

/** 鸟瞰拼接参数及由其生成的 3x3 变换矩阵。 */
public final class TordeDexParams {
    static final int PARAM_COUNT = 27;
    static final int K0 = 0;
    static final int CAR_MODE = 6;

    public final float[] params;
    /**
     * One matrix per view, each built from a group of five parameters starting at index 7.
     */
    public final float[][] homographies = new float[4][];
    public final float[] centerTransform;

    public TordeDexParams(float[] values) {
        if (values == null || values.length != PARAM_COUNT) throw new IllegalArgumentException("参数数量错误");
        params = values.clone();
        for (int i = 0; i < PARAM_COUNT; i++) {
            if (!Float.isFinite(params[i]) || params[i] < paramMin(i) || params[i] > paramMax(i))
                throw new IllegalArgumentException("鸟瞰参数超出范围: " + i);
        }
        // The range check already limits this value to [0, 1]; this line also rejects fractions
        // such as 0.5.
        if (params[CAR_MODE] != 0 && params[CAR_MODE] != 1) throw new IllegalArgumentException("车模开关错误");
        for (int i = 0; i < 4; i++) {
            // Group i holds scale, x offset, y offset, rotation in degrees, and a fifth value in
            // [0.25, 4] that is not passed to buildTransform.
            int b = 7 + i * 5;
            homographies[i] = buildTransform(params[b], params[b + 1], params[b + 2], params[b + 3]);
        }
        centerTransform = buildTransform(params[3], params[4], params[5], 0);
    }

    public static float[] defaultParams() {
        float[] v = new float[PARAM_COUNT];
        // These defaults give unit scales, zero offsets and rotations, and car mode on, so every
        // transform is the identity.
        v[K0] = v[3] = 1f;
        v[CAR_MODE] = 1f;
        for (int i = 0; i < 4; i++) {
            int b = 7 + i * 5;
            v[b] = 1f;
            v[b + 4] = 1f;
        }
        return v;
    }

    public static float paramMax(int i) {
        // Indices 0 and 3 range over [0.5, 2] and 1 to 6 over [-1, 1], with 6 narrowed to [0, 1]
        // by paramMin; each group covers scale [0.5, 2], offsets [-1, 1], rotation [-45, 45] and
        // last value [0.25, 4].
        return i == 0 || i == 3 ? 2f : i < 7 ? 1f
                : ((i - 7) % 5 == 0 ? 2f
                : (i - 7) % 5 == 3 ? 45f
                : (i - 7) % 5 == 4 ? 4f : 1f);
    }

    public static float paramMin(int i) {
        return i == CAR_MODE ? 0f : i == 0 || i == 3 ? 0.5f
                : i < 7 ? -1f
                : ((i - 7) % 5 == 0 ? 0.5f
                : (i - 7) % 5 == 3 ? -45f
                : (i - 7) % 5 == 4 ? 0.25f : -1f);
    }

    /** 旋转缩放后叠加全局缩放与偏移，按列主序返回 3x3 矩阵。 */
    public final float[] buildTransform(float scale, float offsetX, float offsetY, float rotation) {
        double radians = Math.toRadians(rotation);
        // Example: scale 1, rotation 90 and global scale 1 give sx ≈ 0 and sy = 1, a quarter turn;
        // view offsets are multiplied by the global scale before params 1 and 2 are added.
        float sx = (float) Math.cos(radians) * scale * params[K0];
        float sy = (float) Math.sin(radians) * scale * params[K0];
        return new float[]{sx, sy, 0, -sy, sx, 0,
                offsetX * params[K0] + params[1],
                offsetY * params[K0] + params[2], 1};
    }
}
