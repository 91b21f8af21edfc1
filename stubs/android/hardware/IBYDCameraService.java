/*
 * Stand-in for the car's camera service android.hardware.IBYDCameraService (a system binder of
 * the head unit), which these machines lack. One in-memory service keeps the registered users and
 * the cameras each has open, and tells the other users when a camera is opened or closed.
 */
package android.hardware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IBYDCameraService {
    void registerUser(IBYDCameraUser user);

    void unregisterUser(IBYDCameraUser user);

    /** Opens a camera for a user; false when another user's onPreOpenCamera refused it. */
    boolean openCamera(IBYDCameraUser user, int cameraId);

    void closeCamera(IBYDCameraUser user, int cameraId);

    /** The user holding this camera, or null. */
    IBYDCameraUser getCameraOwner(int cameraId);

    abstract class Stub implements IBYDCameraService {
        private static final IBYDCameraService SERVICE = new InMemory();

        public static IBYDCameraService asInterface() {
            return SERVICE;
        }
    }

    final class InMemory extends Stub {
        private final List<IBYDCameraUser> users = new ArrayList<>();
        private final Map<Integer, IBYDCameraUser> owners = new HashMap<>();

        @Override
        public synchronized void registerUser(IBYDCameraUser user) {
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }

        @Override
        public synchronized void unregisterUser(IBYDCameraUser user) {
            users.remove(user);
            owners.values().removeIf(u -> u == user);
        }

        @Override
        public boolean openCamera(IBYDCameraUser user, int cameraId) {
            List<IBYDCameraUser> others = othersOf(user);
            boolean allowed = true;
            for (IBYDCameraUser other : others) {
                allowed &= other.onPreOpenCamera(user, cameraId);
            }
            if (!allowed) {
                return false;
            }
            synchronized (this) {
                owners.put(cameraId, user);
            }
            for (IBYDCameraUser other : others) {
                other.onOpenCamera(user, cameraId);
            }
            return true;
        }

        @Override
        public void closeCamera(IBYDCameraUser user, int cameraId) {
            synchronized (this) {
                if (owners.get(cameraId) != user) {
                    return;
                }
                owners.remove(cameraId);
            }
            for (IBYDCameraUser other : othersOf(user)) {
                other.onCloseCamera(user, cameraId);
            }
        }

        @Override
        public synchronized IBYDCameraUser getCameraOwner(int cameraId) {
            return owners.get(cameraId);
        }

        private synchronized List<IBYDCameraUser> othersOf(IBYDCameraUser user) {
            List<IBYDCameraUser> others = new ArrayList<>(users);
            others.remove(user);
            return others;
        }
    }
}
