/*
 * Declares static native routines that fill mesh geometry and texture coordinates and build
 * watermark geometry for panoramic and composite layouts. Reading NativeLoader.status in the
 * static block loads the library before any of these can be called. The Java side checks nothing:
 * every array and FloatBuffer is allocated by the caller and handed to native code, which writes
 * results into it.
 */
package com.elreto.diplus.so;

import java.nio.FloatBuffer;



public final class FanoutNative {

    static {
        // Reading the loader field makes sure the native library is loaded first.
        int loaderStatus = NativeLoader.status;
    }

    /**
     * The caller must allocate positions, texture coordinates and indices with sizes the native
     * code expects, because nothing here checks their lengths.
     */
    public static native boolean fillPanoRecordGeometry(
            int width,
            float[] positions,
            float[] textureCoordinates,
            short[] indices);

    /**
     * mask, offset and count are passed through unchanged to choose which coordinates the native
     * code fills.
     */
    public static native boolean fillPanoSegmentTexCoords(
            float[] textureCoordinates,
            int mask,
            int offset,
            int count);

    /**
     * Takes two image paths plus layout sizes and writes into the vertex buffer, starting at
     * offset with the given stride, and into the six caller-supplied arrays. It returns the native
     * int result.
     */
    public static native int buildLegacy4123Watermark(
            String leftPath,
            String rightPath,
            int mode,
            int width,
            int height,
            int leftCount,
            int rightCount,
            int cellWidth,
            int cellHeight,
            int textSize,
            int textBackground,
            int row,
            boolean enabled,
            FloatBuffer vertices,
            int stride,
            int offset,
            float scale,
            int[] indices,
            float[] sourceCoordinates,
            float[] textureCoordinates,
            int[] textIndices,
            float[] textSourceCoordinates,
            float[] textTextureCoordinates,
            int alternateOrder);

    /**
     * Same output layout as the legacy builder, but the input is one source and one overlay path
     * with crop, mask and output rectangles.
     */
    public static native int buildComposite5Watermark(
            String sourcePath,
            String overlayPath,
            int mode,
            int width,
            int height,
            int cropX,
            int cropY,
            int cropWidth,
            int cropHeight,
            int maskWidth,
            int maskHeight,
            int maskOffsetX,
            FloatBuffer vertices,
            int stride,
            int offset,
            int outputX,
            int outputY,
            int outputWidth,
            int outputHeight,
            float scale,
            int[] indices,
            float[] sourceCoordinates,
            float[] textureCoordinates,
            int[] textIndices,
            float[] textSourceCoordinates,
            float[] textTextureCoordinates,
            int alternateOrder);

    /**
     * Writes a columns by rows grid into the vertex buffer; the flip flags and pixel padding are
     * passed straight to native code.
     */
    public static native int buildComposite5Geometry(
            FloatBuffer vertices,
            int width,
            int height,
            int columns,
            int rows,
            int primaryFlags,
            boolean flipHorizontal,
            boolean flipVertical,
            int paddingLeftPx,
            int paddingTopPx,
            int widthPx,
            int heightPx);
}
