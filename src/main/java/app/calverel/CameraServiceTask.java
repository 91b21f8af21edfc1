/*
 * One task class with two roles chosen by kind. With kind 0, run fetches the camera service and
 * registers the owner's camera-user callback. Any other kind makes run detach the owner's encoder
 * and shut it down. As an encoder done callback, onDone releases the owner's encoder and sets
 * state 1, so the owner's health check restarts recording, unless the owner has been stopped.
 */
package app.calverel;

import android.hardware.IBYDCameraService;

import app.camera.encoder.CameraEncoder;
import com.elreto.diplus.safe.SafeRunner;

public final class CameraServiceTask implements SafeRunner.VoidTask, CameraEncoder.DoneCallback {
    public final CdrRecorderController owner;
    public final int kind;

    public CameraServiceTask(CdrRecorderController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        IBYDCameraService cameraService;
        int i = this.kind;
        CdrRecorderController cdrRecorderController = this.owner;
        switch (i) {
            case 0:
                cameraService = IBYDCameraService.Stub.asInterface();
                cdrRecorderController.cameraService = cameraService;
                cdrRecorderController.cameraService.registerUser(cdrRecorderController.cameraUserCallback);
                break;
            default:
                // The owner's field is cleared before shutdown, so other code no longer sees this
                // encoder while it is shutting down.
                CameraEncoder previousEncoder = cdrRecorderController.encoder;
                cdrRecorderController.encoder = null;
                previousEncoder.shutdown();
                break;
        }
    }

    @Override
    public final void onDone() {
        CdrRecorderController cdrRecorderController = this.owner;
        // This unlocked check is a fast exit. It is repeated under the lock because stop may set
        // stopped in between.
        if (cdrRecorderController.stopped) {
            return;
        }
        synchronized (cdrRecorderController.lock) {
            if (cdrRecorderController.stopped) {
                return;
            }
            cdrRecorderController.releaseEncoder();
            cdrRecorderController.state = 1;
        }
    }
}
