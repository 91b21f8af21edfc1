/*
 * Posted to the controller's handler once the encoder is done. Kind 0 completes a full stop; any
 * other kind sets state 1, which the watchdog treats as waiting to start recording.
 */
package app.calverel;

public final class CameraRunnable implements Runnable {

    public final int kind;

    public final RecordingController controller;

    public CameraRunnable(RecordingController cameraController, int kind) {
        this.controller = cameraController;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                controller.stopRecording();
                return;
            default:
                controller.exitRecording();
                controller.state = 1;
                return;
        }
    }
}
