/*
 * Opens cameras through the platform AVMCamera class and reports camera details, preparing the
 * class path first when needed. openCamera runs init once under the class lock. init appends a
 * system jar to the class loader when the camera classes cannot be found. openCamera then tries
 * the static open, and otherwise uses a reflective constructor followed by a reflective open call.
 * The found constructor is cached in avmConstructor for later opens. getCameraInfo caches its
 * probe result in FEATURE_INFO, and getPreviewSize reads preview sizes through getters that
 * ReflectionMethods resolves once.
 */
package app.calverel;

import android.content.Context;
import android.hardware.AVMCamera;
import android.hardware.BmmCameraInfo;
import android.hardware.watermark.WatermarkRender;
import android.util.Log;

import com.elreto.diplus.safe.SafeRunner;

import app.dvr.config.BydDeviceFactory;

import app.util.AppUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class CameraLoader {
    /**
     * Written only inside the class-locked block of openCamera and read there first without the
     * lock; volatile makes that unlocked read see a fully set value.
     */
    public static volatile Constructor<?> avmConstructor = null;
    public static String FEATURE_INFO = null;
    public static String FEATURE_VERSION = null;
    public static String FEATURE_MODEL = null;
    public static String FEATURE_NAME = null;
    public static int cameraMode;
    public static int cameraCount;
    public static int previewWidth;
    public static int previewHeight;
    public static int[] cameraIds = null;
    /**
     * Cleared at the start of init itself, so the class-path setup runs at most once even when it
     * fails; openCamera tests it under the class lock.
     */
    public static boolean needsInit = true;
    /** The panorama (or parking-assist) camera id found by the device probe; -1 when none. */
    public static int cameraId = -1;
    public static int cameraStatus;
    public static int cameraFlags;

    public static String getCameraInfo(Context context) {
        // The probe runs only while FEATURE_INFO is null, so its result, or the fallback string
        // passed to SafeRunner, is kept for every later call.
        if (FEATURE_INFO == null) {
            FEATURE_INFO = SafeRunner.callOrDefault(new BydDeviceFactory(context, 1), "-1,0,-1,-1,-1");
        }

        return FEATURE_INFO;
    }

    public static void init(Context context) {
        // Cleared before any work, so a failed load is not retried on the next openCamera.
        needsInit = false;
        boolean isMissing = false;
        // Any Throwable is caught, so a linkage error as well as a missing class marks the camera
        // classes as missing.
        try {
            Class.forName("android.hardware.BmmCameraInfo");
            Class.forName("android.hardware.AVMCamera");
        } catch (Throwable e) {
            isMissing = true;
        }
        // The jar is added only when a class is missing and the file is present; otherwise init
        // changes nothing.
        if (isMissing && new File("/system/framework/bmmcamera.jar").exists()) {
            try {
                ClassLoader loader;
                if (context != null) {
                    loader = context.getClassLoader();
                } else {
                    loader = CameraLoader.class.getClassLoader();
                }
                // addDexPath is looked up with getMethod on the loader's runtime class, so it must
                // be public there; any failure, including a loader without it, is only logged.
                Method addDex = loader.getClass().getMethod("addDexPath", String.class);
                addDex.setAccessible(true);
                addDex.invoke(loader, "/system/framework/bmmcamera.jar");
            } catch (Throwable e) {
                AppUtils.logError(e);
            }
        }
    }

    public static AVMCamera openCamera(Context context, int id) {
        // Any Throwable ends in a logged null return, and a false result from the reflective open
        // also returns null.
        try {
            synchronized (CameraLoader.class) {
                if (needsInit) {
                    init(context);
                }
            }

            AVMCamera camera = null;
            try {
                // The static factory is tried first; if it throws or yields null, the reflective
                // path below runs instead.
                camera = AVMCamera.open(id);
            } catch (Throwable t) {
                Log.e("diplus", "cam", t);
            }

            if (camera == null) {
                // The class is looked up in the system loader first, then in the context loader or
                // this class's loader; if that is the same loader, the ClassNotFoundException is
                // rethrown and caught by the outer handler.
                ClassLoader bootLoader = ClassLoader.getSystemClassLoader();
                Class cls;
                try {
                    cls = bootLoader.loadClass("android.hardware.AVMCamera");
                } catch (ClassNotFoundException notFound) {
                    ClassLoader loader;
                    if (context != null) {
                        loader = context.getClassLoader();
                    } else {
                        loader = CameraLoader.class.getClassLoader();
                    }

                    if (loader == bootLoader) {
                        throw notFound;
                    }

                    cls = loader.loadClass("android.hardware.AVMCamera");
                }

                Constructor constructor = avmConstructor;
                // Double-checked locking: the lock is taken only while no constructor is cached,
                // and the field is re-read inside so only one thread resolves it.
                if (constructor == null) {
                    synchronized (CameraLoader.class) {
                        constructor = avmConstructor;
                        if (constructor == null) {
                            constructor = findConstructor(cls, false);
                            avmConstructor = constructor;
                        }
                    }
                }

                constructor.setAccessible(true);
                // A two-parameter constructor is the (int, int) fallback from findConstructor, so
                // the id is passed with 0 as the second value.
                if (constructor.getParameterCount() == 2) {
                    camera = (AVMCamera) constructor.newInstance(id, 0);
                } else {
                    camera = (AVMCamera) constructor.newInstance(id);
                }

                // The new instance is opened through its declared no-argument open method; a
                // Boolean false means it failed and null is returned.
                Method openMethod = cls.getDeclaredMethod("open");
                openMethod.setAccessible(true);
                if (!((Boolean) openMethod.invoke(camera)).booleanValue()) {
                    return null;
                }
                return camera;
            }

            return camera;
        } catch (Throwable t) {
            Log.e("diplus", "cam", t);
            return null;
        }
    }

    /**
     * The camera's default preview size as the camera information reports it, or null when the
     * getters are unavailable or report no size.
     */
    public static int[] getPreviewSize(int id) {
        // Both getters must have been found; see ReflectionMethods.
        if (!ReflectionMethods.hasPreviewHeight) {
            return null;
        }
        try {
            // The getters are invoked as static methods with a null receiver. For example, 1280
            // and 720 give {1280, 720}, while 0 for either gives null, and a null or failing
            // result is caught and also gives null.
            int width = (Integer) ReflectionMethods.previewWidthMethod.invoke(null, id);
            int height = (Integer) ReflectionMethods.previewHeightMethod.invoke(null, id);
            return width > 0 && height > 0 ? new int[]{width, height} : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Tries the shorter signature first, (int) or (int, WatermarkRender) when requireWatermark is
     * set, then the same with a trailing int; if neither exists the second NoSuchMethodException
     * reaches the caller.
     */
    public static Constructor<?> findConstructor(Class<?> cls, boolean requireWatermark) throws NoSuchMethodException {
        try {
            return requireWatermark ? cls.getDeclaredConstructor(new Class[]{Integer.TYPE, WatermarkRender.class})
                    : cls.getDeclaredConstructor(new Class[]{Integer.TYPE});
        } catch (NoSuchMethodException e) {
            return requireWatermark ? cls.getDeclaredConstructor(new Class[]{Integer.TYPE, WatermarkRender.class, Integer.TYPE})
                    : cls.getDeclaredConstructor(new Class[]{Integer.TYPE, Integer.TYPE});
        }
    }

    /**
     * Resolves the BmmCameraInfo preview-size getters once, when this class is first used, and
     * keeps the outcome in final fields.
     */
    public static final class ReflectionMethods {
        public static final Method previewWidthMethod;
        public static final Method previewHeightMethod;
        public static final boolean hasPreviewHeight;
        static  {
            Method width = null;
            Method height = null;
            boolean found = false;
            try {
                // Getters are looked up only when AppUtils.isSdkAtLeast32() is true; a missing
                // BmmCameraInfo class or width getter lands in the outer catch and leaves both
                // methods null and the flag false.
                if (AppUtils.isSdkAtLeast32()) {
                    width = BmmCameraInfo.class.getMethod("getDefaultPreviewWidth", new Class[]{Integer.TYPE});

                    try {
                        height = BmmCameraInfo.class.getMethod("getDefaultPreviewHeight", new Class[]{Integer.TYPE});
                        // found becomes true only once both getters exist, so a width getter alone
                        // still leaves hasPreviewHeight false.
                        found = true;
                    } catch (Throwable e) {
                        // the height getter is optional
                    }
                }
            } catch (Throwable e) {
                // preview size getters are unavailable
            }

            previewWidthMethod = width;
            previewHeightMethod = height;
            hasPreviewHeight = found;
        }
    }
}
