/*
 * Turns each camera preview callback into a FrameDeliveryTask that carries the frame data and its
 * metadata, plus the shared done flag and the resolution listener, and runs that task through
 * SafeRunner.runQuietly.
 */
package app.camera.encoder;

import android.hardware.AVMCamera;

import com.elreto.diplus.safe.SafeRunner;

/** 预览帧回调，投递 {@link FrameDeliveryTask}。 */
public final class PreviewFrameListener implements AVMCamera.IPreviewCallback {
    public final CameraEncoder owner;

    public final boolean[] doneFlags;

    public final CameraEncoder.Marker resizeListener;

    public PreviewFrameListener(CameraEncoder owner, boolean[] doneFlags, ResolutionListener resizeListener) {
        this.owner = owner;
        this.doneFlags = doneFlags;
        this.resizeListener = resizeListener;
    }

    @Override
    public void onPreview(AVMCamera camera, byte[] data, int width, int height, int dataOffset, int size, int index, long timeMs) {
        SafeRunner.runQuietly(new FrameDeliveryTask(owner, doneFlags, width, height, size, index, timeMs, resizeListener, data, dataOffset));
    }
}
