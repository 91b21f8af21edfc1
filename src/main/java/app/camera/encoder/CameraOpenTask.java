/*
 * Opens the encoder's camera path and always counts down the caller's latch at the end, even when
 * a step throws. It builds a ResolutionListener from the task's settings and installs a kind-0
 * CameraEventListener. It then either reports a known frame size straight to that listener, or
 * starts preview with a PreviewFrameListener so that the first frame supplies the size. The size
 * probe writes into a two-element array that stays at -1 when no size is found.
 */
package app.camera.encoder;

import android.hardware.AVMCamera;

import androidx.media3.common.t_2;
import app.calverel.CameraLoader;
import com.elreto.diplus.safe.SafeRunner;

import java.util.concurrent.CountDownLatch;

/** 打开摄像头：已知分辨率时直接回调，否则启用预览回调等待首帧。 */
public final class CameraOpenTask implements Runnable {
    public final CameraEncoder camera;

    public final float scale;

    public final int previewWidth;

    public final int frameRate;

    public final int quality;

    public final String cacheKey;

    public final boolean lowLatency;

    public final CountDownLatch doneLatch;

    public CameraOpenTask(CameraEncoder camera, float scale, int previewWidth, int frameRate, int quality, String cacheKey, boolean lowLatency, CountDownLatch doneLatch) {
        this.camera = camera;
        this.scale = scale;
        this.previewWidth = previewWidth;
        this.frameRate = frameRate;
        this.quality = quality;
        this.cacheKey = cacheKey;
        this.lowLatency = lowLatency;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        final CameraEncoder camera = this.camera;
        final float scale = this.scale;
        final int previewWidth = this.previewWidth;
        final int frameRate = this.frameRate;
        final int quality = this.quality;
        final String cacheKey = this.cacheKey;
        final boolean lowLatency = this.lowLatency;
        final CountDownLatch doneLatch = this.doneLatch;
        try {
            AVMCamera mCamera = camera.camera;
            // Arguments are positional, so previewWidth, frameRate and quality fill the listener's
            // width, height and bitrate fields respectively.
            final ResolutionListener listener = new ResolutionListener(camera, scale, previewWidth, frameRate, quality, cacheKey, lowLatency);
            int cameraId = mCamera.getCameraId();
            // 宽高未知时保持 -1。
            int[] sizeWH = new int[]{-1, -1};
            if (((CameraLoader.ReflectionMethods) null).hasPreviewHeight) {
                SafeRunner.runQuietly(new t_2(cameraId, 3, sizeWH));
            }
            mCamera.setEventCallback(new CameraEventListener(camera, 0));
            int width = sizeWH[0];
            int height = sizeWH[1];
            // A zero or negative value means the probe found no size. The one-element closed flag
            // is shared with each delivered frame, so the first handled frame can stop later ones.
            if (width <= 0 || height <= 0) {
                final boolean[] closed = new boolean[]{false};
                mCamera.setPreviewCallback(new PreviewFrameListener(camera, closed, listener));
                mCamera.startPreview();
                mCamera.enablePreviewCallback(camera.rotation);
            } else {
                // A frame wider than four times its height is reported at a quarter of its width
                // when rotation is positive; for example, 5120x720 becomes 1280x720 because 2880 <
                // 5120.
                boolean single4 = (height * 4 < width);
                if (single4 && (camera.rotation > 0)) width /= 4;
                listener.onResolutionChanged(width, height);
            }
        } finally {
            doneLatch.countDown();
        }
    }
}
