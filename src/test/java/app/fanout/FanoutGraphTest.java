package app.fanout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;

import app.dispatch.CameraGraphController;
import app.dispatch.CameraKey;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The camera fan-out: each preview bound on a camera holds a reference on it in the shared graph,
 * and closing one preview leaves the graph running for the others (the dashcam's encoder is one).
 */
@RunWith(RobolectricTestRunner.class)
public class FanoutGraphTest {

    private static void runFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test(timeout = 60000)
    public void closingOnePreviewKeepsTheGraphForTheOther() throws Exception {
        FanoutManager fanout = FanoutManager.getInstance();
        int camera = AppUtils.cameraIdMain;
        CameraKey key = FanoutManager.buildKey(camera, 0);
        // A preview of an earlier test (the live stream) may still be closing on the shared graph.
        com.elreto.diplus.ProgramJoin.waitFor(() -> fanout.pipeline == null || fanout.pipeline.refCount(key) == 0);
        // One that still holds the camera after the wait stays counted apart from this test's previews.
        int held = fanout.pipeline == null ? 0 : fanout.pipeline.refCount(key);
        String first = fanout.startRotatedPreview(camera, 0, new Surface(new SurfaceTexture(0)), 0);
        String second = fanout.startRotatedPreview(camera, 0, new Surface(new SurfaceTexture(0)), 0);
        CameraGraphController graph = fanout.pipeline;
        try {
            runFor(500);
            assertEquals(held + 2, graph.refCount(key));

            fanout.stopPreview(first);
            // Past the graph's one-second idle delay.
            runFor(3000);
            assertFalse("graph released", graph.released);
            assertEquals(held + 1, graph.refCount(key));

            // The last preview closed and the next one opened back to back, as a view switch queues them:
            // the new preview takes the camera's one reference over.
            fanout.stopPreview(second);
            second = fanout.startRotatedPreview(camera, 0, new Surface(new SurfaceTexture(0)), 0);
            runFor(500);
            assertEquals(held + 1, graph.refCount(key));
        } finally {
            // The last preview closed, the idle graph shuts down.
            fanout.stopPreview(second);
            runFor(2000);
        }
    }

    /** The host's previews render in the fan-out mode the settings choose (CameraFanoutRenderMode 1: a worker thread per output). */
    @Test(timeout = 60000)
    public void hostPreviewRendersInTheChosenMode() throws Exception {
        com.elreto.diplus.service.P2000Service host = com.elreto.diplus.ProgramJoin.startHost();
        try {
            host.settings.setCameraFanoutRenderMode(1);
            int handle = host.drawFrame(new Surface(new SurfaceTexture(0)), AppUtils.cameraIdMain, 0, 0);
            assertEquals(com.elreto.diplus.camera.fanout.core.FanoutRenderMode.WORKER_THREAD, FanoutManager.getInstance().pipeline.renderMode);
            host.attachSurface(handle, null);
        } finally {
            FanoutManager.getInstance().setRenderMode(com.elreto.diplus.camera.fanout.core.FanoutRenderMode.DIRECT);
            host.close();
        }
    }

    /** An input drawn by the data service detaches its surface at the stop: the service keeps no active panel. */
    @Test(timeout = 60000)
    public void drawnInputDetachesItsSurfaceAtTheStop() throws Exception {
        com.elreto.diplus.ProgramJoin program = new com.elreto.diplus.ProgramJoin(org.robolectric.RuntimeEnvironment.getApplication());
        try {
            app.avm.camera.BydAvmCameraInput input = new app.avm.camera.BydAvmCameraInput(null, AppUtils.cameraIdMain, 0, 320, 240, false);
            input.start2(new SurfaceTexture(0));
            com.elreto.diplus.ProgramJoin.waitFor(() -> input.usingSurface);
            input.stop();
            assertEquals(-1, program.host.hostService.activePanel);
        } finally {
            program.host.hostService.close();
        }
    }
}
