/*
 * Holds a cols × rows grid of texture coordinates describing how a triangle mesh samples a
 * texture, with an optional per-point edge value. A grid comes from identity, decode or the
 * constructor. warpOutputQuadrilateral reshapes it by resampling the existing grid bilinearly into
 * a new instance. buildVertices, buildTexCoords and buildIndices turn it into vertex,
 * texture-coordinate and index arrays that share the same row-major point order. encode and decode
 * carry the UV values, but not the edge values, as a compact URL-safe Base64 string.
 */
package com.elreto.diplus.camera.fanout.render;

import android.graphics.Rect;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class FisheyeGridParam {
    /**
     * Written as the first byte of encode's output; decode rejects any other value.
     */
    private static final int VERSION = 1;
    /**
     * Encoded UVs cover -0.5 to 1.5, so points may lie outside the 0..1 texture by half a unit
     * before quantization clamps them.
     */
    private static final float UV_MIN = -0.5f;
    private static final float UV_RANGE = 2.0f;
    private static final float UV_MAX = UV_MIN + UV_RANGE;

    public final int cols;
    public final int rows;
    /**
     * Interleaved u,v pairs, one per grid point in row-major order, so point (col,row) starts at
     * index (row*cols+col)*2.
     */
    public final float[] uv;
    /**
     * One value per grid point in the same order, or null; only warpOutputQuadrilateral's
     * resampling carries it forward.
     */
    public final float[] edge;

    public FisheyeGridParam(int cols, int rows, float[] uv) {
        this(cols, rows, uv, null);
    }

    /**
     * Arrays are stored as given, not copied, so later writes by the caller change this grid. The
     * limit of 64 keeps cols and rows within the single bytes that encode writes.
     */
    public FisheyeGridParam(int cols, int rows, float[] uv, float[] edge) {
        if (cols < 2 || cols > 64 || rows < 2 || rows > 64) {
            throw new IllegalArgumentException("bad grid size");
        }
        if (uv == null || uv.length != cols * rows * 2) {
            throw new IllegalArgumentException("bad grid uv");
        }
        if (edge != null && edge.length != cols * rows) {
            throw new IllegalArgumentException("bad grid edge");
        }
        this.cols = cols;
        this.rows = rows;
        this.uv = uv;
        this.edge = edge;
    }

    /**
     * Spreads u evenly from 0 to 1 across the columns and v from 0 to 1 down the rows; for cols=3
     * a row gives u = 0, 0.5, 1. Sizes below 2 still reach the constructor, which throws.
     */
    public static FisheyeGridParam identity(int cols, int rows) {
        float[] out = new float[cols * rows * 2];
        int idx = 0;
        for (int row = 0; row < rows; row++) {
            float v = (float) row / (rows - 1);
            for (int col = 0; col < cols; col++) {
                out[idx++] = (float) col / (cols - 1);
                out[idx++] = v;
            }
        }
        return new FisheyeGridParam(cols, rows, out);
    }

    public FisheyeGridParam warpOutputQuadrilateral(Rect source, Rect corrected) {
        // Each Rect holds two corner points in percent: source gives top-left (left,top) and
        // top-right (right,bottom), and corrected gives bottom-left and bottom-right. The pair
        // checked here is the unit square itself, so the grid is returned unchanged.
        if (source == null || corrected == null ||
                (source.left == 0 && source.top == 0 && source.right == 100 && source.bottom == 0 &&
                        corrected.left == 0 && corrected.top == 100 && corrected.right == 100 && corrected.bottom == 100)) {
            return this;
        }
        float sourceLeft = source.left / 100.0f;
        float sourceTop = source.top / 100.0f;
        float sourceRight = source.right / 100.0f;
        float sourceBottom = source.bottom / 100.0f;
        float correctLeft = corrected.left / 100.0f;
        float correctTop = corrected.top / 100.0f;
        float correctRight = corrected.right / 100.0f;
        float correctBottom = corrected.bottom / 100.0f;
        // Edge values are resampled only if this grid has them.
        float[] out = new float[uv.length];
        float[] outEdge = edge == null ? null : new float[edge.length];
        int idx = 0;
        for (int row = 0; row < rows; row++) {
            float v = (float) row / (rows - 1);
            for (int col = 0; col < cols; col++) {
                float u = (float) col / (cols - 1);
                float outputX;
                float outputY;
                // The quad is split along its diagonal; each half is interpolated from its own corner.
                if (u + v <= 1.0f) {
                    // Expands to sourceLeft + u*(sourceRight-sourceLeft) +
                    // v*(correctLeft-sourceLeft), the top-left corner plus its two edge vectors;
                    // with the default corners, u=0.25 and v=0.5 give (0.25, 0.5).
                    outputX = lerp(sourceLeft, correctLeft, v, lerp(sourceLeft, sourceRight, u, sourceLeft));
                    outputY = lerp(sourceTop, correctTop, v, lerp(sourceTop, sourceBottom, u, sourceTop));
                } else {
                    // Mirrors the other half from the bottom-right corner: X = correctRight +
                    // (1-v)*(sourceRight-correctRight) + (1-u)*(correctLeft-correctRight); at
                    // u=v=1 this is exactly that corner.
                    outputX = lerp(correctRight, sourceRight, 1.0f - v, correctRight);
                    outputX = lerp(correctRight, correctLeft, 1.0f - u, outputX);
                    outputY = lerp(correctBottom, correctTop, 1.0f - u,
                            lerp(correctBottom, sourceBottom, 1.0f - v, correctBottom));
                }
                // The warped position is looked up in the current grid, so the new grid composes
                // the warp with the existing mapping.
                sample(outputX, outputY, out, idx, outEdge);
                idx += 2;
            }
        }
        return new FisheyeGridParam(cols, rows, out, outEdge);
    }

    public float[] buildVertices(int orientation, boolean flipHorizontal) {
        // Three floats per point (x, y, z=0) in the same row-major order as uv, so vertex i pairs
        // with uv pair i.
        float[] out = new float[cols * rows * 3];
        int idx = 0;
        for (int row = 0; row < rows; row++) {
            // Row 0 maps to y=+1 and the last row to -1, while column 0 maps to x=-1; mirroring is
            // applied after rotation.
            float y = 1.0f - (float) row / (rows - 1) * 2.0f;
            for (int col = 0; col < cols; col++) {
                float x = (float) col / (cols - 1) * 2.0f - 1.0f;
                float[] point = rotate(x, y, orientation);
                out[idx++] = flipHorizontal ? -point[0] : point[0];
                out[idx++] = point[1];
                out[idx++] = 0.0f;
            }
        }
        return out;
    }

    public float[] buildTexCoords() {
        return Arrays.copyOf(uv, uv.length);
    }

    public short[] buildIndices() {
        // Two triangles per cell, (a,b,c) and (b,d,c), where a is the top-left point, b its right
        // neighbour and c, d the points below. For cols=3 the first cell gives 0,1,3 and 1,4,3.
        // There are at most 64×64 = 4096 points, so the indices fit in a short.
        short[] out = new short[(cols - 1) * (rows - 1) * 6];
        int idx = 0;
        for (int row = 0; row < rows - 1; row++) {
            for (int col = 0; col < cols - 1; col++) {
                short a = (short) (row * cols + col);
                short b = (short) (a + 1);
                short c = (short) (a + cols);
                short d = (short) (c + 1);
                out[idx++] = a;
                out[idx++] = b;
                out[idx++] = c;
                out[idx++] = b;
                out[idx++] = d;
                out[idx++] = c;
            }
        }
        return out;
    }

    // Layout: version byte, cols, rows, then big-endian 16-bit quantized UV pairs.
    public String encode() {
        // Each UV value takes two bytes, so a 2×2 grid encodes to 3 + 8*2 = 19 bytes before
        // Base64; edge values are not written.
        ByteBuffer buffer = ByteBuffer.allocate(3 + uv.length * 2).order(ByteOrder.BIG_ENDIAN);
        buffer.put((byte) VERSION);
        buffer.put((byte) cols);
        buffer.put((byte) rows);
        for (float value : uv) {
            // encodeUv returns at most 65535; the cast to short turns values above 32767 negative,
            // but putShort still writes the same 16 bits.
            buffer.putShort((short) encodeUv(value));
        }
        return Base64.encodeToString(buffer.array(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public static FisheyeGridParam decode(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(value, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            // Null, empty, wrongly versioned, truncated or mis-sized input all give null, and
            // Base64 or buffer errors are caught below with the same result.
            if (bytes.length < 3 || (bytes[0] & 0xff) != VERSION) {
                return null;
            }
            int cols = bytes[1] & 0xff;
            int rows = bytes[2] & 0xff;
            // Four bytes per point (two 16-bit values), so the length must match the header
            // exactly; extra or missing bytes are rejected.
            if (cols < 2 || cols > 64 || rows < 2 || rows > 64 || bytes.length != 3 + cols * rows * 4) {
                return null;
            }
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
            buffer.position(3);
            float[] uv = new float[cols * rows * 2];
            for (int i = 0; i < uv.length; i++) {
                // Masking with 0xffff undoes the signed read and gives back 0..65535.
                uv[i] = decodeUv(buffer.getShort() & 0xffff);
            }
            // A decoded grid always has a null edge.
            return new FisheyeGridParam(cols, rows, uv);
        } catch (Throwable error) {
            return null;
        }
    }

    private void sample(float u, float v, float[] out, int outIndex, float[] outEdge) {
        // Clamps the query to the grid, then finds the enclosing cell: for cols=5 and u=0.6,
        // x=2.4, so x0=2, x1=3 and fx=0.4. At u=1, x0 is the last column, x1 is clamped to it and
        // fx is 0.
        float x = clamp01(u) * (cols - 1);
        float y = clamp01(v) * (rows - 1);
        int x0 = (int) x;
        int y0 = (int) y;
        int x1 = Math.min(x0 + 1, cols - 1);
        int y1 = Math.min(y0 + 1, rows - 1);
        float fx = x - x0;
        float fy = y - y0;
        int indexA = (y0 * cols + x0) * 2;
        int indexB = (y0 * cols + x1) * 2;
        int indexC = (y1 * cols + x0) * 2;
        int indexD = (y1 * cols + x1) * 2;
        out[outIndex] = bilinear(uv[indexA], uv[indexB], uv[indexC], uv[indexD], fx, fy);
        out[outIndex + 1] = bilinear(uv[indexA + 1], uv[indexB + 1], uv[indexC + 1], uv[indexD + 1], fx, fy);
        if (outEdge != null) {
            // outIndex counts floats in uv pairs, so halving it gives the point index; the same
            // holds for indexA/2 and the others.
            int e = outIndex / 2;
            outEdge[e] = bilinear(edge[indexA / 2], edge[indexB / 2], edge[indexC / 2], edge[indexD / 2], fx, fy);
        }
    }

    private static float[] rotate(float x, float y, int orientation) {
        // Normalizes any int, including negatives, into 0..359, so -90 becomes 270.
        int value = ((orientation % 360) + 360) % 360;
        switch (value) {
            // The right-angle cases match the general formula below but give exact results where
            // cos and sin would round.
            case 90:
                return new float[]{y, -x};
            case 180:
                return new float[]{-x, -y};
            case 270:
                return new float[]{-y, x};
            case 0:
                return new float[]{x, y};
            default:
                // The negated angle rotates clockwise: 90 would give (y, -x), the same as the case
                // above.
                double angle = -(float) Math.toRadians(value);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                return new float[]{x * cos - y * sin, x * sin + y * cos};
        }
    }

    private static float bilinear(float a, float b, float c, float d, float x, float y) {
        // lerp with fallback a is the ordinary a + x*(b-a); this interpolates along x on both
        // rows, then between them along y.
        float top = lerp(a, b, x, a);
        float bottom = lerp(c, d, x, c);
        return lerp(top, bottom, y, top);
    }

    // Adds ratio * (b - a) to fallback.
    private static float lerp(float a, float b, float ratio, float fallback) {
        return fallback + ratio * (b - a);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static int encodeUv(float value) {
        // Maps -0.5 to 0 and 1.5 to 65535; 0.5 gives 32767.5, which rounds to 32768. Values out of
        // range clamp to the ends.
        return Math.max(0, Math.min(65535, Math.round((value - UV_MIN) / UV_RANGE * 65535f)));
    }

    private static float decodeUv(int value) {
        // Inverse of encodeUv to within one quantization step, 2/65535 or about 0.00003.
        return UV_MIN + value / 65535f * UV_RANGE;
    }
}
