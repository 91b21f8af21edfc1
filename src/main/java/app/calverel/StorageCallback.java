/*
 * Releases a controller's encoder and routes its completion back to the controller's handler. run
 * detaches the encoder before shutting it down, so later checks see no recorder. onDone posts a
 * full stop when the controller was stopped, and a return to state 1 otherwise.
 */
package app.calverel;

import android.os.Handler;

import com.elreto.diplus.safe.SafeRunner;

import app.camera.encoder.CameraEncoder;

public final class StorageCallback implements SafeRunner.VoidTask, CameraEncoder.DoneCallback {

    public final RecordingController controller;

    public StorageCallback(RecordingController cameraController) {
        this.controller = cameraController;
    }

    @Override
    public final void onDone() {
        RecordingController cameraController = this.controller;
        Handler handler;
        CameraRunnable task;
        if (cameraController.stopped) {
            handler = cameraController.handler;
            task = new CameraRunnable(cameraController, 0);
        } else {
            handler = cameraController.handler;
            task = new CameraRunnable(cameraController, 1);
        }
        handler.post(task);
    }

    @Override
    public final void run() {
        CameraEncoder encoder = this.controller.callback;
        this.controller.callback = null;
        encoder.shutdown();
    }
}
