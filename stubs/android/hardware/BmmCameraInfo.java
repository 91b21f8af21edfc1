/*
 * Stand-in for the car's camera information class android.hardware.BmmCameraInfo (from the head
 * unit's bmmcamera.jar), which these machines lack. It keeps an in-memory table of the cameras
 * that a run or a test declares with register(); nothing is known until then.
 */
package android.hardware;

import java.util.HashMap;
import java.util.Map;

public class BmmCameraInfo {
    public static final String CAMERA_CAR_REAR = "rear";
    public static final String CAMERA_CAR_FRONT = "front";
    public static final String CAMERA_CAR_DMS = "dms";

    private static final Map<String, Integer> ids = new HashMap<>();
    private static final Map<Integer, int[]> sizes = new HashMap<>();

    /** Declares a camera of the stand-in head unit: its name, id and default preview size. */
    public static synchronized void register(String name, int cameraId, int width, int height) {
        ids.put(name, cameraId);
        sizes.put(cameraId, new int[]{width, height});
    }

    /** Forgets every declared camera. */
    public static synchronized void clear() {
        ids.clear();
        sizes.clear();
    }

    /** The id of the camera with this name, or -1 when the head unit has none. */
    public static synchronized int getCameraId(String name) {
        Integer id = ids.get(name);
        return id == null ? -1 : id;
    }

    public static synchronized int getDefaultPreviewWidth(int cameraId) {
        int[] size = sizes.get(cameraId);
        return size == null ? 0 : size[0];
    }

    public static synchronized int getDefaultPreviewHeight(int cameraId) {
        int[] size = sizes.get(cameraId);
        return size == null ? 0 : size[1];
    }

    static synchronized boolean isKnown(int cameraId) {
        return sizes.containsKey(cameraId);
    }
}
