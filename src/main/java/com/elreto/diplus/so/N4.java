/*
 * Package-private static facade over the mesh and calibration natives of the loaded library.
 * Reading NativeLoader.status in the static block loads the library first. The named public
 * methods pass their arguments positionally to private natives and return the native int
 * unchanged, while n10 and n6 are public natives that callers use directly. Output goes into
 * caller-supplied ByteBuffers and arrays.
 */
package com.elreto.diplus.so;

import java.nio.ByteBuffer;



final class N4 {

    static {
        // Reading the loader field makes sure the native library is loaded first.
        int loaderStatus = NativeLoader.status;
    }

    public N4() {
    }

    /**
     * Public native with no Java wrapper that takes source, calibration and transform paths plus
     * fallback bytes. It writes vertices into a double array, texture coordinates into a
     * ByteBuffer and indices into an int array.
     */
    public static native int n10(
            int mode,
            String sourcePath,
            String calibrationPath,
            String transformPath,
            byte[] fallbackParameters,
            int width,
            int height,
            int requestedTargetWidth,
            int requestedTargetHeight,
            int columns,
            int rows,
            int outputWidth,
            double[] vertices,
            ByteBuffer texCoords,
            int[] indices,
            String logicalSize,
            float expectedAspect,
            float bitmapAspect);

    /**
     * Only reachable through readCalibration.
     */
    private static native int n4(
            String path,
            int mode,
            int width,
            int height,
            double[] parameters,
            int[] status);

    /**
     * Public native with no wrapper; parameters is a caller-owned double array passed with the
     * path and data.
     */
    public static native int n6(
            int mode,
            String path,
            byte[] data,
            int width,
            int height,
            double[] parameters);

    private static native int n2(
            byte[] data,
            int mode,
            int width,
            int height,
            int requestedTargetWidth,
            int requestedTargetHeight,
            int columns,
            int rows,
            ByteBuffer texCoords,
            int[] indices);

    private static native int n1(
            String sourcePath,
            String calibrationPath,
            String transformPath,
            int mode,
            int width,
            int height,
            int targetWidth,
            int targetHeight,
            int columns,
            int rows,
            ByteBuffer texCoords,
            int[] indices);

    private static native int n9(
            String sourceId,
            int mode,
            int width,
            int height,
            int targetWidth,
            int targetHeight,
            int columns,
            int rows,
            ByteBuffer texCoords,
            int[] indices,
            String logicalSize,
            float expectedAspect,
            float bitmapAspect);

    private static native int n3(
            String sourceId,
            String calibrationParameters,
            int mode,
            int width,
            int height,
            float expectedAspect,
            boolean fallbackViewport,
            ByteBuffer texCoords,
            int[] state);

    public static int buildMeshFromSource(
            String sourceId,
            int mode,
            int width,
            int height,
            int columns,
            int rows,
            int outputWidth,
            int outputHeight,
            ByteBuffer texCoords,
            int[] indices,
            String logicalSize,
            float expectedAspect,
            float bitmapAspect) {
        // Arguments are passed by position only, so each value lands in n9's slot in the order
        // listed.
        return n9(
                sourceId,
                mode,
                width,
                height,
                columns,
                rows,
                outputWidth,
                outputHeight,
                texCoords,
                indices,
                logicalSize,
                expectedAspect,
                bitmapAspect);
    }

    /**
     * FisheyeMeshBuilder calls this with a direct, native-order buffer and a 4-element state
     * array. It treats the return value as a byte count that must equal the buffer's capacity.
     */
    public static int buildMeshWithCalibration(
            String sourceId,
            String calibrationParameters,
            int mode,
            int width,
            int height,
            float expectedAspect,
            boolean fallbackViewport,
            ByteBuffer texCoords,
            int[] state) {
        return n3(
                sourceId,
                calibrationParameters,
                mode,
                width,
                height,
                expectedAspect,
                fallbackViewport,
                texCoords,
                state);
    }

    /**
     * Builds from raw bytes instead of paths; texCoords and indices receive the output.
     */
    public static int buildMeshFromBytes(
            byte[] data,
            int mode,
            int width,
            int height,
            int requestedTargetWidth,
            int requestedTargetHeight,
            int columns,
            int rows,
            ByteBuffer texCoords,
            int[] indices) {
        return n2(
                data,
                mode,
                width,
                height,
                requestedTargetWidth,
                requestedTargetHeight,
                columns,
                rows,
                texCoords,
                indices);
    }

    /**
     * Forwards three paths plus the source, target and grid sizes to n1 in the same order.
     */
    public static int buildMeshFromPaths(
            String sourcePath,
            String calibrationPath,
            String transformPath,
            int mode,
            int width,
            int height,
            int targetWidth,
            int targetHeight,
            int columns,
            int rows,
            ByteBuffer texCoords,
            int[] indices) {
        return n1(
                sourcePath,
                calibrationPath,
                transformPath,
                mode,
                width,
                height,
                targetWidth,
                targetHeight,
                columns,
                rows,
                texCoords,
                indices);
    }

    /**
     * FisheyeMeshBuilder passes a 9-element parameters array and a 4-element status array, and
     * treats any return other than 0 as failure.
     */
    public static int readCalibration(
            String path,
            int mode,
            int width,
            int height,
            double[] parameters,
            int[] status) {
        return n4(path, mode, width, height, parameters, status);
    }
}
