package app.avm.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.AVMCamera;
import android.hardware.BmmCameraInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The AVM input's size probe (the preview callback PreviewSizeCache installs) driven by the car
 * camera stand-in: the camera is opened, previews, and its first valid frame gives the size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PreviewSizeCallbackTest {

    @Before
    public void setUp() {
        BmmCameraInfo.clear();
        BmmCameraInfo.register("pano_h", 7, 0, 0);
    }

    @After
    public void tearDown() {
        BmmCameraInfo.clear();
    }

    @Test
    public void firstValidFrameGivesThePreviewSize() throws Exception {
        AVMCamera camera = AVMCamera.open(7);
        AtomicReference<int[]> size = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        camera.setPreviewCallback(new PreviewSizeCallback(size, latch));
        // No frames reach the callback before the preview runs and the callback is enabled.
        assertFalse(camera.deliverFrame(new byte[16], 1280, 720, 0));
        camera.startPreview();
        camera.enablePreviewCallback(0);

        Thread feeder = new Thread(() -> {
            // A frame without a size does not count; the next one does, later ones are ignored.
            camera.deliverFrame(new byte[16], 0, 0, 0);
            camera.deliverFrame(new byte[1280 * 720 * 3 / 2], 1280, 720, 40);
            camera.deliverFrame(new byte[640 * 480 * 3 / 2], 640, 480, 80);
        });
        feeder.start();
        assertTrue(latch.await(3, TimeUnit.SECONDS));
        feeder.join(3000);
        assertArrayEquals(new int[]{1280, 720}, size.get());

        camera.disablePreviewCallback(0);
        camera.stopPreview();
        camera.close();
        assertNull(AVMCamera.getOpened(7));
    }
}
