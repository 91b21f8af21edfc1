/*
 * Validates fisheye mesh and calibration requests, passes them with caller-allocated output
 * storage to static calls on N4, and accepts a result only when the returned counts match fixed
 * expectations. Mesh floats are then copied out of a direct buffer, and calibration values are
 * wrapped as they are, in immutable holders.
 */
package com.elreto.diplus.so;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class FisheyeMeshBuilder {
    /**
     * 3 × 418 = 1254 floats, which is 5016 bytes.
     */
    private static final int VERTEX_VALUE_COUNT = 3 * 418;
    /**
     * 3 × 209 = 627 floats, which is 2508 more bytes when the auxiliary part is requested.
     */
    private static final int AUX_VERTEX_VALUE_COUNT = 3 * 209;
    private static final int METADATA_VALUE_COUNT = 4;

    public static MeshData buildMesh(String filePath, String configPath, int mode, int width, int height,
                                     float fov, boolean includeAuxiliary) {
        // The file path must be non-empty and at most 4096 characters. A null configPath is turned
        // into an empty string here, whereas readCalibration rejects it.
        if (filePath == null || filePath.isEmpty() || filePath.length() > 4096) {
            throw new IllegalArgumentException("invalid fisheye request");
        }
        if (configPath == null) {
            configPath = "";
        }
        // Mode must be 0 to 3, the sizes positive, and fov finite and positive, which rejects NaN
        // and both infinities.
        if (mode < 0 || mode > 3 || width <= 0 || height <= 0 || !Float.isFinite(fov) || fov <= 0.0f) {
            throw new IllegalArgumentException("invalid fisheye source");
        }

        // The size is 1254 × 4 = 5016 bytes, or (1254 + 627) × 4 = 7524 bytes with the auxiliary
        // part.
        int byteSize = (VERTEX_VALUE_COUNT + (includeAuxiliary ? AUX_VERTEX_VALUE_COUNT : 0)) * 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(byteSize).order(ByteOrder.nativeOrder());
        int[] counts = new int[METADATA_VALUE_COUNT];
        int result = N4.buildMeshWithCalibration(
                filePath,
                configPath,
                mode,
                width,
                height,
                fov,
                includeAuxiliary,
                buffer,
                counts
        );
        // Accepted only if result equals the buffer capacity (5016 or 7524) and the counts are 33,
        // 19 and 1254. Note that 33 × 19 = 627, the auxiliary float count.
        if (result != buffer.capacity()
                || counts[0] != 33
                || counts[1] != 19
                || counts[2] != VERTEX_VALUE_COUNT) {
            throw new IllegalStateException("fisheye mesh build failed: " + result);
        }

        float[] vertices = new float[VERTEX_VALUE_COUNT];
        // The buffer's position is still 0, so this float view copies the first 1254 floats.
        buffer.asFloatBuffer().get(vertices);
        float[] auxiliaryVertices = null;
        if (includeAuxiliary) {
            auxiliaryVertices = new float[AUX_VERTEX_VALUE_COUNT];
            FloatBuffer aux = buffer.asFloatBuffer();
            ((Buffer) aux).position(VERTEX_VALUE_COUNT);
            aux.get(auxiliaryVertices);
        }
        // counts[3] carries raw float bits, which are reinterpreted rather than converted.
        // auxiliaryVertices stays null unless requested.
        return new MeshData(vertices, auxiliaryVertices,
                Float.intBitsToFloat(counts[3]));
    }
    public static CalibrationData readCalibration(int mode, int width, int height, String configPath) {
        if (configPath == null || configPath.isEmpty()
                || mode < 0 || mode > 3 || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("invalid fisheye source");
        }
        // Holds nine coefficients, filled by the call below.
        double[] coefficients = new double[9];
        int[] metadata = new int[METADATA_VALUE_COUNT];
        int result = N4.readCalibration(
                configPath,
                mode,
                width,
                height,
                coefficients,
                metadata
        );
        // Success here is a result of 0, unlike the byte-count check in buildMesh. The model must
        // be 1 or 2 and both source sizes positive, while metadata[0] passes through unchecked as
        // the type.
        if (result != 0 || (metadata[1] != 1 && metadata[1] != 2) || metadata[2] <= 0 || metadata[3] <= 0) {
            throw new IllegalStateException("fisheye calibration read failed: " + result);
        }
        return new CalibrationData(metadata[0], metadata[1], metadata[2], metadata[3], coefficients);
    }

    /**
     * Keeps the given arrays without copying, so callers share them. auxVertices is null when the
     * auxiliary part was not requested.
     */
    public static final class MeshData {
        public final float[] vertices;
        public final float[] auxVertices;
        public final float maxFovRadians;

        public MeshData(float[] vertices, float[] auxVertices, float maxFovRadians) {
            this.vertices = vertices;
            this.auxVertices = auxVertices;
            this.maxFovRadians = maxFovRadians;
        }
    }

    /**
     * Fields follow the metadata order: type, model, then source width and height, with params
     * being the nine coefficients.
     */
    public static final class CalibrationData {
        public final int type;
        public final int model;
        public final int srcW;
        public final int srcH;
        public final double[] params;

        public CalibrationData(int type, int model, int srcW, int srcH, double[] params) {
            this.type = type;
            this.model = model;
            this.srcW = srcW;
            this.srcH = srcH;
            this.params = params;
        }
    }
}
