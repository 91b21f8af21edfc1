/*
 * Captures one frame of the given size through a ScreenshotTask and writes it to the path as a
 * JPEG at quality 100. It returns TRUE once the file is written, and FALSE when no frame arrives
 * or compression fails. The capture is cancelled in every case, including when writing throws.
 */
package com.elreto.diplus.service;

import android.graphics.Bitmap;

import app.camera.encoder.ScreenshotTask;
import app.render.RenderTarget;
import app.render.FrameRenderer;
import app.storage.DirectBufferHolder;
import app.util.AppUtils;

import com.elreto.diplus.safe.SafeRunner;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class JpegFrameWriter implements SafeRunner.ResultTask {
  public final int mode;
  public final int width;
  public final int height;
  public final int frameIndex;
  public final String path;

  public JpegFrameWriter(String path, int mode, int width, int height, int frameIndex) {
    this.mode = mode;
    this.width = width;
    this.height = height;
    this.frameIndex = frameIndex;
    this.path = path;
  }

  @Override // com.elreto.diplus.safe.SafeRunner.ResultTask
  public Object call() throws IOException, InterruptedException {
    FrameRenderer renderer2;
    int renderMode = this.mode;
    // mode -1 picks the renderer by platform type and then renders with mode 0
    if (renderMode == -1) {
      // Mode -1 picks the renderer from the platform type and then captures with mode 0; any other
      // mode uses RenderTarget with 1.
      renderer2 = AppUtils.platformType == 3 ? new RenderTarget(this.width, this.height, 0) : new FrameRenderer(this.width, this.height);
      renderMode = 0;
    } else {
      renderer2 = new RenderTarget(this.width, this.height, 1);
    }
    ScreenshotTask screenshotTask = new ScreenshotTask(this.width, this.height, this.frameIndex, renderMode, renderer2, true);
    try {
      screenshotTask.startCapture();
      // A null frame returns FALSE, and the finally block still cancels the capture.
      DirectBufferHolder image = screenshotTask.waitForFrame();
      if (image == null) {
        return Boolean.FALSE;
      }
      try (FileOutputStream fos = new FileOutputStream(this.path)) {
        ByteBuffer byteBuffer = image.buffer;
        // Pixels are packed 3 bytes each, so 1280x720 reads 2,764,800 bytes. ByteBuffer.get throws
        // BufferUnderflowException if fewer bytes remain after the buffer's position.
        byte[] rgb = new byte[this.width * this.height * 3];
        byteBuffer.get(rgb);
        Bitmap bitmap = AppUtils.rgbToBitmap(this.width, this.height, rgb);
        boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        // The bitmap is recycled before the result is checked, so it is freed on both paths.
        // Try-with-resources closes the stream either way.
        bitmap.recycle();
        if (!written) {
          return Boolean.FALSE;
        }
      }
    } finally {
      // This cancel runs after success, after a FALSE return and after any exception.
      screenshotTask.cancel();
    }
    return Boolean.TRUE;
  }
}
