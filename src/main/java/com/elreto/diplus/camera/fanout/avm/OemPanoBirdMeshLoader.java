/*
 * Builds a panoramic bird's-eye mesh from the vehicle's factory camera calibration files, which
 * sit under a configurable runtime directory. detectSdkType inspects the params directory to pick
 * one of three calibration formats (HR, PI or TS), and loadParams and buildMesh both branch on
 * that choice. buildMesh passes the chosen files to PanoBuilder, checks the returned segments and
 * wraps them with car-body image paths and size totals in a CalibrationResult. runtimeDir must be
 * set before any method that touches files is called; otherwise getRuntimeDir throws. The find*
 * helpers pick files by exact name, then by resolution, then by a fallback order.
 */
package com.elreto.diplus.camera.fanout.avm;

import com.elreto.diplus.so.PanoBuilder;
import com.elreto.diplus.so.PanoBuilder.PanoMesh;
import com.elreto.diplus.so.PanoBuilder.PanoSegment;

import app.tordedex.CarConfig;
import app.tordedex.LensModel;
import app.config.CameraFileFilter;
import app.config.CollectionFactory;
import app.config.ConfigHolder;
import app.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class OemPanoBirdMeshLoader {

    /**
     * Selects the precision flag passed to PanoBuilder: HIGH_PRECISION becomes 1 and OEM_COMPAT
     * becomes 0.
     */
    public enum PrecisionMode {
        OEM_COMPAT,
        HIGH_PRECISION
    }

    /**
     * Holds a finished mesh and its metadata; the key string given to the constructor is not
     * stored.
     */
    public static final class CalibrationResult {
        public final ConfigHolder[] meshes;
        public final String carBodyPath;
        public final String wheelPath;
        public final float[] lookupTable;
        public final boolean flipped;
        public final int vertexCount;
        public final int indexCount;
        public final int cacheKey;
        public final int sourceWidth;
        public final int sourceHeight;
        public final CarConfig vehicleConfig;

        public CalibrationResult(ConfigHolder[] meshes, String carBodyPath, String wheelPath,
                                 float[] lookupTable, boolean flipped, String key, int vertexCount,
                                 int indexCount, int cacheKey, int sourceWidth, int sourceHeight) {
            this.meshes = meshes;
            this.carBodyPath = carBodyPath;
            this.wheelPath = wheelPath;
            // The table is copied, so the caller's array and this field are separate.
            this.lookupTable = lookupTable == null ? null : lookupTable.clone();
            this.flipped = flipped;
            this.vertexCount = vertexCount;
            this.indexCount = indexCount;
            this.cacheKey = cacheKey;
            this.sourceWidth = sourceWidth;
            this.sourceHeight = sourceHeight;
            // Re-runs SDK detection and file reads on each construction, so this is non-null only
            // while the runtime directory still holds a valid PI setup.
            this.vehicleConfig = OemPanoBirdMeshLoader.findVehicleConfig();
        }
    }

    /**
     * Volatile so a directory set on one thread is seen by loader calls on other threads.
     */
    public static volatile File runtimeDir;
    /**
     * Multiline anchors require the whole line to be a "width: <digits>" entry, with optional
     * spaces; group 1 is the number.
     */
    public static final Pattern widthPattern = Pattern.compile("(?m)^\\s*width\\s*:\\s*(\\d+)\\s*$");
    public static final Pattern heightPattern = Pattern.compile("(?m)^\\s*height\\s*:\\s*(\\d+)\\s*$");
    /**
     * Captures the second number of a two-element "fisheyeResolution" array, which findSViewConfig
     * compares with a camera file's height.
     */
    public static final Pattern fisheyeResolutionPattern =
            Pattern.compile("\\\"fisheyeResolution\\\"\\s*:\\s*\\[\\s*\\d+\\s*,\\s*(\\d+)\\s*]");

    /**
     * Reads the raw lens input for the detected format and has PanoBuilder parse it; PI and TS
     * pass text, HR passes at most 64 KiB of binary.
     */
    public static LensModel loadParams(int sourceWidth, int sourceHeight) throws IOException {
        int type = sdkTypeCode(detectSdkType());
        String text = null;
        byte[] binary = null;
        if (type == 1) text = readText(new File(paramsDir(), "param.txt"));
        else if (type == 2) text = readText(findCameraFile(paramsDir(), sourceWidth, sourceHeight));
        else if (type == 3) binary = readBytes(new File(paramsDir(), "camera_calibdata.bin"), 65536);
        else throw new IllegalStateException("\u672a\u627e\u5230\u539f\u8f66\u6807\u5b9a\u53c2\u6570");
        return new LensModel(PanoBuilder.readBirdLens(
                text, type, sourceWidth, binary, sourceHeight));
    }

    public static String detectSdkType() {
        // HR is tested first, so a non-empty calibration binary wins even when PI or TS files are
        // also present; File.length is 0 for a missing file.
        if (new File(paramsDir(), "camera_calibdata.bin").length() > 0) return "HR";
        if (new File(paramsDir(), "param.txt").length() > 0) return "PI";
        File config = findCameraFile(paramsDir(), 0, 0);
        // TS needs all three files, and the SView config is looked up in the separate ts_config
        // directory.
        boolean ts = config != null && findTuneFile(paramsDir()) != null
                && findSViewConfig(new File(getRuntimeDir(), "ts_config"), config) != null;
        return ts ? "TS" : "";
    }

    /**
     * Produces the mesh for whichever SDK is detected now; a lens from loadParams is applied only
     * when some part of it is enabled.
     */
    public static CalibrationResult buildMesh(PrecisionMode precision, int sourceWidth, int sourceHeight, LensModel lens) throws IOException {
        if (precision == null) throw new IllegalArgumentException("Pano precision mode is required");
        boolean highPrecision = precision == PrecisionMode.HIGH_PRECISION;
        // Grid and frame parameters come from shared AppUtils fields and feed both the native
        // builders and the cache keys below.
        int gridWidth = AppUtils.cameraIdMain;
        int gridHeight = AppUtils.cameraIdA;
        int resolution = AppUtils.cameraIdB;
        int frameCount = AppUtils.cameraIdC;
        String source;
        PanoMesh mesh;
        String sdkType = detectSdkType();
        File jsonConfig = new File(paramsDir(), "param.txt");
        // Rejects a lens whose SDK code differs from the currently detected type, so the lens must
        // be reloaded after the calibration files change.
        if (lens != null && lens.getSdkVersion() != sdkTypeCode(sdkType))
            throw new IllegalArgumentException("\u539f\u8f66 SDK \u5df2\u53d8\u5316\uff0c\u8bf7\u91cd\u65b0\u8bfb\u53d6\u955c\u5934\u53c2\u6570");
        boolean useCalib = lens != null && lens.anyEnabled();
        // Only the HR format is reported as not flipped; the trim keeps stray whitespace from
        // affecting the test.
        boolean transformed = !"HR".equalsIgnoreCase(sdkType.trim());
        // Each branch calls the calibration-aware builder when useCalib is set and the plain
        // builder otherwise, then records a source string naming the files used.
        if ("TS".equalsIgnoreCase(sdkType)) {
            File cameraConfig = findCameraFile(paramsDir(), sourceWidth, sourceHeight);
            File tuneFile = findTuneFile(paramsDir());
            File sViewConfig = findSViewConfig(new File(getRuntimeDir(), "ts_config"), cameraConfig);
            if (cameraConfig == null || tuneFile == null || sViewConfig == null)
                throw new IllegalStateException("unsupported Pano calibration SDK=" + sdkType);
            PanoMesh generated;
            if (useCalib)
                generated = PanoBuilder.buildPanoFromCalibration(2, readText(cameraConfig), readText(tuneFile), readText(sViewConfig), null,
                        (highPrecision ? 1 : 0), gridWidth, gridHeight, resolution, frameCount,
                        sourceWidth, sourceHeight, lens.copyValues());
            else
                generated = PanoBuilder.buildTsPano(readText(cameraConfig), readText(tuneFile), readText(sViewConfig),
                        (highPrecision ? 1 : 0), gridWidth, gridHeight, resolution,
                        frameCount, sourceWidth, sourceHeight);
            source = "TS:" + cameraConfig.getName() + "+" + tuneFile.getName() + "+" + sViewConfig.getName();
            mesh = generated;
        } else if ("PI".equalsIgnoreCase(sdkType)) {
            // Stays null when the SDK JSON is missing or malformed, and the source string then
            // shows "vehicle=null".
            String vehicleType = null;
            try {
                JSONObject sdk = new JSONObject(readText(new File(getRuntimeDir(), "initSdkParam.json")));
                // Missing keys fall back to their alternates via optString; with none present the
                // result is "/".
                vehicleType = sdk.optString("carTyep", sdk.optString("carType"))
                        + "/" + sdk.optString("subCarModel", sdk.optString("subCarType"));
            } catch (Exception exception) {
                // The vehicle type stays unknown when the SDK params cannot be read.
            }
            // PI meshes need the front offset and rear ratio, so a missing vehicle config stops
            // the build.
            CarConfig vehicle = findVehicleConfig();
            if (vehicle == null) throw new IllegalStateException("\u7f3a\u5c11\u6709\u6548\u7684\u539f\u8f66\u8f66\u8eab\u51e0\u4f55\u53c2\u6570");
            float frontOffset = vehicle.frontOffset;
            float rearRatio = vehicle.rearRatio;
            PanoMesh generated;
            if (useCalib)
                generated = PanoBuilder.buildPanoWithCalibration(1, readText(jsonConfig), null, null, null,
                        (highPrecision ? 1 : 0), gridWidth, gridHeight, resolution,
                        frameCount, sourceWidth, sourceHeight, lens.copyValues(), vehicleType, frontOffset, rearRatio);
            else
                generated = PanoBuilder.buildPanoNative(readText(jsonConfig), (highPrecision ? 1 : 0), gridWidth,
                        gridHeight, resolution, frameCount, sourceWidth, sourceHeight, vehicleType, frontOffset, rearRatio);
            source = "PI:" + jsonConfig.getName() + ",vehicle=" + vehicleType;
            mesh = generated;
        } else if ("HR".equalsIgnoreCase(sdkType)) {
            File hrFile = new File(paramsDir(), "camera_calibdata.bin");
            PanoMesh generated;
            if (useCalib)
                generated = PanoBuilder.buildPanoFromCalibration(3, null, null, null, readBytes(hrFile, 65536),
                        (highPrecision ? 1 : 0), gridWidth, gridHeight, resolution, frameCount,
                        sourceWidth, sourceHeight, lens.copyValues());
            else
                generated = PanoBuilder.buildHrPano(readBytes(hrFile, 65536), (highPrecision ? 1 : 0), gridWidth, gridHeight,
                        resolution, frameCount, sourceWidth, sourceHeight);
            source = "HR:" + hrFile.getName();
            mesh = generated;
        } else throw new IllegalStateException("unsupported Pano calibration cache");
        // Segments are copied before checking, so the loop works on a snapshot of the returned
        // array.
        PanoSegment[] segments = mesh.segments.clone();
        int count = segments.length;
        ConfigHolder[] meshArray = new ConfigHolder[count];
        for (int index = 0; index < count; index++) {
            PanoSegment segment = segments[index];
            // A segment needs at least one full 6-float vertex and one index; a null or empty
            // segment aborts the whole build.
            if (segment == null || segment.vertices.capacity() / 6 <= 0
                    || segment.indices.capacity() <= 0) {
                throw new IllegalArgumentException("invalid native Pano bird mesh");
            }
            meshArray[index] = new ConfigHolder(segment);
        }
        // The numbers after "segments=" are joined as text: grid 4, 2, resolution 3 and 1 frame
        // give "4231".
        String key = "calibration=" + source + ",precision=" + precision
                + ",source=" + sourceWidth + "x" + sourceHeight + ",segments="
                + gridWidth + gridHeight + resolution + frameCount;
        // Null when the native mesh has no car bounds; otherwise a copy is passed on.
        float[] lookupTable = mesh.carBounds == null ? null : mesh.carBounds.clone();
        // Weights the four settings by position: 4, 2, 3, 1 give 4000 + 200 + 30 + 1 = 4231.
        int cacheKey = gridWidth * 1000 + gridHeight * 100 + resolution * 10 + frameCount;
        // Each vertex takes 6 floats.
        int vertexCount = 0;
        int indexCount = 0;
        for (int index = 0; index < count; index++) {
            ConfigHolder entry = meshArray[index];
            // Sums per-segment buffer capacities, so the totals cover every segment checked above.
            vertexCount += entry.entry.vertices.capacity() / 6;
            indexCount += entry.entry.indices.capacity();
        }
        // The car body image is required, while the wheel image is optional and becomes null when
        // missing or empty.
        File carBody = new File(getRuntimeDir(), "pano_resources/st_def_t_car.png");
        if (!carBody.isFile()) throw new IllegalStateException("transparent car body missing: " + carBody.getAbsolutePath());
        File wheel = new File(getRuntimeDir(), "pano_resources/st_t_wheel.png");
        String wheelPath = wheel.length() > 0 ? wheel.getAbsolutePath() : null;
        return new CalibrationResult(meshArray, carBody.getAbsolutePath(), wheelPath, lookupTable, transformed,
                key, vertexCount, indexCount, cacheKey, sourceWidth, sourceHeight);
    }

    /**
     * Returns a vehicle geometry only for PI; any read or parse failure yields null, not an
     * exception.
     */
    public static CarConfig findVehicleConfig() {
        if (!"PI".equalsIgnoreCase(detectSdkType())) return null;
        try {
            JSONObject sdk = new JSONObject(readText(new File(getRuntimeDir(), "initSdkParam.json")));
            return CarConfig.load(readText(new File(getRuntimeDir(), "vehicle_config.csv")),
                    sdk.optString("subCarModel", sdk.optString("subCarType")));
        } catch (Exception exception) {
            return null;
        }
    }

    public static File paramsDir() { return new File(getRuntimeDir(), "params"); }

    /**
     * Reads a whole file into memory; sizes of zero or above maxBytes are rejected before
     * allocating, so the int cast cannot overflow.
     */
    public static byte[] readBytes(File file, int maxBytes) throws IOException {
        long size = file.length();
        if (size <= 0 || size > maxBytes)
            throw new IllegalStateException("invalid Pano param file: " + file.getAbsolutePath());
        byte[] data = new byte[(int) size];
        int offset = 0;
        try (FileInputStream input = new FileInputStream(file)) {
            // A single read may return fewer bytes than requested, so the loop continues until the
            // buffer is full.
            while (offset < data.length) {
                int read = input.read(data, offset, data.length - offset);
                // End of stream before the expected length means the file shrank after its size
                // was taken.
                if (read < 0) throw new IllegalStateException(
                        "Pano param file truncated: " + file.getAbsolutePath());
                offset += read;
            }
        }
        return data;
    }

    public static String readText(File file) throws IOException {
        // Text files are capped at 512 KiB and decoded as UTF-8.
        return new String(readBytes(file, 512 * 1024), StandardCharsets.UTF_8);
    }

    public static File getRuntimeDir() {
        // Reads the volatile field once so the null check and the return use the same value.
        File current = runtimeDir;
        if (current == null) throw new IllegalStateException("Pano runtime directory is not configured");
        return current;
    }

    // PI = 1, TS = 2, HR = 3, anything else = 0.
    public static int sdkTypeCode(String sdkType) {
        return "PI".equalsIgnoreCase(sdkType) ? 1 : "TS".equalsIgnoreCase(sdkType) ? 2
                : "HR".equalsIgnoreCase(sdkType) ? 3 : 0;
    }

    /**
     * Chooses the camera lens text file for a source frame; callers pass zero sizes to skip the
     * size-based steps.
     */
    public static File findCameraFile(File directory, int sourceWidth, int sourceHeight) {
        File[] configFiles = directory.listFiles(new CameraFileFilter(
                0));
        if (configFiles == null || configFiles.length == 0) return null;
        Arrays.sort(configFiles, Comparator.comparing(
                new CollectionFactory(0)));
        // A file named with the exact source height wins before any content is parsed.
        if (sourceHeight > 0) {
            File exact = new File(directory, "SViewCam4Lens_" + sourceHeight + ".txt");
            if (exact.isFile() && exact.length() > 0) return exact;
        }
        // The source frame holds four camera views side by side.
        int width = sourceWidth > 0 ? sourceWidth / 4 : 0;
        if (width > 0 && sourceHeight > 0) {
            for (File file : configFiles) {
                int[] resolution = readResolution(file);
                if (resolution != null && resolution[0] == width && resolution[1] == sourceHeight)
                    return file;
            }
            // Falls back to the closest aspect ratio, within 10% relative error: a 5120x720 frame
            // gives a 1280x720 view with aspect 1.778, and a 1280x768 file (1.667) differs by
            // 0.111, about 6%, so it is accepted.
            double targetAspect = width / (double) sourceHeight;
            File closest = null;
            double bestAspect = Double.MAX_VALUE;
            for (File file : configFiles) {
                int[] resolution = readResolution(file);
                if (resolution == null) continue;
                double aspect = Math.abs(resolution[0] / (double) resolution[1] - targetAspect);
                if (aspect < bestAspect) {
                    bestAspect = aspect;
                    closest = file;
                }
            }
            // A file with zero height gives an infinite difference, which never beats MAX_VALUE,
            // so it is never chosen.
            if (closest != null && bestAspect / targetAspect <= 0.10d) return closest;
        }
        // Last resort: the first sorted non-empty file whose name lacks "_calib", then the first
        // file if it is non-empty.
        for (File file : configFiles) {
            if (!file.getName().contains("_calib") && file.length() > 0) return file;
        }
        return configFiles[0].length() > 0 ? configFiles[0] : null;
    }

    /**
     * Returns width and height from a camera file, or null when either entry is missing or reading
     * or parsing fails.
     */
    public static int[] readResolution(File file) {
        try {
            String text = readText(file);
            Matcher width = widthPattern.matcher(text);
            Matcher height = heightPattern.matcher(text);
            return width.find() && height.find()
                    ? new int[]{Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1))}
                    : null;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Picks the SView JSON matching the camera file's height, first by exact file name and then by
     * the fisheyeResolution entry in each sorted config.
     */
    public static File findSViewConfig(File directory, File sourceCamera) {
        File[] configs;
        if (sourceCamera == null) return null;
        int sourceHeight;
        try {
            Matcher height = heightPattern.matcher(readText(sourceCamera));
            // -1 marks a height that could not be read.
            sourceHeight = height.find() ? Integer.parseInt(height.group(1)) : -1;
        } catch (Throwable ignored) {
            sourceHeight = -1;
        }
        if (sourceHeight > 0) {
            File exact = new File(directory, "SViewConfig_" + sourceHeight + ".json");
            if (exact.isFile() && exact.length() > 0) return exact;
        }
        configs = directory.listFiles(new CameraFileFilter(
                2));
        if (configs == null || configs.length == 0) return null;
        Arrays.sort(configs, Comparator.comparing(new CollectionFactory(2)));
        for (File config : configs) {
            int configHeight;
            try {
                Matcher fisheye = fisheyeResolutionPattern.matcher(readText(config));
                configHeight = fisheye.find() ? Integer.parseInt(fisheye.group(1)) : -1;
            } catch (Throwable ignored) {
                configHeight = -1;
            }
            // When neither height can be read, both are -1, so the first sorted config without a
            // readable fisheyeResolution is returned.
            if (sourceHeight == configHeight) return config;
        }
        return null;
    }

    /**
     * Prefers the fixed SViewTune.camera name; otherwise only the first sorted candidate is
     * considered and is returned only if non-empty.
     */
    public static File findTuneFile(File directory) {
        File exact = new File(directory, "SViewTune.camera");
        if (exact.isFile() && exact.length() > 0) return exact;
        File[] candidates = directory.listFiles(new CameraFileFilter(
                1));
        if (candidates == null || candidates.length == 0) return null;
        Arrays.sort(candidates, Comparator.comparing(new CollectionFactory(1)));
        return candidates[0].length() > 0 ? candidates[0] : null;
    }

}
