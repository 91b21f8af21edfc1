/*
 * Stand-in for the car's camera-service user interface android.hardware.IBYDCameraUser (an AIDL
 * interface of the head unit), which these machines lack. A user names its package and is told
 * when another user is about to open, has opened or has closed a camera.
 */
package android.hardware;

public interface IBYDCameraUser {
    String getPackageName();

    int getCameraId();

    boolean onPreOpenCamera(IBYDCameraUser user, int cameraId);

    boolean onOpenCamera(IBYDCameraUser user, int cameraId);

    boolean onCloseCamera(IBYDCameraUser user, int cameraId);

    boolean onError(String message, int status);

    abstract class Stub implements IBYDCameraUser {
        public Stub() {
        }
    }
}
