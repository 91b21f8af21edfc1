/*
 * Turns panorama calibration input into a mesh of four segments plus optional car bounds; the
 * input arrives as a source string, raw bytes, three file paths or a calibration set. Each public
 * build entry checks its arguments and allocates a fresh 2 MiB direct arena in native byte order
 * and a 32-int layout array. It hands both to an N4 call, then passes the returned length with
 * them to buildMesh. buildMesh is the one decoder: it validates the layout against the arena and
 * wraps each segment's bytes as read-only views, so all segments of one mesh share that arena.
 */
package com.elreto.diplus.so;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public final class PanoBuilder {

    public static final class PanoSegment {
        /**
         * Read-only float view into the shared arena; buildMesh accepts only a positive float
         * count that is a multiple of 6.
         */
        public final FloatBuffer vertices;
        /**
         * Read-only int view placed directly after the vertex bytes; its count is positive and a
         * multiple of 3.
         */
        public final IntBuffer indices;
        /**
         * Finite and between 0 and 0.75 inclusive when built by buildMesh.
         */
        public final float offset;
        /**
         * shiftX and shiftY are each exactly 0 or 0.5 when built by buildMesh.
         */
        public final float shiftX;
        public final float shiftY;

        public PanoSegment(FloatBuffer vertices, IntBuffer indices, float offset, float shiftX, float shiftY) {
            this.vertices = vertices;
            this.indices = indices;
            this.offset = offset;
            this.shiftX = shiftX;
            this.shiftY = shiftY;
        }
    }

    public static final class PanoMesh {
        /**
         * Always four entries when built by buildMesh, in layout order.
         */
        public final PanoSegment[] segments;
        /**
         * Either null or {left, top, right, bottom}, each within -1..1 with left < right and top <
         * bottom.
         */
        public final float[] carBounds;

        public PanoMesh(PanoSegment[] segments, float[] carBounds) {
            this.segments = segments;
            this.carBounds = carBounds;
        }
    }

    /**
     * A nonzero status from the call becomes an IllegalStateException carrying that status;
     * otherwise the 53-element array given to the call is returned as is.
     */
    public static double[] readBirdLens(String dir, int groupIndex, int lensIndex, byte[] files, int fileCount) {
        double[] result = new double[53];
        int status = N4.n6(groupIndex, dir, files, lensIndex, fileCount, result);
        if (status != 0) throw new IllegalStateException("bird lens read failed: " + status);
        return result;
    }

    public static PanoMesh buildPanoNative(String pano, int precision, int firstSegment, int secondSegment, int thirdSegment, int fourthSegment, int width, int height, String dir, float x, float y) {
        // A null pano fails here with NullPointerException, before any other check.
        if (pano.isEmpty()) throw new IllegalArgumentException("Pano param is required");
        if (precision != 0 && precision != 1) throw new IllegalArgumentException("invalid Pano precision: " + precision);
        validateSegments(firstSegment, secondSegment, thirdSegment, fourthSegment);
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("invalid Pano source size: " + width + "x" + height);
        ByteBuffer arena = ByteBuffer.allocateDirect(2 * 1024 * 1024).order(ByteOrder.nativeOrder());
        int[] layout = new int[32];
        int length = N4.buildMeshFromSource(pano, precision, firstSegment, secondSegment, thirdSegment, fourthSegment, width, height, arena, layout, dir, x, y);
        return buildMesh(arena, layout, length);
    }

    public static PanoMesh buildHrPano(byte[] files, int precision, int firstSegment, int secondSegment, int thirdSegment, int fourthSegment, int width, int height) {
        // Accepts 1 to 65536 bytes inclusive; an empty or longer array gets the same message.
        if (files.length == 0 || files.length > 65536) throw new IllegalArgumentException("HR Pano calibration is required");
        if (precision != 0 && precision != 1) throw new IllegalArgumentException("invalid Pano precision: " + precision);
        validateSegments(firstSegment, secondSegment, thirdSegment, fourthSegment);
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("invalid Pano source size: " + width + "x" + height);
        ByteBuffer arena = ByteBuffer.allocateDirect(2 * 1024 * 1024).order(ByteOrder.nativeOrder());
        int[] layout = new int[32];
        int length = N4.buildMeshFromBytes(files, precision, firstSegment, secondSegment, thirdSegment, fourthSegment, width, height, arena, layout);
        return buildMesh(arena, layout, length);
    }

    public static PanoMesh buildTsPano(String linesFile, String sizeFile, String csvFile, int precision, int firstSegment, int secondSegment, int thirdSegment, int fourthSegment, int width, int height) {
        // All three paths must be non-empty; a null path throws NullPointerException instead.
        if (linesFile.isEmpty() || sizeFile.isEmpty() || csvFile.isEmpty()) throw new IllegalArgumentException("TS Pano calibration is required");
        if (precision != 0 && precision != 1) throw new IllegalArgumentException("invalid Pano precision: " + precision);
        validateSegments(firstSegment, secondSegment, thirdSegment, fourthSegment);
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("invalid Pano source size: " + width + "x" + height);
        ByteBuffer arena = ByteBuffer.allocateDirect(2 * 1024 * 1024).order(ByteOrder.nativeOrder());
        int[] layout = new int[32];
        int length = N4.buildMeshFromPaths(linesFile, sizeFile, csvFile, precision, firstSegment, secondSegment, thirdSegment, fourthSegment, width, height, arena, layout);
        return buildMesh(arena, layout, length);
    }

    /**
     * Each value must fall in 1..4 and appear once, e.g. (2,1,4,3) passes and (1,1,3,4) fails at
     * the second 1. Slot 0 of seen is never set. With no arguments the loop does not run and the
     * check passes.
     */
    public static void validateSegments(int... segments) {
        boolean[] seen = new boolean[5];
        for (int value : segments) {
            if (value < 1 || value > 4 || seen[value]) {
                throw new IllegalArgumentException("Pano segments must be a permutation of 1..4");
            }
            seen[value] = true;
        }
    }

    public static PanoMesh buildPanoFromCalibration(int targetY, String gameName, String picName, String aiName, byte[] config, int onlyVoice, int firstSegment, int secondSegment, int thirdSegment, int fourthSegment, int width, int height, double[] param) {
        // Fixes limitKey to null and exp and g to 0.
        return buildPanoWithCalibration(targetY, gameName, picName, aiName, config, onlyVoice, firstSegment, secondSegment, thirdSegment, fourthSegment, width, height, param, null, 0.0f, 0.0f);
    }

    public static PanoMesh buildPanoWithCalibration(int targetY, String gameName, String picName, String aiName, byte[] style, int onlyVoice, int firstSegment, int secondSegment, int thirdSegment, int fourthSegment, int width, int height, double[] params, String limitKey, float exp, float g) {
        // Unlike the other entries, only the segment order is checked before the call; sizes,
        // strings and arrays go through as given.
        validateSegments(firstSegment, secondSegment, thirdSegment, fourthSegment);
        ByteBuffer bb = ByteBuffer.allocateDirect(2 * 1024 * 1024).order(ByteOrder.nativeOrder());
        int[] layout = new int[32];
        int length = N4.n10(targetY, gameName, picName, aiName, style, onlyVoice, firstSegment, secondSegment, thirdSegment, fourthSegment, width, height, params, bb, layout, limitKey, exp, g);
        return buildMesh(bb, layout, length);
    }

    public static PanoMesh buildMesh(ByteBuffer arena, int[] layout, int length) {
        // A non-positive length, or one past the 2097152-byte capacity, is rejected before any
        // layout value is read.
        if (length <= 0 || length > arena.capacity()) throw new IllegalStateException("Pano mesh build failed: " + length);
        ((Buffer) arena).limit(length);
        PanoSegment[] segments = new PanoSegment[4];
        // Each segment takes 7 ints: vertex offset, vertex count, index offset, index count, and the float bits of offset, shift x and shift y.
        for (int i = 0; i < segments.length; i++) {
            // Segment 3 reads layout[21..27], so indices 28 to 31 stay free for the car bounds.
            int p = i * 7;
            int vertexOffset = layout[p];
            int vertexCount = layout[p + 1];
            int indexOffset = layout[p + 2];
            int indexCount = layout[p + 3];
            // Long arithmetic keeps a huge count from wrapping, e.g. 600000000 floats times 4
            // exceeds the int range.
            long vertexBytes = (long) vertexCount * 4L;
            long indexBytes = (long) indexCount * 4L;
            // The check passes for vertexOffset 0, vertexCount 600 (2400 bytes), indexOffset 2400
            // and indexCount 300 (1200 bytes), which end at 3600, provided length is at least
            // 3600.
            if (vertexOffset < 0 || vertexCount <= 0 || vertexCount % 6 != 0 || indexOffset != vertexOffset + vertexBytes || indexCount <= 0 || indexCount % 3 != 0 || indexOffset < 0 || (long) indexOffset + indexBytes > length) {
                throw new IllegalStateException("invalid native Pano mesh metadata");
            }
            // Both ends are at most length, so the int casts cannot truncate.
            FloatBuffer vertices = sliceBuffer(vertexOffset, (int) ((long) vertexOffset + vertexBytes), arena).asFloatBuffer().asReadOnlyBuffer();
            IntBuffer indices = sliceBuffer(indexOffset, (int) ((long) indexOffset + indexBytes), arena).asIntBuffer().asReadOnlyBuffer();
            float offset = Float.intBitsToFloat(layout[p + 4]);
            // isFinite is needed because NaN would pass both range comparisons.
            if (!Float.isFinite(offset) || offset < 0.0f || offset > 0.75f) {
                throw new IllegalStateException("invalid native Pano segment offset");
            }
            float shiftX = Float.intBitsToFloat(layout[p + 5]);
            float shiftY = Float.intBitsToFloat(layout[p + 6]);
            // NaN equals neither 0 nor 0.5, so it is rejected here without a separate isFinite
            // test.
            if ((shiftX != 0.0f && shiftX != 0.5f) || (shiftY != 0.0f && shiftY != 0.5f)) {
                throw new IllegalStateException("invalid native Pano 2x2 offset");
            }
            segments[i] = new PanoSegment(vertices, indices, offset, shiftX, shiftY);
        }
        // The last four ints hold the car bounds as float bits; all zero means no bounds.
        float carLeft = Float.intBitsToFloat(layout[28]);
        float carTop = Float.intBitsToFloat(layout[29]);
        float carRight = Float.intBitsToFloat(layout[30]);
        float carBottom = Float.intBitsToFloat(layout[31]);
        float[] carBounds = null;
        // -0.0f compares equal to 0.0f, so negative zeros also count as no bounds.
        if (carLeft != 0.0f || carTop != 0.0f || carRight != 0.0f || carBottom != 0.0f) {
            if (!Float.isFinite(carLeft) || !Float.isFinite(carTop) || !Float.isFinite(carRight) || !Float.isFinite(carBottom) ||
                    carLeft < -1.0f || carRight > 1.0f || carTop < -1.0f || carBottom > 1.0f || carLeft >= carRight || carTop >= carBottom) {
                throw new IllegalStateException("invalid native Pano car bounds");
            }
            carBounds = new float[]{carLeft, carTop, carRight, carBottom};
        }
        return new PanoMesh(segments, carBounds);
    }

    public static ByteBuffer sliceBuffer(int start, int end, ByteBuffer source) {
        // duplicate and slice give a big-endian buffer regardless of the source's order, so native
        // order is set again on each. Otherwise float and int views would misread multi-byte
        // values on little-endian hosts. The duplicate shares the arena's content but has its own
        // position and limit, so the arena's state stays unchanged.
        ByteBuffer duplicate = source.duplicate().order(ByteOrder.nativeOrder());
        ((Buffer) duplicate).position(start);
        ((Buffer) duplicate).limit(end);
        return duplicate.slice().order(ByteOrder.nativeOrder());
    }
}
