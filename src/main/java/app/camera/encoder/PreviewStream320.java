/*
 * Configures a fixed 320x320 ScreenshotTask for one camera, rendering into a matching 320x320
 * RenderTarget.
 */
package app.camera.encoder;

import app.render.RenderTarget;

/**
 * 320x320 预览流。
 */
public final class PreviewStream320 extends ScreenshotTask {
    public PreviewStream320(int cameraId) {
        super(320, 320, cameraId, 0,
                new RenderTarget(320, 320, 1), false);
    }
}
