/*
 * Records the first positive frame size reported by an AVMCamera preview and releases the latch
 * that PreviewSizeCache.getSize waits on.
 */
package app.avm.camera;

import android.hardware.AVMCamera;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/** Minimal preview callback used only to read AVM preview dimensions. */
public final class PreviewSizeCallback implements AVMCamera.IPreviewCallback {
    public final AtomicReference<int[]> sizeRef;
    public final CountDownLatch latch;

    public PreviewSizeCallback(AtomicReference<int[]> sizeRef, CountDownLatch latch) {
        this.sizeRef = sizeRef;
        this.latch = latch;
    }

    @Override public void onPreview(AVMCamera cam, byte[] data, int w, int h, int num, int idx, int mode, long pts) {
        if (w <= 0 || h <= 0) return;
        // Only the first frame with a positive size is kept; compareAndSet makes later frames
        // leave the value alone and count down nothing.
        if (sizeRef.compareAndSet(null, new int[]{w, h})) latch.countDown();
    }
}
